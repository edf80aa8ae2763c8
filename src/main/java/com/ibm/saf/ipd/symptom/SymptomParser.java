package com.ibm.saf.ipd.symptom;

import com.ibm.saf.ipd.IpdResources;
import com.ibm.saf.ipd.LogUtils;
import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.util.ServerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Removal of imported symptom catalogs from the agent.
 */
public class SymptomParser
{
	private static final String CLAS = SymptomParser.class.getCanonicalName();

	/**
	 * Deletes each catalog: its file under saf_symptoms, its action directives, its Ant scripts,
	 * the log patterns only it used, and its preferences node.
	 * 
	 * @param catalogs the nodes /com/ibm/saf/server/symptomCatalog/&lt;uid&gt;
	 */
	public static void deleteCatalogs(ArrayList<Preferences> catalogs)
	{
		if (catalogs == null)
		{
			return;
		}
		String docRoot = ServerUtils.getDocRoot();
		for (Preferences node : catalogs)
		{
			try
			{
				String uid = node.name();
				String filename = node.get("filename", null);
				if (filename != null && filename.length() > 0)
				{
					String subDir = LogUtils.getSymptomSubDirName(uid);
					new File(docRoot + "saf_symptoms" + File.separatorChar + filename).delete();
					delete(new File(docRoot + "saf_symptoms" + File.separatorChar + subDir));
					delete(new File(docRoot + "scripts" + File.separatorChar + subDir));
				}
				LogUtils.removeCatalogFromKeys(uid);
				Preferences parent = node.parent();
				node.removeNode();
				parent.flush();
			}
			catch (BackingStoreException e)
			{
				LogFactory.getLogger().exception(CLAS, "deleteCatalogs", IpdResources.get().getString("commonBackingStoreException"), e);
			}
			catch (IllegalStateException e)
			{
				// the node was removed already
				LogFactory.getLogger().exception(CLAS, "deleteCatalogs", e);
			}
		}
	}

	private static void delete(File f)
	{
		File[] kids = f.listFiles();
		if (kids != null)
		{
			for (File k : kids)
			{
				delete(k);
			}
		}
		f.delete();
	}
}
