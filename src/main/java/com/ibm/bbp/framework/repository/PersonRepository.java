package com.ibm.bbp.framework.repository;

import com.ibm.bbp.security.common.Person;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Set;

/*
 * PersonRepository is the abstract base class for person repositories.
 */

public abstract class PersonRepository {

    static public final String LIST_ALL_FIELDS = "*"; // Return all person
                                                      // fields

    protected RepositoryConnection _connection = null;

    /**
     * Construct a PersonRepository
     * 
     * @param connection
     *            - The connection to be used by this PersonRepository.
     */
    protected PersonRepository(RepositoryConnection connection) {
        // Subclasses reach the repository through this shared connection, which is stored as
        // given.
        _connection = connection;
    }

    /**
     * Change a user's password
     * 
     * @param userId
     *            - The userId of the user who owns the password
     * @param oldPassword
     *            - The old password
     * @param newPassword
     *            - The new password
     * 
     * @throws BBPException
     *             on errors
     */
    public abstract void changePassword(String userId, Password oldPassword, Password newPassword) throws BBPException;

    /**
     * Convenience method for the plain text password version of
     * changePassword().
     * 
     * The passwords are passed on as not encoded.
     * 
     * @param userId
     *            - The userId of the user who owns the password
     * @param oldPassword
     *            - The old plain text password
     * @param newPassword
     *            - The new plain text password
     * 
     * @throws BBPException
     *             on errors
     */
    public void changePassword(String userId, String oldPassword, String newPassword) throws BBPException {
        // Both strings are wrapped with PASSWORD_NOT_ENCODED (false), so the abstract overload
        // receives them flagged as plain text. No null or empty check is made here.
        changePassword(userId, new Password(oldPassword, PASSWORD_NOT_ENCODED), new Password(newPassword, PASSWORD_NOT_ENCODED));
    }

    /**
     * Reset a user's password without supplying the old password.
     * 
     * @param userId
     *            - The userId of the user who owns the password
     * @param newPassword
     *            - The new password
     * 
     * @throws BBPException
     *             on errors
     */
    public abstract void resetPassword(String userId, Password newPassword) throws BBPException;

    /**
     * Convenience method for the plain text password version of
     * resetPassword().
     * 
     * The password is passed on as not encoded.
     * 
     * @param userId
     *            - The userId of the user who owns the password
     * @param password
     *            - The new plain text password
     * 
     * @throws BBPException
     *             on errors
     */
    public void resetPassword(String userId, String password) throws BBPException {
        // Uses the same wrapping as the changePassword convenience overload, for the single new
        // password.
        resetPassword(userId, new Password(password, PASSWORD_NOT_ENCODED));
    }

    /** Create a Person */
    public abstract void createPerson(Person person) throws BBPException;

    /** Delete a Person */
    public abstract void deletePerson(String userId) throws BBPException;

    /** Get a Person */
    public abstract Person getPerson(String userId) throws BBPException;

    /** Get a Person account information */
    public abstract PersonAccountInfo getAccountInfo(String userId) throws BBPException;

    /** List all Persons */
    public abstract Set<Person> listPersons() throws BBPException;

    /** List all Persons with the given set of attributes */
    public abstract Set<Person> listPersons(String attributeSet) throws BBPException;

    /** List the userIds of all Persons */
    public abstract Set<String> listUserIds() throws BBPException;

    /** List all administrators */
    public abstract Set<Person> listAdmins() throws BBPException;

    /** List all administrators with the given set of attributes */
    public abstract Set<Person> listAdmins(String attributeSet) throws BBPException;

    /** Modify a Person */
    public abstract void modifyPerson(Person person) throws BBPException;

    /** Determine if a user ID exists in the administrator group */
    public abstract boolean isUserIdAnAdministrator(String userId) throws BBPException;

    /** Increment the failed login count */
    public abstract void incrementFailedLoginCount(String userId) throws BBPException;

    /** Clear the failed login count */
    public abstract void clearFailedLoginCount(String userId) throws BBPException;

    /**
     * Set the maximum age of a user's password.
     * 
     * @param username
     *            The userId of the user who owns the password
     * @param maxAgeinMS
     *            The new maximum age in milliseconds
     * 
     * @throws BBPException
     *             on errors
     */
    public abstract void setPasswordMaxAge(String username, long maxAgeinMS) throws BBPException;

    //
    // ///////////////////////////// Main
    //

    static private void usage() {
        // Prints the help text and then ends the process, so no caller of usage() continues past
        // it.
        System.out.println("ldaprepo.sh --people - Work with people information.");
        System.out.println("");
        System.out.println("Usage:");
        System.out.println("");
        System.out.println("ldaprepo.sh --people --accountinfo userId");
        System.out.println("  Displays account info for the user");
        System.out.println("");

        // Exits the JVM with status 1, so the return after it is never reached.
        System.exit(1);
        return;
    }

    /**
     * Handles "--accountinfo userId": args[0] is the option main has already checked, args[1] is
     * the user ID, and any third argument is rejected.
     */
    static private void doAccountInfo(String[] args) {
        PersonAccountInfo accountInfo = null;

        try {
            if (args.length > 1) {
                String userId = args[1];

                // Extra arguments are refused before any repository connection is opened.
                if (args.length > 2) {
                    System.out.println("Too many parameters supplied: " + args[2]);
                    usage();
                    return;
                }

                RepositoryConnection conn = RepositoryFactory.getSystemConnection("ldaprepo.sh");
                PersonRepository personRepo = RepositoryFactory.getPersonRepository(conn);

                accountInfo = personRepo.getAccountInfo(userId);

                // A null from getAccountInfo would throw NullPointerException here, which falls to
                // the generic Exception handler below and prints a stack trace.
                accountInfo.print(System.out, "");
            } else {
                System.out.println("userId is required.");
                usage();
                return;
            }
        } catch (BBPException bbpe) {
            // A BBPMessage gives a readable one-line error; the stack trace is only the fallback
            // when none is attached.
            BBPMessage bbm = bbpe.getBBPMessage();

            if (bbm != null) {
                System.err.println(bbm);
            } else {
                bbpe.printStackTrace();
            }
        } catch (Exception ex) {
            // Failures are reported, but the method returns normally rather than going through
            // usage().
            ex.printStackTrace();
        }

        return;
    }

    static public void main(String[] args) {
        // Only "--accountinfo" is recognised. No arguments, or any other first argument, prints
        // usage and exits with status 1.
        if ((args.length >= 1) && (args[0].equals("--accountinfo"))) {
            doAccountInfo(args);
        } else {
            usage();
        }
    }

    //
    // ///////////////////////////// Protected variables
    //

    protected static final boolean PASSWORD_NOT_ENCODED = false;
}
