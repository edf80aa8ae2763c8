package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileReader;
import com.ibm.as400.access.IFSTextFileOutputStream;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * NetiFilterRuleLoader.java 
 *   This class may be used to submit a BBP's packet filtering rules to the
 *   IBM i TCP/IP packet filter.  
 *
 */

class NetiFilterRuleLoader {
  final protected static String i5PacketRulesPath = "/qibm/userdata/os400/tcpip/PacketRules/" ;
  final protected static String i5RuleGenPath     = "/qibm/userdata/os400/tcpip/RULEGEN/" ;
  final protected static String i5TCPIPMLext      = ".tcpipml" ;
  final protected static String backupFile        = "QIBMBBKU.CURRENT";
  private static final String CLASS = NetiFilterRuleLoader.class.getName();
  private static BBPLogger netLogger             = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
 
  // QTOFRPRS function codes
  private static final int qtofload =3;
  private static final int qtofunload =4;
  
  /**
   * Overwritten by every applyRules and unloadRules call.
   */
  private String remoteRuleToLoadFile;
  private final AS400Bin4 bin4 = new AS400Bin4();
  private final AS400Text text512 = new AS400Text(512);
  private final AS400Text text40 = new AS400Text(40);
  private final AS400Text text30 = new AS400Text(30);
  private final AS400Text text10 = new AS400Text(10);
  private final AS400Text text9 = new AS400Text(9);
  private final AS400Text text2 = new AS400Text(2);
  private final AS400 as400;
 
  /**
	 *    Sets up the remote AS400 system with the given credentials.
	 * 
	 */
  
	protected NetiFilterRuleLoader(String system, String user, String password)
	{
     final String methodName = "NetiFilterRuleLoader";
     as400 = new AS400();  
     
     try
     {
      as400.setSystemName(system);
      // With a null user the password is ignored and only the system name is set. A failure here
      // is only logged, so the object is still built.
      if(user != null)
      {
    	  as400.setUserId(user);
    	  as400.setPassword(password);
      }
     }
     catch (Exception e)
     {
       netLogger.severe("Exception",CLASS, methodName, e);
     } 
  
 } 
	 
	/**
	 *    This method takes a string (name of a file that contains the rules for things 
	 *    like allowing requests to flow as well as NAT rules, etc) and loads
	 *    them into the TCP/IP packet filtering processes.
   * @param ruleFile
   * @throws Exception when the rule file cannot be found or the rules are not loaded
   */
 protected void applyRules(String ruleFile, String Line) throws Exception
 {
   final String methodName = "applyRules";
   final String ruleLoaderProgram = "/QSYS.LIB/QTOFRPRS.PGM";

   // Any slash makes ruleFile a full path; a bare name is taken from the packet rules directory.
   if (ruleFile.indexOf("/") >= 0)
     remoteRuleToLoadFile = ruleFile;
   else
     remoteRuleToLoadFile = i5PacketRulesPath + ruleFile;
     
   String LineToLoad = Line;  
   // A null Line is sent as "*ALL"; text10 pads it to 10 characters.
   if (Line == null)
   {
     LineToLoad = "*ALL"; 
   }
   
   netLogger.trace(" Line to load: "+LineToLoad , CLASS, methodName);
   ByteBuffer outBuffer;
   int maxRules = 20; // just a "guess" of highest number of rules to process
   
   // Does rule file exist yet?
   try
   {
    // overwrite is false, so the file is only looked up, never created.
    IFSFile remoteRuleFile = setIFSFile(remoteRuleToLoadFile, false);
    netLogger.trace("Apply Rules File"+ remoteRuleFile.getPath(), CLASS, methodName);
    if(!remoteRuleFile.exists())
    {
      netLogger.severe(" REMOTE RULE FILE NOT FOUND",CLASS, methodName);
    
      throw new BBPException("Rule file not found "+remoteRuleToLoadFile);
    }
    
   }
   catch(Exception e)
   {
     netLogger.severe(" EXCEPTION GETTING FILE",CLASS, methodName, e);
 
     throw e;
   }
   
   
   //assume the worst possible outcome, i.e. load failure with all rules in error
    int outLength = 16 + ( (1548) * maxRules);
    
    // Copy rule file name in EBCDIC to byte array
    byte[] iRuleSource = text512.toBytes(remoteRuleToLoadFile);
    // This is the character count of the path, not the 512-byte padded field length.
    byte[] iRuleSourceLength = bin4.toBytes(remoteRuleToLoadFile.length());
    byte[] iRuleSourceSpacer = text512.toBytes("    "); 
    byte[] iRuleSourceComment = bin4.toBytes(0);
    byte[] iLine = text10.toBytes(LineToLoad);
    byte[] iSpacer =text40.toBytes("    ");
    byte[] iLocator = text2.toBytes("  ");
    byte[] iLocatorItem = bin4.toBytes(0);
    byte[] iLocatorOccurrence = bin4.toBytes(0);
    byte[] iLocatorId = text30.toBytes("    ");
    // determine length of input buffer and fill it in...
    int inLength = iRuleSource.length + iRuleSourceLength.length + iRuleSourceSpacer.length + iRuleSourceComment.length + iLine.length + iSpacer.length + iLocator.length + iLocatorItem.length + iLocatorOccurrence.length + iLocatorId.length; 
    // allocate input buffer, fill it up
    ByteBuffer inBuffer = ByteBuffer.allocate(inLength);   
    inBuffer.put(iRuleSource);
    inBuffer.put(iRuleSourceLength);
    inBuffer.put(iRuleSourceSpacer);
    inBuffer.put(iRuleSourceComment);
    inBuffer.put(iLine);
    inBuffer.put(iSpacer);
    inBuffer.put(iLocator);
    inBuffer.put(iLocatorItem);
    inBuffer.put(iLocatorOccurrence);
    inBuffer.put(iLocatorId);
    netLogger.trace("inBufLen "+inLength, CLASS, methodName);
    // allocate output buffer, fill it up
    outBuffer = ByteBuffer.allocate(outLength); 
    //bytes reqd for max number of rules 
    outBuffer.put(bin4.toBytes(maxRules)); 
    // buffer that we'll use for qtofr0100 format
    ByteBuffer feedbackBuffer = ByteBuffer.allocate(64);
    // point to top of input buffer for easier access to data
    inBuffer.position(0);

    try 
    {    
      // setup parms

      ProgramParameter[] parms = 
          new ProgramParameter[7];
      // input rule to load buffer
      parms[0] = new ProgramParameter(inBuffer.array(), inLength );
      // input rule to load buffer length
      parms[1] = new ProgramParameter(bin4.toBytes(inLength), 4 );
      // function to perform
      parms[2] = new ProgramParameter(bin4.toBytes(qtofload)); 
      // output buffer
      parms[3] = new ProgramParameter(outBuffer.array(), outLength );
      // output buffer length
      parms[4] = new ProgramParameter(bin4.toBytes(outLength), 4 );
      // format name
      parms[5] = new ProgramParameter(text9.toBytes("QTOFR0100"));
      // part of qtofr0100
      parms[6] = new ProgramParameter(feedbackBuffer.array(), feedbackBuffer.capacity() );
      // create pgm call call obj
      ProgramCall pgm = new ProgramCall(as400,
          ruleLoaderProgram, parms);
      if(!pgm.run()){
              AS400Message[] msglist = pgm.getMessageList();
              for(int i=0; i<msglist.length; i++){
                      
                netLogger.trace(msglist[i].getID()+"  "+msglist[i].getText(),CLASS, methodName);
                      
              }          

              // The output buffer is parsed even though the call failed, so the status from its
              // header is logged.
              int status = getQTOFRPRSErrorMsgs(parms[3].getOutputData(), outLength, maxRules);
              netLogger.severe("ERROR on API call "+status,CLASS, methodName);
              throw new BBPException("CAll to QTOFRPRS failed"+status);
      }
      else{
              AS400Message[] msglist = pgm.getMessageList();	
              for(int i=0; i<msglist.length; i++){
                netLogger.trace(msglist[i].getText(),CLASS, methodName);
              }
              int status = getQTOFRPRSErrorMsgs(parms[3].getOutputData(), outLength, maxRules);
              // Status 2 or 3 counts as failure here; warnings (1) do not.
              if( status >= 2 )
              {
                throw new BBPException("Bad Status on Rules load"+status);	
              }

      }
    }
    catch (Exception e) 
    {
      // Both BBPExceptions thrown above, and any failure of the call, are logged here and passed
      // on to the caller.
      netLogger.severe("Exception",CLASS, methodName, e);
      throw e;
    }
  }
 	
 	/**
	 *    This method puts a dom document on the 400
   * @param doc
   * @param rulePgmName
	 *    
	 */
  protected void putRuleFile(Document doc, String rulePgmName)
  {
    final String methodName = "putRuleFile";
  
    try
    {
      // The document always goes to the packet rules directory; rulePgmName is not checked for a
      // path.
      final String rulesPgmFile = i5PacketRulesPath+ rulePgmName;
      
      // overwrite true deletes any existing file and creates an empty one before writing.
      IFSFile ruleFile = setIFSFile(rulesPgmFile, true);
 
      Transformer xform = TransformerFactory.newInstance().newTransformer();
      // The output carries a DOCTYPE naming this DTD; retrieveRules matches that id when reading
      // the file back.
      xform.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "/QIBM/XML/DTD/QtofPacketRules.dtd");
      DOMSource domSource = new DOMSource(doc);
      // Append is false, and the text is written in CCSID 13488.
      IFSTextFileOutputStream textStream = new IFSTextFileOutputStream(ruleFile.getSystem(), ruleFile, -1, false, 13488);
      StreamResult stdout = new StreamResult(textStream);
      xform.transform(domSource, stdout);
      textStream.flush();
      textStream.close();
    }
    catch (Exception e)
    {
      netLogger.severe("Exception putting rule file",CLASS, methodName, e);
    }
    
  }
  
	/**
	 *   This method accepts an XML file name or path and returns the parsed document
   * @param nameOrPath
	 */
  protected Document retrieveRules(final String nameOrPath)
  {
    final String methodName = "retrieveRules";
    Document doc = null;
    final String rulePgmFile;
    // Any slash makes nameOrPath a full path; otherwise it is taken
    // as a name in the packet rules directory.
    if (nameOrPath.indexOf("/") >= 0) {
      rulePgmFile = nameOrPath;
    } else {
      rulePgmFile = i5PacketRulesPath+ nameOrPath;
    }

    netLogger.trace("Rules to retrieve" + rulePgmFile, CLASS, methodName);
    IFSFileReader reader = null;
    
    try
    {
      IFSFile ruleFile = setIFSFile(rulePgmFile, false);
      reader = new IFSFileReader(ruleFile);
      BufferedReader buffer = new BufferedReader(reader);
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // External entities are disabled and entity references are not expanded before the resolver
      // is installed.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = 
        factory.newDocumentBuilder();
      builder.setEntityResolver(new EntityResolver()
          {
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
            {
              // The rules DTD named in putRuleFile's DOCTYPE is replaced by an empty XML
              // declaration, so parsing never reads it. Returning null leaves any other id to the
              // parser's default resolution.
              if(systemId.equalsIgnoreCase("file:///QIBM/XML/DTD/QtofPacketRules.dtd"))
              {
                return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
              }
              return null;
            }
          });
      doc = builder.parse(new InputSource(buffer));
      netLogger.trace("rules retrieved!", CLASS, methodName);
    }
    catch (Exception e)
    {
      netLogger.severe("Exception",CLASS, methodName, e);
    }
    
    finally
    {
      if (reader != null)
        try { reader.close(); } catch (Exception e) { }
    }
    // Null when the file cannot be read or parsed; the error is only logged.
    return doc;
  }
  
  protected boolean rulesFileExists(String rulesPgm) throws Exception {
    final String methodName = "rulesFileExists"; 
    final String rulePgmFile;
    // Any slash makes rulesPgm a full path, as in applyRules.
    if (rulesPgm.lastIndexOf("/") >= 0) {
      rulePgmFile = rulesPgm;
    } else {
      rulePgmFile = NetiFilterRuleLoader.i5PacketRulesPath + rulesPgm;
    }
    IFSFile f = new IFSFile();
    f.setSystem(as400);
    f.setPath(rulePgmFile);
    netLogger.trace("locating rules file " + rulePgmFile,CLASS, methodName);
    return f.exists();
  }
  
  /**
   * 
   * Unloads rules through QTOFRPRS using a dummy rule file name.
   * In cases where the CURRENT file is not available (i.e. it has been deleted)
   * use this method to unload all rules. Params are same as applyRules() 
   * 
   * @param Line
   * @throws Exception when the rules are not unloaded
   */
 protected void unloadRules(String Line) throws Exception
 {
   final String methodName = "unloadRules";
   final String ruleLoaderProgram = "/QSYS.LIB/QTOFRPRS.PGM";

   String LineToLoad = Line;
    // Use a dummy rule file name
    remoteRuleToLoadFile = i5PacketRulesPath + "dummy.i3p";
   
   if (Line == null)
   {
     LineToLoad = "*ALL"; 
   }
   
   netLogger.trace(" Line to Unload: "+LineToLoad , CLASS, methodName);
      
   int maxRules = 20; // just a "guess" of highest number of rules to process
   
    int outLength = 16 + ( (1548) * maxRules);
    
    // Copy rule file name in EBCDIC to byte array
    byte[] iRuleSource = text512.toBytes(remoteRuleToLoadFile);
    byte[] iRuleSourceLength = bin4.toBytes(remoteRuleToLoadFile.length());
    byte[] iRuleSourceSpacer = text512.toBytes("    "); 
    byte[] iRuleSourceComment = bin4.toBytes(0);
    byte[] iLine = text10.toBytes(LineToLoad);
    byte[] iSpacer =text40.toBytes("    ");
    byte[] iLocator = text2.toBytes("  ");
    byte[] iLocatorItem = bin4.toBytes(0);
    byte[] iLocatorOccurrence = bin4.toBytes(0);
    byte[] iLocatorId = text30.toBytes("    ");
    
    // determine length of input buffer and fill it in...

    int inLength = iRuleSource.length + iRuleSourceLength.length + iRuleSourceSpacer.length + iRuleSourceComment.length + iLine.length + iSpacer.length + iLocator.length + iLocatorItem.length + iLocatorOccurrence.length + iLocatorId.length; 
    
    // allocate input buffer, fill it up
    ByteBuffer inBuffer = ByteBuffer.allocate(inLength);   
    inBuffer.put(iRuleSource);
    inBuffer.put(iRuleSourceLength);
    inBuffer.put(iRuleSourceSpacer);
    inBuffer.put(iRuleSourceComment);
    inBuffer.put(iLine);
    inBuffer.put(iSpacer);
    inBuffer.put(iLocator);
    inBuffer.put(iLocatorItem);
    inBuffer.put(iLocatorOccurrence);
    inBuffer.put(iLocatorId);
    
    netLogger.trace(" inBufLen "+inLength, CLASS, methodName);
    
    // allocate output buffer, fill it up
    ByteBuffer outBuffer = ByteBuffer.allocate(outLength); 
    outBuffer.put(bin4.toBytes(maxRules)); //bytes reqd for max number of rules  
    
    // buffer that we'll use for qtofr0100 format
    ByteBuffer feedbackBuffer = ByteBuffer.allocate(64);

    // point to top of input buffer for easier access to data
    inBuffer.position(0);

    try 
    {    
      // setup parms

      ProgramParameter[] parms = 
          new ProgramParameter[7];

      parms[0] = new ProgramParameter(inBuffer.array(), inLength ); // input rule to load
      parms[1] = new ProgramParameter(bin4.toBytes(inLength), 4 ); // length of above...
      parms[2] = new ProgramParameter(bin4.toBytes(qtofunload)); // function to perform
      parms[3] = new ProgramParameter(outBuffer.array(), outLength ); // output buffer
      parms[4] = new ProgramParameter(bin4.toBytes(outLength), 4 );  //length output buffer
      parms[5] = new ProgramParameter(text9.toBytes("QTOFR0100")); // format name
      parms[6] = new ProgramParameter(feedbackBuffer.array(), feedbackBuffer.capacity() ); // part of qtofr0100

      ProgramCall pgm = new ProgramCall(as400,
          ruleLoaderProgram, parms);
      if(pgm.run()){
              AS400Message[] msglist = pgm.getMessageList();
              
              for(int i=0; i<msglist.length; i++){
                      
                netLogger.trace(msglist[i].getText(),CLASS, methodName);

                      
              }          
              int status = getQTOFRPRSErrorMsgs(parms[3].getOutputData(), outLength, maxRules);

              if( status > 2 )
              {
                throw new BBPException("Bad Status on Rules unload"+status);
              }

      }
      else{

              AS400Message[] msglist = pgm.getMessageList();	

              
              for(int i=0; i<msglist.length; i++){
                netLogger.trace(msglist[i].getID()+"  "+msglist[i].getText(),CLASS, methodName);
              }
              int status = getQTOFRPRSErrorMsgs(parms[3].getOutputData(), outLength, maxRules);
              netLogger.severe("ERROR on API call "+status,CLASS, methodName);
              throw new BBPException("CAll to QTOFRPRS failed"+status);
      }
    }
    catch (Exception e) 
    {
      netLogger.severe("Exception",CLASS, methodName, e);
      throw e;
    }
  }
	 
 

 /**
   * 
   * Gets (and analyses) the output buffer from QTOFRPRS
   * @param outBuf
   * @param outLength
   * @param numberOfRules
   * @return
   */
private int getQTOFRPRSErrorMsgs(final byte[] outBuf, final int outLength, final int numberOfRules) 
  {
    final String methodName = "getQTOFRPRSErrorMsgs";
    // outBuf must not be longer than outLength, or the put overflows.
    ByteBuffer outBuffer = ByteBuffer.allocate(outLength); 
    outBuffer.put(outBuf);
    AS400Text output = new AS400Text(outLength);
    // Header ints are read big-endian at offsets 4, 8 and 12 (messages returned, messages
    // available, return status), the byte order ByteBuffer uses by default and AS400Bin4 writes.
    outBuffer.position(4); 
    int msgs_returned = outBuffer.getInt();
    outBuffer.position(8);
    int msgs_available = outBuffer.getInt();
    outBuffer.position(12);
    int returnStatus = outBuffer.getInt();
    
    netLogger.trace("msgsReturned "+msgs_returned, CLASS, methodName);
    netLogger.trace("msgsAvailable "+msgs_available, CLASS, methodName);
    netLogger.trace("returnStatus "+returnStatus, CLASS, methodName);
    if (returnStatus == 0)
    {
        netLogger.trace(" QTOFRPRS status: returned no errors", CLASS, methodName);
    }
    else if (returnStatus == 1)
    {
        netLogger.trace(" QTOFRPRS status: WARNINGs reported, but rules loaded", CLASS, methodName);	
    }
    else if (returnStatus == 2){
      // Parser failed, display each QTOFR0100 message
      netLogger.severe(" QTOFRPRS status: Rules load FAILED ", CLASS, methodName);
      // The whole buffer, header included, is converted as text; substring(16) then skips the
      // header, which relies on one character per byte.
      String outBufString = (String) output.toObject(outBuf);
      // offset 16 to first message
      int[] fieldLength = {8,4,1024,512};
      ArrayList aList = NetFilterRecordParser.parseMessage(outBufString.substring(16),fieldLength);
        
      Iterator i = aList.iterator();
      Iterator fld;
      int j=0;               //qtofr0100 record that we're processing
      int k=0;               //field of current qtofr0100 rec being processed
      ArrayList field;
      // Only msgs_returned records are logged, so unused slots of the 20-record buffer are
      // ignored.
      while( i.hasNext() && j < msgs_returned)
      {
        netLogger.trace("QTOFRPRS Error Msg Record#: "+j++,CLASS, methodName);
        field = (ArrayList) i.next();
        fld = field.iterator();   
        k=0;
        while( fld.hasNext() )
        {
          Object o = null;
          if( k == 1)
          {
            o = ((Integer) fld.next()).toString();
          }
          else
          {
            o=(String) fld.next();
          }
        
          netLogger.trace("     " + ((String) o).trim(),CLASS, methodName);
        }
      }
      
    }
    else if( returnStatus == 3){
      netLogger.severe(" QTOFRPRS status: API call failure detected",CLASS, methodName);
    }
    // Status 0 means no errors, 1 warnings with rules loaded, 2 a parse failure, 3 an API call
    // failure; any other value is returned without a status message.
    return returnStatus;
  }
  
  private IFSFile setIFSFile(String fileName, boolean overwrite) throws Exception
  {
    IFSFile file= new IFSFile();
    file.setSystem(as400);
    file.setPath(fileName);
    // With overwrite, an existing file is deleted first so createNewFile starts empty. Without it,
    // the handle is returned whether or not the file exists.
    if (overwrite) {
      if (file.exists()) {
        file.delete();
      }
      file.createNewFile();
    }
    return file;
  }
  
  protected boolean areBBPRulesLoaded(String rulePgm, String rulePgmOid) {

    String methodName = "areBBPRulesLoaded";
    final String remoteRuleFile = i5RuleGenPath + rulePgm + ".CURRENT";
    String bbpIRulePgm = i5RuleGenPath + rulePgm + ".IRULE";
    
    boolean rulesExistforPgm = false;
    IFSFileReader reader = null;
    try {
      IFSFile  ruleFile = new IFSFile();
      ruleFile.setSystem(as400);
      ruleFile.setPath(remoteRuleFile);
      IFSFile  bbpIRule = new IFSFile();
      bbpIRule.setSystem(as400);
      bbpIRule.setPath(bbpIRulePgm);
      // if either the rule or the irule file is missing
      // then there are no rules on machine
      if (!ruleFile.exists() || !bbpIRule.exists()) {
        netLogger.trace("No Rules Loaded", CLASS, methodName);
        return false;
      }
      reader = new IFSFileReader(ruleFile);

      BufferedReader buffer = new BufferedReader(reader);
      String s = null;

      // Scanning stops at the first line containing the uppercased oid. A null oid raises an
      // exception that is logged, and the method returns false.
      while((s = buffer.readLine()) != null && !rulesExistforPgm ){
        if( s.indexOf(rulePgmOid.toUpperCase()) >= 0 ){
          rulesExistforPgm= true;
          netLogger.trace(s, CLASS, methodName);
        }
      }

    }
    catch (Exception e)
    {
      netLogger.severe("Exception",CLASS, methodName, e);

    }
    finally
    {
      if (reader != null)
        try { reader.close(); } catch (Exception e) { }
    }
    return rulesExistforPgm;
  }
	
  protected void backupCurrentRules(final String RulePgmName){
    String methodName = "backupCurrentRules";
    final String remoteRuleFile = i5RuleGenPath + RulePgmName + ".CURRENT";
    String bbpIRule = i5RuleGenPath + RulePgmName + ".IRULE";
    String ruleBackupFile = i5PacketRulesPath + NetiFilterRuleLoader.backupFile ;

    try
    {
      IFSFile  ruleFile = new IFSFile();
      ruleFile.setSystem(as400);
      ruleFile.setPath(remoteRuleFile);
      IFSFile  bbpIRuleFile = new IFSFile();
      bbpIRuleFile.setSystem(as400);
      bbpIRuleFile.setPath(bbpIRule);
      // Backs up only when both files exist, the same test areBBPRulesLoaded uses.
      if(ruleFile.exists() && bbpIRuleFile.exists())
      {
        CommandCall cmd = new CommandCall(as400);
        netLogger.trace("Backing up "+ remoteRuleFile +" to "+ ruleBackupFile, CLASS, methodName);
        // apostrophes are doubled inside the quoted CL path
        String command = "CPY OBJ('"+remoteRuleFile.replace("'", "''")+"') toobj('"+ruleBackupFile+"') toccsid(37) dtafmt(*text)";
        netLogger.trace("Back up Command " + command,CLASS, methodName);
        // The copy is converted to CCSID 37 text. A failed copy is only logged, so callers cannot
        // tell whether a backup exists.
        cmd.setCommand(command);
        if(!cmd.run() ){
          netLogger.severe("COPY .CURRENT FILE FAILED!",CLASS, methodName);
          AS400Message[] msglist = cmd.getMessageList();
          for(int i=0; i<msglist.length; i++){
             netLogger.severe(msglist[i].getText(),CLASS, methodName);
          }
        }
      }
      else
      {
        //probably nothing to back up...
        netLogger.trace("Rules do not appear to be loaded", CLASS, methodName);

      }
    }
    catch (Exception e)
    {
      netLogger.severe("Exeption",CLASS, methodName, e);

    }

  }

  /*
   * Restore current rules: apply the backup version of the current rule file,
   * then delete the backup
  */

  protected void restoreCurrentRules(String Line){
    String methodName = "restoreCurrentRules";
    String ruleBackupFile = i5PacketRulesPath + NetiFilterRuleLoader.backupFile ;

    try
    {
        IFSFile  ruleBackupFileIfs = new IFSFile();
        ruleBackupFileIfs.setSystem(as400);
        ruleBackupFileIfs.setPath(ruleBackupFile);
        if( ruleBackupFileIfs.exists())
        {
          // The backup is deleted only when its load succeeded: a failed load throws past the
          // delete.
          this.applyRules(ruleBackupFile, Line);
          ruleBackupFileIfs.delete();
        }
        else
        {
          //probably nothing to restore...
          netLogger.trace("Backup file doesn't exist " + ruleBackupFile,CLASS, methodName);
        }
    }
    catch (Exception e)
    {
     netLogger.severe("Exeption",CLASS, methodName, e);
    }

   }

	/**
	 *    This method accepts a file name or path and deletes that file from the i5
   * @param nameOrPath
	 */
  protected void deleteFile(final String nameOrPath)
  {
    final String methodName = "deleteFile";
    final String rulePgmFile;
    // Same path rule as retrieveRules: any slash makes it a full path.
    if (nameOrPath.indexOf("/") >= 0) {
      rulePgmFile = nameOrPath;
    } else {
      rulePgmFile = i5PacketRulesPath+ nameOrPath;
    }

   try {
     IFSFile ruleFile = setIFSFile(rulePgmFile, false);
     if (ruleFile.exists()) {
       ruleFile.delete();
       netLogger.trace("File " + rulePgmFile + " deleted",CLASS, methodName);
     } else {
       netLogger.trace("File " + rulePgmFile + " not found",CLASS, methodName);
     }
   } catch (Exception e) {
     netLogger.severe("Exception deleting file", CLASS, methodName, e);
   }
    
  }
  
  @Override
  protected void finalize() throws Throwable {
    try {
      // as400 is always assigned in the constructor; all its services are disconnected when this
      // object is collected.
      if (as400 != null)
        as400.disconnectAllServices();
    } finally {
      super.finalize();
    }
  }

}
