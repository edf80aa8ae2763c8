/*
 * Icon model whose Size is checked against the larger 42x42 suggestion during file name
 * validation.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.controlcenter;

public class IconModel extends AbstractIconModel
{
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	public IconModel()
    {
        super();
    }
    
    public String getSuggestedSize()
    {
        return LARGE_SUGGESTED_SIZE;
    }
}
