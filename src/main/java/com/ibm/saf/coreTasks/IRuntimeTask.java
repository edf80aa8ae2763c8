package com.ibm.saf.coreTasks;

/**
 * Marks the key and code interfaces of the tasks the SAF runtime answers itself.
 */
public interface IRuntimeTask
{
}
