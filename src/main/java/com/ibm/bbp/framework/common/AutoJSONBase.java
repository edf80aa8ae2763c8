package com.ibm.bbp.framework.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must call setJsonMembers and setDataFormat. With the default dataFormat of 0,
 * isDataFormatValid() is always false and nothing can be read back.
 */
public class AutoJSONBase implements AutoJSONType {

  // Names of the members converted to and from JSON.
  protected String[] jsonMembers;

  // The current data format version for this object type.
  protected int dataFormat;

  /**
   * The dataFormat value found in incoming JSON. AutoJSON.fromJSON sets it before calling
   * isDataFormatValid().
   */
  protected int populatedDataFormat;

  /**
   * Constructor.
   */
  public AutoJSONBase() {
  }

  /**
   * Ensures that the populated data format does not exceed the maximum data format.
   * @return True if the populated data format is less than or equal to the maximum data format (and not 0).
   */
  public boolean isDataFormatValid() {
    // For example, dataFormat 3 accepts populated values 1 to 3. 0 means the key was missing.
    if (populatedDataFormat == 0 || populatedDataFormat > dataFormat) return false;
    return true;
  }

  /**
   * Converts this object into a JSONObject using the AutoJSON methods.
   * @return The converted object.
   * @throws JSONException If there is an error converting the object.
   */
  public JSONObject toJSON() throws JSONException {
    return AutoJSON.toJSON(this);
  }

  /**
   * Returns the list of members this object contains which will be converted to JSON and vice versa. This returned set of names may be a subset of possible members
   * depending on the current user's access and role.
   * 
   * @return An array of member names this object contains.
   */
  public String[] getJsonMembers() {
    // The array itself is returned, so changes by the caller affect this object.
    return jsonMembers;
  }

  /**
   * Sets the array of possible members for this object. The object will use this list to populate sending JSON and receiving JSON.
   * 
   * @param jsonMembers Sets the list of members for this object.
   */
  protected void setJsonMembers(final String[] jsonMembers) {
    this.jsonMembers = jsonMembers;
  }

  /**
   * Returns the data format for this object type. The next version of this object must increase this value.
   * @return The data format for this object type.
   */
  public int getDataFormat() {
    return dataFormat;
  }

  /**
   * Must be set by subclasses only.
   * @param dataFormat The data format for this object type.
   */
  protected void setDataFormat(final int dataFormat) {
    this.dataFormat = dataFormat;
  }

  public int getPopulatedDataFormat() {
    return populatedDataFormat;
  }

  public void setPopulatedDataFormat(final int populatedDataFormat) {
    this.populatedDataFormat = populatedDataFormat;
  }
}
