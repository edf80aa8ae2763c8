package com.ibm.bbp.framework.util;

/**
 * Declares no members, so it carries no state or behaviour.
 */
class WebServerInstanceInfo$1 {}
