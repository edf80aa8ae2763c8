// Stand-in for the forms editor framework's model registry (not available from any registry).
package com.ibm.eec.fef.core.models;

import com.ibm.eec.fef.core.dom.DOMHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;

/**
 * Keeps one model per file. A model is made by the IModelCreator registered for the file (by
 * project-relative path, file name or "*.extension"; from the extension point
 * com.ibm.eec.fef.core.modelCreators) and populated by reading the file
 * into a DOM. Watched files tell their listeners when they change in the workspace, unless the
 * change was made by a write the registry was told about.
 */
public class ModelRegistry
{
	private static final String EXTENSION_POINT = "com.ibm.eec.fef.core.modelCreators"; //$NON-NLS-1$

	private static final Map<String, IModelCreator> creators = new LinkedHashMap<String, IModelCreator>();
	private static boolean extensionsRead = false;
	private static final Map<IFile, AbstractModel> models = new HashMap<IFile, AbstractModel>();
	private static final Set<IFile> populated = new HashSet<IFile>();
	private static final Set<IFile> ignoring = new HashSet<IFile>();
	private static final Map<IFile, Long> lastRead = new HashMap<IFile, Long>();
	private static final Map<IFile, List<Object>> watchers = new HashMap<IFile, List<Object>>();
	private static IResourceChangeListener workspaceListener;

	public static AbstractModel getPopulatedModel(IFile file)
	{
		return getModel(file, true, null, true);
	}

	public static AbstractModel getModel(IFile file, boolean create)
	{
		return getModel(file, create, null, true);
	}

	public static AbstractModel getModel(IFile file, boolean create, IProgressMonitor monitor)
	{
		return getModel(file, create, monitor, true);
	}

	/**
	 * The model of file; when none is known and create is true, one is made for an existing file
	 * and, when populate is true (or when it was marked as needing reading), read from the file.
	 * A missing file has no model.
	 */
	public static AbstractModel getModel(IFile file, boolean create, IProgressMonitor monitor, boolean populate)
	{
		if (file == null)
		{
			return null;
		}
		AbstractModel model;
		synchronized (ModelRegistry.class)
		{
			model = models.get(file);
		}
		if (model == null)
		{
			if (!create || !file.exists())
			{
				return null;
			}
			IModelCreator creator = findCreator(file);
			if (creator == null)
			{
				return null;
			}
			model = creator.createEmptyModel(file, monitor);
			if (model == null)
			{
				return null;
			}
			synchronized (ModelRegistry.class)
			{
				AbstractModel other = models.get(file);
				if (other != null)
				{
					return other;
				}
				models.put(file, model);
			}
			populate = true;
		}
		if (populate && (!populated.contains(file) || isChangedSinceRead(file)))
		{
			read(file, model);
		}
		return model;
	}

	/**
	 * The file was read and has been written since by someone other than its model (a model's
	 * own writes are wrapped in setIgnoreChanges / setLastRead); its model then reads it again.
	 */
	private static synchronized boolean isChangedSinceRead(IFile file)
	{
		Long read = lastRead.get(file);
		return read != null && !ignoring.contains(file) && file.exists() && read.longValue() != file.getLocalTimeStamp();
	}

	private static void read(IFile file, AbstractModel model)
	{
		populated.add(file);
		Document document = null;
		try
		{
			if (file.exists())
			{
				InputStream in = file.getContents(true);
				try
				{
					IModelCreator creator = findCreator(file);
					document = DOMHandler.readDOM(in, creator == null ? null : creator.getEntityResolver());
				}
				finally
				{
					in.close();
				}
				lastRead.put(file, Long.valueOf(file.getLocalTimeStamp()));
			}
		}
		catch (Exception e)
		{
			Platform.getLog(ModelRegistry.class).error("Cannot read " + file.getFullPath(), e); //$NON-NLS-1$
		}
		model.setNodes(null, document);
	}

	/**
	 * The next getModel / getPopulatedModel of file rereads it into its model.
	 */
	public static synchronized void setNeedsReading(IFile file)
	{
		populated.remove(file);
	}

	/**
	 * Records the file's current time stamp as read, so the change that produced it is not
	 * reported to watchers.
	 */
	public static synchronized void setLastRead(IFile file)
	{
		lastRead.put(file, Long.valueOf(file.getLocalTimeStamp()));
	}

	/**
	 * While set, changes to file are not reported (the caller is writing it).
	 */
	public static synchronized void setIgnoreChanges(IFile file, boolean ignore)
	{
		if (ignore)
		{
			ignoring.add(file);
		}
		else
		{
			ignoring.remove(file);
		}
	}

	/**
	 * Tells listener (a PropertyChangeListener, or a model, which then revalidates and refreshes
	 * its view) when file changes, appears or goes away.
	 */
	public static void addWatchedFile(IFile file, PropertyChangeListener listener)
	{
		addWatcher(file, listener);
	}

	public static void addWatchedFile(IFile file, AbstractModel model)
	{
		addWatcher(file, model);
	}

	public static void removeWatchedFiles(PropertyChangeListener listener)
	{
		removeWatcher(listener);
	}

	public static void removeWatchedFiles(AbstractModel model)
	{
		removeWatcher(model);
	}

	private static synchronized void addWatcher(IFile file, Object listener)
	{
		List<Object> list = watchers.get(file);
		if (list == null)
		{
			list = new ArrayList<Object>();
			watchers.put(file, list);
		}
		if (!list.contains(listener))
		{
			list.add(listener);
		}
		hookWorkspace();
	}

	private static synchronized void removeWatcher(Object listener)
	{
		for (List<Object> list : watchers.values())
		{
			list.remove(listener);
		}
	}

	/**
	 * Reports a change of file to its watchers (called for workspace changes; callable directly
	 * where no workspace runs).
	 */
	public static void fileChanged(IFile file)
	{
		List<Object> list;
		synchronized (ModelRegistry.class)
		{
			if (ignoring.contains(file))
			{
				return;
			}
			Long read = lastRead.get(file);
			if (read != null && file.exists() && read.longValue() == file.getLocalTimeStamp())
			{
				return;
			}
			List<Object> current = watchers.get(file);
			list = current == null ? new ArrayList<Object>() : new ArrayList<Object>(current);
		}
		for (Object listener : list)
		{
			if (listener instanceof PropertyChangeListener)
			{
				((PropertyChangeListener) listener).propertyChange(new PropertyChangeEvent(file, "file", null, file)); //$NON-NLS-1$
			}
			else if (listener instanceof AbstractModel)
			{
				AbstractModel model = (AbstractModel) listener;
				model.clearValidationCache();
				model.validate();
				model.handleViewChange(null);
			}
		}
	}

	private static void hookWorkspace()
	{
		if (workspaceListener != null)
		{
			return;
		}
		try
		{
			workspaceListener = new IResourceChangeListener()
			{
				public void resourceChanged(IResourceChangeEvent event)
				{
					IResourceDelta delta = event.getDelta();
					if (delta == null)
					{
						return;
					}
					List<IFile> files;
					synchronized (ModelRegistry.class)
					{
						files = new ArrayList<IFile>(watchers.keySet());
					}
					for (IFile file : files)
					{
						if (delta.findMember(file.getFullPath()) != null)
						{
							fileChanged(file);
						}
					}
				}
			};
			ResourcesPlugin.getWorkspace().addResourceChangeListener(workspaceListener, IResourceChangeEvent.POST_CHANGE);
		}
		catch (IllegalStateException e)
		{
			// no workspace is running: changes are reported through fileChanged only
		}
	}

	private static synchronized IModelCreator findCreator(IFile file)
	{
		readExtensions();
		String path = file.getProjectRelativePath().toString();
		String name = file.getName();
		IModelCreator creator = creators.get(path);
		if (creator == null)
		{
			creator = creators.get(name);
		}
		if (creator == null && file.getFileExtension() != null)
		{
			creator = creators.get("*." + file.getFileExtension()); //$NON-NLS-1$
		}
		return creator;
	}

	private static void readExtensions()
	{
		if (extensionsRead)
		{
			return;
		}
		extensionsRead = true;
		try
		{
			if (Platform.getExtensionRegistry() == null)
			{
				return;
			}
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT))
			{
				try
				{
					String pattern = element.getAttribute("file"); //$NON-NLS-1$
					if (pattern != null && !creators.containsKey(pattern))
					{
						creators.put(pattern, (IModelCreator) element.createExecutableExtension("class")); //$NON-NLS-1$
					}
				}
				catch (Exception e)
				{
					Platform.getLog(ModelRegistry.class).error("Cannot create model creator", e); //$NON-NLS-1$
				}
			}
		}
		catch (Throwable t)
		{
			// no extension registry outside the platform
		}
	}
}
