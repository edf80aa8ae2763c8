package com.ibm.bbp.framework.db2;

/**
 * Thrown when an IBM i CL command ends with an escape message; the message
 * text is the formatted first message the command returned.
 */
public class IbmICommandEscapeException extends Exception
{
   private static final long serialVersionUID = 1L;

   public IbmICommandEscapeException(String message)
   {
      super(message);
   }
}
