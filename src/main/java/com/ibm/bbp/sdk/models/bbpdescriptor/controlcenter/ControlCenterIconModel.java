/*
 * Icon model whose Size is checked against the small 24x24 suggestion during file name validation.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.controlcenter;

public class ControlCenterIconModel extends AbstractIconModel
{
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	public ControlCenterIconModel()
    {
        super();
    }
    
    public String getSuggestedSize()
    {
        return SMALL_SUGGESTED_SIZE;
    }
}
