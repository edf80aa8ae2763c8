/*
 * Collects TXT key-value pairs in a HashMap, where setting an existing key replaces its value. The
 * native getRawBytes produces the encoded record.
 */
package com.ibm.bbp.net.dnssd;

import java.util.HashMap;
import java.util.Map;

public class TXTRecord {

    Map<String, String> data = new HashMap<String, String>();

    public void set(String key, String value) {
        data.put(key, value);
    }

    public native byte[] getRawBytes();

    public String toString() {
        return data.toString();
    }

}
