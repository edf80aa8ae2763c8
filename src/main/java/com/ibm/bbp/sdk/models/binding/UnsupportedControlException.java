package com.ibm.bbp.sdk.models.binding;

/**
 * This exception is thrown when the data binding system can not bind a Control for a Model.
 *
 */
public class UnsupportedControlException extends RuntimeException
{

}
