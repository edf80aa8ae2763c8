/*
 * Holds the cube's contact details: the contact person, phone numbers with their extensions,
 * email, organization, postal address and the server location phone. Every field starts null, and
 * each setter stores its value without checks. CubeContactRepository.main uses print to show the
 * stored details on the command line.
 */
package com.ibm.bbp.framework.repository;

import java.io.PrintStream;

/**
 * Container for cube contact information.
 *
 */
public class CubeContactConfiguration {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * None of these fields is validated, and any of them may stay null if a repository never sets
     * it.
     */
    private String _organization = null;
    private String _contactName = null;
    private String _contactPhone = null;
    /**
     * Each extension is kept apart from its phone number, and print shows it on its own line
     * directly under that number.
     */
    private String _contactPhoneExt = null;
    private String _contactEmail = null;
    private String _cubeCountry = null;
    private String _cubeState = null;
    private String _alternativePhone = null;
    private String _alternativePhoneExt = null;
    private String _addressLine1 = null;
    private String _addressLine2 = null;
    private String _cityOrLocality = null;
    private String _zipCodeOrPostalCode = null;
    /**
     * This number is kept separately from the contact phone and the alternative phone, with its
     * own extension below.
     */
    private String _serverLocationPhoneNumber = null;
    private String _serverLocationPhoneNumberExt = null;
    
    public String getContactName() {
        return _contactName;
    }
    public void setContactName(String contactName) {
        _contactName = contactName;
    }
    public String getContactPhone() {
        return _contactPhone;
    }
    public void setContactPhone(String contactPhone) {
        _contactPhone = contactPhone;
    }
    public String getContactPhoneExt() {
        return _contactPhoneExt;
    }
    public void setContactPhoneExt( String phoneExt ) {
        _contactPhoneExt = phoneExt;
    }
    public String getContactEmail() {
        return _contactEmail;
    }
    public void setContactEmail(String contactEmail) {
        _contactEmail = contactEmail;
    }
    public String getCubeCountry() {
        return _cubeCountry;
    }
    public void setCubeCountry(String cubeCountry) {
        _cubeCountry = cubeCountry;
    }
    public String getCubeState() {
        return _cubeState;
    }
    public void setCubeState(String cubeState) {
        _cubeState = cubeState;
    }
    public String getAlternativePhone() {
        return _alternativePhone;
    }
    public void setAlternativePhone(String alternativePhone) {
        _alternativePhone = alternativePhone;
    }
    public String getAlternativePhoneExt() {
        return _alternativePhoneExt;
    }
    public void setAlternativePhoneExt( String phoneExt ) {
        _alternativePhoneExt = phoneExt;
    }
    public String getOrganization() {
        return _organization;
    }
    public void setOrganization(String organization) {
        _organization = organization;
    }
    public String getAddressLine1() {
        return _addressLine1;
    }
    public void setAddressLine1(String line1) {
        _addressLine1 = line1;
    }
    public String getAddressLine2() {
        return _addressLine2;
    }
    public void setAddressLine2(String line2) {
        _addressLine2 = line2;
    }
    public String getCityOrLocality() {
        return _cityOrLocality;
    }
    public void setCityOrLocality(String cityOrLocality) {
        _cityOrLocality = cityOrLocality;
    }
    public String getZipCodeOrPostalCode() {
        return _zipCodeOrPostalCode;
    }
    public void setZipCodeOrPostalCode(String zipOrPostalCode) {
        _zipCodeOrPostalCode = zipOrPostalCode;
    }
    public String getServerLocationPhoneNumber() {
        return _serverLocationPhoneNumber;
    }
    public void setServerLocationPhoneNumber(String phoneNum) {
        _serverLocationPhoneNumber = phoneNum;
    }
    public String getServerLocationPhoneNumberExt() {
        return _serverLocationPhoneNumberExt;
    }
    public void setServerLocationPhoneNumberExt(String phoneNumExt) {
        _serverLocationPhoneNumberExt = phoneNumExt;
    }

    /*
     * Print the cube contact details information.
     */
    void print(PrintStream out, String indent) {
        // The fields are written in a fixed order that differs from their declaration order. The
        // contact name and phones come first, then email and organization, then the address and
        // the location phone.
        out.println(indent + "---CubeContactConfiguration---");
        // Each field line is indented two spaces past the header, whatever indent the caller
        // passes.
        String ind = indent + "  ";
        out.println(ind + "ContactName=<" + getContactName() + ">");
        out.println(ind + "ContactPhone=<" + getContactPhone() + ">");
        // The extension lines get two more spaces, so they read as belonging to the phone above.
        // With indent "" and extension "12", the line is four spaces followed by extension=<12>.
        out.println(ind + "  extension=<" + getContactPhoneExt() + ">");
        out.println(ind + "AlternativePhone=<" + getAlternativePhone() + ">");
        out.println(ind + "  extension=<" + getAlternativePhoneExt() + ">");
        // An unset value prints as <null>, because string concatenation turns a null into "null".
        out.println(ind + "ContactEmail=<" + getContactEmail() + ">");
        out.println(ind + "Organization=<" + getOrganization() + ">");
        out.println(ind + "AddressLine1=<" + getAddressLine1() + ">");
        out.println(ind + "AddressLine2=<" + getAddressLine2() + ">");
        out.println(ind + "CityOrLocality=<" + getCityOrLocality() + ">");
        out.println(ind + "ZipcodeOrPostalCode=<" + getZipCodeOrPostalCode() + ">");
        // CubeState and CubeCountry come after the zip or postal code, so the address lines print
        // together.
        out.println(ind + "CubeState=<" + getCubeState() + ">");
        out.println(ind + "CubeCountry=<" + getCubeCountry() + ">");
        out.println(ind + "ServerLocationPhoneNumber=<" + getServerLocationPhoneNumber() + ">");
        // This extension belongs to the server location phone printed on the line above.
        out.println(ind + "  extension=<" + getServerLocationPhoneNumberExt() + ">");
    }

}
