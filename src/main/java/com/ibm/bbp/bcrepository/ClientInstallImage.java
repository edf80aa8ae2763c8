package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ApplOsGroup;
import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Represents a ClientInstallImage object.
 */

public abstract class ClientInstallImage extends AbstractBcRepositoryObject {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    protected String _filename;
    /**
     * A new image is SELFEXTRACTING until set otherwise.
     */
    protected ImageType _imageType = ImageType.SELFEXTRACTING;
    protected String[] _languages;
    /**
     * Each array or list field has a modified flag, set by its setters alongside the MODIFIED
     * object state. Nothing in this class clears the flags.
     */
    protected boolean _languagesModified=false;
    protected String _localIconPath = null;
    protected long _localIconOffset = 0;
    /**
     * Never null. getOsGroups depends on this, and setOsGroups(null) empties the list rather than
     * replacing it.
     */
    protected ArrayList<ApplOsGroup> _osGroups = new ArrayList<ApplOsGroup>();
    protected boolean _osGroupsModified = false;
    protected String[] _supportedBrowsers;
    protected boolean _browsersModified = false;
    protected String[] _supportedOSes;
    protected boolean _supportedOSesModified = false;

    /**
     * _url and its four components are kept in step. One setUrl stores the whole URL and splits
     * it; the other stores the parts and combines them.
     */
    protected UrlType _urlType = UrlType.UNDEFINED;
    protected String _urlSchema = null;
    protected String _urlHost = null;
    protected String _urlPort = null;
    protected String _urlPath = null;
    protected String _url = null;

    protected ClientApplication _parent = null;



    /**
     * Constructor
     */
    protected ClientInstallImage(int repositoryKey) {
        super(repositoryKey);
    }


    /**
     * Create a new ClientInstallImage for a ClientApplication.
     * @param app The abstract ClientApplication with which to associate the new ClientInstallImage
     * @param filename The filename for the newly created ClientInstallImage
     * @param languages List of languages supported by the software in this image.
     * @param supportedOSes List of operating systems supported by this image.
     * @return the new ClientInstallImage
     */
    public static ClientInstallImage create(
        ClientApplication app,
        String filename,
        String[] languages,
        String[] supportedOSes)
        throws BBPException {
        return ClientInstallImageImpl.createImpl(app, filename, languages, supportedOSes);
    }

    /**
     * Delete this ClientInstallImage.
     */
    public void delete() {
        // Only marks the image. The row is removed at the next commitToRepository.
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.DELETED);
    }


    /**
     * Get the filename for this ClientInstallImage
     * @return Filename for this ClientInstallImage
     */
    public String getFilename() {
        return _filename;
    }


    /**
     * Update the filename for this ClientInstallImage.
     * The provided filename is saved directly (not a copy).
     * @param filename New filename.
     */
    public void setFilename(String filename) {
        this._filename = filename;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Get the the type of the installation image.
     * @return The type of the image
     */
    public ImageType getImageType() {
        return _imageType;
    }


    /**
     * Update the type of this installation image.
     * @param imageType The type of the image
     */
    public void setImageType(ImageType imageType) {
        if (imageType == null) {
            throw new IllegalArgumentException("imagetype cannot be null");
        }

        this._imageType = imageType;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Get the list of languages supported by this installation image.
     * @return the Languages allowed on this installation image.
     */
    public String[] getLanguages() {
        return this._languages;
    }


    /**
     * Update the list of languages supported by this installation image.
     * @param languages The languages list to use in place of the old.
     */
    public void setLanguages(String[] languages) {
        // The array is stored as given. Later changes the caller makes to its elements show up
        // here without setting the modified flag or the state.
        this._languages = languages;
        _languagesModified = true;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Get the local iconfile path for the ClientApplication associated with this ClientInstallImage.
     * @return Local filename of an image file to use as an icon
     */
    public String getLocalIconPath() {
        return this._localIconPath;
    }


    /**
     * set the local icon path
     * @param localIconPath new local icon path
     */
    public void setLocalIconPath(String localIconPath) {
        this._localIconPath = localIconPath;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Get the local icon offset for this ClientInstallImage.
     * @return Byte offset of the local icon within the local file.
     */
    public long getLocalIconOffset() {
        return this._localIconOffset;
    }


    /**
     * Update the local icon offset value for this ClientInstallImage.
     * @param localIconOffset New offset.
     */
    public void setLocalIconOffset(long localIconOffset) {
        this._localIconOffset = localIconOffset;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Retrieve a list of the supported operating systems for the installation
     * image.
     * @return the Operating Systems supported by the installation image.
     */
    public ApplOsGroup[] getOsGroups() {
        // Returns a new array, so changing it leaves this image alone. The ApplOsGroup elements
        // are shared, not copied.
        ApplOsGroup[] osGroups = new ApplOsGroup[_osGroups.size()];
        return _osGroups.toArray(osGroups);
    }


    /**
     * Update the list of supported operating systems on the installation image.
     * @param osGroups The OS List to use in place of the old.
     */
    public void setOsGroups(ApplOsGroup[] osGroups) {
        // The list is cleared in place, so null or an empty array leaves no groups at all.
        this._osGroups.clear();
        if (osGroups != null) {
            for (ApplOsGroup osg : osGroups) {
                this._osGroups.add(osg);
            }
        }
        this._osGroupsModified = true;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Add an operating system to this installation image.
     * @param osGroup The OS to be added
     */
    public void addOsGroup(ApplOsGroup osGroup) {
        // No duplicate check is made, so the same group can appear twice.
        this._osGroups.add(osGroup);
        this._osGroupsModified = true;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Clear all supported operating systems from this installation image.
     */
    public void clearOsGroups() {
        this._osGroups.clear();
        this._osGroupsModified = true;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Get the supported browsers
     */
    public String[] getSupportedBrowsers() {
        return _supportedBrowsers;
    }


    /**
     * Set the supported browsers
     */
    public void setSupportedBrowsers(String[] _supportedBrowsers) {
        this._supportedBrowsers = _supportedBrowsers;
        this._browsersModified = true;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Get the supported operating systems
     */
    public String[] getSupportedOSes() {
        return _supportedOSes;
    }


    /**
     * Set the supported operating systems
     */
    public void setSupportedOSes(String[] _supportedOSes) {
        this._supportedOSes = _supportedOSes;
        this._supportedOSesModified = true;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    public static enum ImageType {
        SELFEXTRACTING,
        STANDALONE
    }


    public static enum UrlType {
        UNDEFINED,
        DYNAMIC,
        STATIC
    }


    /**
     * Get the type of the URL
     */
    public UrlType getUrlType() {
        return _urlType;
    }


    /**
     * Get the URL's schema
     */
    public String getUrlSchema() {
        return _urlSchema;
    }


    /**
     * Get the URL's host name
     */
    public String getUrlHost() {
        return _urlHost;
    }


    /**
     * Get the URL's port
     */
    public String getUrlPort() {
        return _urlPort;
    }


    /**
     * Get the URL's path
     */
    public String getUrlPath() {
        return _urlPath;
    }


    /**
     * Get the complete URL
     */
    public String getUrl() {
        return _url;
    }


    /**
     * Undefine the URL
     */
    public void setUrlUndefined() {
        // Every component and the combined URL are cleared together, so they cannot disagree.
        this._urlType = UrlType.UNDEFINED;
        this._urlPath = null;
        this._urlPort = null;
        this._urlHost = null;
        this._urlSchema = null;
        this._url = null;
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Set the URL and split it into its components
     */
    public void setUrl(UrlType urlType, String url) {
        this._urlType = urlType;
        this._url = url;
        // Must follow the _url assignment, because the components are derived from it.
        splitUrl();
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Set the URL, specifying all components (schema, host, port, path)
     */
    public void setUrl(UrlType urlType, String schema, String host, String port, String path) {
        this._urlType = urlType;
        this._urlSchema = schema;
        this._urlHost = host;
        this._urlPort = port;
        this._urlPath = path;
        // Must follow the component assignments, because _url is built from them.
        combineUrl();
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
    }


    /**
     * Combine URL pieces into the complete URL
     */
    protected void combineUrl() {
        // UNDEFINED always gives a null URL, whatever components were passed.
        if (_urlType == UrlType.UNDEFINED) {
            _url = null;
            return;
        }

        StringBuffer sb = new StringBuffer();

        sb.append(_urlSchema);
        sb.append("://");
        if (_urlHost != null) {sb.append(_urlHost);}
        if (_urlPort != null) {sb.append(':'); sb.append(_urlPort);}
        // TODO: what if path starts with '/'?
        if (_urlPath != null) {sb.append('/'); sb.append(_urlPath);}

        _url = sb.toString();
    }


    /**
     * Split the complete URL into pieces
     */
    protected void splitUrl() {
        // Components are cleared first, so a URL that stops parsing early keeps only the parts
        // found so far.
        _urlSchema = null;
        _urlHost = null;
        _urlPort = null;
        _urlPath = null;

        if (_urlType == UrlType.UNDEFINED) {
            return;
        }

        // schema
        String u = _url;
        int idx = u.indexOf(':');
        if (idx == -1) return;
        _urlSchema = u.substring(0, idx);
        u = u.substring(idx+1);
        if (! u.startsWith("//")) return;
        u = u.substring(2);

        // path
        idx = u.indexOf('/');
        if (idx != -1) {
            _urlPath = u.substring(idx+1);
            if (_urlPath.length() == 0) {_urlPath = null;}
            u = u.substring(0, idx);
        }

        // host/port
        idx = u.indexOf(':');
        if (idx != -1) {
            _urlHost = u.substring(0,idx);
            if (_urlHost.length() == 0) {_urlHost = null;}
            _urlPort = u.substring(idx+1);
            if (_urlPort.length() == 0) {_urlPort = null;}
        } else {
            _urlHost = u;
            if (_urlHost.length() == 0) {_urlHost = null;}
        }
   }


    /**
     * Print this ClientInstallImage and its immediate members
     * @param out Print stream (e.g., System.out)
     * @param indent An indentation string (often several spaces "  ")
     */
    public void print(PrintStream out, String indent) {

        out.println(indent+"---ClientInstallImage---");
        // Members print one level deeper than the header line.
        indent += "  ";

        out.println(indent+"repositorykey=<"+getRepositoryKey()+">");
        out.println(indent+"filename=<"+getFilename()+">");
        out.println(indent+"imageType=<"+getImageType()+">");
        print(out, indent, "languages", getLanguages());
        out.println(indent+"localIconOffset=<"+getLocalIconOffset()+">");
        out.println(indent+"localIconPath=<"+getLocalIconPath()+">");
        ApplOsGroupImpl.print(out,indent, "osGroups", getOsGroups());
        print(out,indent, "supportedBrowsers", getSupportedBrowsers());
        print(out,indent, "supportedOSes", getSupportedOSes());
        out.println(indent+"url=<"+getUrl()+">");
        out.println(indent+"  urlSchema=<"+getUrlSchema()+">");
        out.println(indent+"  urlHost=<"+getUrlHost()+">");
        out.println(indent+"  urlPort=<"+getUrlPort()+">");
        out.println(indent+"  urlPath=<"+getUrlPath()+">");
        out.println(indent+"urlType=<"+getUrlType()+">");

    }


}
