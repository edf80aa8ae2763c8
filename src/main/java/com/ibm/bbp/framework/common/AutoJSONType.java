package com.ibm.bbp.framework.common;

/**
 * Implementers need public getters, and for fromJSON matching public setters, named by AutoJSON's
 * member rules. fromJSON(Class, ...) also needs a public no-argument constructor.
 */
public interface AutoJSONType {

  /**
   * If this interface is implemented by object supported an earlier data format,
   * they should override this method to return false if not supported in the earlier data format, but still
   * be able to support isDataFormatValid() testing.
   * @return Whether this data format is valid given the populated data format.
   */
  public boolean isDataFormatValid();

  /**
   * Returns the list of members this object contains which will be converted to JSON and vice versa. This returned set of names may be a subset of possible members
   * depending on the current user's access and role.
   * 
   * @return An array of member names this object contains.
   */
  public String[] getJsonMembers();

  /**
   * Returns the data format for this object type. The next version of this object must increase this value.
   * @return The data format for this object type.
   */
  public int getDataFormat();

  /**
   * The format read from incoming JSON, compared against getDataFormat() by isDataFormatValid().
   */
  public int getPopulatedDataFormat();

  public void setPopulatedDataFormat(int dataFormat);
}
