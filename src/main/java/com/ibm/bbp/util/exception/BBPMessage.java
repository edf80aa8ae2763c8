package com.ibm.bbp.util.exception;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.resources.BBPCommonResources;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * This class is used to encapsulate a name/value pair structure as a mechanism
 * for constructing strings.
 */
public class BBPMessage implements Serializable {

	/** BBP specific return codes */
	public static final String BBP_SUCCESS_ID = "BBP00001";

	public static final String BBP_PARTIAL_SUCCESS = "BBP00002";

	public static final String BBP_ALL_FAILURE = "BBP00003";

	public static final String BBP_NO_ACTION = "BBP00004";
	
	
	static final long serialVersionUID = 1L;

	// Constants
	/**
	 * Text associated with messages that do not have a BBP ID associated with
	 * them
	 */
	static final String GENERAL_ERROR = "BBPError";
	
	/**
	 * Message id. It is the resource bundle entry name used to look up the
	 * message text.
	 */
	private String id_;

	/**
	 * Message text. Holds a generic message, an explicitly set message, or
	 * the text resolved from the bundle.
	 */
	private String message_;

	/**
	 * Resource bundle name
	 */
	private String bundle_;

	/**
	 * Arguments to message
	 */
	private Object[] args_;

	/**
	 * Instance represented by this message
	 */
	private String instance_;

	/**
	 * IPD URL to pass for this message, if warranted
	 */
	private String ipdUrl_;

	/**
	 * Flag indicating if IPD should be notified
	 */
	private boolean ipdNotify_ = false;

	/**
	 * Flag indicating whether this message has already been traced
	 */
	private transient boolean traced_ = false;
	/**
	 * Tells text given through setMessage apart from text cached after a bundle lookup. Only the
	 * former skips lookup in getMessage(locale).
	 */
	private boolean setMessageCalled = false;

	/**
	 * A null bundle falls back to the common bundle name. getMessage then resolves the id through
	 * BBPCommonResources only.
	 */
	public BBPMessage(String id, String bundle, Object[] args) {
		this.id_ = id;
		if (bundle == null) {
			this.bundle_ = "BBPCommonResourceBundle";
		} else {
			this.bundle_ = bundle;
		}
		this.args_ = args;
	}

	public BBPMessage(String id, String bundle, Object arg) {
		this.id_ = id;
		if (bundle == null) {
			this.bundle_ = "BBPCommonResourceBundle";
		} else {
			this.bundle_ = bundle;
		}
		// A single argument becomes a one-element array, even when it is null.
		this.args_ = new Object[] {arg};
	}
	/**
	 * Basic BBP message
	 * @param id
	 * @param bundle
	 */
	public BBPMessage(String id, String bundle) {
		this.id_ = id;
		if (bundle == null) {
			this.bundle_ = "BBPCommonResourceBundle";
		} else {
			this.bundle_ = bundle;
		}
	}

	/**
	 * Constructor for constructing a generic message wrapper.
	 * 
	 * @param messageText
	 *            message text to be stored as a generic message,
	 *            OR if in the format of a BBPMessage id, the created BBPMessage 
	 *            will be constructed as though that was one of the predefined
	 *            BBPMessages, i.e.
	 *            a BBPMessage of the form <code>ABC01234</code>.
	 */
	public BBPMessage(String messageText) {
		// Text counts as an id only in the three-letters-five-digits form, e.g. "ABC01234". Any
		// other text, null included, is kept as plain text under GENERAL_ERROR.
		if ((messageText != null) && BBPMessage.isBBPMessageId(messageText)) {
			this.id_ = messageText;
			this.bundle_ = "BBPCommonResourceBundle";
		} else {
			this.id_ = GENERAL_ERROR;
			this.message_ = messageText;
		}
	}
	
	/**
	 * Determine whether this BBPMessage represents a standard BBP SUCCESS
	 */
	public boolean isBbpSuccess() {
		return this.id_.equals(BBP_SUCCESS_ID);
	}
	
	/**
	 * Determine whether this BBPMessage represents a standard BBP partial
	 * success
	 */
	public boolean isBbpPartialSuccess() {
		return this.id_.equals(BBP_PARTIAL_SUCCESS);
	}	
	
	
	/**
	 * Determine whether this BBPMessage represents a standard BBP all
	 * failure action
	 */
	public boolean isBbpAllFailure() {
		return this.id_.equals(BBP_ALL_FAILURE);
	}	
	
	/**
	 * Determine whether this BBPMessage represents a standard BBP no
	 * action needed
	 */
	public boolean isBbpNoAction() {
		return this.id_.equals(BBP_NO_ACTION);
	}	
	
	/**
	 * Determine whether this BBPMessage represents a generic BBP message
	 */
	public boolean isBbpGenericMessage() {
		boolean isBbpGenericMessage = false; 
		if  (this.isBbpSuccess() 
				|| this.isBbpPartialSuccess()
				|| this.isBbpAllFailure()
				|| this.isBbpNoAction()  
				) {
			isBbpGenericMessage = true;
		}
		
		return isBbpGenericMessage;
	}
	

	/**
	 * Overrides the message bundle text with a full, constructed message.
	 */
	public void setMessage(String message) {
		// Clearing the bundle and setting the flag makes this text win for every locale.
		this.message_ = message;
		this.setMessageCalled = true;
		this.bundle_ = null;
	}

	/**
	 * Mark whether this message has already been traced
	 */
	public void setTraced(boolean b) {
		traced_ = b;
	}

	/**
	 * Return the trace flag setting
	 */
	public boolean getTraced() {
		return traced_;
	}

	/**
	 * GENERAL_ERROR is an internal marker. It is reported as null, so containsErrorId never
	 * matches it.
	 */
	public String getId() {
		if ((id_ != null) && (id_.equals(GENERAL_ERROR))) {
			return null;
		} else {
			return id_;
		}
	}

	/**
	 * Retrieve the bundle being referenced for message lookup.
	 * 
	 * @return the name of the bundle
	 */
	public String getBundle() {
		return bundle_;
	}

	/**
	 * A set of objects potentially required to complete the structure full
	 * String representation of this message.
	 * 
	 * @return the Object array of argument values
	 */
	public Object[] getArgs() {
		// Never returns null. With no arguments it gives an empty array, so BBPCommonResources
		// always receives an array.
		if (args_ != null) {
			return args_;
		} else {
			return new Object[0];
		}
	}

	/**
	 * Retrieve the labeled instance tied to this exception.
	 * @return instance as String
	 */
	public String getInstance() {
		return instance_;
	}

	/**
	 * Define the instance being referenced in conjunction with this exception.
	 * @param instance as String
	 */
	public void setInstance(String instance) {
		this.instance_ = instance;
	}

	/**
	 * Retrieve the associated IPD URL
	 * @return the URL as a String
	 */
	public String getIpdURL() {
		return ipdUrl_;
	}

	/**
	 * Define the associated IPD URL
	 * @param url as String
	 */
	public void setIpdURL(String url) {
		this.ipdUrl_ = url;
	}

	/**
	 * Retrieve the setting indicating whether IPD should be notified of the
	 * situation driving this exception.
	 * @return notify flag
	 */
	public boolean getNotifyIpd() {
		return ipdNotify_;
	}

	/**
	 * Define the setting indicating whether IPD should be notified of the
	 * situation driving this exception.
	 * @param notify setting
	 */
	public void setNotifyIpd(boolean notify) {
		this.ipdNotify_ = notify;
	}

	/**
	 * Return the complete message string using the locale setting defined on
	 * the system.
	 * 
	 * @return complete message string
	 */
	public String getMessage() {
		// Once message_ holds text it is returned for every later call, whatever locale last
		// resolved it.
		if (message_ == null) {
			return getMessage(null);
		} else {
			return message_;
		}
	}

	/**
	 * Return the complete message string using a locale.
	 * 
	 * @param locale to be used
	 * @return complete message string
	 */
	public String getMessage(Locale locale) {
		// Order matters: plain text first, then text from setMessage, and only then a bundle
		// lookup. Bundle text cached by an earlier call does not block a new lookup for another
		// locale.
		if (id_.equals(GENERAL_ERROR)) {
			return message_;
		} else if (message_ != null && this.setMessageCalled) {
			return message_;
		} else {
			String msg = null;
			// Only a named bundle other than the common one is tried through ResourceBundle. A
			// missing bundle or key logs a warning and falls through to BBPCommonResources.
			// Arguments are substituted only when args_ is non-null.
			if ((bundle_ != null)&& !bundle_.equals("BBPCommonResourceBundle")) {
				try {
					if (locale != null) {
						ResourceBundle bundle = ResourceBundle.getBundle(
								bundle_, locale);
						msg = bundle.getString(id_);
					} else {
						ResourceBundle bundle = ResourceBundle.getBundle(bundle_);
						msg = bundle.getString(id_);
					}

					// Was a match found?
					if (msg != null) {
						// Are there any substitutable values?
						if (args_ != null) {
							// Create a string from message using substitution
							// mapping.
							msg = MessageFormat.format(msg, args_);
						}
					}
				}
				catch (MissingResourceException mre) {
					// Log warning and drop through to get message via
					// BBPCommonResources
					BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.util");
					logger.warning("caught exception getting message (id: " + id_ + ", bundle: "
							+ bundle_ + ", locale:" + locale + ")",
							this.getClass().getCanonicalName(), "getMessage",
							mre);
				}
			} else {
				// msg var is still null, drop through
			}

			if (msg == null) { 
				if (locale != null) {
					msg = BBPCommonResources.getMessage(id_, locale, getArgs());
				}
				else {
					msg = BBPCommonResources.getMessage(id_, getArgs());
				}
			}
			// Caches the resolved text. getMessage() then returns it without lookup, while the
			// next getMessage(locale) resolves again and overwrites it.
			message_ = msg;
			return message_;
		}
	}

	/**
	 * Simple toString, for exceptions without detailed messages
	 * 
	 * @return exception to String
	 */
	public String toString() {
		// Output is "id: text" or just "text" for plain text, with " INST=" and the instance
		// appended when set, e.g. "BBP00001: text INST=node1".
		String instanceString = "";
		if (instance_ != null) {
			instanceString = INSTANCE_LABEL + getInstance();
		}

		if (!GENERAL_ERROR.equals(id_)) {
			return id_ + ": " + getMessage() + instanceString;
		} else {
			// Generic message, no need to map to resource bundle entry for
			// message
			return getMessage() + instanceString;
		}
	}

	/**
	 * Simple toString, for exceptions without detailed messages
	 * @param locale 
	 * 
	 * @return exception to String
	 */
	public String toString(Locale locale) {
		String instanceString = "";
		if (instance_ != null) {
			instanceString = INSTANCE_LABEL + getInstance();
		}

		if (!GENERAL_ERROR.equals(id_)) {
			return id_ + ": " + getMessage(locale) + instanceString;
		} else {
			// Generic message, no need to map to resource bundle entry for
			// message
			return getMessage(locale) + instanceString;
		}
	}
	
	
	/**
	 * Label identifying appended instance information
	 */
	public static final String INSTANCE_LABEL = " INST=";

	/**
	 * Three uppercase ASCII letters then five digits, e.g. "BBP00001". messageText must be
	 * non-null; the length check rejects most strings before the regex runs.
	 */
	private static Pattern pattern = Pattern.compile("[A-Z]{3}\\d{5}");

	/**
	 * Determine if the provided string matches the expected format for a BBP
	 * message id.
	 * @param messageText
	 * 
	 * @return true if of correct format for BBP message ids, false otherwise.
	 */
	public static boolean isBBPMessageId(String messageText) {
		if (messageText.length() != 8) {
			return false;
		}

		return pattern.matcher(messageText).matches();
	}

	// Serializable methods
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		// Make sure we are fully populated before serializing
		getMessage();
		// message_ is not transient, so the text resolved just above travels with the object and
		// the receiver needs no bundle. traced_ is transient and arrives as false.
		out.defaultWriteObject();
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		if ((this.bundle_ != null) && (this.bundle_.equals("BBPCommonResourceBundle"))) {
			this.bundle_ = "BBPCommonResourceBundle";
		}
	}

}
