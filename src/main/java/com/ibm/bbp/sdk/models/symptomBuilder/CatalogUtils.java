package com.ibm.bbp.sdk.models.symptomBuilder;

import com.ibm.saf.ipd.symptom.SymptomUtils;
import com.ibm.saf.server.external.SharedUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.eclipse.emf.common.util.EList;
import org.eclipse.tptp.platform.models.symptom.SymptomDefinition;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.CommonFactory;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/**
 * The Catalog utils class. Provides utility methods and constants for other
 * internal classes in this plug-in.
 * 
 */
public class CatalogUtils extends SharedUtils {
    private static final String copyright = "(C) Copyright Example Co. 2009."; //$NON-NLS-1$
    private static final String CLAS = CatalogUtils.class.getCanonicalName();
    
    /**
     * Key for Diagnostic Test Flag
     */
    public static final String DIAGNOSTIC_TEST_FLAG = "diagnosticTest"; //$NON-NLS-1$
    
    /**
     * Key for Diagnostic Test Report Fix Flag
     */
    public static final String DIAGNOSTIC_TEST_FIX_FLAG = "diagnosticTestFix"; //$NON-NLS-1$
    
    /**
     * Key for Server Check Flag
     */
    public static final String SERVER_CHECK_FLAG = "serverCheck"; //$NON-NLS-1$
    
    /**
     * Key for Priority Flag
     */
    public static final String PRIORITY_FLAG = "priority"; //$NON-NLS-1$
    
    /**
     * Key for Default Component Type
     */
    public static final String DEFAULT_COMPONENT_TYPE = "defaultComponentType"; //$NON-NLS-1$
    
    /**
     * Default value for Author
     */
    public static final String DEFAULT_AUTHOR = "automatic"; //$NON-NLS-1$
    
    /**
     * Key for Log File Path
     */
    public static final String LOG_FILE_PATH = "logfilePath"; //$NON-NLS-1$
    
    /**
     * Key indicator in Catalog
     */
    public static final String KEY_INDICATOR = "%"; //$NON-NLS-1$
    
    
    /**
     * This style has no placeholders and is returned unchanged.
     */
    private static final String PRINTER_FRIENDLY_CHECKLIST_PREVIEW_STYLE = 
        "<style type=\"text/css\">\n" +  //$NON-NLS-1$
        "H3 {display: block;margin: 1em; font-family: Arial, sans-serif;}\n" +  //$NON-NLS-1$
        "H4 {display: block;margin: 1em; font-family: Arial, sans-serif;}\n" +  //$NON-NLS-1$
        "P {margin: 1em;font-size: 11pt; font-family: Arial, sans-serif;}\n" +  //$NON-NLS-1$
        "P.note {margin: 1em;font-size: 11pt; font-family: Arial, sans-serif; font-style: italic; font-color: #C0C0C0;}\n" +  //$NON-NLS-1$
        "UL.li-style {border: 1px solid #C0C0C0; background-color: #F0F0F0; margin: .5em 1em 1.5em 1em; padding: .5em .5em 1em .5em;}\n" +  //$NON-NLS-1$
        "UL.li-style LI {font-family: Arial, sans-serif; font-weight: bold; margin: 0; padding: 0; border: 0 !important; list-style-type: none !important;}\n" +  //$NON-NLS-1$
        "UL UL, UL UL UL, UL UL UL UL {margin: .25em .5em !important; padding: .25em .5em !important; border: 0 !important;}\n" +  //$NON-NLS-1$
        "LI.li-style, LI.li-style LI.li-style {font-weight: normal; list-style-type: circle !important; background-color: transparent;}\n" +  //$NON-NLS-1$
        "LI.li-style LI.li-style LI.li-style .li-style {list-style-type: square !important;margin: 0 !important;padding: .25em .5em !important;}\n" +  //$NON-NLS-1$
        "LI.li-style LI.li-style LI.li-style, LI.li-style LI.li-style LI.li-style .li-style, " + //$NON-NLS-1$
            "LI.li-style LI.li-style LI.li-style .li-style .li-style, " + //$NON-NLS-1$
            "LI.li-style LI.li-style LI.li-style .li-style .li-style .li-style { list-style-type: square !important;}\n" +  //$NON-NLS-1$
        ".li-style .bbptabbed {margin-left: 0.5em;padding-left: 0.5em;margin-top: 1em;font-size: 0.75em;}\n" + //$NON-NLS-1$
        ".li-style .bbptabbed .li-style {margin-left: 0.5em;padding-left: 0.5em;}\n"+ //$NON-NLS-1$
        "</style>"; //$NON-NLS-1$
    
    /**
     * "_IMAGE_PATH_" marks where getDashboardPreviewStylePart inserts the images directory.
     */
    private static final String DASHBOARD_PREVIEW_STYLE = 
        "<style type=\"text/css\">\n" +  //$NON-NLS-1$
        "* {font-family: Arial, Helvetica, sans-serif; font-weight: normal; margin: 0; padding: 0; }\n" + //$NON-NLS-1$
        "BODY {background-color: #f2f6fb; background-image: url(_IMAGE_PATH_table-page-effect.png); background-position: 5px 15px; background-repeat: no-repeat; margin: 10px 0;}\n" + //$NON-NLS-1$
        "BODY DIV#divPageLayout {height: 100%; background-color: #FFF; border: 1px solid #DDD; margin: .5em 0 0 15px;}\n" + //$NON-NLS-1$
        "H3 {display: block; font-family: Verdana, sans-serif; font-size: 1em; font-weight: bold; background-image: url(_IMAGE_PATH_table-header-gradient.jpg); background-position: bottom left; background-repeat: repeat-x; margin: 0 0 1em 0; padding: .25em .5em;}\n" + //$NON-NLS-1$
        "H4 {color: #5f5f5f; font-size: .8em; font-weight: bold; border-bottom: 1px solid #DDD; padding: .25em; margin: 0 .75em 1em .75em;}\n" + //$NON-NLS-1$
        "STRONG, B {font-weight: bold;}\n" + //$NON-NLS-1$
        "P {font-size: .7em; margin: 1em 1.25em;}\n" + //$NON-NLS-1$
        ".pNoFontClass {font-size: 1em; margin: 1em 1.25em;}\n" + //$NON-NLS-1$
        ".bbptabbed .li-style {margin-left: 0.5em;padding-left: 0.5em;}\n" + //$NON-NLS-1$
        ".howDoIAnchorClass {display: block; color: #369; font-weight: bold; background-image: url(_IMAGE_PATH_help_16px.gif); background-repeat: no-repeat; padding-left: 16px;}\n" + //$NON-NLS-1$
        "P A {display: block; color: #369; font-weight: bold; background-image: url(_IMAGE_PATH_blue_arrow_10.gif); background-repeat: no-repeat; padding-left: 16px;}\n" + //$NON-NLS-1$
        "TABLE {width: 100%; border-spacing: 0; border: 1px solid #DDD;}\n" + //$NON-NLS-1$
        "TR {padding: 0;}\n" + //$NON-NLS-1$
        "TD, TH {font-family: Arial, Helvetica, sans-serif; font-size: .7em; background-color: #f4f4f4; margin: 0; padding: .25em;}\n" + //$NON-NLS-1$
        "TR.row TD {background-color: #FFF; vertical-align: top}\n" + //$NON-NLS-1$
        "TD {padding: .25em; vertical-align: top}\n" + //$NON-NLS-1$
        "TH {font-weight: bold; background-image: url(_IMAGE_PATH_table-header-gradient.jpg); background-position: left bottom; background-repeat: repeat-x;}\n" + //$NON-NLS-1$
        "TABLE.graybar {width: 100%; border-spacing: 0; border: 1px solid #DDD; background-color: #696969}\n" + //$NON-NLS-1$
        "TABLE.info {width: 95%; background-image: url(_IMAGE_PATH_message-background-blue.jpg); background-repeat: no-repeat; margin: 0 0 0 1em;}\n" + //$NON-NLS-1$
        "TABLE.info, TABLE.info * {border: 0; background-color: transparent;}\n" + //$NON-NLS-1$
        "TABLE.info TBODY TD  {padding: 1em 0 0 0;}\n" + //$NON-NLS-1$
        "TABLE.info TBODY TD IMG {margin: 0 1em ;}\n" + //$NON-NLS-1$
        "TABLE.info TBODY TD TABLE TBODY TD { padding: 0; background-color: transparent !important; }\n" + //$NON-NLS-1$
        "TABLE.info TABLE TD {color: blue; width: auto !important; text-align: left;}\n" + //$NON-NLS-1$
        "TABLE.info TABLE TABLE TD { color: #000; width: auto !important; }\n" + //$NON-NLS-1$
        "TABLE.info TABLE TABLE TABLE TD { width: auto !important; }\n" + //$NON-NLS-1$
        "TABLE.warning {width: 95%; background-image: url(_IMAGE_PATH_message-background-yellow.jpg); background-repeat: no-repeat; margin: 0 0 0 1em;}\n" + //$NON-NLS-1$
        "TABLE.warning, TABLE.warning * {border: 0; background-color: transparent;}\n" + //$NON-NLS-1$
        "TABLE.warning TBODY TD  {padding: 1em 0 0 0;}\n" + //$NON-NLS-1$
        "TABLE.warning TBODY TD IMG {margin: 0 1em ;}\n" + //$NON-NLS-1$
        "TABLE.warning TBODY TD TABLE TBODY TD { padding: 0; background-color: transparent !important; }\n" + //$NON-NLS-1$
        "TABLE.warning TABLE TD {color: brown; width: auto !important; text-align: left;}\n" + //$NON-NLS-1$
        "TABLE.warning TABLE TABLE TD { color: #000; width: auto !important; }\n" + //$NON-NLS-1$
        "TABLE.warning TABLE TABLE TABLE TD { width: auto !important; }\n" + //$NON-NLS-1$
        "TABLE.error {width: 95%; background-image: url(_IMAGE_PATH_message-background-red.jpg); background-repeat: no-repeat; margin: 0 0 0 1em;}\n" + //$NON-NLS-1$
        "TABLE.error, TABLE.error * {border: 0; background-color: transparent;}\n" + //$NON-NLS-1$
        "TABLE.error TBODY TD  {padding: 1em 0 0 0;}\n" + //$NON-NLS-1$
        "TABLE.error TBODY TD IMG {margin: 0 1em ;}\n" + //$NON-NLS-1$
        "TABLE.error TBODY TD TABLE TBODY TD { padding: 0; background-color: transparent !important; }\n" + //$NON-NLS-1$
        "TABLE.error TABLE TD {color: red; width: auto !important; text-align: left;}\n" + //$NON-NLS-1$
        "TABLE.error TABLE TABLE TD { color: #000; width: auto !important; }\n" + //$NON-NLS-1$
        "TABLE.error TABLE TABLE TABLE TD { width: auto !important; }\n" + //$NON-NLS-1$
        "TD.infoImage {width: 32; background-image: url(_IMAGE_PATH_statusInformation.gif); background-repeat: no-repeat;}\n" + //$NON-NLS-1$
        "TD.warningImage {width: 32; background-image: url(_IMAGE_PATH_statusWarning.gif); background-repeat: no-repeat;}\n" + //$NON-NLS-1$
        "TD.errorImage {width: 32; background-image: url(_IMAGE_PATH_statusSevere.gif); background-repeat: no-repeat;}\n" + //$NON-NLS-1$
        "BUTTON {font-size: 1em; color: #000; background: #DEDEDE url(_IMAGE_PATH_button-gradient.gif); repeat-x bottom left; border: 1px solid #000;  padding: 1px 5px; margin: 1px;}\n" + //$NON-NLS-1$
        "div.transbox {position:relative; filter:alpha(opacity=100); opacity:1.0; border: 1px dashed #E2E2E2;}\n" + //$NON-NLS-1$
        ".divAbsolute {background-color: white; width:99%; height:99%; position:absolute; top:5px; left:5px; filter:alpha(opacity=75); opacity:0.75;}\n" + //$NON-NLS-1$
        "</style>"; //$NON-NLS-1$
        
    /**
     * Creates a Localized message.
     * 
     * @param message message
     * @return message in Comment object
     */
    public static LocalizedMessage createLocalizedMessage(final String message) {
        final LocalizedMessage localizedMessage = 
            CommonFactory.eINSTANCE.createLocalizedMessage();
        localizedMessage.setMessage(message);
        return localizedMessage;
    }

    /**
     * Creates a comment.
     * 
     * @param author author. If null, then <code>DEFAULT_AUTHOR</code> is used
     * @param message message
     * @param timestamp timestamp. If zero or less, then current system time is
     *        used
     * @return comment
     */
    public static Comment createComment(final String author, final String message,
            final long timestamp) {
        final Comment comment = CommonFactory.eINSTANCE.createComment();

        String usedAuthor = author;
        // Only null gets the default author. An empty string is kept as given.
        if (usedAuthor == null) {
            usedAuthor = DEFAULT_AUTHOR;
        }
        
        long usedTimestamp = timestamp;
        // Zero or a negative value means "now".
        if (usedTimestamp <= 0) {
            usedTimestamp = System.currentTimeMillis();
        }
        
        comment.setAuthor(usedAuthor);
        comment.setMessage(message);
        
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // 'Z' is quoted literal text, not a zone pattern. A single "S" prints milliseconds without
        // zero padding, so 45 ms appears as ".45".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'"); //$NON-NLS-1$
        formatter.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
        comment.setTimestamp(formatter.format(new Date(usedTimestamp)));

        return comment;
    }

    /**
     * Sets special flag in symptom definition object's comments.
     * 
     * @param symptomDefinition symtom definition object
     * @param specialFlag special flag to be set
     * @param value flag value. If null, then flag IS removed
     * @param author author
     */
    public static void setSpecialFlag(final SymptomDefinition symptomDefinition,
            final String specialFlag, final String value, final String author) {
        // A null definition makes the call a no-op.
        if (symptomDefinition == null) {
            return;
        }

        final EList<Comment> comments = symptomDefinition.getComment();
        // Any old flag comment is removed before the new one is added, so repeated calls keep at
        // most one comment per flag. Passing a null value therefore just deletes the flag.
        removeSpecialFlag(comments, specialFlag);
        
        if (value == null) {
            return;
        }
        
        // The flag is stored as the comment text "flag=value", for example "priority=3". The "="
        // here must match the test string used by removeSpecialFlag.
        final Comment diagTestComment = createComment(author,
                specialFlag + "=" + value, //$NON-NLS-1$
                System.currentTimeMillis());
        comments.add(diagTestComment);
    }
    
    private static void removeSpecialFlag(EList<Comment> comments, String specialFlag) {
        // A null list, an empty list or a null flag leaves the comments unchanged.
        if ((comments == null) || comments.isEmpty() || (specialFlag == null)) {
            return;
        }
        
        // The "=" is part of the match so that a flag such as "priority" does not also match a
        // comment for another flag whose name merely starts with "priority". Only the first
        // matching comment is removed. The break also stops the iterator from being advanced after
        // the list has been changed through the list itself.
        final String testString = specialFlag + "="; //$NON-NLS-1$
        Comment testComment;
        String message;
        for (final Iterator<Comment> commentIterator = comments.iterator();
                commentIterator.hasNext(); ) {
            testComment = commentIterator.next();
            
            message = testComment.getMessage();
            if ((message != null) && message.startsWith(testString)) {
                comments.remove(testComment);
                break;
            }
        }
    }
    
    /**
     * Updates element in EList.
     * 
     * @param list source list
     * @param currentValue current value
     * @param newValue new value
     * @param addFirst if true and currentValue is null or not in the list,
     *        then newValue is added in the beginning of the list. If false,
     *        it is added in the end
     */
    public static void updateEListElement(final EList list,
            final Object currentValue, final Object newValue, 
            final boolean addFirst) {
        // A null newValue means deletion only. If currentValue is also null, the list is left
        // unchanged.
        if (newValue == null) {
            if (currentValue != null) {
                list.remove(currentValue);
            }
            return;
        }
        
        // The value -1 stands for "no current element", whether currentValue is null or not in the
        // list. The new value is then inserted at the front or the end.
        int currentValueIndex = -1;
        if (currentValue != null) {
            currentValueIndex = list.indexOf(currentValue);
        }

        if (currentValueIndex >= 0) {
            // The element is replaced at the same index, so its position in the list is kept. The
            // int overload removes by index, not by object.
            list.remove(currentValueIndex);
            list.add(currentValueIndex, newValue);
        } else if (addFirst) {
            list.add(0, newValue);
        } else {
            list.add(newValue);
        }
    }
    
    /**
     * Copies file, bytes for bytes.
     * 
     * @param source source file
     * @param destination destination file
     * @throws IOException if cannot copy all bytes
     */
    public static void copyFile(final File source, final File destination)
            throws IOException {
        final FileInputStream inputStream = new FileInputStream(source);
        try {
            // An existing destination file is truncated and overwritten.
            final FileOutputStream outputStream = new FileOutputStream(destination);
            try {
                final byte[] buffer = new byte[4096];
                int bytesRead = 0;
                
                // read returns -1 at the end of the file. Only bytesRead bytes are written because the
                // last read can fill only part of the buffer.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }
    
    /**
     * Creates file in directory with unique name. If the proposed file does not
     * exist in the directory, then the proposed filename is taken as is.
     * Otherwise, a unique name is constructed by adding
     * "_<INCREMENTAL COUNTER>" after file prefix, but before file extension.
     * Empty files are created with the new file names.
     * 
     * @param directory directory to create file in
     * @param proposedFn proposed file name
     * @return unique file name. If any parameter is null, then null is
     *         returned
     */
    public static String getUniqueFilename(final String directory, 
            final String proposedFn) {
        // Bad parameters are logged and give null instead of throwing.
        if (directory == null) {
            Activator.logError(Activator.getResourceString("errInvalidParam", //$NON-NLS-1$
                    new Object[]{"getUniqueFilename", "directory"}), null); //$NON-NLS-1$//$NON-NLS-2$
            return null;
        }
        
        if (proposedFn == null) {
            Activator.logError(Activator.getResourceString("errInvalidParam", //$NON-NLS-1$
                    new Object[]{"getUniqueFilename", "proposedFn"}), null); //$NON-NLS-1$//$NON-NLS-2$
            return null;
        }
        
        File dir = new File(directory);
        // Creates any missing parent directories so that createNewFile below does not fail because
        // of them. The result is not checked.
        dir.mkdirs();
        
        File f = new File(dir, proposedFn);
        // When the proposed name is free it is returned without creating a file. Only suffixed
        // names are reserved on disk.
        if (!f.exists()) {
            return proposedFn;
        }
        
        int index = proposedFn.lastIndexOf("."); //$NON-NLS-1$
        
        String prefix = proposedFn;
        String suffix = ""; //$NON-NLS-1$
        // The index must be greater than 0, so a name that starts with its only dot, such as
        // ".project", is treated as having no extension. lastIndexOf splits at the last dot. For
        // example, "report.txt" becomes "report_0.txt", and "a.b.txt" becomes "a.b_0.txt".
        if (index > 0) {
            prefix = proposedFn.substring(0, index);
            suffix = proposedFn.substring(index);
        }
        
        int count = 0;
        boolean created = false;
        do {
            String name = prefix + "_" + count + suffix; //$NON-NLS-1$
            f = new File(dir, name);
            count++;
            try {
                // createNewFile checks for the file and creates it in one step, returning false if
                // the name is already taken. Two callers therefore never receive the same suffixed
                // name. The counter starts at 0.
                created = f.createNewFile();
            } catch (IOException e) {
                Activator.logException(e, null, null);
                return null;
            }
        } while (!created);
        
        // Only the bare file name is returned, not the directory path.
        return f.getName();
    }
    
    /**
     * Creates a new unique key for Properties bundle. If the key does not exist
     * in the properties object, then the proposed key is taken as is.
     * Otherwise, a unique key is constructed by adding "<INCREMENTAL COUNTER>"
     * string to the proposed key. An empty property with the new key is created
     * in the Properties bundle.
     * 
     * @param props Properties bundle
     * @param proposedKey proposed key
     * @return unique key. If any parameter is null, then null is returned
     */
    public static String getUniqueKey(final Properties props,
            final String proposedKey) {
        if (props == null) {
            Activator.logError(Activator.getResourceString("errInvalidParam", //$NON-NLS-1$
                    new Object[]{"getUniqueKey", "props"}), null); //$NON-NLS-1$//$NON-NLS-2$
            return null;
        }
        
        if (proposedKey == null) {
            Activator.logError(Activator.getResourceString("errInvalidParam", //$NON-NLS-1$
                    new Object[]{"getUniqueKey", "proposedKey"}), null); //$NON-NLS-1$//$NON-NLS-2$
            return null;
        }
        
        String name;
        // Properties synchronizes each call separately, but the containsKey check and the
        // setProperty must happen as one step. Locking on props stops two callers from both taking
        // the same key. For proposed key "msg" the candidates are "msg", then "msg0", "msg1" and
        // so on.
        synchronized (props) {
            name = proposedKey;
            // After the proposed key itself, i runs up to Integer.MAX_VALUE - 1 as the suffix.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                if (!props.containsKey(name)) {
                    // The empty value reserves the key in the bundle. Callers then overwrite it
                    // with the real text.
                    props.setProperty(name, ""); //$NON-NLS-1$
                    return name;
                }
                
                name = proposedKey + Integer.toString(i);
            }
        }
        
        return getUniqueKey(props, proposedKey + "x"); // counter exhausted, retry with "x" appended //$NON-NLS-1$
    }
    
    /**
     * Resolves cataloged string from symptom component's attributes.
     *  
     * @param catalog catalog which holds cataloged string. If null,
     *        then the value with XML characters resolved is returned
     * @param key key in catalog to reslove string for
     * @return requested string. If catalog is null or key is not a catalog
     *         key, then the value with XML characters resolved is returned.
     *         If the key is not found, then current value is returned
     */
    public static String resolveCatalogString(final Catalog catalog,
            final String key) {
        // A null key gives null even when there is no catalog.
        if (key == null) {
            return null;
        }
        
        if (catalog == null) {
            return resolveXmlChars(key);
        }
        
        // Only strings wrapped as "%key%" are looked up. Plain text is returned with XML
        // characters resolved instead.
        String actualKey = getCatalogKey(key);
        if (actualKey == null) {
            return resolveXmlChars(key); // not a catalog key
        }
        
        Properties props = catalog.getCatalogBaseBundle();
        // When the key is missing, the original wrapped string, for example "%title%", is returned
        // as given. A value found in the catalog is returned without resolving XML characters.
        return props.getProperty(actualKey, key);
    }
    
    /**
     * Creates, updates or deletes catalog string.
     * 
     * @param catalog catalog to create, update or delete key in
     * @param currentValue current key in catalog. If null, then proposed key is
     *        used (if newValue is not null) or no catalog key creation/update
     *        takes place (if newValue is null)
     * @param newValue new value. If null, then current catalog key is deleted
     *        (if exists) from catalog
     * @param proposedKey proposed catalog key. This should be used only if
     *        currentKey is not specified, but new one should be created
     * @return catalog key, if newValue is not null. If catalog is null, then
     *         it is newValue with XML characters substituted
     */
    public static String createUpdateDeleteCatalogKey(final Catalog catalog,
            final String currentValue, final String newValue,
            final String proposedKey) {
        
        if (catalog == null) {
            return substituteXmlChars(newValue);
        }
        
        // first get catalog key
        Properties props = catalog.getCatalogBaseBundle();
        // currentValue is expected in the "%key%" form. Plain text gives null here and is handled
        // as "no existing key".
        String catalogKey = getCatalogKey(currentValue);
        
        // if it does not exist, but string is going to be updated
        if (catalogKey == null) {
            if (newValue == null) { // no need to create new key
                return null;
            }
            
            // getUniqueKey leaves an empty placeholder under the new key. The setProperty below
            // overwrites it.
            catalogKey = getUniqueKey(props, proposedKey);
        }
        
        if (newValue == null) { // delete key from catalog
            props.remove(catalogKey);
            return null;
        }
        
        // create or update catalog properties
        props.setProperty(catalogKey, newValue);
        // The key is returned wrapped, for example "title" becomes "%title%", which is the form
        // getCatalogKey and resolveCatalogString recognize.
        return KEY_INDICATOR + catalogKey + KEY_INDICATOR;
    }
    
    /**
     * Creates, updates or deletes automated action definition.
     * 
     * @param metaDataBundle meta data bundle to create, update, delete key in
     * @param currentValue current value
     * @param newValue new value. If null, then current key is deleted
     * @param currentKey current key
     * @param proposedKey key to use, if new is created
     * @return new/current catalog key, if newValue is not null
     */
    public static String createUpdateDeleteActionKey(
            final Properties metaDataBundle,
            final String currentValue,
            final String newValue,
            final String currentKey,
            final String proposedKey) {
        if (metaDataBundle == null) {
            return null;
        }
        
        // The checks run in the order delete, create, update, and the first one that matches wins.
        // A null newValue with a current key always deletes, even if a proposed key is given.
        if ((newValue == null) && (currentKey != null)) { // delete current key
            metaDataBundle.remove(currentKey);
            return null;
        }

        // A null currentValue means no action exists yet, so a unique key is derived from
        // proposedKey rather than reusing currentKey.
        if ((currentValue == null) && (newValue != null) && (proposedKey != null)) { // create new key
            String actualKey = getUniqueKey(metaDataBundle, proposedKey);
            if (actualKey != null) {
                metaDataBundle.setProperty(actualKey, newValue);
            }
            return actualKey;
        }
        
        if ((newValue != null) && (currentKey != null)) { // update key value
            metaDataBundle.setProperty(currentKey, newValue);
            return currentKey;
        }
        
        return null;
    }
    
    /**
     * Returns catalog key from input string.
     * 
     * @param key input string (with possible catalog key)
     * @return catalog key, or <code>null</code> if <i>key</i> does not define
     *         a catalog
     */
    public static String getCatalogKey(final String key) {
        // Both ends must carry the indicator. For example, "%title%" gives "title", "%%" gives an
        // empty key, and "title" or "%title" gives null.
        if ((key != null) && key.startsWith(KEY_INDICATOR) && 
                key.endsWith(KEY_INDICATOR)) {
            return key.substring(
                    KEY_INDICATOR.length(), key.length() - KEY_INDICATOR.length());
        }
        
        return null;
    }
    
    
    public static String getDashboardPreviewStylePart() {
        String sImageDir = "/WebContent/images"; //$NON-NLS-1$
        
        final URL imagesDir = Activator.getEntryAsJavaURL(sImageDir);
        if (imagesDir != null) {
            sImageDir = imagesDir.toExternalForm();
        }

        // Every "_IMAGE_PATH_" placeholder is followed directly by a file name, so the directory
        // string is put in front of it as is. replaceAll treats its second argument as a
        // replacement pattern, so a "$" or "\" in the URL would be read specially. If the bundle
        // entry is not found, the plug-in relative path is used.
        return DASHBOARD_PREVIEW_STYLE.replaceAll("_IMAGE_PATH_", sImageDir); //$NON-NLS-1$
    }
    
    
    public static String getPrinterFriendlyChecklistPreviewStylePart() {
        return PRINTER_FRIENDLY_CHECKLIST_PREVIEW_STYLE;
    }
    
    
    /**
     * Removes the directory and all its content, if it exists.
     * 
     * @param directory the directory to remove
     */
    public static void removeDirectory(final File directory) {
        if ((directory == null) || !directory.exists()) {
            return;
        }
        
        final File[] files = directory.listFiles();
        
        for (final File file : files) {
            if (file == null) {
                continue;
            }

            if (file.isDirectory()) {
                // Children are deleted first because File.delete does not remove a directory that
                // still has content.
                removeDirectory(file);
            } else {
                file.delete();
            }
        }
        
        // The results of delete are not checked, so the method returns normally even if something
        // is left behind.
        directory.delete();
    }

    /**
     * Returns the file names from the given list which have the same prefix
     * as the symptom definition file name. Used for fetching locale files for
     * symptom definition file.
     * 
     * @param symptomDefinitionFileName symptom definition file name (without
     *        the folder). The fileNames list should have the same "directory"
     *        attribute as this file
     * @param fileNames list of file names to choose locale files from
     * @return list of locale file names as keys. The valus are locales as
     *         detected by SymptomUtils.getLocale() function. If no such files
     *         are detected, then null is returned
     */
    public static final HashMap<String, String> getLocaleFiles(
            final String symptomDefinitionFileName,
            final ArrayList<String> fileNames) {
        final String suffix = ".symptom"; //$NON-NLS-1$
        
        // A definition name must end with ".symptom"; otherwise no locale files are searched.
        if ((symptomDefinitionFileName == null) ||
                !symptomDefinitionFileName.endsWith(suffix) ||
                (fileNames == null) || fileNames.isEmpty()) {
            return null;
        }
        
        HashMap<String, String> files = null;
        
        // The prefix is the definition name without ".symptom". prefixLength skips one extra
        // character, the separator after the prefix, which is not checked. For example, with
        // "app.symptom", the file "app_de_DE.symptom" yields the locale string "de_DE".
        final String prefix = symptomDefinitionFileName.substring(0, 
                symptomDefinitionFileName.lastIndexOf(suffix));
        final int prefixLength = prefix.length() + 1;
        int suffixStart;
        String localeString;
        Locale fileLocale;
        for (final String candidate : fileNames) {
            if ((candidate == null) || !candidate.startsWith(prefix) ||
                    !candidate.endsWith(suffix)) {
                continue;
            }
            
            suffixStart = candidate.lastIndexOf(suffix);
            // This skips the definition file itself, for example "app.symptom": there suffixStart
            // is 3 and prefixLength is 4.
            if (suffixStart < prefixLength) { // no room for a locale part
                continue;
            }
            localeString = candidate.substring(prefixLength, suffixStart);
            fileLocale = SymptomUtils.getLocale(localeString, false);
            
            // Only names that SymptomUtils accepts as a locale are kept. When nothing matches, the
            // method returns null, not an empty map.
            if (fileLocale != null) {
                if (files == null) {
                    files = new HashMap<String, String>();
                }
                
                files.put(candidate, localeString);
            }
        }
        
        return files;
    }

    /**
     * Loads bundle into Properties object.
     * 
     * @param resourcesFolderPath resources folder
     * @param bundleName bundle name
     * @return Properties object
     */
    public static Properties loadBundle(final String resourcesFolderPath,
            final String bundleName) {
        // A missing file gives an empty bundle. A read error is only logged, and whatever was
        // loaded before the error is returned.
        Properties bundle = new Properties();
        
        File bundleFile = new File(resourcesFolderPath, bundleName);
        if (bundleFile.exists()) {
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(bundleFile);
                bundle.load(inStream);
            } catch (IOException ioe) {
                Activator.logException(ioe, null, null);
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        Activator.logException(e, null, null);
                    }
                }
            }
        }

        return bundle;
    }
    
    /**
     * @param list1 array list which may contain some values on entry, to
     *        which elements of list2 are to be added to
     * @param list2 list from which unique values are to be added to list1
     */
    public static void addUniqueValues(final ArrayList<String> list1,
            final ArrayList<String> list2) {
        
        if ((list1 == null) || (list2 == null) || list2.isEmpty()) {
            return;
        }
        
        // When list1 starts empty, all of list2 is copied, duplicates included. Otherwise each
        // value is added once, because list1 grows as the loop adds values.
        if (list1.isEmpty()) {
            list1.addAll(list2);
            return;
        }
        
        for (final String val : list2) {
            if (!list1.contains(val)) {
                list1.add(val);
            }
        }
    }
}
