/*
 * A handler type with no behavior of its own; each constructor passes its arguments unchanged to
 * the matching BBPFileHandler constructor and lets any IOException or SecurityException propagate.
 */
package com.ibm.bbp.util.logging;

import java.io.IOException;

public class BBPTraceHandler extends BBPFileHandler
{
    /**
     * All file settings come from the BBPFileHandler no-argument constructor.
     */
    public BBPTraceHandler() throws IOException, SecurityException
    {
        super();
    }
    
    public BBPTraceHandler(String pattern, boolean append) throws IOException, SecurityException
    {
        super(pattern, append);
    }

    /**
     * limit and count reach the superclass as given, with no range check here.
     */
    public BBPTraceHandler(String pattern, int limit, int count, boolean append) throws IOException, SecurityException
    {
        super(pattern, limit, count, append);
    }

    public BBPTraceHandler(String pattern, int limit, int count) throws IOException, SecurityException
    {
        super(pattern, limit, count);
    }

    public BBPTraceHandler(String pattern) throws IOException, SecurityException
    {
        super(pattern);
    }
}
