package com.ibm.bbp.sdk.models.binding;

import com.ibm.eec.fef.core.models.AbstractModel;

/**
 * A ListBindingFilter is used to filter children from a list-style object by a 
 * simple filter function.
 *
 */
public interface IListBindingFilter
{
    /**
     * Interface fields are implicitly public static final, so every implementing class inherits
     * this constant.
     */
    String copyright = "(C) Copyright Example Corporation 2008.";
    
    /**
     * Returns true if this BBP Object should be 
     * accepted by the control.
     * @param bbpObject the model to test
     * @return true if the BBPObject is accepted
     */
    public  boolean accept(AbstractModel bbpObject);
    
}
