package com.ibm.bbp.sdk.core.utils;

import com.ibm.bbp.sdk.BBPPlugin;
import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.eec.fef.core.CorePlugin;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.utils.GenericStatus;
import com.ibm.jsdt.common.BeanUtils;
import com.ibm.jsdt.common.CommonConstants;
import com.ibm.jsdt.common.StreamConsumer;
import com.ibm.jsdt.eclipse.main.ConstantStrings;
import com.ibm.jsdt.eclipse.main.ITransformable;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.ui.wizards.util.NewProjectWizardUtils;
import com.ibm.jsdt.fileaccess.JsdtFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * Utility functions necessary for the BBP toolkit.
 */
public class BBPCoreUtilities {
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

  public static final String CUSTOM_APP_FACTORY_ID = "com.ibm.bbp.customapp.CustomAppComponentFactory"; //$NON-NLS-1$
  public static final String WEB_APP_FACTORY_ID = "com.ibm.bbp.webapp.WebAppComponentFactory"; //$NON-NLS-1$
  public static final String PHP_APP_FACTORY_ID = "com.ibm.bbp.phpapp.PHPAppComponentFactory"; //$NON-NLS-1$
  public static final String DOMINO_APP_FACTORY_ID = "com.ibm.bbp.dominoapp.dominoAppComponentFactory"; //$NON-NLS-1$
  public static final String DATABASE_APP_FACTORY_ID = "com.ibm.bbp.dbapp.DbAppComponentFactory"; //$NON-NLS-1$

  /**
   * Platform-specific slash character.  "\" on Windows, "/" on UNIX.
   */
  public static final String SLASH = System.getProperty("file.separator"); //$NON-NLS-1$

  public static final String NEWLINE = "\n"; //$NON-NLS-1$
  
  public final static String FORWARD_SLASH = "/";

  /**
   * Name of the temporary directory that all of the BBP toolkit components will use.
   */
  public static final String BBP_TEMP_DIR = "bbpTemp"; //$NON-NLS-1$

  /**
   * For encoding, decoding of properties files, documentation, etc.
   */
  public final static String UTF_8 = "UTF-8"; //$NON-NLS-1$

  /**
   * Character that should not be used within application names.
   */
  public static final char[] INVALID_FILE_CHARACTERS =
      { '!', '"', '#', '$', '%', '&', '\'', '*', ',', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '`', '{', '|', '}', '~' };

  /**
   * Characters that should not appear in path names
   */
  public static final char[] INVALID_PATH_CHARACTERS =
      { '!', '"', '#', '$', '%', '&', '\'', '*', ',', ';', '<', '=', '>', '?', '@', '[', ']', '^', '`', '{', '|', '}', '~' };

  /**
   * Characters that may indicate XML markup.
   */
  public static final String XML_MARKUP_CHARACTERS = "<>&'\""; //$NON-NLS-1$

  /**
   * Name of the file that is used to indicate the BBP Toolkit version that was used to do the most recent build.
   */
  public static final String BBP_BUILD_MARKER_FILE = "buildMarker.properties"; //$NON-NLS-1$

  /**
   * Name of the Eclipse settings directory.
   */
  public static final String SETTINGS_DIR = ".settings/"; //$NON-NLS-1$

  /**
   * ID of the Business Brokerplace project nature to assign to BBP projects within Eclipse.
   */
  public static final String BBP_PROJECT_NATURE = "com.ibm.bbp.sdk.core.BBPProjectNature"; //$NON-NLS-1$

  /**
   * ID of the Business Brokerplace Cumulative Fix project nature to assign to BBP Cumulative Fix projects within Eclipse.
   */
  public static final String BBP_CUMULATIVE_FIX_PROJECT_NATURE = "com.ibm.bbp.sdk.core.BBPCumulativeFixProjectNature"; //$NON-NLS-1$

  /**
   * ID of the Business Brokerplace Interim Fix project nature to assign to BBP Interim Fix projects within Eclipse.
   */
  public static final String BBP_INTERIM_FIX_PROJECT_NATURE = "com.ibm.bbp.sdk.core.BBPInterimFixProjectNature"; //$NON-NLS-1$

  /**
   * ID of the Foundations project nature to assign to Foundations projects within Eclipse.
   */
  public static final String FOUNDATIONS_PROJECT_NATURE = "com.ibm.foundations.sdk.ui.FoundationsNature"; //$NON-NLS-1$

  /**
   * ID of the x86 context.
   */
  public static final String BBP_X86_CONTEXT = "bbp_x86_context"; //$NON-NLS-1$

  /**
   * ID of the i5 context.
   */
  public static final String BBP_I5_CONTEXT = "bbp_i5_context"; //$NON-NLS-1$

  /**
   * ID of the x86 1.2 context.
   */
  public static final String BBP_X86_12_CONTEXT = "bbp_x86_12_context"; //$NON-NLS-1$

  /**
   * ID of the i5 1.2 context.
   */
  public static final String BBP_I5_12_CONTEXT = "bbp_i5_12_context"; //$NON-NLS-1$

  /**
   * ID of the context containing strings that need to be translated.
   */
  public static final String BBP_TRANSLATION_CONTEXT = "bbp_translation_context"; //$NON-NLS-1$

  /**
   * The name of the Smart Business Node Descriptor.
   */
  public static final String SMART_BUSINESS_DESCRIPTOR_XML = "IBM_Smart_Business.xml"; //$NON-NLS-1$

  /**
   * Used for some fields on the component properties when this the target platform
   * for the solution.
   */
  public static final String BBP_X86_PLATFORM = "x86"; //$NON-NLS-1$

  /**
   * Used for some fields on the component properties when this is the target platform
   * for the solution.
   */
  public static final String BBP_I5_PLATFORM = "i5"; //$NON-NLS-1$

  /**
   * Used for some fields on the component properties when this is the target platform
   * for the solution.   NOTE:  For BBP 1.2+, solutions may target both x86 and i5 platforms.
   */
  public static final String BBP_12_AND_HIGHER_PLATFORM = "BBP_12+"; //$NON-NLS-1$

  /**
   * ID of the Foundations Start context.
   */
  public static final String FOUNDATIONS_START_CONTEXT = "foundations_context"; //$NON-NLS-1$

  /**
   * ID of the context containing Foundations strings that need to be translated.
   */
  public static final String FOUNDATIONS_TRANSLATION_CONTEXT = "foundations_translation_context"; //$NON-NLS-1$

  /**
   * Directory name for Foundations resources.
   */
  public static final String FOUNDATIONS_BASE_FOLDER = "foundations/"; //$NON-NLS-1$

  /**
   * Directory name for Foundations Start resources, relative to the use case/solution directory
   */
  public static final String FOUNDATIONS_START_FOLDER = "foundations_start/"; //$NON-NLS-1$

  /**
   * Directory name for the Foundations Start "branding", relative to the use case/solution directory
   */
  public static final String FOUNDATIONS_BRANCH_FOLDER = "foundations_branch/"; //$NON-NLS-1$

  /**
   * Path for the Foundations XML file.
   */
  public static final String FOUNDATIONS_XML = FOUNDATIONS_BASE_FOLDER + "foundations.xml"; //$NON-NLS-1$
  
  
  /**
   * Foundations Resource Bundle filename prefix
   */
  public static final String FOUNDATIONS_RESOURCE_BUNDLE_PREFIX = "foundationsResources"; //$NON-NLS-1$
  
  /**
   * Relative path for default Foundations resource bundle, relative to the solutionsProjects directory
   */
  public static final String FOUNDATIONS_RESOURCE_BUNDLE = FOUNDATIONS_BASE_FOLDER + FOUNDATIONS_RESOURCE_BUNDLE_PREFIX + ".properties"; //$NON-NLS-1$


  /**
   * List of locales that are supported for Foundations.
   */
  public static final String [] FOUNDATIONS_SUPPORTED_LOCALES = { "en",       //US English //$NON-NLS-1$
                                                                  "es",       //Español //$NON-NLS-1$
                                                                  "fr",       //Français //$NON-NLS-1$
                                                                  "de",       //Deutsch //$NON-NLS-1$
                                                                  "it",       //Italiano //$NON-NLS-1$
                                                                  "zh_CN",    //中文 //$NON-NLS-1$
                                                                  "pt_BR",    //Português do Brasil //$NON-NLS-1$
                                                                  "ko",       //한국어/韓國語 //$NON-NLS-1$
                                                                  "ja",       //日本語 //$NON-NLS-1$
                                                                  "zh_TW",    //中文 //$NON-NLS-1$
                                                                  "da",       //Dansk //$NON-NLS-1$
                                                                  "nl",       //Nederlands //$NON-NLS-1$
                                                                  "fi",       //Suomi //$NON-NLS-1$
                                                                  "no",       //Norsk //$NON-NLS-1$
                                                                  "sv",       //Svenska //$NON-NLS-1$
                                                                  "cs",       //Čeština //$NON-NLS-1$
                                                                  "el",       //Ελληνικά //$NON-NLS-1$
                                                                  "hu",       //Magyar //$NON-NLS-1$
                                                                  "pl",       //Polski //$NON-NLS-1$
                                                                  "pt",       //Português //$NON-NLS-1$
                                                                  "ru",       //Русский //$NON-NLS-1$
                                                                  "tr"        //Türkçe //$NON-NLS-1$
                                                                  };

  /**
   * Every BBP context maps to the single BBP translation context, and the Foundations context maps
   * to its own.
   */
  public static final Map<String, String> TRANSLATION_CONTEXT_MAP = new TreeMap<String, String>() {
    private static final long serialVersionUID = -4355962111345850406L;
    {
      put(BBP_X86_CONTEXT, BBP_TRANSLATION_CONTEXT);
      put(BBP_I5_CONTEXT, BBP_TRANSLATION_CONTEXT);
      put(BBP_X86_12_CONTEXT, BBP_TRANSLATION_CONTEXT);
      put(BBP_I5_12_CONTEXT, BBP_TRANSLATION_CONTEXT);
      put(FOUNDATIONS_START_CONTEXT, FOUNDATIONS_TRANSLATION_CONTEXT);
    }
  };

  public static final String BBP_TRANSLATION_PARTICIPANT = "com.ibm.bbp.sdk.models.bbpTranslationParticipant"; //$NON-NLS-1$

  public static final String FOUNDATIONS_TRANSLATION_PARTICIPANT = "com.ibm.foundations.sdk.models.foundationsTranslationParticipant"; //$NON-NLS-1$

  public static final String TRANSLATION_MANAGER = "com.ibm.bbp.sdk.unifiedEditorBridge.translationParticipantManager"; //$NON-NLS-1$

  public static final String I5_PACKAGE_EXTENSION = "ibmi"; //$NON-NLS-1$

  public static final String X86_PACKAGE_EXTENSION = "x86_64"; //$NON-NLS-1$

  /**
   * Editor contribution for BBP solutions.
   */
  public static final String BBP_EDITOR_CONTRIBUTION = "com.ibm.bbp.sdk.ui.bbpEditor.editorContribution"; //$NON-NLS-1$

  /**
   * Editor contribution for Foundations solutions.
   */
  public static final String FOUNDATIONS_EDITOR_CONTRIBUTION = "com.ibm.foundations.sdk.ui.FoundationsEditor"; //$NON-NLS-1$

  /**
   * Name of the property within component.properties used to indicate what contexts a component, connection or solution will support.
   */
  public static final String SELECTED_CONTEXTS = "availableContexts"; //$NON-NLS-1$

  /**
   * Name of the property within component.properties used to indicate what contexts will be hidden for a solution.
   * This is so that solution order will be dictated by context ranking but language order will be natural, indicated by availableContexts
   */
  public static final String HIDDEN_CONTEXTS = "hiddenContexts"; //$NON-NLS-1$


  /**
   * getSelectedContexts and getHiddenContexts split on NEWLINE, which holds the same value, so the
   * two constants must stay equal.
   */
  public static final String CONTEXT_SEPARATOR = "\n"; //$NON-NLS-1$

  public static final Map<String, String> BBP_CONTEXT_DISPLAY_NAME_MAP = new TreeMap<String, String>() {
    private static final long serialVersionUID = -4355962111345850406L;

    {
      // Display names are looked up once, when this class is initialized, so BBPCorePlugin must be
      // able to serve resource strings by then.
      put(BBP_X86_CONTEXT, BBPCorePlugin.getResourceString("bbpOnX86")); //$NON-NLS-1$
      put(BBP_I5_CONTEXT, BBPCorePlugin.getResourceString("bbpOnI5")); //$NON-NLS-1$
      put(BBP_X86_12_CONTEXT, BBPCorePlugin.getResourceString("bbpOnX8612")); //$NON-NLS-1$
      put(BBP_I5_12_CONTEXT, BBPCorePlugin.getResourceString("bbpOnI512")); //$NON-NLS-1$
      put(FOUNDATIONS_START_CONTEXT, BBPCorePlugin.getResourceString("foundations")); //$NON-NLS-1$
    }
  };

  /**
   * Only the two pre-1.2 contexts have an entry. get returns null for the 1.2 and Foundations
   * contexts.
   */
  public static final Map<String, ITransformable.SatVersion> BBP_CONTEXT_TO_LEGACY_SAT_VERSION_MAP = new TreeMap<String, ITransformable.SatVersion>() {
    private static final long serialVersionUID = -4355962111345850406L;

    {
      put(BBP_X86_CONTEXT, ITransformable.SatVersion.SAT_311);
      put(BBP_I5_CONTEXT, ITransformable.SatVersion.SAT_311);
    }
  };

 private static final AvailabilityContext BBP_CONTEXTS = new AvailabilityContext() {{
   addContexts(new String[] {BBP_I5_CONTEXT, BBP_X86_CONTEXT, BBP_X86_12_CONTEXT, BBP_I5_12_CONTEXT});
 }};

 private static final List<String> BBP_X86_CONTEXT_LIST = new ArrayList<String>() {{
   add(BBP_X86_CONTEXT);
   add(BBP_X86_12_CONTEXT);
 }};
 
 private static final List<String> BBP_I5_CONTEXT_LIST = new ArrayList<String>() {{
   add(BBP_I5_CONTEXT);
   add(BBP_I5_12_CONTEXT);
 }};

 public static final List<String> FOUNDATIONS_CONTEXT_LIST = new ArrayList<String>() {{
   add(FOUNDATIONS_START_CONTEXT);
 }};

 /**
  * This relies on BBP_I5_CONTEXT_LIST, BBP_X86_CONTEXT_LIST and FOUNDATIONS_CONTEXT_LIST being
  * declared above it. Static fields initialize in text order, and a list still null here would
  * make addAll throw during class initialization. The resulting order is i5, i5 1.2, x86, x86 1.2,
  * Foundations.
  */
 public static final List<String> ALL_CONTEXT_LIST = new ArrayList<String>() {{
   addAll(BBPCoreUtilities.getAllBbpContexts());
   addAll(BBPCoreUtilities.FOUNDATIONS_CONTEXT_LIST);
 }};

 public static AvailabilityContext getBbpAvailabilityContext() {
   return AvailabilityContext.newInstance(BBP_CONTEXTS);
 }

 /**
  * A new instance is built on every call, so a caller adding contexts to it does not affect other
  * callers.
  */
 public static AvailabilityContext getBbpX86AvailabilityContext() {
   return new AvailabilityContext()  {{
     addContexts(new String[] {BBP_X86_CONTEXT, BBP_X86_12_CONTEXT});
   }};
 }

 public static AvailabilityContext getBbpI5AvailabilityContext() {
   return new AvailabilityContext()  {{
     addContexts(new String[] {BBP_I5_CONTEXT, BBP_I5_12_CONTEXT});
   }};
 }

 public static AvailabilityContext getBbp12AndNewerAvailabilityContext() {
   return new AvailabilityContext()  {{
     addContexts(new String[] {BBP_X86_12_CONTEXT, BBP_I5_12_CONTEXT});
   }};
 }

 public static AvailabilityContext getBbp12AndNewerX86AvailabilityContext() {
   return new AvailabilityContext()  {{
     addContexts(new String[] {BBP_X86_12_CONTEXT});
   }};
 }

 public static AvailabilityContext getBbp12AndNewerI5AvailabilityContext() {
   return new AvailabilityContext()  {{
     addContexts(new String[] {BBP_I5_12_CONTEXT});
   }};
 }

 /**
  * Country variants are subdirectories here ("zh/CN"), unlike the underscore form used in
  * FOUNDATIONS_SUPPORTED_LOCALES ("zh_CN").
  */
 public static final String[] SUPPORTED_LICENSE_LOCALE_DIRS = { "en", "es", "fr", "de", "it", "zh/CN", "pt/BR", "ko", "ja", "zh/TW", "tr", "pl", "cs" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$

 /**
  * Unlike INVALID_FILE_CHARACTERS, this set also rejects parentheses, tab and space.
  */
 public static final String BBP_INVALID_FILENAME_CHARACTERS_LINUX = "!\"#$%&'()*,:;<=>?@[]^`{|}\t ~\\"; //$NON-NLS-1$

 public static final String VERSION_PROPERTY = "version"; //$NON-NLS-1$

 /**
  * Project property used to mark a project that is being deleted.
  */
 public static final String PROJECT_BEING_DELETED = "projectBeingDeleted"; //$NON-NLS-1$

 private static List<String> allContexts;
 private static List<String> bbpX86Contexts;
 private static List<String> foundationsStartContexts;
 private static List<String> bbpI5Contexts;

 /**
  * Returns the list of all BBP contexts (i5 and x86).
  */
 public static List<String> getAllBbpContexts() {
   // The list is built on first call and cached. Callers get a read-only view, with the i5
   // contexts ahead of the x86 ones.
   if (allContexts == null) {
     allContexts = new ArrayList<String>();
     allContexts.addAll(BBP_I5_CONTEXT_LIST);
     allContexts.addAll(BBP_X86_CONTEXT_LIST);
   }
   return Collections.unmodifiableList(allContexts);
 }
 
 public static List<String> getBbpX86Contexts() {
   if (bbpX86Contexts == null) {
     bbpX86Contexts = new ArrayList<String>();
     bbpX86Contexts.addAll(BBP_X86_CONTEXT_LIST);
   }
   return Collections.unmodifiableList(bbpX86Contexts);
 }

 public static List<String> getBbpI5Contexts() {
   if (bbpI5Contexts == null) {
     bbpI5Contexts = new ArrayList<String>();
     bbpI5Contexts.addAll(BBP_I5_CONTEXT_LIST);
   }
   return Collections.unmodifiableList(bbpI5Contexts);
 }

 public static List<String> getFoundationsStartContexts() {
   if (foundationsStartContexts == null) {
     foundationsStartContexts = new ArrayList<String>();
     foundationsStartContexts.add(FOUNDATIONS_START_CONTEXT);
   }
   return Collections.unmodifiableList(foundationsStartContexts);
 }

 public static boolean isFoundationsStartContext(String context) {
   return getFoundationsStartContexts().contains(context);
 }
 
 public static boolean isFoundationsContext(String context) {
   return isFoundationsStartContext(context);
 }


 public static boolean containsFoundationsStartContext(List<String> contextList) {
   // A null or empty list gives false.
   boolean hasFoundationsStartContext = false;
   if (contextList != null) {
     for (String context : contextList) {
       if (isFoundationsStartContext(context)) {
         hasFoundationsStartContext = true;
         break;
       }
     }
   }
   return hasFoundationsStartContext;
 }
 
 public static boolean containsFoundationsStartContextOnly(List<String> contextList) {
   boolean containsFoundationsStartContextOnly = false;
   if (contextList != null) {    
     // The result is true only for a list of exactly one element equal to the Foundations Start
     // context. A duplicate entry, or any second context, makes it false.
     containsFoundationsStartContextOnly = ((contextList.size() == 1) && (contextList.get(0).equals(FOUNDATIONS_START_CONTEXT)));
   }
   return containsFoundationsStartContextOnly;
 }

 public static boolean isBbpContext(String context) {
   return getAllBbpContexts().contains(context);
 }

 public static boolean containsBbpContext(List<String> contextList) {
   boolean hasBbpContext = false;
   if (contextList != null) {
     for (String context : contextList) {
       if (isBbpContext(context)) {
         hasBbpContext = true;
         break;
       }
     }
   }
   return hasBbpContext;
 }

 /**
  * This instance is created once and shared by every isBbpX86Context call.
  */
 private static AvailabilityContext x86TestContext =  getBbpX86AvailabilityContext();
 public static boolean isBbpX86Context(String context) {
   return x86TestContext.hasContext(context);
 }

 public static boolean containsBbpX86Context(List<String> contextList) {
   boolean hasBbpX86Context = false;
   if (contextList != null) {
     for (String context : contextList) {
       if (isBbpX86Context(context)) {
         hasBbpX86Context = true;
         break;
       }
     }
   }
   return hasBbpX86Context;
 }

 private static AvailabilityContext i5TestContext = getBbpI5AvailabilityContext();
 public static boolean isBbpI5Context(String context) {
   return i5TestContext.hasContext(context);
 }

 public static boolean containsBbpI5Context(List<String> contextList) {
   boolean hasBbpI5Context = false;
   if (contextList != null) {
     for (String context : contextList) {
       if (isBbpI5Context(context)) {
         hasBbpI5Context = true;
         break;
       }
     }
   }
   return hasBbpI5Context;
 }


 public static final String MINIMUM_I5_VERSION = "V6R1M0";

 /**
  * Variable used to store whether an overwrite action was successful or not.
  */
 private static boolean genericSuccessCode;

 /**
  * *OPSYS string
  */
 public static final String OPSYS = "*OPSYS"; //$NON-NLS-1$

 /**
  * validateProjectName rejects names longer than this.
  */
 public static final int MAX_COMPONENT_NAME_LENGTH = 30;
 
   /**
   * Standard unit of disk space allocation. All file sizes are rounded up to the next multiple of 4KB.
   * This is useful for estimating the actual space for a single document.
   */
  public static final long BLOCK_SIZE = 1024*4;
  
 /**
  * Windows OS has a path character limit of 260 (windows.h), which in practice is 255 since the path includes the drive and extra slashes.
  * If a problem occurs, it is always at 255 path limit. This is a limitation in dealing with files, searching folders, my computer, etc
  *
  * Unix has 4096 (PATH_MAX           4096 in /usr/include/linux/limits.h)
  */
 public static final int MAX_UNIX_PATH_LENGTH = 4096;


 /**
  * Returns recursive listing of the given directory.
  *
  * @param directory File or directory to list
  * @param rootParent absolute parent from which all returned paths are relative
  * @return 	Returns recursive listing of the given directory. That is,
  * 						all of the files that exist in the sub-directories of the
  * 						specified directory.  This may include folders and files.
  * 						Only empty folders are listed; they use "/" as the separator
  * 						and have an ending slash.
  */
 public static List<String> getRelativeRecursiveFileList(File directory, File rootParent) {
   // Paths are made relative by cutting rootParent's absolute path off the front, so directory
   // must be rootParent or lie beneath it. Files keep the platform separator. Only empty
   // directories are normalized to "/" and end with "/", which is how createZipFile tells them
   // apart. With root /src, the file /src/dir1/a.htm gives "dir1/a.htm" and the empty /src/e gives
   // "e/". An empty root adds nothing, so an empty tree yields an empty list.
   List<String> fileList = new ArrayList<String>();
   if (directory.isDirectory()) {
     File[] files = directory.listFiles();
     if (files.length > 0) {
       for (int i = 0; i < files.length; i++) {
         fileList.addAll(getRelativeRecursiveFileList(files[i], rootParent));
       }
     }
     else if (!directory.getAbsolutePath().equals(rootParent.getAbsolutePath())) {
       String newDir = normalizePath(directory.getAbsolutePath().substring(rootParent.getAbsolutePath().length()), true);
       // The substring keeps the separator that followed rootParent, so it is stripped here.
       if (newDir.startsWith("/") || newDir.startsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
         newDir = newDir.substring(1);
       }
       fileList.add(newDir);
     }
   }
   else {
     String fileToAdd = directory.getAbsolutePath().substring(rootParent.getAbsolutePath().length());
     if (fileToAdd.startsWith("/") || fileToAdd.startsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
       fileToAdd = fileToAdd.substring(1);
     }
     fileList.add(fileToAdd);
   }

   return fileList;
 }


 /**
	 * Copies all files (for all directories and sub-directories) from one directory
	 * to another, keeping the file hierarchy.
	 * @param source The full directory to copy
	 * @param target The target directory, you must have write privs.
	 * @param showOverwriteDialog If true, the user is asked before existing files are overwritten.
	 * @param resetOverwriteOption If true, will remove the effects of having hit a yes_to_all or no_to_all previously.
	 * @return	Returns true if the method was successful, and false otherwise.
	 */
	public static boolean copyDirectory(String source, String target, boolean showOverwriteDialog, boolean resetOverwriteOption) {
		// A missing source returns false without creating the target. A failing file or
		// subdirectory does not stop the walk: the rest are still copied and the overall result is
		// false.
		boolean success = true;
		File[] sourceFiles;
		try {
      File sourceDir = new File(source);
      if (!sourceDir.exists()) {
        success = false;
        return false;
      }
      sourceFiles = sourceDir.listFiles();
      File targetDir = new File(target);
      if (!targetDir.exists()) {
        targetDir.mkdirs();
      }
		}
    catch (Exception e) {
    	BBPCoreUtilities.logException(e);
    	success = false;
    	return false;
    }

		// resetOverwriteOption is passed to every file. With true, a yes-to-all or no-to-all
		// answer is cleared before the next file, so it lasts for one file only.
		for (int i = 0; i < sourceFiles.length; i++) {
			if (sourceFiles[i].isDirectory()) {
			  File localTargetDir = new File(target, sourceFiles[i].getName());
        localTargetDir.mkdirs();
				// The recursive call sits before "&& success" so it still runs after an earlier
				// failure. Swapping the operands would skip every remaining copy once one file had
				// failed.
				success = copyDirectory(sourceFiles[i].getAbsolutePath(), localTargetDir.toString(), showOverwriteDialog, resetOverwriteOption) && success;
			}
			else
				success = copyFile(sourceFiles[i].getAbsolutePath(), target, showOverwriteDialog, resetOverwriteOption) && success;
		}
		return success;
	}


	/**
	 * Copies one file to the target directory. Preserves file name. Supports UNC file locations.
	 * The target directory will be created if it doesn't already exist.
	 * @param fileName  Full path name of the file.  Must be absolute.
	 * @param target		Directory to which to copy the file.
	 * @param showOverwriteDialog	If true, the user is asked before an existing file is overwritten.
	 * @param resetOverwriteOption If true, will remove the effects of having hit a yes_to_all or no_to_all previously.
	 * @return True if the operation was successful, and false otherwise.
	 */
	public static boolean copyFile(String fileName, String target, boolean showOverwriteDialog, boolean resetOverwriteOption) {
		// The overwrite answer lives in the static overwriteAnswer. A yes-to-all or no-to-all
		// given in one call carries over to later calls from any caller until resetOverwriteOption
		// is true or setOverwriteAnswer replaces it.
		boolean success = true;
		if (resetOverwriteOption)
			resetOverwriteStatus();

		File file = new File(fileName);
		if (file.exists()) {
			File targetDir = new File(target);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}

			// Check for file overwrite.
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
      File targetFile = new File(targetDir, file.getName());
      // The dialog appears only when the target exists, prompting is on and no to-all answer is
      // stored. Otherwise the stored answer stands and no dialog is shown.
      if (targetFile.exists() &&
          showOverwriteDialog &&
          overwriteAnswer != OVERWRITE_YES_TO_ALL &&
          overwriteAnswer != OVERWRITE_NO_TO_ALL)
          overwriteAnswer = overwriteDialog(BBPCorePlugin.getResourceString("overwriteFileTitle"), BBPCorePlugin.getResourceString("overwriteFile", new String [] {normalizePath(target + "/"+ new File(fileName).getName(), false)}), true); //$NON-NLS-1$ //$NON-NLS-2$

			// The copy goes ahead unless the target exists, prompting is on and the stored answer
			// is NO, NOALL or CANCEL. With prompting off, an existing target is always
			// overwritten. A skipped file still leaves success true.
			if (!(targetFile.exists() &&
			    showOverwriteDialog &&
			    (overwriteAnswer == OVERWRITE_NO || overwriteAnswer == OVERWRITE_NO_TO_ALL || overwriteAnswer == OVERWRITE_CANCEL))) {
				// The stream copy runs wherever the separator is not "/", which means Windows.
				// Systems using "/" take the cp branch below.
				if (!SLASH.equals("/")) {
					try {
						in = new BufferedInputStream(new FileInputStream(file));
						out = new BufferedOutputStream(new FileOutputStream( target + File.separator + file.getName()));
              	
						int nRead;
						byte[] buf = new byte[(int) BBPCoreUtilities.BLOCK_SIZE];
						while((nRead = in.read(buf, 0, buf.length)) > 0) {
							out.write(buf, 0, nRead);
						}
					}
					catch(Exception ex){
						BBPCorePlugin.getDefault().logException(ex);
						success = false;
						return false;
					}
					finally {
						try {
							in.close();
						}
						catch (Exception ex) {
							BBPCorePlugin.getDefault().logException(ex);
							success = false;
						}
						try {
							out.close();
						}
						catch (Exception ex) {
							BBPCorePlugin.getDefault().logException(ex);
							success = false;
						}
					}
				}
				else { // if it's a unix system, use the native cp command.
					try {
						// target was created as a directory above, so cp places the file inside it
						// under its source name.
						String[] s = {"cp", "-f", fileName, target}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						// waitFor blocks until cp exits; a non-zero exit status is a failed copy.
						success = Runtime.getRuntime().exec(s).waitFor() == 0;
					}
					catch (Exception ex) {
						BBPCorePlugin.getDefault().logException(ex);
						success = false;
					}
				}
			}
		}
		else {
			// A missing source returns false before the target directory is created.
			success = false;
		}
		return success;
	}


	/**
	* Unpack the given jar file into the specified location and returns true
	* if the operation was successful.
	*/
	public static boolean unpackJar(URL url, String outputLocation)
	{
		boolean success = true;
		InputStream in = null;
		JarInputStream jis = null;
		FileOutputStream fos = null;
		try {
				// first, load up the jar file.
				in = url.openStream();
				jis = new JarInputStream(in);
				JarEntry entry = jis.getNextJarEntry();
				while (entry != null) {

					File outputDir = new File(outputLocation);
					File outputFile = new File(outputDir, entry.getName());
					// Each entry is checked before anything is written for it. An entry that
					// resolves outside outputLocation raises IOException, which the catch below
					// turns into a false result; entries extracted before it stay on disk.
					if (!isInsideDirectory(new File(outputDir, "."), outputFile)) { //$NON-NLS-1$
						throw new IOException(entry.getName());
					}
					outputFile.getParentFile().mkdirs();
					if (!entry.isDirectory()) {
						fos = new FileOutputStream(outputFile);
						byte[] b = new byte[1024];
						int read = 0;
						// JarInputStream.read returns -1 at the end of the current entry, not the
						// whole jar, so each output file receives exactly that entry's bytes.
						while ((read = jis.read(b)) >= 0)
							fos.write(b, 0, read);
						fos.close();
					}
					// getNextJarEntry closes the current entry before moving on and returns null
					// after the last one, which ends the loop.
					entry = jis.getNextJarEntry();
				}
		}
		catch (Exception ex) {
			BBPCoreUtilities.logException(ex);
			success = false;
		}
		finally {
			try { if (fos != null) fos.close(); } catch (IOException eClose) {}
			try { if (jis != null) jis.close(); } catch (IOException eClose) {}
			try { if (in != null) in.close(); } catch (IOException eClose) {}
		}
		return success;
	}


	/**
	 * Returns true if the given file resolves to the given directory or a location below it.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		// Both paths are canonical, so "..", "." and, where the platform resolves them, symbolic
		// links are followed before comparing. An entry named "../x" is judged by where it really
		// lands, not by its spelling.
		String dirPath = dir.getCanonicalPath();
		// The trailing separator stops a sibling from passing as inside. With dir "/out", the file
		// "/out2/a" does not start with "/out/", so it is rejected.
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		String filePath = file.getCanonicalPath();
		// The second test admits the directory itself, whose canonical path has no trailing
		// separator and so would fail the prefix test.
		return filePath.startsWith(dirPath) || (filePath + File.separator).equals(dirPath);
	}


	/**
	 * Write data to a file.
	 * @param fileName	Name of the file (full path)
	 * @param content		The information to be written to the file.
	 * @param append			Should "true" indicate that the data should be appended to the end of the file, and "false"
	 * 						indicate that the file should be overwritten.
	 * @return True if everything worked, and false otherwise.
	 */
	public static boolean writeFile(String fileName, String content, boolean append) {
    // Parent directories and an empty file are created first. A failure there is logged, and the
    // write is still attempted. Content is written as UTF-8 bytes with no byte order mark;
    // append=false truncates the file.
    boolean success = true;
    FileOutputStream fs  = null;
    DataOutputStream ds = null;

    File file = new File(fileName);
    if (!file.exists()) {
      file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			}
			catch (Exception e) {
				logException(e);
				success = false;
			}
    }

    try
    {
    	fs = new FileOutputStream(fileName, append);
      ds = new DataOutputStream(fs);
      byte[] data = content.getBytes(UTF_8);
      ds.write(data, 0, data.length);
      fs.close();
      ds.close();
  	} catch(Exception writeEx)
  	{
  		success = false;
      logException(writeEx);
  	}
  	finally {
     	try {
     		if (fs != null)
     			fs.close();
     		if (ds != null)
     			ds.close();
     		}
     		catch (Exception exClose) {
     		}
  	}
    return success;
	}

	/**
	 * Returns a path to a directory under the system temporary directory.
	 * Will always return a unique path that wasn't already used.
	 * @return Path for the temp directory.
	 */
	public static String getUniqueTempDir() {
  	// The path is built from java.io.tmpdir, bbpTemp and the current time in milliseconds, and
  	// normalized with a trailing "/". Only a path is produced and nothing is created on disk, so
  	// it is unique only against directories present at the time of the check.
  	String targetDir = BBPCoreUtilities.normalizePath(System.getProperty("java.io.tmpdir") + BBPCoreUtilities.SLASH + BBPCoreUtilities.BBP_TEMP_DIR + BBPCoreUtilities.SLASH + System.currentTimeMillis(), false); //$NON-NLS-1$
  	while (new File(targetDir).exists()) {
  		targetDir += "0"; //$NON-NLS-1$
  	}
  	return normalizePath(targetDir, true);
	}


	/**
	 * Converts backslashes to forward slashes.  Also removes double slashes (i.e. //)
	 * @param The base path name.
	 * @appendEndingSlash If true, appends a slash to the end of the path name, if one isn't already there.
	 * @return The normalized string.
	 */
	public static String normalizePath(String path, boolean appendEndingSlash) {
    // null in gives null out. Backslashes become "/" first so the second step also merges mixed
    // pairs: "C:\a\\b" becomes "C:/a//b", then "C:/a/b", plus a trailing "/" when asked. A leading
    // "\\" of a UNC path merges the same way into a single slash.
    String normalizedPath = path;
    if (path != null) {
      normalizedPath = path.replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
	  	normalizedPath = normalizedPath.replaceAll("//", "/"); //$NON-NLS-1$ //$NON-NLS-2$
	    if (appendEndingSlash && !normalizedPath.endsWith("/")) { //$NON-NLS-1$
	      normalizedPath += "/"; //$NON-NLS-1$
	    }
    }
		return normalizedPath;
	}

	/**
	 * Removes all leading slashes from the given directory name.
	 */
	public static String removeLeadingSlashes(String baseString) {
  	// baseString must be non-null. Both slash kinds are removed, so "\/a" becomes "a", and a
  	// string of only slashes becomes empty.
  	String newString = baseString;
  	while ((newString.length() > 0) &&
 				 (newString.charAt(0) == '/' || newString.charAt(0) == '\\'))
 		newString = newString.substring(1);
 	return newString;
	}

	/**
	 * Removes all trailing slashes from the given directory name.
	 */
	public static String removeTrailingSlashes(String baseString) {
  	String newString = baseString;
  	while ((newString.length() > 0) &&
 					(newString.charAt(newString.length()-1) == '/' || newString.charAt(newString.length()-1) == '\\'))
  		newString = newString.substring(0, newString.length()-1);
  	return newString;
	}

	/**
	 * Deletes the given file.
	 * Directories are removed along with their parent.
	 */
	public static boolean removeDir(File fDir){
		// A wait of 0 means each file is tried once, and fDir itself is removed too.
		return removeDirContents(fDir, false, 0);
	}

	/**
	 * Deletes the given file.
	 * Directories are removed along with their parent.
	 */
	public static boolean removeDir(String dir){
		return removeDir(new File(dir));
	}

	/**
	 * Deletes the files within the given directory and possibly the directory
	 * @param fDir Directory to remove from
	 * @param bKeepParent	If true, will not delete the directory provided.  Otherwise,
	 * 						the given directory will be removed itself.
	 * @param waitMilliseconds  For directories that may be in use, this attempts to make sure that they really did get deleted.
	 *  Important if you're going to remove a large folder first and then copy files to it later.  In some situations, you
	 *  don't have to wait at all, so you would specify zero.
	 * @return True if the deletion was successful and false otherwise.
	 */
	private static boolean removeDirContents(File fDir, boolean bKeepParent, long waitMilliseconds) {
		// A root drive is never touched, and the call reports success. A missing directory also
		// counts as success. Subdirectories are always removed; bKeepParent keeps only fDir
		// itself.
		long startTime = 0;
		boolean deleteOk = true;
		if (!isRootDrive(fDir.toString())){
			File[] files;
			try {
				if (!fDir.exists()) {
					return true;
				}
				files = fDir.listFiles();
			}
			catch (Exception e) { logException(e);
				return false;
			}
			for (int i=0; i < files.length; i++) {
				if (files[i].isDirectory())
					deleteOk &= removeDirContents(files[i], false, waitMilliseconds);
				else {
          startTime = System.currentTimeMillis();
					// A file that disappeared in the meantime counts as deleted.
					deleteOk &= (!files[i].exists() || files[i].delete());
          // Retry the deletion until the wait time has elapsed.
					while (!deleteOk && ((System.currentTimeMillis() - startTime) < waitMilliseconds)) {
            try {
              // Retries happen once a second, and the clock restarts for each file. With
              // waitMilliseconds 2500 a stubborn file gets its first attempt plus three retries,
              // at about 1000, 2000 and 3000 ms. With 0 it gets the first attempt only.
              Thread.sleep(1000);
					    deleteOk = (!files[i].exists() || files[i].delete());
            }
            catch (Exception e) { logException(e);
              deleteOk = false;
            }
          }
				}
			}
			// delete the root dir now.
			if (!bKeepParent) {
				fDir.delete();
			}
		}
		return deleteOk;
	}

	/**
	 * Returns the root drive for the given file.
	 * @param filePath
	 * @return
	 */
	private static String getRootDrive(String filePath) {
		// This walks getParent until it returns null and keeps the last non-null parent, so /a/b/c
		// yields "/". A path with no parent yields null.
		String rootDrive = null;
		try {
			String parentDir = filePath;
			while ((parentDir = (new File(parentDir)).getParent()) != null) {
				rootDrive = parentDir;
			}
		}
		catch (Exception e) { // Do Nothing
		}
		return rootDrive;
	}

	/**
	 * Returns true if the given string represents a root drive and false
	 * otherwise.
	 * @param path
	 * @return
	 */
	private static boolean isRootDrive(String path) {
		// The answer is true only when the path exists and equals its topmost parent. Any
		// exception, including a null from getRootDrive, makes it false.
		boolean isRoot = true;
		try {
			isRoot = (new File(path)).exists() &&
					 getRootDrive(path).equals(path);
		}
		catch (Exception e) {
			isRoot = false;
		}
		return isRoot;
	}


	/**
	 * Sends the given exception out to the BBP logging facility for appropriate handling.
	 */
	private static void logException(Exception e) {
		BBPCorePlugin.getDefault().logException(e);
	}

	/**
	 * Call everytime you want to create a zip file.
	 */
	public static boolean createZipFile(String folderName, String zipOutputFolder, String zipFileName) {
		return createZipFile(folderName, zipOutputFolder, zipFileName, null);
	}
  /**
	 * Zips up the contents of a folder.  Every folder inside the main folder will appear inside the zip.
	 * Thus, if the source folder is src, and it has a structure like this:
	 *  src/java.jar
	 *  src/dir1/subdir1/hello.html
	 *  src/dir1/subdir2/hello.htm
	 *  src/dir2/subdir2/child/helloes.htm
	 *  src/dir2/blah.htm
	 *
	 *  The zip file will look like this:
	 *  java.jar
	 *  dir1/subdir1/hello.html
	 *  dir1/subdir2/hello.htm
	 *  dir2/subdir2/child/helloes.htm
	 *  dir2/blah.htm
   *
   *  Where a separator is required, will convert the File.separator to "/" which is what is needed for a zip file.
	 * @param folderName  Name of the source folder taken as a path.
	 * @param zipOutputFolder	Output file location for the zip.
	 * @param zipFileName Name of the output file.
	 * @param monitor if present, the method will attempt to update the monitor via subTask calls, and if monitor.isCanceled returns true, will
   *   end immediately and return false, indicating failure (i.e. not a complete zip file);  this will normally be the case when this method is being run in an IRunnableWithProgress or a Job
	 * @returns True if the operation was successful and false if it wasn't (i.e. won't have a complete zipFile)
	 */
	public static boolean createZipFile(String folderName, String zipOutputFolder, String zipFileName, IProgressMonitor monitor) {
		boolean success = true;
		ZipOutputStream out = null;

    // A trailing slash is added so that folderName + "/" + relativePath below only ever doubles
    // the slash, which normalizePath then collapses.
    folderName = normalizePath(folderName, true);

		try{
      // The listing is taken once, before the zip is opened.
      List<String> fileList = getRelativeRecursiveFileList(new File(folderName), new File(folderName));
      Iterator<String> fileIterator = fileList.iterator();
      File zipFile = new File(zipOutputFolder, zipFileName);
      zipFile.getParentFile().mkdirs();
      byte[] inputBuffer = new byte[(int) BLOCK_SIZE];

      out = new ZipOutputStream(new FileOutputStream(zipFile.getAbsoluteFile()));

      // if present, the if condition will check cancellation from the monitor
			while (fileIterator.hasNext() && (monitor == null || !monitor.isCanceled()))
			{
				String relativePath = fileIterator.next();
				if (monitor != null) {
          monitor.subTask(BBPCorePlugin.getResourceString("addingToZipFile", new String [] {relativePath, zipFileName})); //$NON-NLS-1$
        }
				// A directory path ends in "/", so it becomes a zip directory entry with no data.
				out.putNextEntry(new ZipEntry(formatZipEntryPath(relativePath)));
        if  (!relativePath.endsWith("/")) {
          FileInputStream in = new FileInputStream(normalizePath(folderName + "/" + relativePath, false));
          try {
            int bytesRead = 0;
            // if present, the if condition will check cancellation from the monitor
            while ((bytesRead = in.read(inputBuffer)) > 0 && (monitor == null || !monitor.isCanceled()))
            {
              out.write(inputBuffer, 0, bytesRead);
            }
          }
          finally {
            in.close();
          }
        }
        out.closeEntry();
      }
      out.close();
      // Setting out to null keeps the finally block from closing it a second time. An exception
      // before this point leaves it non-null for the finally block to close.
      out = null;
  	}
		catch(Exception e){
      success = false;
      logException(e);
    }
    finally {
      // if an error was thrown above, must also make sure that this is closed
      if (out != null) {
        try {
          out.close();
        }
        catch (Exception closeEx) {}
      }
    }
    // if not all entries were added, may have had an incomplete zipfile, so cancelled
    if (monitor != null && monitor.isCanceled())
      success = false;

		// The loops end quietly on cancel without raising anything, so the cancel state was
		// checked again just above and forces false.
		return success;
	}

  /**
   * Returns a zip entry path name (with / as the separator).
   * @param relativePath  A relative path, with separator being the standard one for the DOS/UNIX system, relative
   *  to the zip file and also possibly within the zip.
   * @return
   */
  public static String formatZipEntryPath(String relativePath) {
    // On systems whose separator is already '/', the string comes back unchanged, so a backslash
    // inside a file name there survives into the entry name.
    return relativePath.replace(File.separatorChar, '/');
  }

	/**
	 * This is shared by every caller in the JVM. The empty string means no answer yet; copyFile
	 * treats it like any answer other than ALL or NOALL and shows the dialog.
	 */
	private static String overwriteAnswer = ""; //$NON-NLS-1$

	private static void resetOverwriteStatus() {
		overwriteAnswer = ""; //$NON-NLS-1$
	}

	/**
	 * Imports the file into the project, preserving the filename.
	 * If file already exists in given subdirectory, then will not overwrite, unless specified to do so
	 * @param sourceFile        Non-null File to import
	 * @param relativeImportDir Subdirectory into which to import the given file.  Must exist
	 * @param project           The project into which to import
	 * @param resetOverwriteOption If true, will clear away the effects of previous choices of yes_to_all or no_to_all,
	 * and thus allow for previous copy choices to be forgotten.  Otherwise, this method will store those choices
	 * when specified and apply them to all imports moving forward.
	 * @return Status.OK_STATUS or error status if something went wrong in the import
	 */
  public static IStatus importFileToProject(File sourceFile, String relativeImportDir, IProject project, boolean resetOverwriteOption) {
  	return importFileToProject(sourceFile.getAbsolutePath(), relativeImportDir, project, resetOverwriteOption);
  }

	/**
	 * Imports the file into the project, preserving the filename.
	 * @param absoluteFilename     Absolute filename of the absolute file to import
	 * @param relativeImportDir Subdirectory into which to import the given file.  Must exist
	 * @param project           The project into which to import
   * @param resetOverwriteOption If true, will clear away the effects of previous choices of yes_to_all or no_to_all,
	 * and thus allow for previous copy choices to be forgotten.  Otherwise, this method will store those choices
	 * when specified and apply them to all imports moving forward.
	 * @return Status.OK_STATUS or error status if something went wrong in the import
	 */
  public static IStatus importFileToProject(String absoluteFilename, String relativeImportDir, IProject project, boolean resetOverwriteOption) {
   	// The three-argument helper call always passes true, so this overload runs inside a progress
   	// dialog and may prompt before overwriting.
   	IStatus status = importFileToProjectHelper(absoluteFilename, relativeImportDir, project, true, resetOverwriteOption);
    refreshProject(project);
    return status;
	}


	public static IStatus importFileToProject(String absoluteFilename, IProject project, boolean resetOverwriteOption) {
  	return importFileToProject(absoluteFilename, project, true, resetOverwriteOption);
  }


	/**
	 * Imports the file into the project root, preserving the filename.
	 * @param absoluteFilename     Absolute filename of the absolute file to import
	 * @param project        The project into which to import
   * @param showProgressDialog If true, the copy runs in a progress dialog and the user is asked before an
   *        existing file is overwritten.
	 * @param resetOverwriteOption If true, will clear away the effects of previous choices of yes_to_all or no_to_all,
	 * and thus allow for previous copy choices to be forgotten.  Otherwise, this method will store those choices
	 * when specified and apply them to all imports moving forward.
	 * @return Status.OK_STATUS or error status if something went wrong in the import
	 */
  public static IStatus importFileToProject(String absoluteFilename, IProject project, boolean showProgressDialog, boolean resetOverwriteOption) {
    // The empty relative directory means the project root.
    IStatus status = importFileToProjectHelper(absoluteFilename, "", project, showProgressDialog, resetOverwriteOption); // $NON-NLS-1$
    refreshProject(project);
    return status;
	}

  /**
   * Deletes a file of the project and refreshes the project.
   * @param project          Non-null project
   * @param relativeFileName Path of the file relative to the project root
   * @return true if the file is gone afterwards
   */
  public static boolean deleteFileFromProject(IProject project, String relativeFileName) {
    File file = new File(project.getLocation().toOSString() + SLASH + relativeFileName);
    boolean deleted = !file.exists() || file.delete();
    refreshProject(project);
    return deleted;
  }

  /**
	 *
	 * @param project  Non-null project
   *
	 */
  public static void refreshProject(IProject project) {
    try {
      // The refresh covers the whole project tree. Errors are logged, and the caller is not told.
      project.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
	  catch (CoreException e) {
	  	BBPCorePlugin.getDefault().logException(e);
	  }
  }


  /**
	 * Imports the file into the project.
	 * If the file is already in the import folder, it is not imported again.
	 * @param absoluteFilename     Absolute filename of the absolute file to import
	 * @param relativeImportDir Subdirectory into which to import the given file.  Can be the empty string if importing into the project root
	 * @param project        The project into which to import
   * @param showProgressDialog 		  If true, the copy runs in a progress dialog and the user is asked before an
   *        existing file is overwritten.
	 * @param resetOverwriteOption If true, will clear away the effects of previous choices of yes_to_all or no_to_all,
	 * and thus allow for previous copy choices to be forgotten.  Otherwise, this method will store those choices
	 * when specified and apply them to all imports moving forward.
	 * @return Status.OK_STATUS or error status if something went wrong in the import
	 */
	private static IStatus importFileToProjectHelper(String absoluteFilename, String relativeImportDir, IProject project, boolean showProgressDialog, boolean resetOverwriteOption) {
		// A file whose parent directory already is the target folder is left in place and reported
		// as OK. The comparison uses both paths normalized with a trailing "/" and is
		// case-sensitive.
		boolean success = true;
    IStatus response = Status.OK_STATUS;
    boolean fileAlreadyExists = false;

    // see if this file is already in the directory.
    String newFileLocation = normalizePath(project.getLocation().toOSString() + BBPCoreUtilities.SLASH +
			(	relativeImportDir), true);
    if (newFileLocation.equals(normalizePath((new File(absoluteFilename)).getParent(), true)))
    	fileAlreadyExists = true;

		//		If the file is already there, don't bother importing it
		if (!fileAlreadyExists) {
			//			First, check to make sure that the import folder exists in the project and is valid
			if (success && !relativeImportDir.trim().equals("") &&
					project.getFolder(relativeImportDir) == null) {
				success = false;
			}
			if (success) {
				// From here relativeImportDir holds the absolute target directory, not the
				// relative one.
				relativeImportDir = project.getLocation().toOSString() + BBPCoreUtilities.SLASH + relativeImportDir;
				try {
					final String finalSourceFile = absoluteFilename;
          final String finalImportDir = relativeImportDir;
          final boolean finalResetBoolean = resetOverwriteOption;
          if (showProgressDialog) {
            final ProgressMonitorDialog monitor = new ProgressMonitorDialog(null);
						// With fork set to false the runnable runs on this thread, so
						// genericSuccessCode is set by the time run returns. cancelable=false
						// hides the cancel button.
						monitor.run(false, false, new IRunnableWithProgress() {
              public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // The result travels through the static genericSuccessCode because the anonymous
                // runnable cannot assign a local variable of the enclosing method.
                genericSuccessCode = copyFile(finalSourceFile, finalImportDir, true, finalResetBoolean);
              }
            });
          }
          else {
            // Without the progress dialog there is no overwrite prompt, so an existing file of the
            // same name is replaced.
            genericSuccessCode = copyFile(finalSourceFile, finalImportDir, false, resetOverwriteOption);
          }
        }
        catch (Exception ex) {
          logException(ex);
          success = false;
        }
        if (success)
          success = genericSuccessCode;
        try {
        	// The refresh makes the copied file visible to the workspace. A failed refresh marks
        	// the whole import as failed.
        	project.refreshLocal(IResource.DEPTH_INFINITE, null);
        }
        catch (CoreException e) {
        	success = false;
					logException(e);
        }
      }
		}
    if (!success) {
    	// The same message is logged and also returned inside the ERROR status.
    	BBPCorePlugin.getDefault().logErrorMessage(BBPCorePlugin.getResourceString("importFailed", new Object[] {absoluteFilename, project.getName()})); //$NON-NLS-1$
      response = new Status(IStatus.ERROR, "com.ibm.bbp.sdk.core", -1, BBPCorePlugin.getResourceString("importFailed", new Object[] {absoluteFilename, project.getName()}), null); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return response;
	}

    /**
     * These literal values are stored in overwriteAnswer, returned by getOverwriteAnswer and
     * expected by setOverwriteAnswer.
     */
    private static final String OVERWRITE_YES = "YES"; //$NON-NLS-1$
	private static final String OVERWRITE_YES_TO_ALL = "ALL"; //$NON-NLS-1$
	private static final String OVERWRITE_NO = "NO"; //$NON-NLS-1$
	private static final String OVERWRITE_NO_TO_ALL = "NOALL"; //$NON-NLS-1$
	private static final String OVERWRITE_CANCEL = "CANCEL"; //$NON-NLS-1$

	/**
	 * Will display a dialog to the user asking if they want to overwrite a file
	 * or not.
	 * @param title   Title of the dialog
	 * @param message Question to ask about the overwrite in the dialog  (i.e. "are you sure")
	 * @param showCancel If true, will provide a "cancel" button to shut down any further dialog actions
	 * @return constant string indicating the response for dialog
	 */
	private static String overwriteDialog(String title, String message, boolean showCancel) {
    // Without an active workbench window no dialog is shown and YES_TO_ALL is returned. copyFile
    // stores that answer and applies it to later files.
    String retval = OVERWRITE_YES_TO_ALL;
    // answers must stay in the same order as the button labels, because the dialog's return code
    // is the index of the pressed button. Without the cancel button, index 4 never occurs.
    final String [] answers = {OVERWRITE_YES, OVERWRITE_YES_TO_ALL, OVERWRITE_NO, OVERWRITE_NO_TO_ALL, OVERWRITE_CANCEL};
    final String [] options =
      (showCancel ?
       new String[] { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL} :
       new String[] { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL});
    final String finalTitle = title;
    final String finalMessage = message;
    if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
      final MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                finalTitle, null, finalMessage, MessageDialog.QUESTION, options, 0);
      // syncExec runs the dialog on the UI thread and blocks this thread until the dialog is
      // closed, so the return code is final when it is read below.
      Display.getDefault().syncExec(
        new Runnable() {
          public void run() {
              dialog.open();
          }
      });
      // A negative return code comes back when the dialog is closed without pressing a button, and
      // it is treated as cancel.
      retval = dialog.getReturnCode() < 0 ? OVERWRITE_CANCEL : answers[dialog.getReturnCode()];
    }
    return retval;
}

  public static String getMacAddress() {
    // This runs the Windows ipconfig command through cmd, so the result is only meaningful on
    // Windows. The first line whose trimmed text starts with the English label "Physical Address"
    // wins, and the trimmed text after its first colon is returned. No match gives an empty
    // string.
    String output = getCommandOutput(new String[] { "cmd", "/c", "ipconfig", "/all"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    StringTokenizer tokenizer = new StringTokenizer(output, CommonConstants.NEW_LINE);
    boolean foundMac = false;
    String macAddress = ""; //$NON-NLS-1$
    while (tokenizer.hasMoreTokens() && !foundMac) {
      String line = tokenizer.nextToken();
      if (line.trim().startsWith("Physical Address")) { //$NON-NLS-1$
        StringTokenizer lineTokenizer = new StringTokenizer(line, ":"); //$NON-NLS-1$
        lineTokenizer.nextToken();
        macAddress = lineTokenizer.nextToken().trim();
        foundMac = true;
      }
    }
    return macAddress;
  }


	/**
	 * Runs the given command, waits for it to complete, and returns the output
	 * from the command.
	 */
	private static String getCommandOutput(String[] args) {
		StringBuffer output = new StringBuffer();
		try {
			final Process proc = Runtime.getRuntime().exec(args);
			StreamConsumer errorConsumer = new StreamConsumer(proc.getErrorStream());
			StreamConsumer outputConsumer = new StreamConsumer(proc.getInputStream());
			errorConsumer.start();
			outputConsumer.start();

			// Stdout and stderr must be read seperatedly and concurrently secondly. Otherwise, in the
			// case of large stderr, the process will wait for someone to read stderr while the calling
			// app is waiting for stdout to close.  However, stdout isn't closing in this scenario
			// since it has more data to write, and it's waiting for the reader to finish.
			// Which will never happen.
			errorConsumer.join();
			outputConsumer.join();

			// Collect the output of both streams
			output.append(outputConsumer.getOutput());
			output.append(errorConsumer.getOutput());

		}
		catch (Exception e) {
			// Errors are logged, not thrown. The caller receives whatever was appended before the
			// failure, often an empty string.
			BBPCorePlugin.getDefault().logException(e);
		}
		return output.toString();
	}


	/**
	 * Returns the lines of data in the file as a vector.
	 * @param fileName	Full path name of the file in question.
	 * @return Vector of Strings representing the lines in the file.
	 */
	public static java.util.Vector readFileLines(String fileName) {
		// FileReader uses the platform default encoding. A read error is logged and the lines read
		// so far are returned, so a missing file gives an empty Vector.
		java.util.Vector lines = new Vector();
		try {
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					lines.add(line);
				}
			}
			finally {
				br.close();
			}
  	}
  	catch (Exception e) {
  		logException(e);
  	}
	  return lines;
	}


	/**
	 * Returns the lines of data in the file as a string.
	 * @param fileName	Full path name of the file in question.
	 * @return String representing the data in the file.
	 */
	public static String readFileLinesAsString(String fileName) {
		// Every line, including the last, gets "\n". "a\r\nb" therefore comes back as "a\nb\n",
		// and a file without a final newline gains one.
		String retVal = ""; //$NON-NLS-1$
		Vector lines = readFileLines(fileName);
		for (int i = 0; i < lines.size(); i++) {
			retVal += lines.get(i).toString() + NEWLINE;
		}
		return retVal;
	}


	  /**
	   * Schedules jobs that mark the project as being deleted and then delete it from the workspace.
	   * @param projectName
	   * @return
	   */
	  public static IStatus deleteProject(String projectName) {
	    // Both jobs use the workspace root as their scheduling rule, so neither runs at the same
	    // time as the other or as any other job holding that rule. The marker job is scheduled
	    // first; isProjectBeingDeleted reads the property it sets.
	    final boolean [] ok = {true};
	    final String [] message = {""}; //$NON-NLS-1$
      final IProject gonner = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

      WorkspaceJob markForDeletionJob = new WorkspaceJob("") { //$NON-NLS-1$
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
          if (gonner.exists()) {
            try {
              // A failure to set the marker is logged, and the delete job still runs.
              MainPlugin.getDefault().setProjectProperty(gonner, PROJECT_BEING_DELETED, Boolean.TRUE.toString());
            }
            catch (CoreException e) {
              logException(e);
            }
          }
          return Status.OK_STATUS;
        }
      };

      markForDeletionJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
      markForDeletionJob.schedule();

      WorkspaceJob deleteJob = new WorkspaceJob(BBPCorePlugin.getResourceString("deleting", new String [] {projectName})) { //$NON-NLS-1$
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
          try {
            if (gonner.exists()) {
              gonner.delete(true, null);
            }
            // refreshLocal cannot run while the resource tree is locked, so the refresh is skipped
            // then.
            if (!ResourcesPlugin.getWorkspace().isTreeLocked()) {
              ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
            }
          }
          catch (CoreException e) {
            ok[0] = false;
            message[0] = e.getMessage();
          }
          return new GenericStatus(ok[0], message[0], "com.ibm.bbp.sdk.core"); //$NON-NLS-1$
        }
      };

      deleteJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
      deleteJob.schedule();
      return new GenericStatus(ok[0], message[0], "com.ibm.bbp.sdk.core"); //$NON-NLS-1$
	  }

  /**
   * Whether or not a project is currently being deleted.
   * 
   * @param projectName
   * @return
   */
  public static boolean isProjectBeingDeleted(String projectName) {
    // Only the exact string "true" counts. A missing project, a missing property or a read failure
    // gives false.
    boolean beingDeleted = false;

    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    if (project.exists()) {
      try {
        String value = MainPlugin.getDefault().getProjectProperty(project, PROJECT_BEING_DELETED);
        if (value != null) {
          if (value.equals(Boolean.TRUE.toString())) {
            beingDeleted = true;
          }
        }
      }
      catch (CoreException e) {
        logException(e);
      }
    }

    return beingDeleted;
  }
  
  /**
	 * Returns the lines of data in the file as a string.
	 * @param file	The file in question.
	 * @return String representing the data in the file.
	 */
	public static String readFileLinesAsString(File file) {
		return readFileLinesAsString(file.getAbsolutePath());
	}

	/**
	 * Returns true if the given path name is valid.  Does not support UNC.
	 * @param pathName String to check for invalid characters within the name.
	 * @see #INVALID_FILE_CHARACTERS
	 * @see #INVALID_PATH_CHARACTERS
	 */
	public static boolean validatePathName(String pathName) {
		// A recognized drive prefix is required, and no character from INVALID_PATH_CHARACTERS may
		// appear.
		if (hasValidPathPrefix(pathName) && BBPCoreUtilities.searchForInvalidChars(pathName, BBPCoreUtilities.INVALID_PATH_CHARACTERS) == '\0')
			return true;
		else
			return false;
	}

	/**
	 * Does the given string contain any of the given characters?
	 * @param searchString  String to check.
	 * @param invalidChars List of characters to search for.
	 * @return Returns the first character found if yes and 0 (null char) if no.
	 */
	public static char searchForInvalidChars(String searchString, char [] invalidChars) {
		// Characters are tried in the order of invalidChars, not in their order within the string.
		// "a?b!" checked against INVALID_PATH_CHARACTERS gives '!', which comes first in that
		// array.
		char retVal = '\0';
		for (int i = 0; i < invalidChars.length; i++) {
			if (searchString.indexOf(invalidChars[i]) != -1) {
				retVal = invalidChars[i];
				break;
			}
		}
		return retVal;
	}


	/**
	 * Returns true if the the given path has a valid prefix.  Not UNC compatible.
	 * @param path File path to check, absolute.
	 * @return True if the prefix is good.
	 */
	public static boolean hasValidPathPrefix(String path) {
		// Drive prefixes are checked where the separator is a backslash; elsewhere an absolute path
		// starts with the separator. The path is upper-cased before the prefix test, so "c:\"
		// matches an upper-case drive entry.
		boolean valid = false;
		if (System.getProperty("file.separator").equals("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
			List<String> drives = BeanUtils.getAllWindowsDrives();
			for (String drive : drives) {
				if (path.toUpperCase().startsWith(drive)) {
					valid = true;
					break;
				}
			}
		} else {
			valid = path.startsWith("/"); //$NON-NLS-1$
		}
		return valid;
	}


	  /**
	   * Enables or disables a composite and all of its children.
	   * @param composite The target composite
	   * @param enabled Should the composite and its children be enabled?
	   */
	  public static void enableComposite(Composite composite, boolean enabled) {
	    // Child composites go through this method too, so their own state and all their
	    // descendants are set; the parent is set last. null is ignored.
	    if (composite != null) {
	      for (int i = 0; i < composite.getChildren().length; i++) {
	        if (composite.getChildren()[i] instanceof Composite) {
	          enableComposite((Composite)composite.getChildren()[i], enabled);
	        }
	        else {
	          composite.getChildren()[i].setEnabled(enabled);
	        }
	      }
	      composite.setEnabled(enabled);
	    }
	  }

	 /**
	   * Set the accessible name of the control.
	   *
	   * @param control
	   *          the widget on which to set the accessible title
	   * @param name
	   *          the title
	   */
	  public static void setAccessibleName(Control control, String name) {
	    CorePlugin.setAccessibleName(control, name);
	  }


	/**
	 * Returns the size of the file or directory, with every file rounded up
	 * to whole blocks.
	 *
	 * @param file
	 * @return
	 */
	public static long getDirectorySize(File file) {
		// Each file counts at least one block, even when it is empty. Larger sizes are rounded up:
		// for 5000 bytes, 5000 % 4096 = 904 and 4096 - 904 = 3192, giving 8192. A directory adds
		// nothing beyond its contents.
		long byteCount = 0;
        if (file.isDirectory()) {
        	File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                byteCount += getDirectorySize(files[i]);
            }
        }
        else {
          long length = file.length();
          byteCount = (length <= BLOCK_SIZE) ? BLOCK_SIZE : ((length % BLOCK_SIZE == 0) ? length : (length + (BLOCK_SIZE - (length % BLOCK_SIZE))));
        }
        return byteCount;
    }

  /**
   * Gets a list of accessible projects in the workspace with the given nature project nature.  If
   * none can be found, returns an empty list.
   *
   * @return The list as an array (possibly empty).
   */
	public static IProject [] getAccessibleProjectsWithNature(String nature) {
    List<IProject> projectList = new ArrayList<IProject>();
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
      try {
        // isAccessible is tested first because hasNature throws CoreException on a closed or
        // missing project.
        if (project.isAccessible() && project.hasNature(nature)) {
          projectList.add(project);
        }
      }
  	  catch (CoreException e) {
  	  	logException(e);
  	  }
    }
    return projectList.toArray(new IProject[0]);
  }

  /**
   * Gets a project handle from the workspace.
   *
   * @param projectName
   * @return
   */
  public static IProject getProject(String projectName) {
    return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
  }

	/**
	 * Does the given project exist, either in the file system and/or the workspace?
	 *
	 * @param projectName
	 * @param workspaceLocation If null, defaults to the file system root of the workspace.
	 * @return True if found
	 */
  public static boolean projectExists(String projectName, String workspaceLocation) {
    // Workspace names match without regard to case. The file-system check under workspaceLocation
    // follows the case rules of the underlying file system, and a folder left on disk without a
    // workspace project still counts.
    boolean exists = false;
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
      if (projectName.compareToIgnoreCase(project.getName())  == 0) {
        exists = true;
        break;
      }
    }
    if (!exists) {
      if (workspaceLocation == null) {
        workspaceLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getAbsolutePath();
      }
      File projectDir = new File(workspaceLocation, projectName);
      exists = projectDir.exists();
    }
    return exists;
  }

  
  public static final int MAX_NAME_STEM_LENGTH = 14;
  
  public static String getBundleNameStem(IProject project) {
    return getBundleNameStem(project.getName());
  }

	public static String getBundleNameStem(String projectName) {
		// Names longer than 14 characters are cut, so "VeryLongProjectName" becomes
		// "VeryLongProjec". null becomes the empty string.
		if (projectName != null && projectName.length() > MAX_NAME_STEM_LENGTH)
			projectName = projectName.substring(0,MAX_NAME_STEM_LENGTH);
		return projectName == null ? "" : projectName;
	}
	
	/**
	 * Determines whether or not the given file is in UTF-8 format or not.
	 * @param file Full path name of the filename to validate.
	 * @return True if the file is in UTF-8, and false otherwise.
	 */
	public static boolean isFileInUTF8(String file) {
		// The file is read into one buffer sized by available(). An empty file is reported as
		// UTF-8.
		boolean valid = true;
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));

			// This loop runs through all of the bytes in the file, looking for any multi-byte sequences, indicated by a bit pattern of the
			// first byte.
			byte [] buf = new byte [in.available()];
			int nRead = 0;
			nRead = in.read(buf, 0, buf.length);
			for (int i = 0; i < nRead; i++) {
			  byte b = buf[i];
			  // Every byte, whether lead or continuation, is also checked against the rejected
			  // byte list.
			  valid &= isValidUTF8Sequence(b);
			  
				// Java bytes are signed, so b < 0 selects exactly the bytes with the high bit set.
				// Only these can start a multi-byte sequence.
				if (b < 0) {
		      // The tests run from the longest pattern down. 0xF0 must be tried before 0xE0,
		      // because every byte matching the 0xF0 mask also matches the 0xE0 mask.
		      if ((b & 0xF0) == 0xF0) { // 4 byte sequence
		        // i advances inside the inner loop, so the outer loop skips the continuation
		        // bytes. A sequence cut off by the end of the file indexes past the buffer, and
		        // the resulting exception makes the result false.
		        for (int j = 0; j < 3; j++) {
							// 1111 0xxx  10xx xxxx 10xx xxxx 10xx xxxx
		        	i++;
		        	b = buf[i];
		        	valid &= isValidUTF8Sequence(b);
		        	// A continuation byte only has to have its high bit set to pass here.
		        	valid &= ((b & 0x80) == 0x80);
		        }
		      }
		      else if ((b & 0xE0) == 0xE0) { // 3 byte sequence
		        for (int j = 0; j < 2; j++) {
							// 1110 xxxx  10xx xxxx 10xx xxxx
		        	i++;
		        	b = buf[i];
		        	valid &= isValidUTF8Sequence(b);
		        	valid &= ((b & 0x80) == 0x80);
		        }
		      }
		      else if ((b & 0xE0) == 0xC0) { // 2 byte sequence
						// 110x xxxx  10xx xxxx
		      	i++;
		      	b = buf[i];
		      	valid &= isValidUTF8Sequence(b);
		      	valid &= ((b & 0x80) == 0x80);
		      }
				}
			}
		}
		catch (Exception e) {
			valid = false;
		}
		finally {
			try {
				if (in != null)
					in.close();
			}
			catch (IOException eClose) {
			}
		}
		return valid;
	}


	/**
	 * Sequences that should not appear in string resource bundles.
	 */
	private static boolean isValidUTF8Sequence(byte b) {
	  // A byte equal to any entry makes the whole file fail, wherever in the file it appears.
	  byte [] invalidUTF8Bytes = { (byte) 0xC0,  // invalid 1, select control chars
                                 (byte) 0xC1,  //invalid 2
                                 (byte) 0xFE,  // invalid 3
                                 (byte) 0xFF,  // invalid 4
                                 (byte) 0xF8,  //invalid 5
                                 (byte) 0xF9,  // invalid 6
                                 (byte) 0xFA,  //invalid 7
                                 (byte) 0xFB,  // invalid 8
                                 (byte) 0xFC,  // invalid 9
                                 (byte) 0xFD,  //invalid 10
                                 (byte) 0xF5,  //invalid 11
                                 (byte) 0xF6,  //invalid 12
                                 (byte) 0xF7}; //invalid 13
	  boolean valid = true;
	  for (int i = 0; i < invalidUTF8Bytes.length; i++) {
	    valid &= (b != invalidUTF8Bytes[i]);
	  }
    return valid;
  }
	
	/**
	 * Returns a validator that ensures that the file passed in is a valid, readable, UTF8-encoded file.
	 * 
	 * @return
	 */
	public static Validator getUTF8FileValidator() {
    Validator validator = new Validator() {
      // A missing file is invalid. An existing one must pass isFileInUTF8.
      protected boolean checkCustomValidation(String value) {
    	  boolean isValid = true;
    	  File file = new File(value);
    	  isValid = (file.exists() && isFileInUTF8(value));
        return isValid;
      }
    };
     return validator;
	}

	/**
   * Creates a Solution project from the given information
   *
   * @param projectName
   * @param projectLocation
   */
  public static IProject createSolutionProject(String projectName, IPath projectLocation) {
    String SOLUTION_EXTENSION = "_solution"; //$NON-NLS-1$
    IProject newProject = null;
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

    // Whitespace is removed before "_solution" is appended, and an existing name leads to a
    // numbered one.
    projectName = normalizeProjectName(projectName);
    String newProjectName = projectName + SOLUTION_EXTENSION;
    String baseProjectName = newProjectName;
    int ctr = 0;
    while (NewProjectWizardUtils.projectExists(newProjectName, null)) {
      newProjectName = baseProjectName + SOLUTION_EXTENSION + (++ctr);
    }

    newProject = root.getProject(newProjectName);

    String [] natures = {"com.ibm.jsdt.eclipse.main.solutionProjectNature", "org.eclipse.jdt.core.javanature"}; //$NON-NLS-1$ //$NON-NLS-2$

    NewProjectWizardUtils.createProject(newProject, projectLocation, natures);

    // Failures creating folders or classpath entries are logged, and the project is still
    // returned.
    try {
      NewProjectWizardUtils.createSolutionProjectFolders(newProject);
      NewProjectWizardUtils.createSolutionProjectClasspathEntries(newProject, new NullProgressMonitor());
    }
    catch (Exception e) { BBPCorePlugin.getDefault().logException(e);
    }
    return newProject;
  }

  public static String normalizeProjectName(String projectName) {
    // \s+ removes all whitespace, including inner runs, so "My App" becomes "MyApp". projectName
    // must be non-null.
    projectName = projectName.replaceAll("\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
    return projectName;
  }


  /**
   * Creates a build marker for the SDK, and puts it in the given directory, indicating the BBP SDK build ID.
   *
   * @param directory  Directory into which to add the file.
   * @return True if the operation worked, and false otherwise.
   */
  public static boolean writeBuildMarker(String directory) {
  	boolean success = true;
  	FileWriter writer = null;
  	try {
      // Any existing marker is overwritten. FileWriter uses the platform default encoding. The
      // value is this plugin's Bundle-Version header with its qualifier included.
      File buildMarker = new File(directory, BBP_BUILD_MARKER_FILE);
      writer = new FileWriter(buildMarker);
      writer.write("buildId=" + BBPCorePlugin.getDefault().getBundle().getHeaders().get(Constants.BUNDLE_VERSION)); //$NON-NLS-1$
      writer.close();
      writer = null;
  	}
  	catch (IOException e) {
  		success = false;
  		BBPCorePlugin.getDefault().logException(e);
  	}
  	finally {
  		if (writer != null) {
	  		try {
	  			writer.close();
	  		}
	  		catch (IOException eClose) {
	  			// don't do anything
	  		}
  		}
  	}
    return success;
  }


  /**
   * Checks that exactly one accessible BBP project references the given solution project.
   * @param bbpProject         BBP project that we are currently considering. Non-null.
   * @param applicationProject Solution project that we are considering. Non-null.
   * @return true if bbpProject has exclusive access to applicationProject.
   */
  public static boolean hasExclusiveProjectAccess(IProject bbpProject, IProject applicationProject) {
    boolean exclusiveAccess = true;
    IProject [] referencingProjects = applicationProject.getReferencingProjects();
    // The result is true only when exactly one accessible referencing project has the BBP nature;
    // none or several give false. A project whose nature check fails is logged and not counted.
    int ctr = 0;
    for (IProject project : referencingProjects) {
      if (project.isAccessible()) {
        try {
          if (project.hasNature(BBP_PROJECT_NATURE)) {
            ctr++;
          }
        }
        catch (CoreException e) {
          logException(e);
        }
      }
    }
    exclusiveAccess = (ctr == 1);
    return exclusiveAccess;
  }


  /**
   * Gets the overwrite answer from the system.
   * @return "YES", "NO", "ALL", "NOALL", "CANCEL"
   */
  public static String getOverwriteAnswer() {
  	return overwriteAnswer;
  }


  /**
   * Sets the overwrite answer for the system.
   * @param Must be one of:  "YES", "NO", "ALL", "NOALL", "CANCEL"
   */
  public static void setOverwriteAnswer(String overwriteAnswer) {
  	// Only "ALL" and "NOALL" suppress the prompt in copyFile. "YES", "NO" and "CANCEL" are
  	// replaced by the answer to the next prompt.
  	BBPCoreUtilities.overwriteAnswer = overwriteAnswer;
  }

  /**
   * Reads the 'availableContexts' property of the project, which
   * identifies the contexts that it will potentially support.
   *
   * @param project
   * @return The contexts; the property value uses newline as a separator.
   */
  public static List<String> getSelectedContexts(IProject project) {
    // An absent property yields an empty list. An empty property value yields a list holding one
    // empty string, because splitting "" gives one element.
    List<String> contextList = new ArrayList<String>();
    try {
      String value = MainPlugin.getDefault().getProjectProperty(project, SELECTED_CONTEXTS);
      if (value != null) {
        String[] contexts = value.split(NEWLINE);
        contextList = new ArrayList<String>();
        for (String context : contexts) {
          contextList.add(context);
        }
      }
    }
    catch (CoreException e) {
      BBPCorePlugin.getDefault().logException(e);
    }

    return contextList;
  }
  
  /**
   * Get the hidden contexts from the project (used for Solutions)
   * 
   * @param project
   * @return
   */
  public static List<String> getHiddenContexts(IProject project) {
    // Unlike getSelectedContexts, an absent property or a read failure yields null. The list from
    // Arrays.asList is fixed-size, so add and remove throw.
    List<String> hiddenContexts = null;
    try {     
      String value = MainPlugin.getDefault().getProjectProperty(project, HIDDEN_CONTEXTS);
      if (value != null) {
        String[] contexts = value.split(NEWLINE);
        hiddenContexts = Arrays.asList(contexts);
      }    
    }
    catch (CoreException e) {
      BBPCorePlugin.getDefault().logException(e);
    }
    return hiddenContexts;
  }

  /**
   * For NLS
   *
   * @return
   */
  public static Map<String, List<String>> getSupportedLanguagesToContextsMap() {
    // The values are the ALL_CONTEXT_LIST and FOUNDATIONS_CONTEXT_LIST objects themselves, which
    // are modifiable ArrayLists. A change made through one entry shows in every entry and in the
    // public constants. Keys iterate alphabetically, not in insertion order.
    Map<String, List<String>> languageMap = new TreeMap<String, List<String>>();
    // BBP 1.2+ languages
    languageMap.put("en", ALL_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("de", ALL_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("it", ALL_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("fr", ALL_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("es", ALL_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("ja", ALL_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("pt_BR", ALL_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("zh", ALL_CONTEXT_LIST); //$NON-NLS-1$
    // Foundations languages
    languageMap.put("ko", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("zh_TW", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("da", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("nl", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("fi", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("no", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("sv", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("cs", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("el", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("hu", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("pl", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("pt", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("ru", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    languageMap.put("tr", FOUNDATIONS_CONTEXT_LIST); //$NON-NLS-1$
    return languageMap;
  }
  
  /**
   * Adds a referenced project to a base project.  If the base project already contains the reference project, this
   * method returns immediately.  Exceptions are logged.
   * @param baseProject The base project;  this must already exist.
   * @param referencedProject  The project to reference.
   */
  public static void addReferencedProject(IProject baseProject, IProject referencedProject) {
    try {
      // The new reference is appended after the existing ones, which keep their order. FORCE
      // writes the description even if the project's description file is out of sync with the
      // workspace.
      IProject [] oldReferencedProjects = baseProject.getReferencedProjects();
      
      // Make sure that the project isn't already there.
      boolean addProject = true;
      for (IProject project : oldReferencedProjects) {
        if (project.equals(referencedProject)) {
          addProject = false;
          break;
        }
      }

      if (addProject) {
        IProject [] newReferencedProjects = new IProject[oldReferencedProjects.length + 1];
        for (int i = 0; i < oldReferencedProjects.length; i++) {
          newReferencedProjects[i] = oldReferencedProjects[i];
        }
        newReferencedProjects[oldReferencedProjects.length] = referencedProject;
        IProjectDescription baseDescription = baseProject.getDescription();
        baseDescription.setReferencedProjects(newReferencedProjects);
        baseProject.setDescription(baseDescription, IProject.FORCE, null);
      }
    }
    catch (Exception e) {
      logException(e);
    }
  }
  
  
  /**
   * Removes a referenced project from a base project.  If the base project doesn't reference the project, this
   * method does nothing.  Core exceptions are logged.
   * @param baseProject The base project;  this must already exist.
   * @param referencedProject  The project to remove.
   */
   public static void removeReferencedProject(IProject baseProject, IProject referencedProject) {
     try {
       IProject [] oldReferencedProjects = baseProject.getReferencedProjects();

       // Only bother to check for removal if the reference exists
       boolean allowRemoval = false;
       for (IProject project : oldReferencedProjects) {
         if (project.equals(referencedProject)) {
           allowRemoval = true;
           break;
         }
       }
       if (allowRemoval) {

         // Every entry equal to referencedProject is dropped. Only CoreException is caught here,
         // unlike addReferencedProject.
         IProject[] newReferencedProjects = new IProject[oldReferencedProjects.length - 1];
         int ctr = 0;
         for (int i = 0; i < oldReferencedProjects.length; i++) {
           if (!oldReferencedProjects[i].equals(referencedProject)) {
             newReferencedProjects[ctr++] = oldReferencedProjects[i];
           }
         }
         IProjectDescription baseDescription = baseProject.getDescription();
         baseDescription.setReferencedProjects(newReferencedProjects);
         baseProject.setDescription(baseDescription, IProject.FORCE, null);
       }
     }
     catch (CoreException e) {
       logException(e);
     }
   }

  /**
   * SatWrapper.exe requires a specific string to set the default language
   *
   * @param defaultLanguage
   * @return
   */
  public static int getLocaleIndexForSatWrapper(String defaultLanguage) {
    // An unknown or null language falls back to index 0, the first entry of LOCALES.
    int index = Arrays.asList(ConstantStrings.LOCALES).indexOf(defaultLanguage);
    if (index == -1)
      index = 0;
    return index;
  }
  
  /**
   * helper method to loop through solution contexts to determine if at least one contains a SA 3.11 context
   * @param supportedContexts available contexts associated with a given solution
   * @return true if the solution support at east 1 SA 3.11 context
   */
  public static boolean supportsPre12Contexts(List<String>supportedContexts) {
  	boolean foundPre12Context = false;
  	// Only the two pre-1.2 contexts count, the same ones that have keys in
  	// BBP_CONTEXT_TO_LEGACY_SAT_VERSION_MAP. supportedContexts must be non-null.
  	for(String context : supportedContexts) {
  		if(context.equals(BBPCoreUtilities.BBP_X86_CONTEXT) || context.equals(BBPCoreUtilities.BBP_I5_CONTEXT)) {
  			foundPre12Context = true;
  			break;
  		}
  	}
  	return foundPre12Context;
  }

  public static Version getUnqualifiedToolkitVersion() {
    @SuppressWarnings("unchecked")
    Dictionary<String, String> dict = BBPPlugin.getDefault().getBundle().getHeaders();
    // The header is parsed, then rebuilt from major, minor and micro, so the qualifier is dropped
    // and two builds differing only in qualifier compare equal. This reads the BBPPlugin bundle,
    // while writeBuildMarker reads BBPCorePlugin.
    Version currentVersion = new Version(dict.get(Constants.BUNDLE_VERSION));
    currentVersion = new Version(currentVersion.getMajor(), currentVersion.getMinor(), currentVersion.getMicro());
    return currentVersion;
  }
  
  /**
   * Validates a project name using workspace validation and a regex
   * 
   * @param projectName
   * @return
   */

  public static IStatus validateProjectName(String projectName) {
    // The checks run in order, and only the first failure sets the message. A null or empty name
    // fails with no message at all.
    GenericStatus status = new GenericStatus(IStatus.OK,"");
    if(projectName == null || projectName.equals("")) { //$NON-NLS-1$ 
      status.setCode(false);
    }
    else if(Character.isDigit(projectName.charAt(0))) {
      status.setCode(false);
      status.setMessage(BBPCorePlugin.getResourceString("newProjectValidator.beginWithNumber")); //$NON-NLS-1$
    }
    else if(projectName.contains(" ")) { //$NON-NLS-1$
      status.setCode(false);
      status.setMessage(BBPCorePlugin.getResourceString("newProjectValidator.containsSpaces")); //$NON-NLS-1$
    }
    else if(projectName.length() > MAX_COMPONENT_NAME_LENGTH) { 
      status.setCode(false);
      status.setMessage(BBPCorePlugin.getResourceString("newProjectValidator.nameTooLong",new Object[] {Integer.valueOf(MAX_COMPONENT_NAME_LENGTH)})); //$NON-NLS-1$
    }
    else if(NewProjectWizardUtils.projectExists(projectName, null)){
      status.setCode(false);
      status.setMessage(BBPCorePlugin.getResourceString("newProjectValidator.projectExists")); //$NON-NLS-1$
    }
    else {
      
      // Filter out invalid names and characters here
      Validator nameValidator = new Validator() {
        {
          setValidCharacters(ConstantStrings.ALPHANUMERIC_ + " "); //$NON-NLS-1$
        }
      };
            
      if(!nameValidator.validate(projectName)){
        status.setCode(false);
        status.setMessage(nameValidator.getErrorMessage());
      }
    }
    
    // invoke workspace validation to make sure the project name isn't already used or otherwise invalid
    if(status.isOK()){
      // Workspace validation runs only when every earlier check has passed.
      IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(projectName, IResource.PROJECT);
      if (!nameStatus.isOK()){
        status.setCode(false);
        status.setMessage(nameStatus.getMessage());
      }
    }
    return status;
  }
  
  /**
	 * Returns true if the given file is located in the system temporary directory.
	 * Returns false otherwise.
	 * @param file  File to check. Non-null.
	 * @return true if the file is temporary
	 */
  public static boolean isTempFile(JsdtFile file) {
    boolean isTemp = false;
    // The trailing slash from normalizePath keeps a sibling such as /tmpfoo from matching /tmp.
    // The prefix test compares against the forward-slash form.
    String tmpDir = normalizePath(System.getProperty("java.io.tmpdir"), true); //$NON-NLS-1$
    isTemp = file.getPathName().startsWith(tmpDir);
    return isTemp;
  }
  
  /**
   * Read the entire contents of an input stream into a String and return it
   * @param is
   * @return
   */
  public static String convertStreamToString(InputStream is)
  {
    // The stream passed in is closed here, even on failure, so callers cannot use it afterwards.
    // It is decoded as UTF-8 and every line gets "\n", so "a\r\nb" gives "a\nb\n". A null stream
    // gives an empty string.
    StringBuilder sb = new StringBuilder();
    String line = null;
    BufferedReader reader = null;
    try {
      if (is != null) {
        reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
        while ((line = reader.readLine()) != null) {
          sb.append(line + "\n"); //$NON-NLS-1$
        }
      }
    }
    catch (Exception e) {
      BBPCorePlugin.getDefault().logException(e);
    }
    finally {
      try {
        if (is != null) {
          is.close();
        }
        if (reader != null) {
          reader.close();
        }
      }
      catch (Exception e) {
      }
    }
    return sb.toString();
  }
  
  /**
   * Get the contents of a file from within a zip
   * 
   * @param zipFile - a File instance referring to the zip file
   * @param pathToFileToRead - the path inside the zip structure to the file we need to read
   * @return contents of the file as a string
   */
  public static String getFileContentsFromZip(File zipFile, String pathToFileToRead)
  {
    String contents = null;
    try {
      // The result is null when the entry is missing or any error occurs. pathToFileToRead uses
      // "/" separators, as zip entry names do.
      ZipFile file = new ZipFile(zipFile);
      try {
        ZipEntry zipEntry = file.getEntry(pathToFileToRead);
        if (zipEntry != null) {
          contents = BBPCoreUtilities.convertStreamToString(file.getInputStream(zipEntry));
        }
      }
      finally {
        file.close();
      }
    }
    catch (Exception e) {
      BBPCorePlugin.getDefault().logException(e);
    }
    
    return contents;
  }
  
  /**
   * Makes a copy of an input stream into a file, replacing any matching patterns on a per-line basis
   * 
   * @return
   */
  public static boolean replaceStringsInFile(InputStream inputStream, File outputFile, Pattern [] patterns, String [] replacements) {
    // patterns and replacements are parallel arrays, and replacements needs at least as many
    // entries as patterns. Each pattern runs over every line before the next pattern starts, so
    // later patterns see earlier results: with a→b then b→c, the line "a" ends as "c". Matching is
    // per line, so no pattern can span a line break.
    boolean success = true;
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8")); //$NON-NLS-1$
      List<String> lines = new ArrayList<String>();
      String line = null;
      Matcher matcher;
      try {
        while ((line = br.readLine()) != null) {
          lines.add(line);
        }
      }
      finally {
        // Closing the reader also closes the caller's inputStream.
        br.close();
      }
      
      // Now do the replacement
      for (int i = 0; i < patterns.length; i++) {
        for (int j = 0; j < lines.size(); j++) {
          matcher = patterns[i].matcher(lines.get(j));
          // replaceAll treats "$" and "\" in the replacement as group references and escapes, so a
          // literal one must be escaped by the caller.
          String newString = matcher.replaceAll(replacements[i]);
          lines.set(j, newString);
        }
      }
      
      // Generate the file contents
      String fileContents = ""; //$NON-NLS-1$
      for (String aLine : lines) {
        // Every line, including the last, ends with WINDOWS_NEWLINE regardless of the input's line
        // endings. The output is written as UTF-8.
        fileContents += aLine + WINDOWS_NEWLINE;
      }
      
      // Write out the file;
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF8")); //$NON-NLS-1$
      try {
        writer.write(fileContents);
        writer.flush();
      }
      finally {
        writer.close();
      }
      
    }
    catch (Exception e) {
      BBPCorePlugin.getDefault().logException(e);
      success = false;
    }
    return success;
  }
  
  /**
   * This is initialized together with the class, before any outside call can reach
   * replaceStringsInFile, so its position after that method does not matter.
   */
  private static final String WINDOWS_NEWLINE = new String(new byte[] {0xD, 0xA});
 }
