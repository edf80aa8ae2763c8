package com.ibm.bbp.nextsteps.common;

import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.json.JSONObject;

public class LinkUtils {

	private static final String CLAS = LinkUtils.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.nextsteps", null);
	private static String NS_DIR = ".";

	/**
	 * Runs once at class load. If the directory cannot be made or resolved, the failure is logged
	 * and NS_DIR stays ".", so derived files land under the working directory.
	 */
	static
	{
		// create the directory if necessary
		try
		{
			// The root IBMB directory
			File fRoot = new File(OSUtils.getPath(OSUtils.OSPath.IBMB_PRODUCT_DATA_DIR), "nxtStps1.0");
			if ( ! fRoot.exists() )
			{
				fRoot.mkdirs();
			}
			NS_DIR = fRoot.getCanonicalPath();
		}
		catch (Exception e)
		{
			logger.severe("nxtStepExp", CLAS, "staticConstructor", e);
		}
	}


	/**
	 * Builds the URI of the next steps summary page on the given server
	 * @param server
	 * @param port
	 * @param appid
	 * @param user
	 * @param pass
	 * @param l
	 * @return  the summary URI, or null if the server or port is invalid or an error occurs
	 */
	public static String generateSummaryURI(String server, int port, String appid, String user, Password pass, Locale l)
	{

		try {
			try
			{
				if ( l == null ) l = Locale.getDefault();
				if ( pass == null ) pass = new Password();
				if ( user == null ) user = "";

				// A null server or negative port gives null. Port 0 is accepted.
				if ( (server == null) || (port < 0) ) return null;

				// Encode the strings just to protect any possibly offending values
				user = URLEncoder.encode(user, "UTF-8");

				String sPass = URLEncoder.encode(pass.getEncodedPassword(), "UTF-8");
				String sLocale = l.toString();
				// Locale strings use hyphens in the URI, so "en_US" becomes "en-US".
				sLocale = sLocale.replaceAll("_","-");


				// Construct the URI
				String uri = "https://" + server + ":"+port+ "/ibm/saf/fileSrv/nextSteps/summary.html?"
						+ "locale="+sLocale
						+ "&appid="+appid
						+ "&user="+user
						+ "&encryptedPass="+sPass
						;
				return uri;

			}
			catch (Exception e)
			{
				logger.severe("msgCntrExp", CLAS, "generateDojoURI", e);
				return null;
			}
		}
		catch (Exception e)
		{
			logger.severe("msgCntrExp", CLAS, "generateDashboardTaskURI", e);
			return null;
		}
	}


	public static Map<Locale,File>  generateHtmlFiles(String resourceBundleName, String key, String[] tokens, String titleKey)
	{
		return generateHtmlFiles (resourceBundleName, key, tokens, titleKey, null);
	}

	public static Map<Locale,File>  generateHtmlFiles(String resourceBundleName, String key, String[] tokens, String titleKey, String[] titleTokens)
	{
		return generateHtmlFiles (resourceBundleName, key, tokens, titleKey, titleTokens, null);
	}


	public static Map<Locale,File>  generateHtmlFiles(String resourceBundleName, String key, String[] tokens, String titleKey, String[] titleTokens, List<JSONObject> links)
	{
		try
		{

			Map<Locale,File> files = new HashMap<Locale, File>();

			// Produces one file per supported locale. Any exception other than a missing resource
			// makes the whole call return null, and files already written for earlier locales stay
			// on disk.
			for (Locale l : NextStep.getSupportedLocales())
			{
				String text = "not set";
				String title = "not set";

				// All of the templates we need to build the HTML
				ResourceBundle templateBundle = ResourceBundle.getBundle("com.ibm.bbp.nextsteps.common.nextstepsTemplates", l);

				// A missing bundle or key is swallowed for that locale only. The page is still
				// written with whatever text and title were set by then, "not set" by default.
				try
				{
					ResourceBundle bundle = ResourceBundle.getBundle(resourceBundleName, l);
					text = bundle.getString(key);
					title = bundle.getString(titleKey);

					if ( tokens != null )
					{

						for ( int tokenIndex = 0; tokenIndex < tokens.length; ++tokenIndex)
						{
							// Null tokens are replaced with "" in the caller's array itself, so
							// the array comes back changed. Without this, MessageFormat would
							// insert the word "null".
							if ( tokens[tokenIndex] == null )
							{
								tokens[tokenIndex] = "";
							}
						}

						text = MessageFormat.format(text,  tokens);
					}

					if ( links!= null)
					{
						String theLocale = NextStep.genLocaleKey(l);
						for ( JSONObject joLink : links )
						{
							// Each link object is looked up by this locale's key, then by "en". A
							// link found under neither is left out for this locale.
							String aLink = joLink.optString(theLocale,null);
							if ( aLink == null )
							{
								aLink = joLink.optString("en",null);
							}
							if ( aLink != null )
							{
								String template = templateBundle.getString("linkHtml");
								Object[] tempateArgs =
								{
										aLink
								};
								String templateBody = MessageFormat.format(template, tempateArgs);
								text += templateBody;
							}
						}
					}

					if ( titleTokens != null )
					{
						for ( int titleIndex = 0; titleIndex < titleTokens.length; ++titleIndex)
						{
							if ( titleTokens[titleIndex] == null )
							{
								titleTokens[titleIndex] = "";
							}
						}

						title = MessageFormat.format(title,  titleTokens);
					}
				}
				catch ( MissingResourceException mre)
				{
					// Ignored
				}

				//
				// Here comes the <HTML>
				//
				String template = templateBundle.getString("derivedHtmlFileTemplate");
				Object[] tempateArgs =
				{
						title,
						l.toString(),
						text
				};

				String templateBody = MessageFormat.format(template, tempateArgs);

				// Both directories are checked again for every locale, since the static block may
				// have failed or the directory may have been removed since.
				File dir = new File (NS_DIR);
				if ( ! dir.exists() )
				{
					dir.mkdirs();
				}

				dir = new File (dir, "derived1.0");
				if ( ! dir.exists() )
				{
					dir.mkdirs();
				}

				File f = null;
				int count = 0;

				// The name is the current millis plus a counter, such as "<millis>-0.html" then
				// "<millis>-1.html". It is retried until no file of that name exists, so an
				// existing page is never overwritten.
				do
				{
					f = new File(dir, System.currentTimeMillis() + "-"+ count + ".html");
					++count;
				}
				while ( f.exists());

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f,false),"UTF-8"));
				pw.write(templateBody);
				pw.flush();
				pw.close();

				files.put(l, f);
			}

			return files;
		}
		catch (Exception e)
		{
			logger.severe("nxtStepExp", CLAS, "generateHtmlFiles", e);
			return null;
		}
	}

	public static String generateDashboardTaskURI(String server, String port, String taskid ) {

		return com.ibm.bbp.messagecenter.common.LinkUtils.generateDashboardTaskURI(server, port, taskid);


	}



	private static String createLinkString(String link, String text, Locale l,  MessageCenterMessage.TARGET target, HashMap<String, String>optData) {


		try {

			String theTarget = "_blank";

			// DASHBOARD links open in "_top" and every other target in "_blank". A null target is
			// caught below and gives null.
			if ( target.equals(MessageCenterMessage.TARGET.DASHBOARD))
			{
				theTarget = "_top";
			}

			String extraData = "";

			if ( optData != null )
			{
				Set<String> keys = optData.keySet();
				for ( String key : keys)
				{
					String value = optData.get(key);
					if ( value != null )
					{
						// Pairs with a null value are skipped. Keys follow HashMap order, which is
						// unspecified.
						extraData += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&";
					}

				}
			}

			if (!extraData.equals("") )
			{
				// The trailing "&" is dropped. With {a=1} this appends "?a=1", or "&a=1" when the
				// link already has a query.
				if ( ! link.contains("?"))
				{
					link += "?"+ extraData.substring(0,extraData.length() - 1);
				}
				else
				{
					link += "&" + extraData.substring(0,extraData.length()- 1);
				}
			}

			String theLink = "<a href=\"" + link + "\" target=\"" + theTarget + "\" >" + text + "</a>";

			return theLink;
		}
		catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "createLinkString", e);
			return null;
		}
	}


	/**
	 * This will generate a JSON object containing localized HTML strings which can be used to populate
	 * links in a NextSteps object
	 * @param url  The link for the anchor tag
	 * @param resourceBundleName  The resource bundle which will be used as the source of the text
	 * @param key  The key to the string for the text of the link
	 * @param tokens  Any tokens in the string which should be replaced
	 * @param target  The kind of target
	 * @return  A JSONObject containing the HTML strings which can then be added into the link field of a NextSteps object
	 */
	public static JSONObject generateLinks(String url, String resourceBundleName, String key, String[] tokens, MessageCenterMessage.TARGET target)
	{
		return generateLinks (url, resourceBundleName, key, tokens, target, null);
	}

	public static JSONObject generateLinks(String url, String resourceBundleName, String key, String[] tokens, MessageCenterMessage.TARGET target, HashMap<String, String> optData)
	{
		try
		{

			JSONObject result = new JSONObject();
			ResourceBundle bundle = null;

			for (Locale l: NextStep.getSupportedLocales())
			{
				// A locale with no bundle or key is left out of the result. So is one whose link
				// string came back null.
				try
				{
					bundle = ResourceBundle.getBundle(resourceBundleName, l);
					String text = bundle.getString(key);

					if ( tokens != null )
					{

						for ( int tokenIndex = 0; tokenIndex < tokens.length; ++tokenIndex)
						{
							if ( tokens[tokenIndex] == null )
							{
								tokens[tokenIndex] = "";
							}
						}

						text = MessageFormat.format(text,  tokens);
					}

					String html = createLinkString(url, text, l, target, optData);

					if ( html != null )
					{
						result.put(NextStep.genLocaleKey(l), html);
					}
				}
				catch (MissingResourceException mre)
				{
					// Ignored
				}
			}

			return result;
		}
		catch (Exception e)
		{

			logger.severe("nxtStepExp", CLAS, "addLink", e);
			return null;
		}
	}

}
