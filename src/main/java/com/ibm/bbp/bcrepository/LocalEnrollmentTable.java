package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.util.ArrayList;

/**
 * Set of static methods to interface with the table of locally-enrollable applications. 
 * 
 * The enrollments database contains those enrollments which have been completed without
 * contacting the back-end enrollment servlet OR which have yet to be synchronized with the
 * enrollment information stored in the enrollment servlet.
 * 
 * Enrollment records are bucketed (split up) by locally supported application (LocalEnrollableApp objects). 
 *
 */
public class LocalEnrollmentTable
{
   public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
   //
   // o  Used to register new enrollable applications
   // o  Primary key is LocalEnrollableApp + modifyTimeStamp 
   // 
   public static void registerApplication(LocalEnrollableApp app, String modificationTimestamp) throws BBPException
   {
   	// Every method in this class is a static pass-through to LocalEnrollmentTableImpl, which does
   	// all the storage work.
   	LocalEnrollmentTableImpl.registerApplication(app, modificationTimestamp);
   }
   
   //
   // o LocalEnrollableApp is primary key
   // o Deregistering app automatically removes (discards) all locally stored enrollments for the app:
   //
   public static void deregisterApplication(LocalEnrollableApp app) throws BBPException
   {
   	// Callers should check isApplicationRegistered first, because this call discards the app's
   	// stored enrollments.
   	LocalEnrollmentTableImpl.deregisterApplication(app);
   }
   
   //
   // o Helpful way to determine if app deregistration is required
   // o Note that modificationTimestamp is not considered here
   //
   public static boolean isApplicationRegistered(LocalEnrollableApp app) throws BBPException
   {
   	// Because the timestamp is ignored, an app registered under any timestamp counts as
   	// registered.
   	return LocalEnrollmentTableImpl.isApplicationRegistered(app);
   }
   
   //
   // o No timestamp data
   // o Primarily used to determine the set of applications for which we need local enrollment data
   //
   public static ArrayList<LocalEnrollableApp> listApplications() throws BBPException
   {
   	return LocalEnrollmentTableImpl.listApplications();
   }
   
   //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   //
   // o Enrollments are referenced by user and realm (repeated app, user, realm simply update an existing enrollment)
   // o An enrollment is primarily a marker file indicating that an application enrollment needs to be completed.
   //
   public static void enrollUser(LocalEnrollableApp app, String user, String realm) throws BBPException
   {
   	// Enrolling again with the same app, user and realm updates the existing record rather than
   	// adding a second one.
   	LocalEnrollmentTableImpl.enrollUser(app, user, realm);
   }
   
   //
   // o Removes a local enrollment identified by app/user/realm.
   //
   public static void unenrollUser(LocalEnrollableApp app, String user, String realm) throws BBPException
   {
   	// The record is found by the same app, user and realm triple that enrollUser uses.
   	LocalEnrollmentTableImpl.unenrollUser(app,user,realm);
   }
   
   
   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   //
   // o Lists the users with local enrollments for the app
   //
   public static ArrayList<String> listUsers(LocalEnrollableApp app) throws BBPException 
   {
   	// The list is scoped to one app. Users enrolled under other apps are not included.
   	return LocalEnrollmentTableImpl.listUsers(app);
   }
   
}
