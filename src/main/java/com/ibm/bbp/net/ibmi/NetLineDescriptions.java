/*
 * Lists the system's line descriptions by calling the QDCLCFGD program twice, once filtered to
 * Ethernet lines and once to Token Ring lines. Each run writes into its own user space in the
 * product library. Those spaces are then parsed into NetLine records tagged with their type. The
 * two public methods are synchronized static, so they share one class lock and never drive the
 * fixed-name user spaces at the same time within this JVM. Every public call runs the full
 * retrieval again; nothing is cached.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400ByteArray;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.UserSpace;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.bbp.util.os.OSUtilsIBMi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NetLineDescriptions {
    private static final String CFG_FORMAT_NAME = "CFGD0100";
    private static final String LIND = "*LIND     "; //Line descriptions of any type
    private static final String ETHLINE = "*ELAN                                   "; //Only Ethernet line descriptions
    private static final String TRNLINE = "*TRLAN                                  "; //Only Token Ring line descriptions
    private static final String STATUS_QUALIFIER = "                    "; //any status


    /**
     * The type decides ARP support: only ETHERNET lines report true in doesDeviceSupportArp.
     */
    private enum LineType {
        ETHERNET, TOKENRING
    };


    /**
     * Pairs a trimmed line description name with the type filter that produced it.
     */
    private static class NetLine {
        String lineName = null;
        LineType lineType = null;


        private NetLine(String name, LineType type) {
            lineName = name;
            lineType = type;
        }
    }

    private static final String CLASS = NetLineDescriptions.class.getName();
    private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    /**
     * Return a list of IBM i line device names.
     */
    public synchronized static ArrayList<String> getLineList() {
        // The names keep retrieval order, with Ethernet lines before Token Ring lines; a failed
        // retrieval yields an empty list, not null.
        ArrayList<NetLine> lineList = retrieveLineNames();
        ArrayList<String> simpleLines = new ArrayList<String>();

        for (NetLine n : lineList) {
            simpleLines.add(n.lineName);
        }

        return simpleLines;
    } //getLineList()


    /**
     * Answers true only when the first line whose name equals the device exactly (case-sensitive,
     * against trimmed names) is Ethernet. A Token Ring match or an unknown name both give false.
     */
    public synchronized static boolean doesDeviceSupportArp(String device) {
        ArrayList<NetLine> lineList = retrieveLineNames();

        for (NetLine n : lineList) {
            if (n.lineName.equals(device)) {
                if (n.lineType == LineType.ETHERNET)
                    return true;
                else
                    return false;
            }
        }

        return false;
    } //doesDeviceSupportArp()


    /**
     * Returns Ethernet lines first, then Token Ring lines. A failed API run only leaves out that
     * type, while any exception returns an empty list.
     */
    private static ArrayList<NetLine> retrieveLineNames() {
        AS400 system = null;
        UserSpace eUserSpace = null;
        UserSpace tUserSpace = null;
        ArrayList<NetLine> entryList = null;
        // These two calls sit outside the try, so a non-IBM i platform object (ClassCastException)
        // or a failure getting the library propagates to the caller instead of yielding an empty
        // list.
        OSUtilsIBMi os = (OSUtilsIBMi)OSUtils.getPlatform();
        String libraryName = os.getProductLibrary(false);

        try {
            system = SafAS400ConnectionPool.getAS400();
            //create user spaces if they do not exist yet
            eUserSpace = new UserSpace(system, "/QSYS.LIB/" + libraryName + ".LIB/" + "ETHLIST" + ".USRSPC");
            //Force usage of program call for reading from the user space
            eUserSpace.setMustUseProgramCall(true);
            // An existing user space is reused as is; it is created with 2048 bytes only when it
            // is missing.
            if (!eUserSpace.exists()) {
                eUserSpace.create(2048, true, " ", (byte)0x00, "ETH Line List", "*USE");
            }
            tUserSpace = new UserSpace(system, "/QSYS.LIB/" + libraryName + ".LIB/" + "TRNLIST" + ".USRSPC");
            tUserSpace.setMustUseProgramCall(true);
            if (!tUserSpace.exists()) {
                tUserSpace.create(2048, true, " ", (byte)0x00, "TRN Line List", "*USE");
            }

            // Get the line names
            ProgramParameter[] parmlist = new ProgramParameter[6];
            AS400Text textConverter = new AS400Text(21); //namesize
            AS400Text formatConverter = new AS400Text(9); //format name size (per spec)
            AS400Text filterConverter = new AS400Text(11); //LIND
            AS400Text typeFilterConverter = new AS400Text(41); //Ethernet Line
            AS400Text statusFilterConverter = new AS400Text(21); //namesize
            // Create a structure for error number, bytes available, and bytes return
            AS400DataType[] outputStructure = { new AS400Bin4(), // Error Number
                                               new AS400Bin4(), // Bytes Available
                                               new AS400Text(7), // Line Name qualified
                                               new AS400ByteArray(1) }; // Reserved
            byte[] buffer = new byte[1]; 
            buffer[0] = 0x00;
            Object[] outputData = { new Integer(0), new Integer(0), "", buffer };
            AS400Structure eoutputBuf = new AS400Structure(outputStructure);
            byte[] outputRef = eoutputBuf.toBytes(outputData);
            // These are the qualified names passed to the program. The space name is padded to ten
            // characters before the library is appended.
            String fullUserSpace = "ETHLIST   " + os.getProductLibrary(true);
            String trnUserSpace = "TRNLIST   " + os.getProductLibrary(true);
            parmlist[0] = new ProgramParameter(textConverter.toBytes(fullUserSpace));
            parmlist[0].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
            parmlist[1] = new ProgramParameter(formatConverter.toBytes(CFG_FORMAT_NAME));
            parmlist[1].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
            parmlist[2] = new ProgramParameter(filterConverter.toBytes(LIND));
            parmlist[2].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
            parmlist[3] = new ProgramParameter(typeFilterConverter.toBytes(ETHLINE));
            parmlist[3].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
            parmlist[4] = new ProgramParameter(statusFilterConverter.toBytes(STATUS_QUALIFIER));
            parmlist[4].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
            parmlist[5] = new ProgramParameter(outputRef, (outputRef.length));
            parmlist[5].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
            ProgramCall pGM = new ProgramCall(system);
            pGM.setProgram("/QSYS.LIB/QDCLCFGD.PGM", parmlist);
            pGM.setThreadSafe(true);
            boolean goodRead = true;
            // A failed Ethernet run is only logged as a warning. It clears goodRead, so that user
            // space, which may hold stale or empty data, is not parsed.
            if (!pGM.run()) {
                goodRead = false;
                netLogger.warning(new BBPMessage("BBP10001",null), CLASS, "retrieveLineNames");
                // Show the messages.
                AS400Message[] messageList = pGM.getMessageList();
                for (int i = 0; i < messageList.length; i++) {
                    netLogger.warning(messageList[i].getText(), CLASS, "retrieveLineNames");
                }
            }

            //filter on token ring lines now
            parmlist[0] = new ProgramParameter(textConverter.toBytes(trnUserSpace));
            parmlist[0].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
            parmlist[3] = new ProgramParameter(typeFilterConverter.toBytes(TRNLINE));
            parmlist[3].setParameterType(ProgramParameter.PASS_BY_REFERENCE);

            boolean goodReadTrn = true;
            // A Token Ring failure is logged as severe but still lets any Ethernet entries
            // through.
            if (!pGM.run()) {
                goodReadTrn = false;
                netLogger.severe(new BBPMessage("BBP10001",null), CLASS, "retrieveLineNames");
                // Show the messages.
                AS400Message[] messageList = pGM.getMessageList();
                for (int i = 0; i < messageList.length; i++) {
                    netLogger.severe(messageList[i].getText(), CLASS, "retrieveLineNames");
                }
            }

            //Now grab output from user space
            entryList = new ArrayList<NetLine>();
            // Entries are appended to one shared list, so Ethernet names always come before Token
            // Ring names.
            if (goodRead) {
                extractEntries(eUserSpace, entryList, LineType.ETHERNET);
            }
            if (goodReadTrn) {
                extractEntries(tUserSpace, entryList, LineType.TOKENRING);
            }

        }
        catch (Exception e) {
            netLogger.severe(new BBPMessage("BBP10002",null), CLASS, "retrieveLineNames", e);
            return(new ArrayList<NetLine>());
        }
        finally {
            // The user spaces are closed before the connection goes back to the pool. An
            // IOException from close is caught here, so the connection is still returned.
            try {
                if(eUserSpace != null){
                    eUserSpace.close();
                }
                if(tUserSpace != null){
                    tUserSpace.close();
                }
            }
            catch (IOException e) {
                netLogger.severe("BBP10002", CLASS, "retrieveLineNames", e);
            }
            if(system!= null)
            	SafAS400ConnectionPool.returnAS400( system );
        }
        return entryList;

    } //retrieveLineNames()

    // This method is shared between Ethernet and Token ring line descriptions
    private static int extractEntries(UserSpace userSpace, ArrayList<NetLine> entryList, LineType lt) {
        // The returned value is the entry count from the list header. It stays 0 if the header
        // cannot be read.
        int numEntries = 0;

        try {
            //Shared memory (userSpace) contains the output from QDCLCFGD program.
            byte[] headerOut = new byte[192]; //user area || generic header || specific header
            // Only the first 192 bytes are read; the four header fields used below all lie within
            // them.
            int bytesRead = userSpace.read(headerOut, 0); //Read in everything from the start of the user space
            netLogger.traceFiner("bytesRead = " + bytesRead, CLASS, "extractEntries");

            // Change byte array into a byte buffer
            ByteBuffer headerBuffer = ByteBuffer.allocate(headerOut.length);
            headerBuffer.put(headerOut);
            headerBuffer.position(90);
            headerBuffer.position(103);
            headerBuffer.position(124);
            // ByteBuffer reads big-endian ints by default. Each field is read after explicitly
            // setting the position, because after put() the position sits at the end of the
            // buffer.
            int listOffset = headerBuffer.getInt(); //Offset to Entry List
            headerBuffer.position(128);
            int listSize = headerBuffer.getInt(); //Size of Entry List
            headerBuffer.position(132);
            numEntries = headerBuffer.getInt(); //Number of list entries
            headerBuffer.position(136);
            int eSize = headerBuffer.getInt(); //Size of one entry

            netLogger.traceFiner("listOffset = " + listOffset + " listSize = " + listSize + " numEntries = "
                    + numEntries + " entrySize = " + eSize, CLASS, "extractEntries");
            // An empty list returns before any entry-block read, so no zero-length read is
            // attempted.
            if (numEntries == 0) {
                return numEntries; //zero
            }
            // The entry block is read in one piece from listOffset, and each entry is then located
            // inside it by index. For example, with an entry size of 40, the third entry
            // (lineNumber 2) starts at byte 80 of eOut.
            byte[] eOut = new byte[listSize]; //list of entries
            bytesRead = userSpace.read(eOut, listOffset);
            ByteBuffer entryBuf = ByteBuffer.allocate(eOut.length);
            entryBuf.put(eOut);

            // Only the first ten bytes of each entry are used, converted from the system's text
            // encoding and trimmed of padding blanks.
            int lineNameSize = 10;
            byte[] nextLine = new byte[lineNameSize]; //line description name size
            AS400Text lNameConverter = new AS400Text(lineNameSize);
            for (int lineNumber = 0; lineNumber < numEntries; ++lineNumber) {
                int offset = lineNumber * eSize;
                entryBuf.position(offset);
                entryBuf.get(nextLine);
                String lName = (String)lNameConverter.toObject(nextLine); //grab the next entry for line name
                lName = lName.trim(); //remove blank chars
                NetLine line = new NetLine(lName, lt);
                entryList.add(line);
                netLogger.trace(lName, CLASS, "extractEntries");
            } //for each line

        }
        catch (Exception e) {
            netLogger.severe(new BBPMessage("BBP10002",null), CLASS, "extractEntries", e);
        }
        netLogger.trace("Number of entries returned = " + numEntries, CLASS, "extractEntries");
        return numEntries;
    }
}
