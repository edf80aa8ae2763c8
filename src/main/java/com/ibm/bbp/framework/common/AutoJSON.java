package com.ibm.bbp.framework.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.IJSONType;
import org.json.JSONArray;
import org.json.JSONBoolean;
import org.json.JSONException;
import org.json.JSONNumber;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * Converts AutoJSONType objects to and from JSON by reflection. Each name from getJsonMembers()
 * maps to a public getter and setter, e.g. "name" to getName/setName and "isActive" to getActive
 * or isActive and setActive.
 */
public class AutoJSON {

  private static final String METHOD_PREFIX_IS           = "is";
  private static final int    METHOD_PREFIX_IS_LENGTH    = METHOD_PREFIX_IS.length();
  private static final String METHOD_PREFIX_SET           = "set";
  private static final String METHOD_PREFIX_GET          = "get";

  public static final String DATA_FORMAT_KEY = "dataFormat";

  public static final String CLASS_TYPE_KEY = "_type";

  /**
   * Converts the given AutoJSONType into a JSON Object based on that object's data format..
   * @param sourceObj The object to convert.
   * @return A JSON Object if the given AutoJSONType is not null.
   * @throws JSONException if there is an error converting.
   */
  public static JSONObject toJSON(final AutoJSONType sourceObj) throws JSONException {
    // A null source gives null rather than a JSON null.
    JSONObject destJson = null;
    if (sourceObj == null) return destJson;
    destJson = new JSONObject();

    // Get the class object for creating methods.
    final Class<?> sourceClass = sourceObj.getClass();
    final String[] memberList = sourceObj.getJsonMembers();
    // With no members, the result is an empty object without the dataFormat and _type keys.
    if (memberList == null || memberList.length == 0) return destJson;

    // fromJSON reads this key back and rejects the object unless isDataFormatValid() accepts it.
    destJson.put(DATA_FORMAT_KEY, sourceObj.getDataFormat());
    destJson.put(CLASS_TYPE_KEY, sourceClass.getCanonicalName());

    for (final String item : memberList) {
      // Get the getter method.
      final Method m = findGetterMethod(sourceClass, item);
      final IJSONType itemData = processMemberGetter(m, sourceObj);
      // Null getter results are written as JSONObject.NULL, so every listed member is present as a
      // key.
      if (itemData != null) {
        destJson.put(item, itemData);
      } else {
        destJson.put(item, JSONObject.NULL);
      }
    } // End of the JSON members list.
    return destJson;
  }

  /**
   * Returns the getter method to get the value from the source object.
   * 
   * @param sourceClass The source class to look for the method.
   * @param memberName The member name. This value MUST start with a lower case letter.
   * @return The corresponding method of the source class.
   * @throws JSONException if the method can not be found, or is not accessible.
   * @throws IllegalArgumentException if the given member name does not start with a lower case letter.
   */
  protected static Method findGetterMethod(final Class<?> sourceClass, final String memberName) throws JSONException {
    // Never returns null: any failure to find a getter throws.
    Method getterMethod = null;
    // Only an empty name or an upper-case first character is rejected, so names starting with a
    // digit or underscore pass.
    if (memberName.length() == 0 || Character.isUpperCase(memberName.charAt(0)))  {
      throw new IllegalArgumentException("Member name \"" + memberName + "\" does not start with a lower case character.");
    }

    final String methodSuffix;
    // "is" is stripped only when an upper-case letter follows, so "isActive" gives suffix "Active"
    // but "island" gives "Island".
    if (memberName.startsWith(METHOD_PREFIX_IS) && (memberName.length() > METHOD_PREFIX_IS_LENGTH) && Character.isUpperCase(memberName.charAt(METHOD_PREFIX_IS_LENGTH))) {
      methodSuffix = memberName.substring(METHOD_PREFIX_IS_LENGTH); 
    } else {
      methodSuffix = Character.toUpperCase(memberName.charAt(0)) + memberName.substring(1);
    }

    // Format the method name.
    String methodName = METHOD_PREFIX_GET + methodSuffix;
    try {
      // getMethod finds only public methods, inherited ones included, taking no parameters.
      getterMethod = sourceClass.getMethod(methodName);
    } catch (NoSuchMethodException e1) {
      try {
        methodName = METHOD_PREFIX_IS + methodSuffix;
        getterMethod = sourceClass.getMethod(methodName);
        // The isX form is accepted only for primitive boolean, because boolean.class is not
        // assignable from Boolean.class.
        if (!boolean.class.isAssignableFrom(getterMethod.getReturnType())) {
          throw new JSONException("Cannot find getter method " + methodName + " for member " + memberName + 
              " in class " + sourceClass.getCanonicalName());
        }
      } catch (NoSuchMethodException e) {
        throw new JSONException("Cannot find getter method " + methodName + " for member " + memberName + 
            " in class " + sourceClass.getCanonicalName());
      }
    }
    return getterMethod;
  }

  /**
   * Must follow the same suffix rule as findGetterMethod so getter and setter pair up. "isActive"
   * gives "setActive" and "island" gives "setIsland".
   */
  protected static String buildSetMethodName(final String memberName) {
    String setMethodName;
    if (memberName.length() == 0 || Character.isUpperCase(memberName.charAt(0))) {
      throw new IllegalArgumentException("Member name \"" + memberName + "\" does not start with a lower case character.");
    }
    if (memberName.startsWith(METHOD_PREFIX_IS) && (memberName.length() > METHOD_PREFIX_IS_LENGTH) && Character.isUpperCase(memberName.charAt(METHOD_PREFIX_IS_LENGTH))) {
      setMethodName = METHOD_PREFIX_SET + memberName.substring(METHOD_PREFIX_IS_LENGTH);
    } else {
      setMethodName = METHOD_PREFIX_SET + Character.toUpperCase(memberName.charAt(0)) + memberName.substring(1);
    }
    return setMethodName;
  }

  /**
   * Returns the JSON object corresponding to the return type of the given getter method.
   * The source object is used to invoke the getter method.
   * @param m The getter method to call.
   * @param sourceObj The object containing the getter method.
   * @return The JSONObject corresponding to the getter method's return type.
   * @throws JSONException Thrown if there is an error converting the object(s) to JSON.
   */
  @SuppressWarnings("unchecked")
  protected static IJSONType processMemberGetter(final Method m, final AutoJSONType sourceObj) throws JSONException {
    // Dispatch is on the getter's declared return type, not on the runtime value. A null result
    // comes back as null, and toJSON writes it as JSONObject.NULL.
    IJSONType returnItem = null;
    try {
      final Class<?> returnType = m.getReturnType();
      // Any other type, such as double, short or a plain Object, reaches the final else and
      // throws.
      if (returnType == String.class) {
        // Cast the return data.
        final String returnData = (String)m.invoke(sourceObj);
        returnItem = (returnData == null) ? null : new JSONString(returnData);
      } else if (returnType == int.class || returnType == Integer.class) {
        // Cast the return data.
        final Integer returnInt = (Integer)m.invoke(sourceObj);
        returnItem = (returnInt == null) ? null : new JSONNumber(returnInt);
      } else if (returnType == long.class || returnType == Long.class) {
        final Long returnLong = (Long)m.invoke(sourceObj);
        returnItem = (returnLong == null) ? null : new JSONNumber(returnLong);
      } else if (returnType == boolean.class || returnType == Boolean.class) {
        // Cast the return data.
        final Boolean returnBool = (Boolean)m.invoke(sourceObj);
        returnItem = (returnBool == null) ? null : new JSONBoolean(returnBool);
      } else if (returnType.isArray()) {
        // Get and cast the return data from the array.
        final Object returnArray = m.invoke(sourceObj);
        // A null array becomes JSONObject.NULL here rather than null.
        returnItem = toJSONArray(returnArray);
      } else if (AutoJSONType.class.isAssignableFrom(returnType)) {
        // Cast the return data and recursively call this conversion function.
        final AutoJSONType returnData = (AutoJSONType)m.invoke(sourceObj);
        returnItem = toJSON(returnData);
      } else if (IJSONType.class.isAssignableFrom(returnType)) {
        // Cast the return data.
        final IJSONType returnData = (IJSONType)m.invoke(sourceObj);
        returnItem = returnData;
      } else if (returnType.isEnum()) {
        final Enum<?> returnData = (Enum<?>) returnType.cast(m.invoke(sourceObj));
        // fromJSON reads enums back with valueOf, so round trips need toString() to return the
        // constant name.
        returnItem = (returnData == null) ? null : new JSONString(returnData.toString());
      } else {
        throw new JSONException("Unsupported getter return type: " + returnType.getCanonicalName() + " for method " + m.getName());
      }
    } catch (InvocationTargetException e) {
      // Exceptions thrown inside the getter arrive wrapped, so callers see only JSONException.
      throw new JSONException(e);
    } catch (IllegalAccessException e) {
      throw new JSONException(e);
    }
    return returnItem;
  }

  /**
   * Converts the given object array into a JSONArray object.
   * @param array The object array to convert.
   * @return The converted JSONArray, or JSONObject.NULL if the object array is null.
   * @throws JSONException if an element of the array cannot be converted, or the underlying array type is unsupported by this function.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static IJSONType toJSONArray(final Object array) throws JSONException {
    if (array == null) return JSONObject.NULL;

    final JSONArray ja = new JSONArray();
    // Dispatch is on the declared component type. An Object[] holding strings is therefore
    // rejected.
    final Class<?> objClass = array.getClass().getComponentType();
    if (String.class.isAssignableFrom(objClass)) {
      for (final String obj : (String[])array) {
        if (obj == null) {
          ja.put(JSONObject.NULL);
        } else {
          ja.put(obj);
        }
      }
    } else if (int.class.isAssignableFrom(objClass)) {
      // Primitive arrays cannot hold nulls, so no JSONObject.NULL check is needed.
      for (final int obj : (int[])array) {
        ja.put(obj);
      }
    } else if (Integer.class.isAssignableFrom(objClass)) {
      for (final Integer obj : (Integer[])array) {
        if (obj == null) {
          ja.put(JSONObject.NULL);
        } else {
          ja.put(obj.intValue());
        }
      }
    } else if (long.class.isAssignableFrom(objClass)) {
      for (final long obj : (long[])array) {
        ja.put(obj);
      }
    } else if (Long.class.isAssignableFrom(objClass)) {
      for (final Long obj : (Long[])array) {
        if (obj == null) {
          ja.put(JSONObject.NULL);
        } else {
          ja.put(obj.longValue());
        }
      }
    } else if (boolean.class.isAssignableFrom(objClass)) {
      for (final boolean obj : (boolean[])array) {
        ja.put(obj);
      }
    } else if (Boolean.class.isAssignableFrom(objClass)) {
      for (final Boolean obj : (Boolean[])array) {
        if (obj == null) {
          ja.put(JSONObject.NULL);
        } else {
          ja.put(obj.booleanValue());
        }
      }
    } else if (AutoJSONType.class.isAssignableFrom(objClass)) {
      for (final AutoJSONType obj : (AutoJSONType[])array) {
        if (obj == null) {
          ja.put(JSONObject.NULL);
        } else {
          ja.put(toJSON(obj));
        }
      }
    } else if (JSONObject.class.isAssignableFrom(objClass)) {
      for (final JSONObject obj : (JSONObject[])array) {
        if (obj == null) {
          ja.put(JSONObject.NULL);
        } else {
          ja.put(obj);
        }
      }      
    } else if (objClass.isEnum()) {
      for (final Enum obj : (Enum[])array) {
        if (obj == null) {
          ja.put(JSONObject.NULL);
        } else {
          ja.put(obj.toString());
        }
      }      
    } else if (objClass.isArray()) {
      // The cast works for primitive inner arrays too, since int[][] is an Object[] of int[].
      for (final Object obj : (Object[])array) {
        ja.put(toJSONArray(obj));
      }      
    } else {
      throw new JSONException("Unsupported array element type \"" + objClass.getCanonicalName() + "\" when converting to JSON");
    }
    return ja;
  }

  /**
   * Converts the given JSON object into an instance of the given class.
   * @param targetClass The class type for which to construct a new instance.
   * @param jSource The JSON object for which to convert back to an object.
   * @return An instance of the given class type constructed from the JSON object, <TT>null</TT> if the JSON object is null.
   * @throws JSONException If there is an error converting back to an object type.
   * @throws BBPDataFormatException If there is a data format mismatch between the JSON object and the object being converted to.
   */
  public static Object fromJSON(final Class<?> targetClass, final IJSONType jSource)
  throws JSONException, BBPDataFormatException {
    // Create a new object to set data in and return.
    try {
      // targetClass needs an accessible no-argument constructor. A class not implementing
      // AutoJSONType fails the cast with an unwrapped ClassCastException.
      final AutoJSONType newObj = AutoJSONType.class.cast(targetClass.newInstance());

      return AutoJSON.fromJSON(newObj, jSource);

    } catch (InstantiationException e) {
      throw new JSONException(e);
    } catch (IllegalAccessException e) {
      throw new JSONException(e);
    }
  }

  /**
   * Converts the given JSON object into the given instance of the given class.
   * @param newObj The new instance of some AutoJSONType to populate.
   * @param jSource The JSON object from which to populate the new object.
   * @return The populated object, <TT>null</TT> if the given JSON object is null, or a newly created object based on the given class.
   * @throws JSONException If there is an error converting back to an object type.
   * @throws BBPDataFormatException If there is a data format mismatch between the JSON object and the object being converted to.
   */
  public static Object fromJSON(final AutoJSONType newObj, final IJSONType jSource)
  throws JSONException, BBPDataFormatException {
    // jSource must not be null. JSON type 0 marks a JSON null, and any other type is cast to
    // JSONObject.
    try {
      final Class<?> targetClass = newObj.getClass();
      final String[] jsonMembers = newObj.getJsonMembers();

      // If the JSON object was null, return null as the object.
      if (jSource.getJSONType() == 0) return null;
      final JSONObject jo = (JSONObject)jSource;

      // Set the data format.
      final int populatedDataFormat = jo.optInt(DATA_FORMAT_KEY);
      newObj.setPopulatedDataFormat(populatedDataFormat);

      // The format is checked before any setter runs, so a rejected input leaves every member
      // untouched.
      if (!newObj.isDataFormatValid()) {
        final Object[] parms = {populatedDataFormat == 0 ? "null" : populatedDataFormat, newObj.getClass().getCanonicalName(), newObj.getDataFormat()};
        final BBPMessage msg = new BBPMessage("BBP45423", null, parms);
        throw new BBPDataFormatException(msg);
      }
      final String[] members = jsonMembers;

      // Go through the list of JSON members.
      for (final String memberName : members) {
        // Members missing from the JSON keep their constructed values. JSON keys not in the member
        // list are ignored.
        final IJSONType jsonItem = (IJSONType)jo.opt(memberName);
        if (jsonItem == null) continue;

        // Get the setter method name.
        final String setMethodName = buildSetMethodName(memberName);

        // Make sure that the getter method exists for this member name. If not, then this is an error condition.
        final Method getMethod = findGetterMethod(targetClass, memberName);
        if (getMethod == null) {
          throw new IllegalArgumentException("Member name \"" + memberName + "\" does not exist as a getter method in class " + targetClass);
        }
        // The getter's return type fixes the setter's parameter type. getMethod needs an exact
        // match, so the setter must take exactly that type.
        final Class<?> destClass = getMethod.getReturnType();

        // If the object found was a null object, invoke the setter method with a null but the correct type.
        if (jsonItem.getJSONType() == 0) {
          @SuppressWarnings({ "unused", "rawtypes" })
          final Method m = targetClass.getMethod(setMethodName, destClass);
          // Method.invoke rejects null for a primitive parameter, so JSON null suits only
          // reference-typed members.
          m.invoke(newObj, destClass.cast(null));

          // Check for String class.
        } else {
          if (String.class.isAssignableFrom(destClass)) {
            @SuppressWarnings({ "unused", "rawtypes" })
            final Method m = targetClass.getMethod(setMethodName, String.class);
            // The JSON value must be of the matching kind. Otherwise this cast throws
            // ClassCastException, which is not turned into JSONException.
            m.invoke(newObj, ((JSONString)jsonItem).get());

            // Check for integer class.
          } else if (int.class.isAssignableFrom(destClass)) {
            @SuppressWarnings({ "unused", "rawtypes" })
            final Method m = targetClass.getMethod(setMethodName, int.class);
            m.invoke(newObj, ((JSONNumber)jsonItem).get());
          } else if (Integer.class.isAssignableFrom(destClass)) {
            @SuppressWarnings({ "unused", "rawtypes" })
            final Method m = targetClass.getMethod(setMethodName, Integer.class);
            m.invoke(newObj, ((JSONNumber)jsonItem).get());

            // Check for long class.
          } else if (long.class.isAssignableFrom(destClass)) {
            @SuppressWarnings({ "unused", "rawtypes" })
            final Method m = targetClass.getMethod(setMethodName, long.class);
            m.invoke(newObj, ((JSONNumber)jsonItem).get());
          } else if (Long.class.isAssignableFrom(destClass)) {
            @SuppressWarnings({ "unused", "rawtypes" })
            final Method m = targetClass.getMethod(setMethodName, Long.class);
            m.invoke(newObj, ((JSONNumber)jsonItem).get());

            // Check for boolean class.
          } else if (boolean.class.isAssignableFrom(destClass)) {
            @SuppressWarnings({ "unused", "rawtypes" })
            final Method m = targetClass.getMethod(setMethodName, boolean.class);
            m.invoke(newObj, ((JSONBoolean)jsonItem).get());
          } else if (Boolean.class.isAssignableFrom(destClass)) {
            @SuppressWarnings({ "unused", "rawtypes" })
            final Method m = targetClass.getMethod(setMethodName, Boolean.class);
            m.invoke(newObj, ((JSONBoolean)jsonItem).get());

            // Check for another AutoJSONType object.
          } else if (AutoJSONType.class.isAssignableFrom(destClass)) {
            @SuppressWarnings("rawtypes")
            final Method m = targetClass.getMethod(setMethodName, destClass);
            // Recursion builds the nested object through its own no-argument constructor, and that
            // object's data format is checked separately.
            m.invoke(newObj, destClass.cast(fromJSON(destClass, jsonItem)));

            // Check for a JSONObject.
          } else if (JSONObject.class.isAssignableFrom(destClass)) {
            @SuppressWarnings("rawtypes")
            final Method m = targetClass.getMethod(setMethodName, JSONObject.class);
            m.invoke(newObj, (JSONObject) jsonItem);

          } else if (destClass.isEnum()) {
            @SuppressWarnings({ "rawtypes", "unused" })
            final Method m = targetClass.getMethod(setMethodName, destClass);

            final Method createEnum = destClass.getMethod("valueOf", String.class);
            // An unknown constant name makes valueOf throw. Through reflection that arrives as
            // InvocationTargetException and leaves as JSONException.
            m.invoke(newObj, destClass.cast(createEnum.invoke(destClass, ((JSONString)jsonItem).get())));

            // Check for an embedded array.
          } else if (destClass.isArray()) {
            // destClass int[][] gives element class int[]. fromJSONArray builds the array with
            // that runtime type, so the cast below succeeds.
            final Object array = fromJSONArray(destClass.getComponentType(), jsonItem);

            @SuppressWarnings({ "rawtypes", "unused" })
            final Method m = targetClass.getMethod(setMethodName, destClass);
            m.invoke(newObj, destClass.cast(array));
          } else {
            throw new JSONException("Unsupported return class \"" + destClass.getCanonicalName() + "\" on member " + memberName + " when converting from JSON.");
          }
        } // End of whether the JSONObject is a NULL object or not.
      } // End of list of JSON members.
      return newObj;

    } catch (IllegalAccessException e) {
      throw new JSONException(e);
    } catch (InvocationTargetException e) {
      throw new JSONException(e);
    } catch (NoSuchMethodException e) {
      throw new JSONException(e);
    }
  }

  /**
   * Converts the given JSON data and array into a Java object array of the given Java class type.
   * @param elementClass The Java class type for the element class within the array.
   * @param jsonData The JSON data to convert.
   * @return The Java object array of the given Java class type.
   * @throws JSONException if there is an error converting from one type to another.
   * @throws BBPDataFormatException if a contained object has an unsupported data format.
   */
  public static Object fromJSONArray(final Class<?> elementClass, final IJSONType jsonData)
  throws JSONException, BBPDataFormatException {
    try {
      // Type 0 is a JSON null and type 2 a JSON array. Anything else throws
      // IllegalArgumentException, not JSONException.
      if (jsonData == null || jsonData.getJSONType() == 0) return null;
      else if (jsonData.getJSONType() != 2) {
        throw new IllegalArgumentException("JSON object is not a JSONArray.");
      }
      final JSONArray jArray = (JSONArray)jsonData;

      // Check for String element class.
      if (String.class.isAssignableFrom(elementClass)) {
        // Java arrays match the JSON array's length, and elements keep their order.
        final String[] array = (String[])Array.newInstance(String.class, jArray.length());
        for (int i = 0; i < array.length; ++i) {
          array[i] = jArray.getString(i);
        }
        return array;
      }

      // Check for integer element class.
      if (int.class.isAssignableFrom(elementClass)) {
        final int[] array = (int[])Array.newInstance(int.class, jArray.length());
        for (int i = 0; i < array.length; ++i) {
          array[i] = jArray.getInt(i);
        }
        return array;

      } else if (Integer.class.isAssignableFrom(elementClass)) {
        final Integer[] array = (Integer[])Array.newInstance(Integer.class, jArray.length());
        for (int i = 0; i < array.length; ++i) {
          array[i] = jArray.getInt(i);
        }
        return array;
      }

      // Check for long element class.
      if (long.class.isAssignableFrom(elementClass)) {
        final long[] array = (long[])Array.newInstance(long.class, jArray.length());
        for (int i = 0; i < array.length; ++i) {
          array[i] = jArray.getLong(i);
        }
        return array;

      } else if (Long.class.isAssignableFrom(elementClass)) {
        final Long[] array = (Long[])Array.newInstance(Long.class, jArray.length());
        for (int i = 0; i < array.length; ++i) {
          array[i] = jArray.getLong(i);
        }
        return array;
      }

      // Check for boolean element class.
      if (boolean.class.isAssignableFrom(elementClass)) {
        final boolean[] array = (boolean[])Array.newInstance(boolean.class, jArray.length());
        for (int i = 0; i < array.length; ++i) {
          array[i] = jArray.getBoolean(i);
        }
        return array;

      } else if (Boolean.class.isAssignableFrom(elementClass)) {
        final Boolean[] array = (Boolean[])Array.newInstance(Boolean.class, jArray.length());
        for (int i = 0; i < array.length; ++i) {
          array[i] = jArray.getBoolean(i);
        }
        return array;
      }

      // Check for another AutoJSONType object.
      if (AutoJSONType.class.isAssignableFrom(elementClass)) {
        // The array is created with elementClass itself, not AutoJSONType, so it can be cast to
        // the setter's exact array type.
        final AutoJSONType[] array = (AutoJSONType[])Array.newInstance(elementClass, jArray.length());
        for (int i = 0; i < array.length; ++i) {
          // A JSON null element yields a null entry, through the type 0 check in fromJSON.
          array[i] = (AutoJSONType)fromJSON(elementClass, jArray.get(i));
        }
        return array;
      }
      
      // Check for a JSONObject.
      if (JSONObject.class.isAssignableFrom(elementClass)) {
        final JSONObject[] array = (JSONObject[])Array.newInstance(JSONObject.class, jArray.length());
        for (int i = 0; i < array.length; ++i) {
          array[i] = jArray.getJSONObject(i);
        }
        return array;
      }

      // Check for an embedded enumeration.
      if (elementClass.isEnum()) {
        final Enum<?>[] enumArray = (Enum<?>[])Array.newInstance(elementClass, jArray.length());

        final Method createEnum = elementClass.getMethod("valueOf", String.class);
        for (int i = 0; i < enumArray.length; ++i) {
          enumArray[i] = Enum.class.cast(createEnum.invoke(elementClass, jArray.getString(i)));
        }
        return enumArray;
      }

      // Check for an embedded array.
      if (elementClass.isArray()) {
        // For int[][], elementClass is int[] and each element recurses with subArrayClass int.
        // Null inner arrays stay null.
        final Object[] array = (Object[])Array.newInstance(elementClass, jArray.length());
        final Class<?> subArrayClass = elementClass.getComponentType();
        for (int i = 0; i < array.length; ++i) {
          array[i] = fromJSONArray(subArrayClass, jArray.get(i));
        }
        return array;
      }
      throw new JSONException("Unsupported element class \"" + elementClass.getCanonicalName() + "\" when converting from JSON array.");

    } catch (IllegalAccessException e) {
      throw new JSONException(e);
    } catch (InvocationTargetException e) {
      throw new JSONException(e);
    } catch (NoSuchMethodException e) {
      throw new JSONException(e);
    }
  }
}
