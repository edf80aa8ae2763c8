/*
 * Turns each LogRecord into one line holding the timestamp, the method name padded to 20
 * characters, the level padded to 10, the message, an optional instance label, the non-null
 * arguments, and the source class and thread, followed by any stack trace. A message shaped like a
 * BBP id is resolved to text through formatMessage. The static escape helpers let the argument
 * list be split on semicolons again later.
 */
package com.ibm.bbp.util.logging;

import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.resources.BBPCommonResources;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Provides a custom formatter for the BBP logging records
 */
public class BBPFormatter extends Formatter {

	private final String EOL = System.getProperty("line.separator");

	/**
	 * SimpleDateFormat is not thread-safe, so format is synchronized to keep this shared instance
	 * in one thread at a time.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat(
			"[yyyy/MM/dd HH:mm:ss.SSSZ]");	


	/* (non-Javadoc)
	 * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
	 */
	public synchronized String format(LogRecord lr) {
		if (lr == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(1000);
		Date dt = new Date(lr.getMillis());
		sb.append(df.format(dt));

		String methodName = lr.getSourceMethodName();
		
		if ((methodName != null) && (methodName.length() > 0)) {
			// For example, com.x.Foo.bar(int) becomes bar(int) and then bar; a name with no dot
			// keeps any parenthesis.
			if (methodName.indexOf('.') != -1) {
				methodName = methodName.substring(methodName.lastIndexOf('.')+1);
				if (methodName.indexOf('(')!=-1){
					methodName = methodName.substring(0, methodName.indexOf('('));
				}
			}
			sb.append(":" + staticLength(methodName, 20));

		} else {
			sb.append(":" + staticLength("(unknown)", 20));
		}

		sb.append(":" + representLevel(lr.getLevel()));

		// isBBPMessageId calls length() on the message, so a null message is replaced first; this
		// changes the record itself.
		if (lr.getMessage() == null) {
			lr.setMessage("null");
		}
		
		if (BBPMessage.isBBPMessageId(lr.getMessage())) {
			sb.append(
				":" + lr.getMessage() + ": " + formatMessage(lr));
		} else {
			sb.append(":" + lr.getMessage());
		}

		
		if (lr instanceof BBPLogger.BBPLogRecord){
			BBPLogger.BBPLogRecord bbpLr = (BBPLogger.BBPLogRecord)lr;
			if (bbpLr.getInstance()!=null){
				sb.append(BBPMessage.INSTANCE_LABEL + bbpLr.getInstance());
			}
		}
		
		Object[] args = lr.getParameters();
		if(args != null && args.length > 0){
			String argsString = " [:args: ";
			boolean hasNonNullArgs = false;
			
			// With arguments {"a", null, "b;c"} this builds " [:args: 0=a;2=b%3Bc ]", and null
			// slots keep their index gaps.
			for(int i=0; i<args.length; i++){
				if(args[i] != null){
					hasNonNullArgs = true;
					argsString += i + "=" + escapeArg(args[i].toString()) + ";";
				}
			}
			
			if(argsString.endsWith(";")){
				argsString = argsString.substring(0, argsString.length() - 1);
			}
			
			argsString += " ]";
			
			// If every argument is null, no argument section is written at all.
			if(hasNonNullArgs){
				sb.append(argsString);
			}
		}

		sb.append(" [:class=" + lr.getSourceClassName() + "."
				+ lr.getSourceMethodName() + "():threadid="
				+ lr.getThreadID() + "]");

		sb.append(this.EOL);

		/* Stack Trace
		 * 
		 * Create a stack trace in the output if an exception is present in 
		 * the log record.
		 */
		if (lr.getThrown() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			lr.getThrown().printStackTrace(pw);
			pw.close();
			sb.append("\n\t" + sw.toString());
		}

		return sb.toString();
	}
	
	public static final String SEMICOLON = ";";
	public static final String SEMICOLON_ESCAPE = "%3B";
	public static String escapeArg(String arg){
		return arg.replaceAll(SEMICOLON,SEMICOLON_ESCAPE);
	}
	
	public static String unescapeArg(String escapedArg){
		return escapedArg.replaceAll(SEMICOLON_ESCAPE, SEMICOLON);
	}

	public String formatMessage(LogRecord lr) {
		Object[] params = lr.getParameters();
		if (params == null) {
			params = new Object[0];
		}
		// The bundle is loaded again by name in the default locale; a missing bundle or key falls
		// through to BBPCommonResources.
		if (lr.getResourceBundle() != null) {
			try {
				ResourceBundle resourcebundle = ResourceBundle.getBundle(lr
						.getResourceBundleName());
				String message = resourcebundle.getString(lr.getMessage());

				// With no parameters the text is returned untouched, so MessageFormat quoting and
				// braces are not processed.
				if (params.length == 0) {
					return message;
				} else {
					return MessageFormat.format(message, params);
				}
			} catch (MissingResourceException e) {
			}
		}
		return BBPCommonResources.getMessage(lr.getMessage(), params);
	}

	private String representLevel(Level level) {
		String levelString = "";

		levelString = level.getName();

		return staticLength(levelString, 10);
	}

	/**
	 * Cuts the text at len or pads it on the left with spaces, so INFO at width 10 becomes six
	 * spaces then INFO.
	 */
	private String staticLength(String tgt, int len) {
		if (tgt.length() > len) {
			return tgt.substring(0, len);
		}
		
		while (tgt.length() < len) {
			tgt = " " + tgt;
		}

		return tgt;
	}
	

}
