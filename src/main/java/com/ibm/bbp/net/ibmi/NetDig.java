package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * This class is a general purpose class for running the dig command on the
 * PASE side of the IBM i.  It escapes out of PASE into QShell to run the
 * actual dig command.
 */
public class NetDig {
    /** A name identifying the class */
    private static String CLASS = NetDig.class.getName();

    /** Output directory for data files */
    private static String OUTPUT_DIR = OSUtils.
                                            getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR)
                                            + "/net/";

    /** A unique number for working files */
    private static AtomicLong number_ = new AtomicLong(0L);

    /** The name of the file that will be used to hold the output of the
     * dig utility. */
    private String fileName_ = null;

    /** The logger for this class */
    private static BBPLogger logger_ =
            BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    /** The DNS server to query (localhost by default) */
    private String server_ = "127.0.0.1";

    /** The parameters that will be passed to the utility as a String using the
     * syntax required by the utility */
    private String digParms_ = null;

    /** The answer from the dig utility */
    private String answer_ = null;

    /** This will be set to true if there was a timeout */
    private boolean timeout_ = false;

    /**
     * The current state of platform-specific setup; below 40 the default
     * server is taken from the resolver.
     */
    private int setupState_ = NetPlatformServicesIbmi.getPlatform().
            getSetupState();

    /** A diagnostic message about the cause of an error */
    private String messageCause_ = null;

    /**
     * Private constructor that can only be called by this class.
     * @param server The name of the server containing the host needed
     * or null to use the default server
     */
    private NetDig(String server) {
        // The work file name joins the current milliseconds with a per-JVM counter, for example
        // "dig-<millis>-3.txt". Two instances made in the same millisecond still get different
        // files.
        Calendar now = Calendar.getInstance();

        long temp = number_.incrementAndGet();

        fileName_ = OUTPUT_DIR + "dig-" + now.getTimeInMillis() + "-"
                + temp + ".txt";
        if (server == null) {
            // The resolver is asked only when no server is passed in and setup is below 40. In
            // every other case the default stays 127.0.0.1.
            if (setupState_ < 40) {
                //Use the first name server known to the resolver.
                NetResolver res = new NetResolver();

                // If the resolver call fails or lists no servers, server_ keeps 127.0.0.1.
                if (res.getDomainInfo()) {
                    String[] dnss = res.getDnsList();
                    if (dnss.length > 0) {
                        server_ = dnss[0];
                    }
                }
            }
        } else {
            server_ = server;
        }
    }

    /**
     * Quotes a value as a single shell word.
     * @param value the value to quote
     * @return the quoted value
     */
    private static String shellQuote(String value) {
        // This wraps the value in single quotes and turns each embedded quote into '\''. For
        // example, a'b becomes 'a'\''b'. A null value becomes the word null.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * This will check for a valid set of parameters that may be used after
     * getting the dig started.  It is assumed that anything that does not
     * time out is a valid DNS server regardless of whether or not it can
     * lookup a host address.
     * @param potential string containing the potential address to check
     * @param server - the dns server address to use
     * @return boolean indicating whether the potential address is good
     */
    public static boolean isValidDnsAddress(String potential, String server) {
        boolean answer = false;

        NetDig dig = new NetDig(server);

        //Specify only the name of the host and use other dig defaults:
        dig.digParms_ = shellQuote(potential) + " +short";

        try {
            dig.execute();
            // Any run that does not time out counts as valid, even one with no answer. A failure
            // to run the command gives false instead of an exception.
            answer = !dig.isTimeout();
        } catch (BBPException e) {
            return(answer);
        }

        return(answer);
    }

    /**
     * Resolve the IP address of the specified simple host name.
     * @param host the name of the host
     * @return the IP address of the host
     * @throws BBPException if the IP address cannot be determined.
     */
    public static String resolveHostname(String host) throws BBPException {
        return(resolveHostname(host, null));
    }

    /**
     * Resolve the IP address of the specified simple host name.
     * @param host the name of the host
     * @param server the DNS server to use or null to use the default server
     * @return the IP address of the host
     * @throws BBPException if the IP address cannot be determined.
     */
    public static String resolveHostname(String host, String server) throws BBPException {

        NetDig dig = new NetDig(server);

        //Specify only the name of the host and use other dig defaults:
        dig.digParms_ = shellQuote(host) + " +short";

        // The answer is null when dig wrote no output or the first line held ";;".
        dig.execute();

        return(dig.getAnswer());
    }

    /**
     * Resolve the host name of the specified IP address.
     * @param theIpAddress the IP address of the host whose name is requested
     * @return the host name for the IP address
     * @throws BBPException if the host name cannot be determined.
     */
    public static String resolveIpAddress(String theIpAddress) throws BBPException {
        return(resolveIpAddress(theIpAddress, null));
    }

    /**
     * Resolve the host name of the specified IP address.
     * @param theIpAddress the IP address of the host whose name is requested
     * @param server the DNS server where the host information can be found
     * @return the host name for the IP address
     * @throws BBPException if the host name cannot be determined.
     */
    public static String resolveIpAddress(String theIpAddress, String server) throws BBPException {

        NetDig resolver = new NetDig(server);

        // theIpAddress must not be null, because trim() is called on it.
        resolver.digParms_ = "-x " + shellQuote(theIpAddress.trim()) + " +short";

        resolver.execute();

        return(resolver.getAnswer());
    }

    /**
     * Runs the dig utility in QSHELL, writing its output to a work file, and
     * reads the first line of that output.
     * @throws BBPException if there is any sort of problem
     */
    private void execute() throws BBPException {
        //The data structures necessary for running the utility.
        AS400 system = null;
        // If getting the connection or running the command throws, the catch below always throws
        // too. So inputCommand is not null after the try.
        CommandCall inputCommand = null;
        boolean result = true;
        String messageId = null;
        String messageText = null;
        String command = null;

        try {
            system = SafAS400ConnectionPool.getAS400();

            inputCommand = new CommandCall(system);

            //If file exists, get rid of it.
            File x = new File(fileName_);
            // An old file with the same name is removed so its contents are not read as this run's
            // answer. delete() just returns false when there is nothing to remove.
            x.delete();

            // Quoting happens in two layers, shell first and then CL. For example, host a'b
            // becomes 'a'\''b' for QShell, and every apostrophe in that is then doubled for the
            // STRQSH CMD string.
            String shellCommand = "export QIBM_CCSID=65535; " +
                            "/usr/bin/dig @" + shellQuote(server_) + " " + digParms_
                            + ">" + fileName_;
            //Apostrophes are doubled inside a CL quoted string.
            command = "QSYS/STRQSH CMD('" + shellCommand.replace("'", "''") + "')";

            logger_.traceFiner("Running " + command, CLASS, "execute");

            // A false result is checked only after the message list is gathered, so the thrown
            // error carries those messages.
            result = inputCommand.run(command);
        } catch (Exception e) {
            logger_.severe(new BBPMessage("BBP10002",
                    (String)null), CLASS, "execute", e);
            throw new BBPException(new BBPMessage("BBP10001",
                    (String)null), e);
        } finally {
            if (system != null) {
                SafAS400ConnectionPool.returnAS400(system);
            }
        }

        //Save any messages from the inputCommand.
        AS400Message[] messageList = inputCommand.getMessageList();
        for (AS400Message message : messageList) {
            messageId = message.getID();
            messageText = message.getText();
            // Messages pile up one per line and are kept in the Error raised below.
            if (messageCause_ == null) {
                messageCause_ = "";
            }
            messageCause_ += messageId + " " + messageText + "\n";
            logger_.traceFiner(messageId, messageText, CLASS, "execute");
        }

        //Any problems with the command?
        if (result != true) {
            // The Error is only a carrier, so the CL messages stay attached as the cause of the
            // BBPException.
            Error x1 = new Error(messageCause_);
            logger_.severe(new BBPMessage("BBP10001",
                    (String)null), CLASS, "execute", x1);
            throw new BBPException(new BBPMessage("BBP10001",
                    (String)null), x1);
        }

        //The command was successful.  What did the utility send back...
        BufferedReader r = null;
        String lineRead = null;
        try {
            r = new BufferedReader(new FileReader(fileName_));
            // Only the first output line is used. When a name has several records, the later ones
            // are dropped.
            lineRead = r.readLine();

            if (lineRead != null) {
                // The line's bytes, taken in the JVM default encoding, are decoded as code page
                // 037. The ";;" test runs on the converted text.
                lineRead = new String(lineRead.getBytes(), "cp037");
                //No answer on time out.
                if (lineRead.contains(";;")) {
                    timeout_ = true;
                } else {
                    answer_ = lineRead;
                }
            }
        } catch (FileNotFoundException fe) {
            //This is not a problem, it just indicates no output.
            logger_.traceFiner("No output from dig generated.", CLASS, "execute");
        } catch(Exception e) {
            logger_.severe(new BBPMessage("BBP10002",
                    (String)null), CLASS, "execute", e);
            throw new BBPException(new BBPMessage("BBP10001",
                    (String)null), e);
        } finally {
            try {
                if (r != null) {
                    r.close();
                }

                //If file exists, get rid of it.
                File x = new File(fileName_);
                // The work file is always removed, whether reading it succeeded or failed.
                x.delete();
            } catch (IOException ioe) {
                ;
            }
        }

        return;
    }

    /**
     * Returns the answer of the dig request (which could be a host name or
     * IP address).
     * @return String containing the answer
     */
    private String getAnswer() {
        return(answer_);
    }

    /**
     * Indicates whether or not the utility timed out.
     * @return boolean value indicating whether or not the request timed out.
     */
    public boolean isTimeout() {
        return(timeout_);
    }

    /**
     * Main for the purpose of testing this class.
     * @param args passed to the program
     */
    public static void main(String[] args) {
        String theHostName = null;
        String theIpAddress = null;
        String checkIpAddressBad = "1.1.1.1";
        String checkIpAddressGood = "127.0.0.1";

        try {
            // Set the log level to FINEST so that all traces are produced.
            BBPLoggerFactory.getLogger("com.ibm.bbp.net").setLevel(Level.FINEST);

            //First check is host name to IP address.
            theHostName = "testhost.example";
            // This test asks the local server, so it depends on a DNS server running on this
            // system.
            theIpAddress = NetDig.resolveHostname(theHostName, "127.0.0.1");
            if (theIpAddress != null) {
                System.out.println("Host name=" + theHostName + " IP address=" + theIpAddress);
            } else {
                System.out.println("IP address unknown.");
            }

            //Now a check of IP address to host name.
            String theHostName2 = (theIpAddress == null) ? null
                    : NetDig.resolveIpAddress(theIpAddress, "127.0.0.1");
            if (theHostName2 != null) {
                System.out.println("Host name=" + theHostName2 + " IP address=" + theIpAddress);
            } else {
                System.out.println("Host name address unknown.");
            }

            /*
             * Below two checks for valid DNS addresses.
             */
            if (NetDig.isValidDnsAddress(theHostName, checkIpAddressBad)) {
                System.out.println(checkIpAddressBad + " is good DNS");
            } else {
                System.out.println(checkIpAddressBad + " is an invalid DNS????");
            }
            if (NetDig.isValidDnsAddress(theHostName, checkIpAddressGood)) {
                System.out.println(checkIpAddressGood + " is a good DNS");
            } else {
                System.out.println(checkIpAddressGood + " is an invalid DNS????");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            }
        }
    }
}
