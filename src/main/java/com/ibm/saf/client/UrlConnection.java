package com.ibm.saf.client;

import com.ibm.saf.server.external.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A minimal HTTP/1.0 connection that talks to a server over a plain or
 * SSL socket. This class keeps its own cache of keep-alive sockets, keyed
 * by host, port and security.
 */
public final class UrlConnection extends HttpURLConnection
{
   private final static String copyright0 = "Licensed Materials - Property of Northwind Systems";//$NON-NLS-1$
   private final static String copyright1 = "5724-S81 ";//$NON-NLS-1$
   private final static String copyright2 = "(C) Copyright Northwind Systems 2007 All Rights Reserved.";//$NON-NLS-1$
   private final static String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";//$NON-NLS-1$
   //
   //
   // Fields.
   private final static String CLAS = URLConnection.class.getCanonicalName ();

   protected Socket socket = null;
   private InputStream inputStream = null ;                     // Input from socket.
   private OutputStream outputStream = null;                    // Output to socket.
   private ByteArrayOutputStream baOutputStream = null;         // To save input to the socket.

   protected ArrayList<String> headerFieldKeys = new ArrayList<String> ();
   protected ArrayList<String> headerFieldValues = new ArrayList<String> ();

   protected SSLSocketFactory sslSocketFactory = null;

   private HashMap<String, String> requestProperties;

   /**
    * This class maintains a Hashtable of all cached sockets.
    * It is keyed by host, port and security.
    */
   private static Hashtable<String, List<KeepAlive>> aliveCache = new Hashtable<String, List<KeepAlive>> ();

   static {
      System.setProperty ("http.keepAlive", "true");//$NON-NLS-1$//$NON-NLS-2$
   }

   private int idealSendSize = 3072;
   private int idealReadSize = 3072;
   private boolean hardStop = false;
   //
   //
   /**
    * Create a connection for the web server denoted by the URL.
    * No socket is opened until connect() is called.
    */
   protected UrlConnection ( URL url )
   {
      super (url);
      //
      // Initialize the request properties list.
      this.requestProperties = new HashMap<String, String> ();

      this.doOutput = false;

   }
   //
   //
   /**
    * Return a boolean indicating whether or not this connection is
    * using a proxy. Always false in this implementation.
    * @return boolean
    */
   @Override
   public boolean usingProxy ()
   {
      //
      // Proxies are not supported in this implementation.
      return false;
   }
   //
   //
   /**
    * Return a boolean indicating whether or not this connection is
    * secure.
    * @return boolean
    */
   public boolean isSecure ()
   {
      //
      // isSecure is true if the URL protocol specifies secure HTTPS.
      boolean result = false;
      if ( url.getProtocol ().equalsIgnoreCase ("https") )//$NON-NLS-1$
         result = true;
      return result;
   }
   //
   //
   /**
    * Set a SSLSocketFactory.
    * @param sslFac SSLSocketFactory
    */
   public void setSSLSocketFactory ( SSLSocketFactory sslFac )
   {
      this.sslSocketFactory = sslFac;
   }
   //
   //
   /**
    * Create a connection to the web service if one is not already established.
    * This method determines if a cached socket is available or creates a new
    * socket based on the connectivity of the URL. It also determines whether the
    * optional SSLSocketFactory has been set.
    */
   @Override
   public void connect () throws IOException
   {
      //
      // Determine if we have established a connection.
      if ( !connected && !hardStop )
      {
         //
         // Determine if there is a cached socket available for use.
         socket = getCachedSocket ();
         boolean usingCachedSockets = true;
         if ( socket == null )
         {
            try
            {
               // No cached socket is usable, so create a new socket and use it.
               if ( LogFactory.getLogger ().isFineEnabled () )
                  LogFactory.getLogger ().log (500,100,CLAS,"connect","creating new socket");//$NON-NLS-1$//$NON-NLS-2$
               //
               usingCachedSockets = false;
               int port = url.getPort () != -1 ? url.getPort () : url.getDefaultPort ();
               if ( isSecure () )
               {
                  //
                  // Create a secure connection, with the platform's default factory
                  // when none has been set.
                  SSLSocketFactory factory = sslSocketFactory;
                  if ( factory == null )
                     factory = (SSLSocketFactory)SSLSocketFactory.getDefault ();
                  socket = factory.createSocket ( url.getHost (), port);
               }
               else
               {
                  //
                  // Create an insecure connection.
                  socket = new Socket ( url.getHost (), port);
               }
            }
            catch (IOException e )
            {
               if ( LogFactory.getLogger ().isFineEnabled () )
                  LogFactory.getLogger ().log (500,100,CLAS,"connect","socket creation failed");//$NON-NLS-1$//$NON-NLS-2$
               //
               responseCode = 503;
               hardStop = true;
               throw e;
            }
         }
         else
         {
            if ( LogFactory.getLogger ().isFineEnabled () )
               LogFactory.getLogger ().log (500,100,CLAS,"connect","using cached socket: "+socket);//$NON-NLS-1$//$NON-NLS-2$
         }

         if (socket != null ) {
            idealSendSize = socket.getSendBufferSize();
            idealReadSize = socket.getReceiveBufferSize();
            if (idealReadSize < 1) idealReadSize = 3072;
            if (idealSendSize < 1) idealSendSize = 3072;
         }

         // A socket from the pool may be stale. If sending fails on a cached socket,
         // go on with the next cached socket.
         boolean reqOK = false;
         while ( reqOK == false && socket != null ) {
            try
            {
               inputStream = socket.getInputStream ();
               outputStream = socket.getOutputStream ();
               connected = true;
               this.sendRequest ();
               reqOK = true;
            }
            catch ( SocketException se )
            {
               if ( !usingCachedSockets )
               {
                  //
                  // We aren't using cached sockets so throw exception.
                  if ( LogFactory.getLogger ().isFineEnabled () )
                     LogFactory.getLogger ().log (500,100,CLAS,"connect","socket failed to communicate");//$NON-NLS-1$//$NON-NLS-2$
                  responseCode = 503;
                  hardStop = true;
                  throw se;
               }
               //
               // A cached socket may have been closed by the server. Get the next socket.
               dropSocket ();
               socket = getCachedSocket ();
            }
            catch ( SSLException ssle )
            {
               if ( !usingCachedSockets )
               {
                  //
                  // We aren't using cached sockets so throw exception.
                  if ( LogFactory.getLogger ().isFineEnabled () )
                     LogFactory.getLogger ().log (500,100,CLAS,"connect","socket failed to communicate");//$NON-NLS-1$//$NON-NLS-2$
                  responseCode = 503;
                  hardStop = true;
                  throw ssle;
               }

               //
               // A cached socket that fails the SSL exchange may be stale.
               // Discard it and get the next socket.
               if ( LogFactory.getLogger ().isFineEnabled () )
                  LogFactory.getLogger ().log (500,100,CLAS,"connect","cached socket failed. dumping socket: "+socket);//$NON-NLS-1$//$NON-NLS-2$
               //
               dropSocket ();
               socket = getCachedSocket ();
               if ( LogFactory.getLogger ().isFineEnabled () )
                  LogFactory.getLogger ().log (500,100,CLAS,"connect","using cached socket: "+socket);//$NON-NLS-1$//$NON-NLS-2$
            }
         }
         //
         // The following conditional probably should be handled witout recursion
         if ( socket == null && usingCachedSockets )
         {
            //
            // We might have examined all cached sockets, so restart without attempting to
            // use cached sockets.
            if ( LogFactory.getLogger ().isFineEnabled () )
               LogFactory.getLogger ().log (500,100,CLAS,"connect","exhausted all cached sockets");//$NON-NLS-1$//$NON-NLS-2$
            //
            connected = false;
            connect ();
         }
         else
         {
            try
            {
               readResponse ();
            }
            catch ( IOException ioe )
            {
               if ( !usingCachedSockets )
               {
                  hardStop = true;
                  throw ioe;
               }

               //
               // Assume the cached socket was stale and try the connect again.
               if ( LogFactory.getLogger ().isFineEnabled () )
                  LogFactory.getLogger ().log (500,100,CLAS,"connect","505 error detected. Assume stale server socket.");//$NON-NLS-1$//$NON-NLS-2$
               //
               dropSocket ();
               connected = false;
               connect ();
            }
         }

      }
   }
   //
   //
   private Socket getCachedSocket ()
   {
      Socket result = null;

      // look in the connection pool for this URL
      synchronized ( aliveCache )
      {
         String aliveKey = genUniqueKey();
         List theList = (List)aliveCache.get ( aliveKey );
         //
         if (theList != null && theList.size() > 0) {
            while ( this.socket == null && theList.size() > 0 ) { // until find a good one
               KeepAlive keepAlive = (KeepAlive)theList.remove(0);
               Socket soc = keepAlive.getSock();
               try {
                  //
                  if (soc == null || soc.isConnected() == false || soc.isInputShutdown () == true ||
                        soc.isOutputShutdown () == true || soc.isClosed() == true ) {

                     // invalid socket: close it below and go on to the next one
                  }
                  else
                  {
                     return soc; // load this one for use.
                  }

               }
               catch ( Exception ex )
               {
                  continue; // ignore problems and go to the next one
               }
               try {
                  soc.close();
               } catch (Exception ex) {
                  // ignore problems and go to the next one
               }
            }
         }
      }
      return result;
   }

   public static void flushSocketCache () throws Exception
   {
      synchronized ( aliveCache )
      {
         Enumeration keys = aliveCache.keys();

         while ( keys.hasMoreElements() ) {
            Object key = keys.nextElement();
            List theList = aliveCache.get(key);

            if (theList != null) {
               while ( theList.size() > 0 ) {
                  KeepAlive keepAlive = (KeepAlive)theList.remove(0);
                  Socket soc = keepAlive.getSock();
                  try {
                     soc.close();
                  } catch (Exception ex) {
                     // ignore problems and go to the next one
                  }
               }
            }
         }
      }
   }

   public static JSONObject snapShot() throws Exception {
      JSONObject jData = new JSONObject();
      int size = 0;

      if ( aliveCache != null ) {

         synchronized ( aliveCache )
         {
            JSONArray ary = new JSONArray();
            Enumeration keys = aliveCache.keys();

            while ( keys.hasMoreElements() ) {
               Object key = keys.nextElement();
               List theList = aliveCache.get(key);
               String localName = null;
               if (theList != null) {
                  // walk the list without removing entries
                  for (int i=0; i < theList.size(); i++) {
                     KeepAlive keepAlive = (KeepAlive)theList.get(i);
                     JSONObject status = new JSONObject();

                     Socket keepSocket = keepAlive.getSock();
                     try {
                        if (keepSocket != null) {
                           InetAddress inet = keepSocket.getInetAddress();
                           if ( inet != null ) {
                              localName = inet.getCanonicalHostName();
                              status.put("remoteHostname", localName);
                              status.put("remotePort",keepSocket.getPort());
                              ary.put(status);
                              size++;
                           }
                        }
                     } catch (Throwable e) {
                        // ignore problems and go on with the next socket
                     }
                  }
               }
            }
            jData.put("details", ary);
         }
      }

      jData.accumulate("size", size);
      return jData;
   }
   //
   //
   /**
    * Put the socket into the socket cache if the server answered
    * with keep-alive.
    */
   private boolean cacheSocket ()
   {
      boolean result = false;
      synchronized ( aliveCache )
      {
         //
         // Only cache the socket if the server responded to a request for keep-alives.
         boolean tempKeepAlive = false;
         List connKeyList = getHeaderFields ().get ( "connection" );//$NON-NLS-1$
         if ( connKeyList != null )
         {
            Iterator iterator = connKeyList.iterator ();
            while ( iterator.hasNext () )
            {
               String connKey = (String)iterator.next ();
               if ( connKey.toLowerCase().contains ( "keep-alive" ))//$NON-NLS-1$
               {
                  tempKeepAlive = true;
                  break;
               }

            }
         }

         if ( tempKeepAlive == true && (!hardStop) && connected ) 
         {
            //
            // Put the socket at the end of the pool for its host, port and security.
            if ( LogFactory.getLogger ().isFineEnabled () )
               LogFactory.getLogger ().log (500,100,CLAS,"connect","caching socket:"+socket);//$NON-NLS-1$//$NON-NLS-2$
            //
            KeepAlive keepAlive = new KeepAlive ();
            keepAlive.setSecure ( this.isSecure() );
            keepAlive.setHost ( this.url.getHost() );
            keepAlive.setPort ( this.url.getPort() );
            keepAlive.setSock ( this.socket );

            // build a new key
            String aliveKey = genUniqueKey();
            // create and save a new connection pool with a given KEY
            List theList = (List)aliveCache.get(aliveKey);
            if (theList == null) {
               theList = new ArrayList ();
            }
            theList.add(keepAlive);
            aliveCache.put(aliveKey,theList);
            result = true;
         }
      }
      return result;
   }
   //
   //
   /**
    * Close the connection.
    */
   @Override
   public void disconnect ()
   {
      if ( socket != null )
      {
         try
         {
            if ( baOutputStream != null )
            {
               baOutputStream.flush ();
               baOutputStream.close ();
            }

            boolean cached = this.cacheSocket (); 
            if (cached == false) {
               outputStream.close ();
               inputStream.close ();
               socket.close ();
            }
         }
         catch ( IOException e )
         {
            //ignore
         }
         socket = null;
      }
   }
   //
   //
   /*
    * Send the HTTP/1.0 request line, the headers and the body. A Keep-Alive
    * header is always sent so that the socket can be cached afterwards.
    */
   protected void sendRequest () throws IOException, SocketException, SSLException
   {
      PrintWriter outputWriter;
      // send request header
      outputWriter = new PrintWriter ( new OutputStreamWriter (outputStream, "8859_1"));//$NON-NLS-1$
      outputWriter.print ( this.getRequestMethod () + " " + (url.getFile ().length () == 0 ? "/" : url.getFile ()) + " HTTP/1.0\r\n");
      // keep alive support
      setRequestProperty ( "Connection", "Keep-Alive");
      if ( getRequestProperty ( "Host" ) == null ) //$NON-NLS-1$
         setRequestProperty ( "Host", this.url.getHost() );//$NON-NLS-1$
      // default content type when there is none; POST always uses form encoding
      if (getRequestProperty("Content-Type") == null || getRequestMethod ().equalsIgnoreCase("POST") ) 
         setRequestProperty("Content-Type","application/x-www-form-urlencoded");
      byte[] bData = null;
      if (this.baOutputStream != null ) {
         // process actual user request
         if (getRequestProperty("Content-Type").equalsIgnoreCase("application/x-www-form-urlencoded")) {
            String sOutput = this.baOutputStream.toString("UTF-8");
            bData = sOutput.getBytes("8859_1");
            setRequestProperty("Content-Length",""+bData.length);
         } else {
            setRequestProperty("Content-Length",""+this.baOutputStream.size());
         } 
      } 

      // file upload case
      // the special request property file-content names the file to send
      File fileToSend = null; // direct text or file content 
      if ( getRequestProperty ( "file-content" ) != null ) 
      {
         fileToSend = new File(getRequestProperty("file-content"));    
         // remove this special request property; it is not sent to the server.
         requestProperties.remove("file-content".toLowerCase());
         // calc file size and add to content-length
         if (fileToSend.exists()){
            setRequestProperty("file-content-length", ""+ fileToSend.length());
            String sCurrentLength = getRequestProperty("Content-Length");
            int iCurrentLength = (sCurrentLength == null) ? 0 : (new Integer (sCurrentLength)).intValue();
            setRequestProperty("Content-Length",""+(iCurrentLength+fileToSend.length()));
         }
      }
      //
      Iterator it = getRequestProperties ().entrySet ().iterator ();
      Map.Entry e;
      while ( it.hasNext () )
      {
         e = (Map.Entry)it.next ();
         outputWriter.print (e.getKey () + ": " + e.getValue () + "\r\n");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
      }
      outputWriter.print ( "\r\n" ); //$NON-NLS-1$
      //
      outputWriter.flush ();
      /////////////////////////////////////////////////////////////////////
      // if we have user request, we have to send it here as follows.
      if ( this.baOutputStream != null ) {
         if (bData != null) {

            // send the body in blocks of the ideal send size
            int iContentLen = bData.length;
            int iLen = iContentLen;
            int iStart = 0;
            while (iLen > this.idealSendSize) {
               outputStream.write( bData, iStart, this.idealSendSize );
               iLen -= this.idealSendSize;
               iStart += this.idealSendSize;
            }
            if (iLen > 0) outputStream.write( bData,iStart,iLen );
            outputStream.flush ();

         } else {
            this.baOutputStream.writeTo( outputStream );
            outputStream.flush ();
         }
      }

      //////////////////////////////////////////////////////////////////////////////////
      // now process uploading file stuff
      if ( fileToSend != null) {
         int iLen = -1;
         bData = new byte[this.idealSendSize];
         FileInputStream fIn = new FileInputStream(fileToSend);
         try {
            while ( (iLen = fIn.read(bData)) != -1 ) {
               outputStream.write(bData,0,iLen); // send
            } 
         } finally {
            fIn.close();
         }
         outputStream.flush ();
      }
      // uploading file stuff
      //////////////////////////////////////////////////////////////////////////////////
   }
   //
   //
   /**
    * Read the response from the server.  User will need this information
    * in order to decide what the response means.
    */
   protected void readResponse () throws IOException
   {
      String line = null ;
      // get the line
      line = readHeaderLine ();
      String saveline = line;
      if (line == null) line = "";//$NON-NLS-1$

      // parse the response
      int idx = line.indexOf (" ");//$NON-NLS-1$
      if (idx == -1 || line.length () < idx + 6)
      {
         responseCode = 505;
         throw new IOException (responseCode + " Response was not a valid HTTP/1.0 header.");//$NON-NLS-1$
      }

      // set the first header field as the response itself
      headerFieldKeys.add ("");//$NON-NLS-1$
      headerFieldValues.add (line);
      line = line.substring (idx+1);
      String code = line.substring (0, 3);
      try
      {
         responseCode = Integer.parseInt (code);
         responseMessage = line.substring (4);
      }
      catch ( NumberFormatException nfe )
      {
         throw new IOException ("Server response information incorrect["+saveline+"]");//$NON-NLS-1$//$NON-NLS-2$
      }
      // read the header fields
      String key = null, value = null;
      while ( (line = readHeaderLine ()) != null && !line.equals (""))//$NON-NLS-1$
      {
         // process line
         if ( line.startsWith (" ") || line.startsWith ("\t"))//$NON-NLS-1$//$NON-NLS-2$
         {
            do
            {
               if ( line.length () == 1 )
                  throw new IOException ("Server header information incorrect["+saveline+"]");//$NON-NLS-1$//$NON-NLS-2$
               line = line.substring(1);
            }
            while ( line.startsWith (" ") || line.startsWith ("\t") );//$NON-NLS-1$//$NON-NLS-2$
            value += " " + line;//$NON-NLS-1$

         }
         else
         {
            if (key != null)
            {
               headerFieldKeys.add (key.toLowerCase ());
               headerFieldValues.add (value);
               key = null;
               value = null;
            }
            idx = line.indexOf (":");//$NON-NLS-1$
            if (idx == -1 || line.length () < idx + 2)
            {
               throw new IOException ("Server header information incorrect["+saveline+"]");//$NON-NLS-1$//$NON-NLS-2$
            }
            else
            {
               key = line.substring (0, idx);
               value = line.substring (idx+1);
               while (value.startsWith (" ") || value.startsWith ("\t"))//$NON-NLS-1$//$NON-NLS-2$
               {
                  if ( value.length() == 1 )
                     throw new IOException ("Server header information incorrect["+saveline+"]");//$NON-NLS-1$//$NON-NLS-2$
                  value = value.substring(1);
               }
            }
         }

      }
      // add the last header field
      if (key != null)
      {
         headerFieldKeys.add (key.toLowerCase ());
         headerFieldValues.add (value);
      }
   }
   //
   //
   private String genUniqueKey()
   {
      String aliveKey = this.url.getHost()+":"+this.url.getPort()+":"+this.isSecure(); //$NON-NLS-1$//$NON-NLS-2$
      return aliveKey;
   }
   //
   //
   private String readHeaderLine () throws IOException
   {
      StringBuilder sb = new StringBuilder ();
      int c;
      while ( (c = inputStream.read ()) != -1 && c != '\n' )
      {
         if ( c != '\r' )
            sb.append ((char)c);
      }
      if ( c == -1 && sb.length () == 0 )
         return null;
      return sb.toString ();
   }
   //
   //
   private void dropSocket ()
   {
      try
      {
         socket.close ();
      }
      catch ( IOException e )
      {
         //ignore
      }
      socket = null;
   }
   //
   //
   /**
    * Return the input stream for this connection.
    */
   @Override
   public InputStream getInputStream () throws IOException
   {
      connect ();
      return inputStream;
   }
   //
   //
   /**
    * Return the output stream for this connection.
    */
   @Override
   public OutputStream getOutputStream () throws IOException
   {
      if (connected)
         throw new ProtocolException ("HTTP/1.0 connection already established.");//$NON-NLS-1$
      //
      // We must always start out with doOutput set to true.
      if ( !doOutput )
      {
         super.setDoOutput (true);
      }
      
      // one output buffer per connection; it is not shared between connections
      if (baOutputStream == null) baOutputStream = new ByteArrayOutputStream();

      return baOutputStream;
   }
   //
   //
   /**
    * @see java.net.HttpURLConnection#setRequestMethod(String)
    */
   @Override
   public void setRequestMethod ( String method ) throws ProtocolException
   {
      if ( !(method.equalsIgnoreCase ("GET")) && !(method.equalsIgnoreCase ("POST")) )//$NON-NLS-1$ //$NON-NLS-2$
         throw new ProtocolException ("HTTP method not supported: "+method);//$NON-NLS-1$
      super.setRequestMethod (method);
   }
   //
   //
   /**
    * Return a map of all header fields of the HTTP response.
    */
   @Override
   public Map<String, List<String>> getHeaderFields ()
   {
      try
      {
         connect ();
         HashMap<String, List<String>> headers = new HashMap<String, List<String>> ();
         for (int i = 0; i < headerFieldKeys.size (); i++)
         {
            List<String> values = new ArrayList<String> ();
            String allValues = headerFieldValues.get (i);
            if ( allValues != null )
            {
               StringTokenizer st = new StringTokenizer (allValues, ",");//$NON-NLS-1$
               while (st.hasMoreTokens ())
               {
                  values.add (st.nextToken ());
               }
            }
            headers.put (headerFieldKeys.get (i), values);
         }
         return headers;
      }
      catch ( Exception e )
      {
         e.printStackTrace ();
      }
      return null;
   }
   //
   //
   /**
    * Return the value of header field at position n, null if
    * there are fewer fields or the connection failed.
    */
   @Override
   public String getHeaderField ( int n )
   {
      try
      {
         connect ();
         if (n < headerFieldValues.size ())
            return headerFieldValues.get (n);
      }
      catch ( Exception e )
      {
         e.printStackTrace ();
      }
      return null;
   }
   //
   //
   /**
    * Return the key of the header field at position n, null if
    * there are fewer fields or the connection failed.
    */
   @Override
   public String getHeaderFieldKey ( int n )
   {
      try
      {
         connect ();
         if (n < headerFieldKeys.size ())
            return headerFieldKeys.get (n);
      }
      catch ( Exception e )
      {
         e.printStackTrace ();
      }
      return null;
   }
   //
   //
   /**
    * @see java.net.URLConnection#getRequestProperty(String)
    */
   @Override
   public String getRequestProperty ( String key )
   {
      return requestProperties.get (key);
   }
   //
   //
   /**
    * @see java.net.URLConnection#setRequestProperty(String, String)
    */
   @Override
   public void setRequestProperty ( String key, String value )
   {
      if ( requestProperties.containsKey (key) )
         requestProperties.remove (key);
      requestProperties.put (key, value);
   }
   //
   //
   /**
    * Returns the request properties in a Map.
    */
   @Override
   public Map getRequestProperties ()
   {
      return requestProperties;
   }
   //
   //
   // Returns the ideal read size of the socket so that we can use the same
   // for our read buffers.
   //
   public int getIdealReadSize ()
   {
      return idealReadSize;
   }
   //
   //
   // Returns the ideal send size of the socket so that we can use the same
   // for our write buffers.
   //
   public int getIdealSendSize ()
   {
      return idealSendSize;
   }
   //
   public class KeepAlive {

      private String host;
      private int port;
      private boolean secure;
      private long time;
      private Socket sock;

      public KeepAlive() {
         this.host = null;
         this.port = 0;
         this.secure = false;
         this.time = System.currentTimeMillis();
         this.sock = null;
      }

      public String getHost() {
         return host;
      }
      public void setHost(String host) {
         this.host = host;
      }
      public int getPort() {
         return port;
      }
      public void setPort(int port) {
         this.port = port;
      }
      public boolean isSecure() {
         return secure;
      }
      public void setSecure(boolean secure) {
         this.secure = secure;
      }
      public long getTime() {
         return time;
      }
      public void setTime(long time) {
         this.time = time;
      }
      public Socket getSock() {
         return sock;
      }
      public void setSock(Socket sock) {
         this.sock = sock;
      }
   }
}
