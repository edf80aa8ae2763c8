// Stand-in for the second vendor JSSE provider of its own JVM (not to be had): like the
// com.ibm.jsse stand-in, its "SSL" SSLContext hands every call on to the JVM's default TLS.
package com.ibm.jsse2;

import com.ibm.jsse.IBMJSSEProvider;

public class IBMJSSEProvider2 extends IBMJSSEProvider
{
	private static final long serialVersionUID = 1L;

	public IBMJSSEProvider2()
	{
		super("IBMJSSE2");
	}
}
