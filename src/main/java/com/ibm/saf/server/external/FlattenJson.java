/*
 * Converts between a JSON tree and flat property keys in both directions. parseJsonObject and
 * parseJsonArray walk a tree recursively and put each leaf, and each whole array, into a
 * Properties under a key made of the names on its path joined by ".", with array positions as
 * "[i]". parseData goes the other way: it walks such a key, creating missing objects, arrays and
 * elements on the way, then hands the last segment to putValue, which stores the value in the form
 * the type code chooses.
 */
package com.ibm.saf.server.external;

/**
 * Flattens Json objects into properties and builds Json objects from "." and "[]" separated keys.
 *
 */
@SuppressWarnings("unchecked")
public class FlattenJson {

    private static final String copyright0 = "Licensed Materials - Property of Examplesoft";
    private static final String copyright1 = "5724-S81 ";
    private static final String copyright2 = "(C) Copyright Examplesoft 2007  All Rights Reserved.";
    private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";
    private static final String CLAS = FlattenJson.class.getCanonicalName();

    /**
     * Puts a value into a json object, using a key that contains one or more "." or "[]"
     * 
     * @param jsonData -- object to fill.
     * @param key -- "." or "[]" separated
     * @param value -- value to store.
     * @param jsonType -- type code: 0 null, 4 number, 5 boolean, anything else string
     * @throws JSONException
     */
    public static void parseData(org.json.JSONObject jsonData, String key, String value, int jsonType) throws org.json.JSONException {

        // no more hierarchy levels
        if (key.indexOf('.') == -1) {
            // A key without dots goes straight to putValue, which still handles trailing brackets,
            // so "m[2]" sets element 2 of array m in jsonData.
            putValue(jsonData, key, value, jsonType);
            return;
        }

        // The dot is escaped because split takes a regular expression. split drops trailing empty
        // parts, so "a." yields just "a", while an empty middle part, as in "a..b", is skipped at
        // the blank check below and leaves the walk on a.
        String[] nameTokens = key.split("\\.");
        org.json.IJSONType jsonObject = jsonData;
        String token = null;
        boolean isArray = false;
        for (int i = 0; i < nameTokens.length; i++) {
            isArray = false;
            token = nameTokens[i];
            String index = null;
            // find out if the token refers to an array element
            // such as fru[1]
            if (token.indexOf('[') > 0 && token.indexOf(']') > 0 && i != nameTokens.length - 1) {
                isArray = true;
                index = token.substring(token.indexOf('[') + 1, token.indexOf(']'));
                token = token.substring(0, token.indexOf('['));
            }
            // if (token not blank) AND (find next token from current node)
            if (token != null && !token.trim().equals("") && (i != nameTokens.length - 1)) {
                // An absent entry, whether the lookup returns null, returns a type-0 value or
                // throws JSONException, is replaced by a new JSONArray or JSONObject; an existing
                // entry is kept, so sibling keys such as a.x and a.y build into the same object a.
                try {
                    org.json.IJSONType temp = ((org.json.JSONObject) jsonObject).get(token);
                    if (temp == null || temp.getJSONType() == 0) {
                        if (isArray) {
                            ((org.json.JSONObject) jsonObject).put(token, new org.json.JSONArray());
                        } else {
                            ((org.json.JSONObject) jsonObject).put(token, new org.json.JSONObject());
                        }
                    }
                } catch (org.json.JSONException e) {
                    if (isArray) {
                        ((org.json.JSONObject) jsonObject).put(token, new org.json.JSONArray());
                    } else {
                        ((org.json.JSONObject) jsonObject).put(token, new org.json.JSONObject());
                    }
                }
                // The indexed element gets a new JSONObject when absent and the walk moves into
                // it. A non-numeric index such as fru[x] makes Integer.parseInt throw
                // NumberFormatException, which is not caught here.
                if (isArray) {
                    org.json.JSONArray tempArray = (org.json.JSONArray) ((org.json.JSONObject) jsonObject).get(token);
                    try {
                        org.json.IJSONType temp = tempArray.get(Integer.parseInt(index));
                        if (temp == null || temp.getJSONType() == 0) {
                            tempArray.put(Integer.parseInt(index), new org.json.JSONObject());
                        }
                    } catch (org.json.JSONException e) {
                        tempArray.put(Integer.parseInt(index), new org.json.JSONObject());
                    }
                    jsonObject = tempArray.get(Integer.parseInt(index));
                } else {
                    jsonObject = ((org.json.JSONObject) jsonObject).get(token);
                }
            }
        }
        // Trace for a.fru[1].name with value x: the loop creates object a, array fru inside it and
        // an object at fru index 1, then stops; token is name, so putValue stores x under name in
        // that element.
        if (jsonObject != null && jsonObject.getJSONType() != 0) {
            putValue(jsonObject, token, value, jsonType);
        }
    }// end parseData()

    /**
     * Add the value to the data that will eventually be turned by the consumer into the response
     * 
     * @param jsonData
     * @param name
     * @param value
     * @param jsonType
     * @throws JSONException
     */
    public static void putValue(org.json.IJSONType jsonData, String name, String value, int jsonType) throws org.json.JSONException {
        
        // index stays null unless name ends in brackets; it is the position written in an array
        // target, while name is the member written in an object target.
        String index = null;
        org.json.IJSONType jsonObject = jsonData;
        // For "m[0][1]" the first bracket gives index 0, rest becomes "[1]" and name becomes m;
        // the array under m is created when absent, in the same three cases as in parseData.
        if (name.indexOf('[') > 0 && name.endsWith("]")) {
             index = name.substring(name.indexOf('[') + 1, name.indexOf(']'));
            String rest = name.substring(name.indexOf(']') + 1);
            name = name.substring(0, name.indexOf('['));
            try {
                org.json.IJSONType temp = ((org.json.JSONObject) jsonObject).get(name);
                if (temp == null || temp.getJSONType() == 0) {
                    ((org.json.JSONObject) jsonObject).put(name, new org.json.JSONArray());
                }
            } catch (org.json.JSONException e) {
                ((org.json.JSONObject) jsonObject).put(name, new org.json.JSONArray());
            }
            jsonObject = (org.json.JSONArray) ((org.json.JSONObject) jsonObject).get(name);
            // "m[0][1]" descends into the inner array at index 0 and targets its index 1.
            while (rest.startsWith("[") && rest.indexOf(']') > 0 && jsonObject.getJSONType() == 2) {
                // Each further bracket group turns the current index into a nested array: element
                // pos becomes a JSONArray if absent, the walk moves into it, and the next bracket
                // supplies the new index.
                org.json.JSONArray outer = (org.json.JSONArray) jsonObject;
                int pos = Integer.parseInt(index);
                try {
                    org.json.IJSONType temp = outer.get(pos);
                    if (temp == null || temp.getJSONType() == 0) {
                        outer.put(pos, new org.json.JSONArray());
                    }
                } catch (org.json.JSONException e) {
                    outer.put(pos, new org.json.JSONArray());
                }
                jsonObject = outer.get(pos);
                index = rest.substring(1, rest.indexOf(']'));
                rest = rest.substring(rest.indexOf(']') + 1);
            }
        }
        
        // A value wrapped in [ ] or { } is parsed as a JSON array or object whatever jsonType
        // says, so text "[x]" with type code 3 is parsed rather than stored as a string, and
        // invalid JSON throws JSONException.
        boolean isValueArray = false;
        if (value != null && value.startsWith("[") && value.endsWith("]")) {
            isValueArray = true;
        }
        
        boolean isValueObject = false;
        if (value != null && value.startsWith("{") && value.endsWith("}")) {
            isValueObject = true;
        }

        if (!isValueArray && !isValueObject) {
            // Only object (1) and array (2) targets are written; any other target type stores
            // nothing.
            switch (jsonObject.getJSONType()) {
                case 1: // object
                    switch (jsonType) {
                        case 0: // null
                            ((org.json.JSONObject) jsonObject).put(name, org.json.JSONObject.NULL);
                            break;
                        case 4: // number
                            // A decimal point picks the type: "3.5" becomes the double 3.5 and
                            // "42" the long 42, while "1e3" has no point and makes Long.parseLong
                            // throw NumberFormatException.
                            if (value.contains(".")) {
                                ((org.json.JSONObject) jsonObject).put(name, Double.parseDouble(value));
                            } else {
                                ((org.json.JSONObject) jsonObject).put(name, Long.parseLong(value));
                            }
                            break;
                        // Boolean.parseBoolean gives true only for "true" in any letter case; any
                        // other text, and null, gives false.
                        case 5: // boolean
                            ((org.json.JSONObject) jsonObject).put(name, Boolean.parseBoolean(value));
                            break;
                        default:
                            ((org.json.JSONObject) jsonObject).put(name, value);
                            break;
                    }
                    break;
                case 2: // array
                    // An array target without an index is left unchanged.
                    if (index != null) {
                        switch (jsonType) {
                            case 0: // null
                                ((org.json.JSONArray) jsonObject).put(Integer.parseInt(index), org.json.JSONObject.NULL);
                                break;
                            case 4: // number
                                if (value.contains(".")) {
                                    ((org.json.JSONArray) jsonObject).put(Integer.parseInt(index),Double.parseDouble(value));
                                } else {
                                    ((org.json.JSONArray) jsonObject).put(Integer.parseInt(index), Long.parseLong(value));
                                }
                                break;
                            case 5: // boolean
                                ((org.json.JSONArray) jsonObject).put(Integer.parseInt(index),Boolean.parseBoolean(value));
                                break;
                            default:
                                ((org.json.JSONArray) jsonObject).put(Integer.parseInt(index), value);
                                break;
                        }
                    }
                    break;
            } // end switch(jsonObject.getJSONType())
        } else {
            org.json.IJSONType val = null;
            if (isValueArray) {
                val = new org.json.JSONArray(value);
            } else {
                val = new org.json.JSONObject(value);
            }

            switch (jsonObject.getJSONType()) {
                case 1: // object
                    ((org.json.JSONObject) jsonObject).put(name, val);
                    break;
                case 2: // array
                    if (index != null) {
                        ((org.json.JSONArray) jsonObject).put(Integer.parseInt(index), val);
                    }
                    break;
            }// end switch (jsonObject.getJSONType())
        }
    }// end putValue()

    /**
     * Recursive method to parse a JSONObject. If we hit a JSONArray, call parseJsonArray
     * 
     * @param keyPrefix -- existing prefix used to create the fully qualified key name.
     * @param jsonObject -- this particular object.
     * @param props -- receives the flattened values.
     * @throws org.json.JSONException
     */
    public static void parseJsonObject(String keyPrefix, org.json.JSONObject jsonObject, java.util.Properties props) throws org.json.JSONException {
        java.util.Iterator<String> keys = jsonObject.keys();
        // A null or blank prefix gives top-level keys; otherwise the trimmed prefix and a dot go
        // in front, so prefix " a " and key b give a.b.
        if (keyPrefix == null) {
            keyPrefix = "";
        }

        keyPrefix = keyPrefix.trim();
        if (!keyPrefix.equals("")) {
            keyPrefix += ".";
        }

        String k = null;
        String keyName = null;
        org.json.IJSONType jsonValue = null;
        while (keys.hasNext()) {
            k = keys.next();
            jsonValue = (org.json.IJSONType) jsonObject.get(k);
            keyName = keyPrefix + k;
            // Objects and arrays recurse with the longer key; any other value is logged and stored
            // as its toString text, so props holds only strings and a type code is needed to
            // restore a value through putValue.
            if (jsonValue.getJSONType() == 1) {
                parseJsonObject(keyName, (org.json.JSONObject) jsonValue, props);
            } else if (jsonValue.getJSONType() == 2) {
                parseJsonArray(keyName, (org.json.JSONArray) jsonValue, props);
            } else {
                LogFactory.getLogger().log(300, 100, CLAS, "parseJsonObject", BaseResources.get().getString("jsonAddingProperty", new String[]{keyName, jsonValue.toString()}));
                props.put(keyName, jsonValue.toString());
            }
        } // end while
    }// end parseJsonObject()

    /**
     * Called from parseJsonObject.
     * 
     * @param keyName -- current key name.
     * @param jsonArray -- current array.
     * @param props -- receives the flattened values.
     * @throws org.json.JSONException
     */
    public static void parseJsonArray(String keyName, org.json.JSONArray jsonArray, java.util.Properties props) throws org.json.JSONException {
        LogFactory.getLogger().log(300, 100, CLAS, "parseJsonArray", BaseResources.get().getString("jsonAddingProperty", new String[]{keyName, jsonArray.toString()}));
        // The whole array is stored as text under keyName before its elements, so
        // {"a":[1,{"b":2}]} yields a for the array, a[0] for the first element and a[1].b for the
        // nested member.
        props.put(keyName, jsonArray.toString());
        String arrayKey = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            org.json.IJSONType item = jsonArray.get(i);
            // Element keys append the position in brackets, and nested arrays add another pair, as
            // in m[0][1], the form putValue reads back.
            arrayKey = keyName + "[" + i + "]";
            if (item.getJSONType() == 1) {
                parseJsonObject(arrayKey, (org.json.JSONObject) item, props);
            } else if (item.getJSONType() == 2) {
                parseJsonArray(arrayKey, (org.json.JSONArray) item, props);
            } else {
                LogFactory.getLogger().log(300, 100, CLAS, "parseJsonArray", BaseResources.get().getString("jsonAddingProperty", new String[]{arrayKey, item.toString()}));
                props.put(arrayKey, item.toString());
            }
        }// end for
    }// end parseJsonArray()

}
