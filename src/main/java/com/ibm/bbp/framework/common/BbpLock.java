/*
 * Holds one named lock's holder (user id and IP address), cookie, acquisition time, timeout and
 * age, and converts it to and from org.json objects tagged with data format 1. Expiration time is
 * never written to JSON; the JSON constructor and setLockTimes both derive it as acquisition time
 * plus timeout. clone copies every field through copyFrom and recomputes the age from a time the
 * caller supplies. toString renders times and age with static formatters that the static block
 * sets up once and all instances share.
 */
package com.ibm.bbp.framework.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named lock with its holder, timing and cookie information, convertible to and from JSON.
 */
public class BbpLock
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  protected String _name                   = null;
  protected String _ipAddress              = null; // ip address associated with assignment
  protected String _userId                 = null; // user id associated with assignment

  /**
   * Milliseconds, which getAcquisitionTime reads as epoch time; 0 is the default before any time
   * is set, and formatTime prints it as the text "null".
   */
  protected long   _acquisitionTime        = 0;    // time lock was acquired
  protected long   _timeout                = 0;    // duration of the lock
  /**
   * The JSON constructor and setLockTimes keep this equal to _acquisitionTime + _timeout, but
   * copyFrom copies it as it stands.
   */
  protected long   _expirationTime         = 0;    // time when lock expires
  /**
   * Age in milliseconds at the moment the copy was made, i.e. currentTime minus acquisition time
   * in copyFrom; nothing updates it afterwards.
   */
  protected long   _currentAge             = 0;    // age of lock when created

  protected String _cookie                 = null;

  protected boolean _inCriticalSection     = false; // lock was in a critical section when created

  /**
   * Shared by all instances and used only by formatTime; SHORT date and time in US form.
   */
  private static DateFormat      _dateFormatter     = null;

  private static SimpleDateFormat     _durationFormatter = null;

  private static final String    DATA_FORMAT_ID            = "dataFormat";
  private static final int       DATA_FORMAT_1             = 1;

  private static final String    NAME_ID                   = "name";
  private static final String    USER_ID_ID                = "userId";
  private static final String    IP_ADDRESS_ID             = "ipAddress";
  private static final String    ACQUISITION_TIME_ID       = "acquisitionTime";
  private static final String    TIMEOUT_ID                = "timeout";
  private static final String    CURRENT_AGE_ID            = "currentAge";
  private static final String    COOKIE_ID                 = "cookie";
  private static final String    IN_CRITICAL_SECTION_ID    = "inCriticalSection";

  private static final long      SEC                       = 1000;
  private static final long      MIN                       = 60 * SEC;
  private static final long      HOUR                      = 60 * MIN;

  static
  {
    _dateFormatter = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, Locale.US );

    // Formats only the minutes and seconds of an age, because "mm" wraps at 60; formatAge puts the
    // hour count in front itself.
    _durationFormatter = new SimpleDateFormat( "mm:ss", Locale.US );
    _durationFormatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) ); // durations are formatted as GMT times
  }

  /**
   * Leaves every other field at its default; clone uses it and then fills in the rest through
   * copyFrom.
   */
  protected BbpLock( String name )
  {
    _name = name;
  }

  /**
   * The times stay 0 and the holder fields stay null until setLockTimes, setUserId and
   * setIpAddress are called.
   */
  public BbpLock( String name, String cookie )
  {
    _name = name;
    _cookie = cookie;
  }

  public BbpLock( JSONObject data ) throws JSONException, BBPDataFormatException
  {
    // getInt throws JSONException when dataFormat is missing; any value other than 1 raises
    // BBPDataFormatException with the found format, this class name and the expected format.
    int dataformat = data.getInt( DATA_FORMAT_ID );
    if ( dataformat != DATA_FORMAT_1 )
    {
      Object[] args =
      { dataformat, getClass().getName(), DATA_FORMAT_1 };
      BBPMessage msg = new BBPMessage( "BBP45423", null, args );
      throw new BBPDataFormatException( msg );
    }

    // These five keys are required, and a missing one makes getString or getLong throw
    // JSONException.
    _name = data.getString( NAME_ID );
    _userId = data.getString( USER_ID_ID );
    _ipAddress = data.getString( IP_ADDRESS_ID );
    _acquisitionTime = data.getLong( ACQUISITION_TIME_ID );
    _timeout = data.getLong( TIMEOUT_ID );

    // Expiration is not in the JSON and is derived here; for example, acquisition 1,000 and
    // timeout 60,000 give 61,000.
    _expirationTime = _acquisitionTime + _timeout;
    // Optional keys fall back to an age of 0, a null cookie and not in a critical section.
    _currentAge = data.optLong( CURRENT_AGE_ID, 0 );
    _cookie = data.optString( COOKIE_ID, null );
    _inCriticalSection = data.optBoolean( IN_CRITICAL_SECTION_ID, false );
  }

  protected void copyFrom( BbpLock lock, long currentTime )
  {
    // Returning early keeps the current age; copying onto itself would otherwise recompute the age
    // from currentTime.
    if ( this == lock )
    {
      return;
    }

    _name = lock._name;
    _ipAddress = lock._ipAddress;
    _userId = lock._userId;
    _acquisitionTime = lock._acquisitionTime;
    _timeout = lock._timeout;
    _expirationTime = lock._expirationTime;
    // Must come after _acquisitionTime is assigned above, because it reads the copied value: a
    // current time of 90,000 and an acquisition time of 30,000 give an age of 60,000.
    _currentAge = currentTime - _acquisitionTime;
    _cookie = lock._cookie;
    _inCriticalSection = lock._inCriticalSection;
  }

  /**
   * Returns a new lock with the same field values and an age measured at currentTime.
   */
  public BbpLock clone( long currentTime )
  {
    BbpLock result = new BbpLock( _name );
    result.copyFrom( this, currentTime );

    return result;
  }

  public Date getAcquisitionTime()
  {
    return new Date( _acquisitionTime );
  }

  public long getAcquisitionTimeMs()
  {
    return _acquisitionTime;
  }

  public String getCookie()
  {
    return _cookie;
  }

  public long getCurrentAge()
  {
    return _currentAge;
  }

  public Date getExpirationTime()
  {
    return new Date( _expirationTime );
  }

  public long getExpirationTimeMs()
  {
    return _expirationTime;
  }

  public String getIpAddress()
  {
    return _ipAddress;
  }

  public void setIpAddress( String ipAddress )
  {
    _ipAddress = ipAddress;
  }

  public boolean isInCriticalSection()
  {
    return _inCriticalSection;
  }

  protected void setInCriticalSection( boolean inCriticalSection )
  {
    this._inCriticalSection = inCriticalSection;
  }

  /**
   * The only method that sets the times, and it keeps _expirationTime in step: 5,000 and 30,000
   * give 35,000. _currentAge is left unchanged.
   */
  public void setLockTimes( long acquisitionTimeMs, long timeoutMs )
  {
    _acquisitionTime = acquisitionTimeMs;
    _timeout = timeoutMs;

    _expirationTime = acquisitionTimeMs + timeoutMs;
  }

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public long getTimeout()
  {
    return _timeout;
  }

  public String getUserId()
  {
    return _userId;
  }

  public void setUserId( String userId )
  {
    _userId = userId;
  }

  /**
   * Equality that accepts null: two nulls are equal, and exactly one null is unequal.
   */
  private static boolean stringsEqual( String s1, String s2 )
  {
    if ( s1 == s2 )
    {
      return true;
    }

    if ( s1 == null || s2 == null )
    {
      return false;
    }

    return s1.equals( s2 );
  }

  /**
   * Compares name, user id, IP address, the three times, cookie and age; _inCriticalSection is not
   * compared. Two clones of one lock taken at different current times differ through their age.
   */
  public boolean equals( Object o )
  {
    if ( !( o instanceof BbpLock ) )
    {
      return false;
    }

    BbpLock lock = (BbpLock) o;

    if ( !stringsEqual( _name, lock._name ) )
    {
      return false;
    }

    if ( !stringsEqual( _userId, lock._userId ) )
    {
      return false;
    }

    if ( !stringsEqual( _ipAddress, lock._ipAddress ) )
    {
      return false;
    }

    if ( _acquisitionTime != lock._acquisitionTime )
    {
      return false;
    }

    if ( _expirationTime != lock._expirationTime )
    {
      return false;
    }

    if ( _timeout != lock._timeout )
    {
      return false;
    }

    if ( !stringsEqual( _cookie, lock._cookie ) )
    {
      return false;
    }

    if ( _currentAge != lock._currentAge )
    {
      return false;
    }

    return true;
  }

  /**
   * A lock with no cookie matches nothing, not even a null argument; when the stored cookie is
   * set, a null argument gives false through String.equals.
   */
  public boolean matchesCookie( String cookie )
  {
    if ( _cookie == null )
    {
      return false;
    }

    return _cookie.equals( cookie );
  }

  private static String formatTime( Date d )
  {
    // A zero time, which is the default before setLockTimes, is printed as the text "null".
    if ( d.getTime() == 0 )
    {
      return "null";
    }

    return _dateFormatter.format( d );
  }

  /**
   * Returns hours, then minutes and seconds formatted as a GMT time. For an age of 3,725,000 ms,
   * hours is 1 and the formatter gives 02:05, so the result is "1:02:05".
   */
  private String formatAge()
  {
    // The test is strictly greater, so an age equal to the timeout is still formatted, and a zero
    // timeout with any positive age shows EXPIRED.
    if ( _currentAge > _timeout )
    {
      return "EXPIRED";
    }

    long hours = _currentAge / HOUR;

    return hours + ":" + _durationFormatter.format( new Date( _currentAge ) );
  }

  /**
   * Writes format 1 plus every key the JSON constructor reads, so the result parses back.
   * Expiration is left out because the constructor recomputes it. org.json's put drops a null
   * cookie, and the constructor reads a missing cookie as null.
   */
  public JSONObject toJSONObject() throws JSONException
  {
    JSONObject data = new JSONObject();

    data.put( DATA_FORMAT_ID, DATA_FORMAT_1 );
    data.put( NAME_ID, _name );
    data.put( USER_ID_ID, _userId );
    data.put( IP_ADDRESS_ID, _ipAddress );
    data.put( ACQUISITION_TIME_ID, _acquisitionTime );
    data.put( TIMEOUT_ID, _timeout );

    data.put( CURRENT_AGE_ID, _currentAge );
    data.put( COOKIE_ID, _cookie );
    data.put( IN_CRITICAL_SECTION_ID, _inCriticalSection );

    return data;
  }

  /**
   * A one-line debug form; the age shown is the stored snapshot, not the age at the moment of the
   * call.
   */
  public String toString()
  {
    String s = "BbpLock:name(" + _name + "):cookie(" + _cookie + "):userId(" + _userId + "):ipAddr(" + _ipAddress
        + "):acqTime(" + formatTime( getAcquisitionTime() ) + "):age(" + formatAge() + "):timeout(" + _timeout
        + "):expTime(" + formatTime( getExpirationTime() ) + "):criticalSection(" + _inCriticalSection + ")";

    return s;
  }
}
