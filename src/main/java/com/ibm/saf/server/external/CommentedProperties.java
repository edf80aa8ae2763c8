package com.ibm.saf.server.external;

/**
 * Properties that keep the comments and key order of the file they were loaded from.
 */
public class CommentedProperties extends java.util.Properties {
    
    private static final String copyright0 = "Licensed Materials - Property of Examplesoft";
    private static final String copyright1 = "5724-S81 ";
    private static final String copyright2 = "(C) Copyright Examplesoft 2007  All Rights Reserved.";
    private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";
    private static final String CLAS = CommentedProperties.class.getCanonicalName();
    
    private java.util.HashMap<String, String> comments = new java.util.HashMap<String, String>();
    private java.util.ArrayList<String> order = new java.util.ArrayList<String>();
    
    public CommentedProperties() {
        super();
    }
 
    /**
     * Values come from Properties.load. The file is then reread as text to record each key's
     * preceding comment block and the order keys appear in. Failures are logged, not thrown, so a
     * missing file leaves the contents unchanged.
     */
    public void load(java.io.File f) {
        try {
            // The platform line separator is used, so rebuilt comment blocks take the local line
            // ending.
            String CRLF = System.getProperty("line.separator");        
            java.io.FileInputStream in = new java.io.FileInputStream(f);
            super.load(in);
            in.close();  

            //Snoop the comments
            // Read as ISO-8859-1, as Properties.load reads the stream, so comments come back unchanged.
            java.io.Reader fileReader = new java.io.InputStreamReader(new java.io.FileInputStream(f), "ISO-8859-1");
            java.io.LineNumberReader lineReader = new java.io.LineNumberReader(fileReader);
            String line = null;
            StringBuilder comment = new StringBuilder();
            while ((line = lineReader.readLine()) != null) {
                line = SharedUtils.trimUtil(line);
                // A blank line is kept as a line break inside the pending comment, so spacing
                // comes back on store.
                if (line.equalsIgnoreCase("")) {
                    comment.append(CRLF);
                    continue;
                } 
                if (line.startsWith("#")) {
                    comment.append(CRLF).append(line);
                    continue;
                }
                int equal = line.indexOf("=");
                // Lines without '=', or starting with '=', are skipped and do not reset the
                // pending comment. Keys written with ':' or space separators never enter order.
                if (equal < 1) continue;
                
                //We have a line with a key
                String key = line.substring(0,equal);
                key = SharedUtils.trimUtil(key);
                // Each block starts with a separator. For example, "# a" above a key is held as
                // CRLF + "# a", so store writes an empty line before it.
                String theComment = comment.toString();
                if (!theComment.equalsIgnoreCase("")) {
                    comments.put(key, theComment);
                }
                // A key that appears twice is added twice, so store writes it twice with the same
                // value.
                order.add(key);
                comment = new StringBuilder();
            }
            lineReader.close();
            fileReader.close();    
        } catch(Exception e) {
            LogFactory.getLogger().exception(CLAS, "load", e);   
        }     
    }  
    
    /**
     * Overwrites f as ISO-8859-1, the encoding Properties.load reads. It writes the keys still
     * present in loaded order, each preceded by its comment, then a blank line, then keys not in
     * that order, in keySet order. Keys and values are escaped so that Properties.load reads them
     * back unchanged. A failure to write is logged and thrown.
     */
    public void store(java.io.File f) throws java.io.IOException {
        try {
            java.io.PrintWriter pw = new java.io.PrintWriter(new java.io.OutputStreamWriter(new java.io.FileOutputStream(f, false), "ISO-8859-1"));
            java.util.ArrayList<String> keys = new java.util.ArrayList<String>();
            // The cast expects every key to be a String. A ClassCastException is logged and thrown
            // after f has already been truncated.
            for (Object key : keySet()) {
                keys.add((String) key);
            }
        
            //Write the ordered keys
            for (String key : order) {            
                // A key removed since load is left out, together with its comment.
                if (this.getProperty(key) == null) continue;
                String comment = comments.get(key);
                if (comment != null) {
                    pw.println(comment);
                }
                pw.println(escape(key, true)+"="+escape(this.getProperty(key), false));
                // Removing the key here leaves only keys not seen at load time for the second
                // loop.
                keys.remove(key);
            }
            // This separator line is written even when no keys remain.
            pw.println();            
            
            //Write the remaining keys that don't match
            for (String key : keys) {
                String comment = comments.get(key);
                if (comment != null) {
                    pw.println(comment);
                }
                pw.println(escape(key, true)+"="+escape(this.getProperty(key), false));                
            }

            pw.flush();
            pw.close();
            if (pw.checkError()) throw new java.io.IOException("Could not write " + f);
        }catch(Exception e) {
            LogFactory.getLogger().exception(CLAS, "store", e);               
            throw e;
        }
    }

    /**
     * Escapes s as Properties.load reads it: a backslash, a control character such as a line
     * break, or a character above '~' (as a backslash-u escape), and in a key the separators '=',
     * ':' and space and a leading '#' or '!', or in a value a leading space.
     */
    private static String escape(String s, boolean key) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || (c == ' ' && (key || i == 0)) || (key && (c == '=' || c == ':' || (i == 0 && (c == '#' || c == '!'))))) {
                b.append('\\').append(c);
            } else if (c < ' ' || c > '~') {
                b.append(String.format("\\u%04X", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

}
