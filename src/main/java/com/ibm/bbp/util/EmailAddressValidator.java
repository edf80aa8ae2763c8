package com.ibm.bbp.util;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.StringTokenizer;

/**
 * Utility to validate email addresses.
 */
public class EmailAddressValidator {

    private static BBPLogger logger;

    private static final String LegalUserNameChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!#$%*/?|^{}`~&'+-=_.";
    private static final String LegalDomainElementNameChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890-";

    private static final String BBP_SUCCESS = "BBP00001";

    private static final String BBP_INVALID_EMAIL_ADDR = "BBP53003";
    private static final String BBP_INVALID_NAME = "BBP53004";
    private static final String BBP_INVALID_NAME_CHARS = "BBP53005";
    private static final String BBP_INVALID_NAME_CHARS_ADDLTXT = "BBP53005Txt";
    private static final String BBP_INVALID_DOMAIN = "BBP53006";


    //***************************************************************************
    /**
     * Creates an EmailAddressValidator object.
     */
    //***************************************************************************

    public EmailAddressValidator() {
    }
    
    //***************************************************************************
    /**
     * Validates the supplied e-mail address string.  A BBPException is thrown if it doesn't meet requirements.<br>
     * <blockquote>local name<br>
     * a-z A-Z 0-9 ! # $ % * / ? | ^ { } ` ~ & ' + - = _ . (any of these characters)<br>
     * 1-64 characters long<br></blockquote>
     * 
     * @param  emailAddress - input email address
     * @throws BBPException
     */
    //***************************************************************************//***************************************************************************

    public static void validate(String emailAddress)
            throws BBPException {

        String[] emailAddrTokens = parseEmailAddress(emailAddress);
        if (emailAddrTokens == null) {
            throw new BBPException(new BBPMessage(BBP_INVALID_EMAIL_ADDR, null, emailAddress));
        }

        // The user part is checked first, so if both parts are invalid, the name error is
        // reported.
        validateUserName(emailAddrTokens[0]);
        validateDomainName(emailAddrTokens[1]);
    }

    //***************************************************************************
    /**
     * Validates the supplied e-mail address string. Instead of throwing, the
     * method returns the BBPMessage of the failure, or a success message.<br>
     * <blockquote>local name<br>
     * a-z A-Z 0-9 ! # $ % * / ? | ^ { } ` ~ & ' + - = _ . (any of these characters)<br>
     * 1-64 characters long<br></blockquote>
     * 
     * @param  emailAddress - input email address
     * @return bbpMessage 
     */
    //***************************************************************************

    public static BBPMessage validateEmailAddress(String emailAddress) {
        BBPMessage bbpMessage = null;

        try {
            validate(emailAddress);
            // Success is reported as a message with code BBP00001 rather than null.
            bbpMessage = new BBPMessage(BBP_SUCCESS, null);
        } catch (BBPException bbpExc) {
            // The caller receives the failing message with its specific code.
            bbpMessage = bbpExc.getBBPMessage();
        }

        return bbpMessage;
    }

    //***************************************************************************
    /**
     * Checks whether the supplied e-mail address string is valid.
     * <blockquote>local name<br>
     * a-z A-Z 0-9 ! # $ % * / ? | ^ { } ` ~ & ' + - = _ . (any of these characters)<br>
     * 1-64 characters long<br></blockquote>
     * 
     * @param  emailAddress
     * @return boolean
     */
    //***************************************************************************

    public static boolean isValidEmailAddress(String emailAddress) {
        boolean bIsValid = true;

        try {
            validate(emailAddress);
        } catch (BBPException bbpExc) {
            // The message is discarded; callers needing the reason use validateEmailAddress.
            bIsValid = false;
        }

        return (bIsValid);
    }

    //***************************************************************************
    /**
     * checks if user is valid
     * 
     * @param  user 
     * @throws BBPException 
     */
    //***************************************************************************

    public static void validateUserName(String user)
            throws BBPException {

        BBPMessage errMsg = null;
        try {
            if (user == null) {
                throw new BBPException(new BBPMessage(BBP_INVALID_NAME, null, " "));
            }
            errMsg = new BBPMessage(BBP_INVALID_NAME, null, user);
            // An empty user makes charAt(0) throw. The catch below turns that into
            // BBP_INVALID_NAME.
            if ((user.charAt(0) == '\"') && (user.charAt(user.length() - 1) == '\"')) //If local name contains a quoted string
            {
                // Length 2 is an empty pair of quotes, and 66 allows 64 characters plus the two
                // quotes. Quoted content gets no character or dot check.
                if ((user.length() <= 2) || (user.length() > 66))
                    throw new BBPException(errMsg);
            } else {
                if ((user.length() == 0) || (user.length() > 64))
                    throw new BBPException(errMsg);
                // Dot placement is checked before the character loop and applies only to unquoted
                // names.
                if (user.startsWith(".") || user.endsWith(".") || (user.indexOf("..") >= 0))
                    throw new BBPException(errMsg);
                char[] c = user.toCharArray();
                for (int i = 0; i < user.length(); i++) {
                    if (!isValidASCII(c[i]) || LegalUserNameChars.indexOf(c[i]) < 0) {
                        //extra information about the offending characters
                        errMsg = new BBPMessage(BBP_INVALID_NAME_CHARS_ADDLTXT, null);
                        Object[] args = {
                            user, errMsg.getMessage() };
                        errMsg = new BBPMessage(BBP_INVALID_NAME_CHARS, null, args);
                        throw new BBPException(errMsg);
                    }
                }
            }
        } catch (Exception ex) {
            // A BBPException is rethrown unchanged so its specific message code reaches the
            // caller. Anything else is logged and reported as a generic invalid name.
            if (ex instanceof BBPException)
                throw (BBPException) ex;
            else {
                errMsg = new BBPMessage(BBP_INVALID_NAME, null, user);
                logger.warning(errMsg, CLASS_NAME, "validateUserName", ex);
                throw new BBPException(errMsg);
            }
        }
    }

    //***************************************************************************
    /**
     * checks if username is valid
     * 
     * @param  user username 
     * @return boolean
     */
    //***************************************************************************

    public static boolean isValidUserName(String user) {
        boolean bIsValid = true;

        try {
            validateUserName(user);
        } catch (BBPException bbpExc) {
            bIsValid = false;
        }

        return (bIsValid);
    }

    //***************************************************************************
    /**
     * checks if email domain is valid
     * 
     * @param  domainName email domain
     * @throws BBPException 
     */
    //***************************************************************************

    public static void validateDomainName(String domainName)
            throws BBPException {
        BBPMessage errMsg = new BBPMessage(BBP_INVALID_DOMAIN, null, domainName);
        try {
            if (domainName == null) {
                throw new BBPException(new BBPMessage(BBP_INVALID_DOMAIN, null, " "));
            }
            // The whole domain is limited to 255 characters.
            if ((domainName.length() == 0) || (domainName.length() > 255))
                throw new BBPException(errMsg);
            // Empty elements are rejected here because the tokenizer below would drop them
            // silently. This check must stay ahead of it.
            if (domainName.startsWith(".") || domainName.endsWith(".") || (domainName.indexOf("..") >= 0))
                throw new BBPException(errMsg);

            if (domainName.indexOf("@") >= 0) {
                throw new BBPException(errMsg);
            }
            // For example, "mail.example.com" gives the elements "mail", "example" and "com", each
            // limited to 63 characters.
            StringTokenizer st = new StringTokenizer(domainName, ".", false);
            while (st.hasMoreTokens()) {
                if (isValidDomainNameElement(st.nextToken()) != true) {
                    throw new BBPException(errMsg);
                }
            }
        } catch (Exception ex) {
            // Every failure lands here, including the BBPExceptions thrown above. Each is logged
            // and replaced by a fresh exception carrying errMsg.
            logger.warning(errMsg, CLASS_NAME, "validateDomainName", ex);
            throw new BBPException(errMsg);
        }
    }

    //***************************************************************************
    /**
     * Checks if the supplied email domain name is valid
     * 
     * @param  domainName email domain 
     * @return boolean
    */
    //***************************************************************************

    public static boolean isValidDomainName(String domainName) {
        boolean bIsValid = true;
        try {
            validateDomainName(domainName);
        } catch (BBPException bbpExc) {
            bIsValid = false;
        }
        return (bIsValid);
    }

    //***************************************************************************
    /**
     * checks if a single dot-separated element of an email domain is valid
     * 
     * @param  element 
     * @return boolean
    */
    //***************************************************************************

    private static boolean isValidDomainNameElement(String element) {
        try {
            if ((element == null) || (element.length() == 0) || (element.length() > 63))
                return false;
            char[] c = element.toCharArray();
            for (int i = 0; i < element.length(); i++) {
                if (isValidASCII(c[i])) {
                    // Only letters, digits and '-' are accepted. A hyphen may appear at any
                    // position.
                    if (LegalDomainElementNameChars.indexOf(c[i]) < 0)
                        return false;
                } else
                    return false;
            }
        } catch (Exception e) {
            // Any unexpected failure counts as an invalid element rather than propagating.
            String msg = "Exception validating email domain name element: element - " + element + " exception - " + e.getMessage();
            logger.trace(msg, CLASS_NAME, "isValidDomainNameElement", e);
            return (false);
        }
        return (true);
    }

    //***************************************************************************
    /**
     * parses supplied email address string and returns back an array whereas
     * the first token is the username and the second is the domain name.
     * 
     * @param  emailAddress the email address to be parsed
     * @throws BBPException 
     */
    //***************************************************************************

    private static String[] parseEmailAddress(String emailAddress)
            throws BBPException {

        // initialize
        String addr = null;
        String user = null;
        String domain = null;

        String[] sa = null;
        // This exception is built once and shared by every throw below. The catch also turns
        // runtime failures into it and logs a warning for every rejection.
        BBPMessage errMsg = new BBPMessage(BBP_INVALID_EMAIL_ADDR, null, emailAddress);
        BBPException bexc = new BBPException(errMsg);

        try {
            if (NlsUtilities.isValidString(emailAddress) != true) {
                throw bexc;
            }

            // first trim the entire email address
            addr = NlsUtilities.trimUtil(emailAddress);

            StringTokenizer st = new StringTokenizer(addr, "@", true);
            if (st.countTokens() == 3) // No @ present in username
            {
                user = st.nextToken();
                st.nextToken(); // skip token which should be @
                domain = st.nextToken(); // contains domain info;
            } else if (st.countTokens() >= 3) // Username contains quoted string, may or may not contain @
            {
                // Reached only with more than three tokens, i.e. several '@'. They are allowed
                // only inside a local part that opens with a quote.
                if (addr.charAt(0) != '\"') {
                    throw bexc; // since tokenizer only splits up strings based on @ and token is not part of a quoted username
                }
                // Splitting on quotes without delimiters, "\"a@b\"@c.com" yields "a@b" and
                // "@c.com". A third piece means a second quoted section.
                st = new StringTokenizer(addr, "\"", false);
                if (st.countTokens() > 2) {
                    throw bexc; // More than 1 quoted string was identified - this is illegal
                }
                int index = addr.lastIndexOf('\"');
                // The user keeps its surrounding quotes, so validateUserName takes its quoted
                // branch.
                user = addr.substring(0, index + 1);
                if (addr.length() == user.length()) {
                    throw bexc; // user contained the entire string - meaning no domain after quotes
                }
                if (addr.charAt(index + 1) != '@') {
                    throw bexc; // closing quote of username was not immediately followed by @ 
                }
                // Skips the closing quote and the '@'. The domain may be empty here;
                // validateDomainName rejects it.
                domain = addr.substring(index + 2, addr.length());
            } else {
                throw bexc; //Incorrect number of tokens 
            }
            sa = new String[2];
            sa[0] = user;
            sa[1] = domain;
        } catch (Exception e) {
            logger.warning(errMsg, CLASS_NAME, "parseEmailAddress", e);
            throw bexc;
        }
        return (sa);
    }

    //***************************************************************************
    /**
    * Checks if two e-mail address strings are equal, ignoring case
    * 
    * @param  emailAddress1 first email address
    * @param  emailAddress2 second email address
    * @return boolean 
    */
    //***************************************************************************

    public static boolean isEquals(String emailAddress1,
            String emailAddress2) {
        boolean bIsEqualValid = false;

        try {
            // Only parsing is applied, so addresses that parse but fail character or length checks
            // can still compare equal.
            String[] sa1 = parseEmailAddress(emailAddress1);
            String[] sa2 = parseEmailAddress(emailAddress2);
            if (sa1 != null && sa2 != null) {
                // Both parts are compared ignoring case. The local part of a quoted name includes
                // its quotes.
                if ((sa1[0].equalsIgnoreCase(sa2[0])) &&
                        (sa1[1].equalsIgnoreCase(sa2[1])))
                    bIsEqualValid = true;
            }
        } catch (BBPException bbpExc) {
            // Unparseable input on either side yields false.
            bIsEqualValid = false;
        }

        return (bIsEqualValid);
    }

    //***************************************************************************
    /**
     * Returns true if the character is in the range of normal ASCII display 
     * character set.
     * 
     * @param  c char to be validated 
     * @return boolean 
     */
    //***************************************************************************

    private static boolean isValidASCII(char c) {
        // Accepts printable ASCII 32 through 126. Space passes here but appears in neither
        // legal-character list.
        if ((c < 32) || (c > 126))
            return false;
        return true;
    }

    static {

        logger = BBPLoggerFactory.getLogger("com.ibm.bbp.util");
    }

	/**
	 * Assigned after the static block. Class initialization completes before any method here runs,
	 * so logging calls see it set.
	 */
	private static String CLASS_NAME = "EmailAddressValidator";
}
