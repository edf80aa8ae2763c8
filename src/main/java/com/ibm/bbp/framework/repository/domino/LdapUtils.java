package com.ibm.bbp.framework.repository.domino;

import com.ibm.bbp.framework.repository.RepositoryFactory;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * This class contains utility methods for handling LDAP directories.
 */
public class LdapUtils
{
    /**
     * Logger calls in this class pass this name as the source class.
     */
    private final static String CLASS = LdapUtils.class.getCanonicalName();
    private static BBPLogger _logger =
        BBPLoggerFactory.getLogger( "com.ibm.bbp.framework.repository" );

    public final static String COPYRIGHT =
        "Licensed Materials - Property of Example Corp " +
        "(C) COPYRIGHT 2007, 2007 " +
        "All Rights Reserved. " +
        "US Government Users restricted Rights -  " +
        "Use, Duplication or Disclosure restricted by GSA ADP Schedule " +
        "Contract with Example Corp.";
    
    /**
     * Returns true if the given string is null or zero-length.
     * @param s the string.
     * @return true if the given string is null or zero-length.
     */
    public static boolean isEmpty( String s )
    {
        if ( ( s == null ) || ( s.length() == 0 ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true if the given string is not null nor empty.
     * @param s the string
     * @return true if the given string is not null nor empty.
     */
    public static boolean isNotEmpty( String s )
    {
        if ( ( s != null ) && ( s.length() != 0 ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Close the given NamingEnumeration and return null.
     * @param enm the NamingEnumeration, if not null nor already closed
     * @return null
     */
    public static NamingEnumeration closeAndReturnNull( NamingEnumeration enm )
    {
        // A null enm throws inside the try and is swallowed, so null is accepted. Returning null
        // lets callers close and clear a field in one step: enm = closeAndReturnNull( enm ).
        try
        {
            enm.close();
        }
        catch ( Exception e )
        { }

        return null;
    }

    /**
     * Close the given DirContext and return null.
     * @param ctx the DirContext you want to close.
     * @return null.
     */
    public static DirContext closeAndReturnNull( DirContext ctx )
    {
        // As with the NamingEnumeration overload, a null ctx or a failing close is ignored.
        try
        {
            ctx.close();
        }
        catch ( Exception e )
        { }

        return null;
    }

    /**
     * Any of these characters makes isSafeFilterValue return false.
     */
    private static char[] UNSAFE_FILTER_CHARS = new char[] {
        '*', '(', ')', '\\' };
    
    /**
     * Comma and semicolon are not listed here; escapeDnValue escapes them instead of rejecting
     * them.
     */
    private static char[] PROHIBITED_DN_CHARS = new char[] {
        '"', '+', '<', '=', '>', '\\', '/', '#' };

    /**
     * For a DN, these are the characters that must be preceded by a backslash.
     */
    private static char[] ESCAPED_DN_CHARS = new char[] { ',', ';', };

    
    /**
     * Determine if a value is a "safe DN value".
     * @param value the value to be tested.  This must be a non-null, non-empty
     * string.
     * @return true if the value contains only unprohibited DN characters and
     * otherwise is in a form suitable for a DN component.
     */
    static boolean isSafeDnValue( String value )
    {
        // An empty value throws StringIndexOutOfBoundsException here, so callers must keep to the
        // non-empty precondition.
        char c0 = value.charAt(0);
        // A leading space or '#' is rejected even though '#' elsewhere is already caught by
        // PROHIBITED_DN_CHARS.
        if( c0 == ' ' || c0 == '#' )
            return false;
        
        if( stringContainsAnyOf( value, PROHIBITED_DN_CHARS ) )
            return false;
        else
            return true;
    }

    /**
     * Determine if a value is a safe filter value.
     * @param value the non-null, non-empty value to test
     * @return true if the given value is safe for use in incorporating in
     * a search filter
     */
    static boolean isSafeFilterValue( String value )
    {
        if( stringContainsAnyOf( value, UNSAFE_FILTER_CHARS ) )
            return false;
        else
            return true;
    }
    
    /**
     * Determine if a value is a safe DN value and safe for use in a filter
     * @param value the value to test, a non-null and non-empty value is expected
     * @return true if the given value is safe for use in a DN or search filter
     */
    static boolean isSafeValue( String value )
    {
        // A value must pass both checks; the union of both character sets is rejected.
        return isSafeFilterValue(value) && isSafeDnValue(value);
    }
    
    /**
     * Determine if a given string contains any of the given test characters.
     * @param s the non-null, probably non-empty string
     * @param test the array of the characters to test
     * @return true if the string contains any of the test characters, false if not
     */
    static boolean stringContainsAnyOf( String s, char[] test )
    {
        for( char c : test )
        {
            // Stops at the first test character found; an empty test array always gives false.
            if( s.indexOf(c) != -1 )
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Each escape is a backslash plus the two hex digits of the matching character below.
     * unescapePostalAddress compares against these same strings.
     */
    private final static String ESCAPED_DOLLAR = "\\24";
    private final static String ESCAPED_ESC = "\\5C";
    private final static String ESCAPED_ASTERISK = "\\2A";
    private final static String ESCAPED_LEFTPAREN = "\\28";
    private final static String ESCAPED_RIGHTPAREN = "\\29";
    private final static String ESCAPED_NUL = "\\00";

    private final static char DOLLAR = '$';
    private final static char ESC = '\\';
    private final static char ASTERISK = '*';
    private final static char LEFTPAREN = '(';
    private final static char RIGHTPAREN = ')';
    private final static char NUL = 0;

    /**
     * Escape a postal address string as a single value part
     * 
     * Postal address string values consist of one or more parts
     * separated by '$' (dollar signs).
     * 
     * Therefore to represent a complete postal address string, 
     * the dollar symbols ($) and backslashes (\) must be escaped.
     * 
     * @param addressPart a part of the overall postal address string
     * @return a postal address string escaped appropriately
     */
    public static String escapePostalAddress( String addressPart )
    {
        // First check the simple case where no escaping at all
        // is needed
        if( addressPart.indexOf( DOLLAR ) == -1 &&
            addressPart.indexOf( ESC ) == -1 )
        {
            return addressPart;
        }
        
        // Only reached when at least one '$' or '\' is present; otherwise the input object itself
        // is returned.
        StringBuffer buffer;
        int i;
        
        final int length = addressPart.length();
        // 2*length is only an initial capacity. Every escaped character grows to three, so an
        // input of n dollar signs yields 3n characters and the buffer grows.
        buffer = new StringBuffer( 2*length );
                
        for( i=0 ; i<length ; ++i )
        {
            char c = addressPart.charAt(i);
            
            if( c == DOLLAR )
            {
                buffer.append( ESCAPED_DOLLAR );
            }
            else if( c == ESC )
            {
                buffer.append( ESCAPED_ESC );
            }
            else
            {
                buffer.append( c );
                
            }
        }
        
        return buffer.toString();
    }
    
    /**
     * Return an unescaped single postal address part
     * @param escapedAddressPart the escaped address part, the dollar $ and the backslash \
     * characters must be escaped
     * @return the address part, unescaped
     * @throws IllegalArgumentException if any illegal escape sequences are found
     */
    public static String unescapePostalAddress( String escapedAddressPart )
    {
        // Quick check for the simple case
        int i = escapedAddressPart.indexOf( ESC );
        // No backslash means nothing is escaped, so the input is returned unchanged.
        if( i == -1 )
        {
            return escapedAddressPart;
        }
        
        // Escape sequences are matched ignoring case, so lowercase hex such as "\5c" also matches
        // ESCAPED_ESC. Index positions refer to the original string.
        final int length = escapedAddressPart.length();
        StringBuffer buffer = new StringBuffer( length );
        
        for( i=0 ; i<length ; ++i )
        {
            char c = escapedAddressPart.charAt(i);
            if( c != ESC )
            {
                buffer.append( c );
                continue;
            }
            
            // We have an escape character so now check the character sequence
            // after escape character.
            
            if( escapedAddressPart.regionMatches( true, i, ESCAPED_DOLLAR, 0, ESCAPED_DOLLAR.length() ) )
            {
                buffer.append( DOLLAR );
                // Skips the two hex digits; the loop's ++i then moves past the whole
                // three-character sequence. For example "a\24b" becomes "a$b".
                i += 2;
            }
            else if( escapedAddressPart.regionMatches( true, i, ESCAPED_ESC, 0, ESCAPED_ESC.length() ) )
            {
                buffer.append( ESC );
                i += 2;
            }
            else
            {
                // Any other sequence after a backslash, including a trailing lone backslash, is
                // rejected.
                throw new IllegalArgumentException( "Invalid escaped characters in string. " + escapedAddressPart );
            }
        }
        
        return buffer.toString();
    }
    
    public static String stringArrayToPostalAddress( String[] array )
    {
        StringBuffer buffer = new StringBuffer();
        boolean firstOne = true;
        
        for( String one : array )
        {
            // Null and empty parts are dropped, so {"a", null, "b"} gives "a$b" and part positions
            // are not kept.
            if( one != null && one.length() > 0 )
            {
                if( firstOne )
                {
                    firstOne = false;
                }
                else
                {
                    buffer.append( "$" );
                }
                
                buffer.append( escapePostalAddress( one ) );
            }
        }
        
        return buffer.toString();
    }
    
    public static String[] postalAddressToStringArray( String s )
    {
        // Escaped dollars are stored as "\24", so every raw '$' is a separator. String.split drops
        // trailing empty parts: "a$b$" gives {"a","b"}, while "" gives {""}.
        String[] array = s.split( "\\$" );
        for( int i=0 ; i<array.length ; ++i )
        {
            array[i] = unescapePostalAddress( array[i] );
        }
        return array;
    }
    
    /**
     * Escape a string for safe use in a search filter.
     * @param s the string you want to escape
     * @param escapeWildcards if true, then * characters WILL be escaped
     * @return the escaped string
     */
    private static String escapeFilterString( String s, boolean escapeWildcards )
    {
        final int length = s.length();
        StringBuffer buffer = new StringBuffer( length );
        
        for( int i=0 ; i<length ; ++i )
        {
            char c = s.charAt(i);
            // Example: "a*(b" becomes "a\2A\28b" when wildcards are escaped, and "a*\28b" when
            // they are left.
            switch( c )
            {
                case NUL:
                    buffer.append( ESCAPED_NUL );
                    break;

                case LEFTPAREN:
                    buffer.append( ESCAPED_LEFTPAREN );
                    break;
                    
                case RIGHTPAREN:
                    buffer.append( ESCAPED_RIGHTPAREN );
                    break;
                    
                // With escapeWildcards false the '*' passes through unchanged and keeps its filter
                // wildcard meaning.
                case ASTERISK:
                    if( escapeWildcards )
                    {
                        buffer.append( ESCAPED_ASTERISK );
                        break;
                    }
                    buffer.append( c );
                    break;

                case ESC:
                    buffer.append( ESCAPED_ESC );
                    break;
                
                default:
                    buffer.append( c );
                    break;
            }
        }
        
        return buffer.toString();
    }
    
    /**
     * Escape the given string for use in a user search and return the escaped
     * version suitable for use within an LDAP filter string.
     * @param s the string that contains your clean text to search for
     * @return the escaped version to put in your search filter
     */
    public static String escapeFilterStringNoWildcards( String s )
    {
        // ESCAPE_WILDCARDS and LEAVE_WILDCARDS are compile-time constants, so their declaration
        // after this use is fine.
        return escapeFilterString( s, ESCAPE_WILDCARDS );
    }
    
    /**
     * Escape the given string for use within an LDAP filter string, leaving
     * any * wildcard characters unescaped.
     * @param s the string to escape
     * @return the escaped version to put in your search filter
     */
    public static String escapeFilterStringWithWildcards( String s )
    {
        return escapeFilterString( s, LEAVE_WILDCARDS );
    }
    
    private final static boolean ESCAPE_WILDCARDS = true;
    private final static boolean LEAVE_WILDCARDS = false;
    
    private static boolean charIsOneOf( char desired, char[] array )
    {
        for( char test : array )
        {
            if( test == desired )
                return true;
        }
        
        return false;
    }
    
    /**
     * Escape a given string for use as an RDN DNS component value.
     * @param value the unescaped input value
     * @return the escaped value, which is a string containing zero or more
     *  escaped components in the form of backslashed characters.
     */
    public static String escapeDnValue( String value )
    {
        int length = value.length();
        StringBuffer buffer = new StringBuffer(length);
        for( int i=0 ; i<length ; ++i )
        {
            char c = value.charAt(i);
            
            // Only ',' and ';' get a backslash: "Smith, John" becomes "Smith\, John". The other
            // special DN characters are rejected by isSafeDnValue rather than escaped here.
            if( charIsOneOf( c, ESCAPED_DN_CHARS ) )
                buffer.append(ESC);
            buffer.append(c);
        }
        return buffer.toString();
        
    }

    private final static SimpleDateFormat GENERALIZED_TIME_FORMAT = 
        makeGeneralizedTimeFormat();
    
    private static final SimpleDateFormat makeGeneralizedTimeFormat()
    {
        // The literal 'Z' in the pattern means UTC, so the format runs in GMT. For example
        // toGeneralizedTime(0) gives "19700101000000Z".
        TimeZone tz = TimeZone.getTimeZone("GMT");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        format.setTimeZone(tz);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        return format;
    }

    public static String toGeneralizedTime( long value )
    {
        return ( (SimpleDateFormat) GENERALIZED_TIME_FORMAT.clone() ).format( value );
    }
    
    public static String toGeneralizedTime( Date date )
    {
        return ( (SimpleDateFormat) GENERALIZED_TIME_FORMAT.clone() ).format( date );
    }
    
    
    public static long fromGeneralizedTime( String value )
    throws ParseException
    {
        // Only the "Z" form matches the pattern; a value with an offset such as "+0100" in place
        // of the literal Z fails with ParseException.
        Date date = ( (SimpleDateFormat) GENERALIZED_TIME_FORMAT.clone() ).parse( value );
        return date.getTime();
    }
    
    
    /**
     * "1.1" is the LDAP convention for requesting no attributes, so the existence probe transfers
     * no entry data.
     */
    private static String[] EXISTS_ATTRS = new String[] { "1.1" };
    
    /**
     * Determine if the directory entry exists for the given DN
     * @param ctx the DirContext you want to use
     * @param dn the DN of the entry you want to test
     * @return true if the LDAP entry specified by dn really does exist.  Returns
     *  false if the LDAP entry does not exist.  Throws an
     *  exception if a communication error occurs or another error occurs.
     */
    public static boolean ldapEntryExists( DirContext ctx, String dn )
    throws BBPException
    {
        try
        {
            // Any NamingException other than those caught below propagates as a BBPException, not
            // false.
            ctx.getAttributes( dn, EXISTS_ATTRS );
            // If we did not get an exception then we were able to access the
            // name of the given DN so we assume it exists.
            return true;
        }
        catch( NameNotFoundException e )
        {
            // Only a missing entry yields false.
            _logger.trace( "Entry does not exist: " + dn, CLASS, "ldapEntryExists" );
            return false;
        }
        catch( CommunicationException e )
        {
            // CommunicationException is a NamingException subclass, so this catch must stay before
            // the general NamingException catch.
            _logger.severe( e.toString(), CLASS, "ldapEntryExists" );
            BBPMessage msg = RepositoryFactory.makeAndLogReposLdapCommErrMessage( _logger, CLASS, "ldapEntryExists", e );
            throw new BBPException( msg, e );
        }
        catch( NamingException e )
        {
            BBPMessage msg = new BBPMessage( "BBP45705", null, "ldapEntryExists - " + e.toString() );
            _logger.severe( msg, CLASS, "ldapEntryExists" );
            throw new BBPException( msg );
        }
     }

}
