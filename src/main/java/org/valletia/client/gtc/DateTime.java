package org.valletia.client.gtc;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
*** A class that may be use to abstract date/time comparisons and conversions
**/

public class DateTime
{

    // ------------------------------------------------------------------------
    
    public  static final String GMT_TIMEZONE        = "GMT";

    public  static final String DATEFMT_1           = "yyyy/MM/dd HH:mm:ss zzz";    // 2005/08/04 12:34:56 EDT
    public  static final String DATEFMT_2           = "yyyy/MM/dd hh:mm:ss aa zzz"; // 2005/08/04 11:34:56 AM EDT
    public  static final String DATEFMT_3           = "hh:mm:ss aa zzz";            // 11:34:56 AM EDT
    /**
     * The pattern ends with a space, so formatted text carries a trailing space.
     */
    public  static final String DATEFMT_4           = "EEE MMM dd yyyy HH:mm:ss zzz ";    // Wed Jan 21 2009 17:32:00 PDT
    /**
     * ZZZ prints a numeric offset such as -0700, while zzz in the other patterns prints a zone
     * name.
     */
    public  static final String DATEFMT_5           = "EEE MMM dd yyyy hh:mm:ss aa ZZZ";  // Tue Mar 31 2009 02:32:52 PM -0700
    public  static final String DATEFMT_6           = "EEE hh:mm:ss aa zzz";        // Fri 11:34:56 AM PDT
    
    public  static final String DATEFMT_DEFAULT     = DATEFMT_1;

    // ------------------------------------------------------------------------
    // Predefined TimeZones
    
    public  static final TimeZone GMT   = DateTime.getGMTTimeZone();

    // ------------------------------------------------------------------------

    /* global date format */
    private static String       DateFormat          = DATEFMT_DEFAULT;

    // ------------------------------------------------------------------------

    /**
    *** Returns the GMT TimeZone
    *** @return The GMT TimeZone
    **/
    public static TimeZone getGMTTimeZone()
    {
        return TimeZone.getTimeZone(GMT_TIMEZONE); // also "UTC" or "Zulu"
    }

    /**
    *** Returns the current system value in milliseconds since 1-Jan-1970 (GMT) (Unix/Epoch time)
    *** @return The current time in milliseconds since 1-Jan-1970 (GMT) (Unix/Epoch time)
    **/
    public static long getSystemCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
    *** Returns the current system value in seconds since 1-Jan-1970 (GMT) (Unix/Epoch time)
    *** @return The current time in seconds since 1-Jan-1970 (GMT) (Unix/Epoch time)
    **/
    public static long getSystemCurrentTimeSec()
    {
        return DateTime.getSystemCurrentTimeMillis() / 1000L;
    }

    // ------------------------------------------------------------------------

    /**
    *** Formats input time and places result in buffer
    *** @param timeMS  The input time to format
    *** @param tmz     The timezone to apply to the formatting
    *** @param fmt     The output formatting pattern to use
    *** @param buf     The buffer to contain the String formatting output
    **/
    public static StringBuffer format(Date timeMS, TimeZone tmz, String fmt, StringBuffer buf)
    {
        // Appends to the given buffer without clearing it. A null time, a blank pattern or an
        // invalid pattern returns the buffer unchanged, and a null zone formats in GMT.
        StringBuffer sb = (buf != null)? buf : new StringBuffer();
        if ((timeMS != null) && !StringTools.isBlank(fmt)) {
            // A new formatter per call means no SimpleDateFormat instance is shared between
            // threads.
            SimpleDateFormat sdf = null;
            try {
                sdf = new SimpleDateFormat(fmt);
            } catch (IllegalArgumentException iae) { // Invalid format pattern
                GTClient.PLog.e("GTC","Invalid date/time format: " + fmt);
                return sb;
            }
            sdf.setTimeZone(((tmz != null)? tmz : DateTime.getGMTTimeZone()));
            sdf.format(timeMS, sb, new FieldPosition(0));
        }
        return sb;
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns the currently defined date format
    *** @return The defined date format
    **/
    public static String getDateFormat()
    {
        return DateFormat;
    }

    /**
    *** Returns the day number for the specified date
    *** @param year 4-digit year
    *** @param mon  month number (Jan=1 .. Dec=12)
    *** @param day  day of month
    *** @return The day number
    **/
    public static long getDayNumber(int year, int mon, int day)
    {
        // Months are shifted so the year starts in March, which puts Jan and Feb in the prior year
        // (Jan gives 1000*(-2)/12 = -166). Worked: 1970-01-01 gives 141427 and 2000-03-01 gives
        // 152444, 11017 days apart, matching the calendar.
        long Y = (long)year * 1000L + (1000 * ((long)mon - 3) / 12);
        return ((((367L * Y + 625L) / 1000L) 
            - (2L * (Y / 1000L)) + (Y / 4000L) - (Y / 100000L) + (Y / 400000L)) 
            + (long)day - 578042L);
    }

    /**
    *** Returns the day number for the date of the specified Calendar
    *** @param cal   Calendar instance to use.
    *** @return The day number, or 0 if the Calendar is null
    **/
    public static long getDayNumber(Calendar cal)
    {
        // Calendar months are 0-based, hence the +1. A null Calendar yields 0.
        return (cal != null)? DateTime.getDayNumber(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)) : 0L;
    }

    /**
    *** Returns a TimeZone instance matching the specified time zone ID.
    *** @param tmzID   The requested TimeZone ID.
    *** @param dft     The default TimeZone instance to return if the specified tmzID 
    ***                cannot be resolved to valid TimeZone.
    *** @return The TimeZone instance associated with the specified tmzID value
    **/
    public static TimeZone getTimeZone(String tmzID, TimeZone dft)
    {
        // A blank ID keeps dft.
        TimeZone tmz = dft;
        if (!StringTools.isBlank(tmzID)) {
            if (tmzID.equalsIgnoreCase("GMT" ) 
            ||  tmzID.equalsIgnoreCase("UTC" ) 
            ||  tmzID.equalsIgnoreCase("Zulu")) {
                tmz = TimeZone.getTimeZone(tmzID);
            } else {
                // TimeZone.getTimeZone returns GMT for an ID it cannot resolve, so any result with
                // zero raw offset is treated as unresolved and dft is kept. Real zero-offset zones
                // other than GMT, UTC and Zulu therefore fall back too.
                TimeZone tz = TimeZone.getTimeZone(tmzID);
                if (tz.getRawOffset() != 0L) {
                    tmz = tz;
                }
            }
        }
        return tmz;
    }

    /**
    *** Returns a TimeZone instance matching the specified time zone ID, otherwise defaults to the 
    *** system TimeZone.
    *** @param tmzID   The requested TimeZone ID.
    *** @return The TimeZone instance associated with the specified tmzID value
    **/
    public static TimeZone getTimeZone(String tmzID)
    {
        return DateTime.getTimeZone(tmzID, TimeZone.getDefault());
    }

    /**
    *** Returns true if the time zone is a valid ID
    *** @return true if the time zone is a valid ID
    **/
    public static boolean isValidTimeZone(String tmzID)
    {
        // The three GMT spellings are accepted directly. Any other ID is valid only when it
        // resolves to a non-zero raw offset.
        if (StringTools.isBlank(tmzID)) {
            return false;
        } else
        if (tmzID.equalsIgnoreCase("GMT" ) 
        ||  tmzID.equalsIgnoreCase("UTC" ) 
        ||  tmzID.equalsIgnoreCase("Zulu")) {
            return true;
        } else {
            // null if unable to resolve 'tmzID' to a non-zero GMT offset
            TimeZone tz = DateTime.getTimeZone(tmzID, null);
            return (tz != null);
        }
    }

    /**
    *** Sets the global date format
    *** @param fmt The global date format
    **/
    public static void setDateFormat(String fmt)
    {
        // A blank pattern restores DATEFMT_DEFAULT instead of being stored.
        if (!StringTools.isBlank(fmt)) {
            GTClient.PLog.d("GTC","[geo] Set date format: " + fmt);
            DateFormat = fmt;
        } else {
            DateFormat = DATEFMT_DEFAULT;
        }
    }

    /**
    *** Constructs a DateTime instance.<br>
    *** The TimeZone is set to GMT, and the time value is set to the system current time
    **/
    public DateTime()
    {
        // A null zone means GMT, and a null date means the current time at construction.
        this.setTimeZone((TimeZone)null);
        this.setDate((Date)null);
    }

    /**
    *** Constructs a DateTime instance
    *** @param tmzID     The requested TimeZone ID.
    *** @param timeValue The time for which the DateTime instance will be set.
    **/
    public DateTime(String tmzID, long timeValue)
    {
        // An ID that fails to resolve gives GMT, not the system default zone.
        this.setTimeZone(tmzID);
        this.setDate(timeValue);
    }

    /**
    *** Constructs a DateTime instance
    *** @param tmzID The requested TimeZone ID.
    **/
    public DateTime(String tmzID, int y, int m, int d, int h, int i, int s)
    {
        // The zone must be set before setDate, because the y/m/d/h/i/s fields are interpreted in
        // the instance's current zone.
        this.setTimeZone(tmzID);
        this.setDate(y,m,d,h,i,s);
    }

    /**
    *** Constructs a DateTime instance
    *** @param tmz      The TimeZone instance.
    **/
    public DateTime(TimeZone tmz)
    {
        this.setTimeZone(tmz);
        this.setDate((Date)null);
    }

    /**
    *** Constructs a DateTime instance
    *** @param tmz      The TimeZone instance.
    *** @param dateTime The time for which the DateTime instance will be set.
    **/
    public DateTime(TimeZone tmz, long dateTime)
    {
        this.setTimeZone(tmz);
        this.setDate(dateTime);
    }

    /**
    *** Constructs a DateTime instance
    *** @param tmzID    The requested TimeZone ID.
    *** @param dateTime The time for which the DateTime instance will be set.
    **/
    public DateTime(String tmzID, Date dateTime)
    {
        this.setTimeZone(tmzID);
        this.setDate(dateTime);
    }

    /**
    *** Constructs a DateTime instance
    *** @param tmz      The TimeZone instance.
    *** @param dateTime The time for which the DateTime instance will be set.
    **/
    public DateTime(TimeZone tmz, Date dateTime)
    {
        this.setTimeZone(tmz);
        this.setDate(dateTime);
    }

    /**
    *** Constructs a DateTime instance
    *** @param tmz The TimeZone instance.
    **/
    public DateTime(TimeZone tmz, int y, int m, int d, int h, int i, int s)
    {
        // Same order rule: the zone first, then the fields.
        this.setTimeZone(tmz);
        this.setDate(y,m,d,h,i,s);
    }

    /**
    *** Constructs a DateTime instance
    *** @param cal Calendar instance to set.
    **/
    public DateTime(Calendar cal)
    {
        // A null Calendar gives GMT and the current time.
        this.setCalendar(cal);
    }

    /**
    *** Constructs a DateTime instance
    *** @param other DateTime instance to copy.
    **/
    public DateTime(DateTime other)
    {
        // Copies the Date reference, so both instances share one Date object.
        if (other != null) {
            this.setTimeZone(other.getTimeZone());
            this.setDate(other.getDate());
        } else {
            this.setTimeZone((TimeZone)null);
            this.setDate((Date)null);
        }
    }

    // -----------------------------------------------------------------------

    // Comparable:
    // Compares this DateTime with the specified 'Object' for order.
    // Returns a negative integer, zero, or a positive integer as this object 
    // is less than, equal to, or greater than the specified object. 
    public int compareTo(Object other)
    {
        // Orders by instant only and ignores the time zone, so 0 here does not imply equals.
        // Anything not a DateTime, null included, compares as -1.
        int rtn = -1;
        if (other instanceof DateTime) {
            long T2 = ((DateTime)other).getTimeMillis();
            long T1 = this.getTimeMillis();
            if (T1 < T2) {
                rtn = -1;
            } else
            if (T1 > T2) {
                rtn = 1;
            } else {
                rtn = 0;
            }
        }
        return rtn;
    }

    /**
    *** Compares this object with the specified DateTime object for equality.
    *** @return true if the time value and TimeZone are equal to the time value and TimeZone of the
    *** specified DateTime, false otherwise.
    **/
    public boolean equals(Object other)
    {
        // Requires both the same instant and an equal TimeZone, so the same instant in two zones
        // is not equal.
        boolean rtn = false;
        if (other instanceof DateTime) {
            DateTime dt = (DateTime)other;
            if (this.getTimeMillis() == dt.getTimeMillis()) {
                if (this.getTimeZone().equals(dt.getTimeZone())) {
                    rtn = true;
                }
            }
        }
        return rtn;
    }

    /**
    *** Returns string representation of the time value and time zone given the specified format.
    *** @param fmt  the specified format.
    *** @return Returns string representation of the time value and time zone given the specified
    *** format.
    **/
    public String format(String fmt)
    {
        StringBuffer sb = new StringBuffer();
        DateTime.format(this.getDate(), this.getTimeZone(), fmt, sb);
        return sb.toString();
    }

    /**
    *** Returns the Calendar instance which represents the time value in this DateTime
    *** with its associated TimeZone.
    *** @return The Calendar instance.
    **/
    public Calendar getCalendar()
    {
        // Built lazily and cached; setDate, setTimeZone and setCalendar clear or replace it. The
        // cached object is returned directly, so a caller's changes to it alter later field
        // getters but not getDate or getTimeMillis.
        if (this.calendar == null) {
            this.calendar = new GregorianCalendar(this.getTimeZone());
            this.calendar.setTimeInMillis(this.getTimeMillis());
        }
        return this.calendar;
    }

    /**
    *** Returns the Date instance which represents the time value in this DateTime.
    *** @return The Date instance.
    **/
    public Date getDate()
    {
        // Falls back to the current time if no date is stored. The stored Date itself is returned,
        // so mutating it changes this instance while a cached Calendar keeps the old fields.
        if (this.dateTime == null) {
            this.dateTime = new Date(DateTime.getSystemCurrentTimeMillis());
        }
        return this.dateTime;
    }

    /**
    *** Returns the Date instance which represents the time value using the 'dateNum' 
    *** day number value
    *** @return The Date instance.
    **/
    public Date getDateFromDayNumber(long dateNum)
    {
        // Inverse of getDayNumber, using the same 578042 offset; it uses no instance state.
        // Worked: 141427 gives JD 719469, j 1969 and r 10, so m = 1, d = 1 and y = 1970, i.e.
        // 1970-01-01.
        long JD         = 578042L + dateNum;
        long i          = ((JD * 1000L              ) - 200L) / 36524250L;
        long JulianDate = JD + i - (i / 4L);

        long j          = ((JulianDate * 1000L      ) - 200L) / 365250L;
        long J          = JulianDate - ((365250L * j) / 1000L);
        long r          = ((J * 1000L               ) - 500L) / 30600L;
        long d          = ((J * 1000L) - (30600L * r) + 500L) / 1000L;
        // r counts months from March, so values above 9 are Jan and Feb of the following year.
        long m          = (r > 9L)? (r - 9L) : (r + 3L);
        long y          = (r > 9L)? (j + 1L) : j;

        /* Calendar needs a 0-11 for the month */
        int  yy         = (int)y;
        int  mm         = (int)m - 1;
        int  dd         = (int)d;

        GregorianCalendar cal = new GregorianCalendar(DateTime.getGMTTimeZone());
        // Sets only year, month and day. Hour, minute, second and millisecond keep the current GMT
        // time of day from construction.
        cal.set(yy, mm, dd);
        return cal.getTime();

    }
    
    /**
    *** Returns the day number of this TS (timestamp)
    *** @return The day number of this TS (timestamp)
    **/
    public long getDayNumber()
    {
        return DateTime.getDayNumber(this.getCalendar());
    }

    /**
    *** Returns the day of the current month (Jan=[1..31]; Feb=[1..28], etc)
    *** @return The day of the current month
    **/
    /* JavaScript note: <Date>.getDate() */
    public int getDayOfMonth()
    {
        Calendar cal = this.getCalendar();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
    *** Returns the day of the current week (Sun=0, Mon=1, .. Sat=6)
    *** @return The day of the current week
    **/
    /* JavaScript note: <Date>.getDay() */
    public int getDayOfWeek()
    {
        Calendar cal = this.getCalendar();
        return cal.get(Calendar.DAY_OF_WEEK) - 1; // Calendar(Sun=1..Sat=7) vs JavaScript(Sun=0..Sat=6)
    }

    /**
    *** Returns the 12 hour value within AM/PM for this TS (timestamp)
    *** @return The 12 hour value
    **/
    /* JavaScript note: <Date>.getHours() */
    public int getHour12()
    {
        Calendar cal = this.getCalendar();
        return cal.get(Calendar.HOUR); // 0..11
    }

    /**
    *** Returns the hour of the day for this TS (timestamp)
    *** @return The hour of the day
    **/
    /* JavaScript note: <Date>.getHours() */
    public int getHour24()
    {
        Calendar cal = this.getCalendar();
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
    *** Returns the minute of the hour for this TS (timestamp)
    *** @return The minute of the hour
    **/
    /* JavaScript note: <Date>.getMinutes() */
    public int getMinute()
    {
        Calendar cal = this.getCalendar();
        return cal.get(Calendar.MINUTE);
    }

    /**
    *** Returns the 0-base month number
    *** @return The 0-base month number
    **/
    /* JavaScript note: <Date>.getMonth() */
    public int getMonth0()
    {
        Calendar cal = this.getCalendar();
        return cal.get(Calendar.MONTH);
    }

    /**
    *** Returns the 1-base month number
    *** @return The 1-base month number
    **/
    public int getMonth1()
    {
        return this.getMonth0() + 1;
    }

    /**
    *** Returns the second of the minute for this TS (timestamp)
    *** @return The second of the minute
    **/
    /* JavaScript note: <Date>.getSeconds() */
    public int getSecond()
    {
        Calendar cal = this.getCalendar();
        return cal.get(Calendar.SECOND);
    }

    /**
    *** Returns the second of the day
    *** @return The second of the day
    **/
    public int getSecondOfDay()
    {
        // Example: 13:05:07 gives 46800 + 300 + 7 = 47107, using the wall-clock fields in this
        // instance's zone.
        return (this.getHour24() * 3600) + (this.getMinute() * 60) + this.getSecond();
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns the time value in milliseconds since the epoch (1-Jan-1970 GMT)
    *** @return The time value in milliseconds since the epoch (1-Jan-1970 GMT).
    **/
    public long getTimeMillis()
    {
        return this.getDate().getTime();
    }
    
    /**
    *** Returns the time value in seconds since the epoch (1-Jan-1970 GMT)
    *** @return The time value in seconds since the epoch (1-Jan-1970 GMT).
    **/
    public long getTimeSec()
    {
        // Integer division truncates toward zero, so -1500 ms gives -1, not -2.
        return this.getTimeMillis() / 1000L;
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns the TimeZone associated with this DateTime
    *** @return The associated TimeZone, otherwise returns the GMT TimeZone
    **/
    /* JavaScript note: <Date>.getTimezoneOffset() */
    public TimeZone getTimeZone()
    {
        // Never returns null; an unset zone becomes GMT and is stored.
        if (this.timeZone == null) {
            this.timeZone = DateTime.getGMTTimeZone();
        }
        return this.timeZone;
    }

    /**
    *** Returns the year (4 digit) of the current date
    *** @return The year (4 digit) of the current date
    **/
    /* JavaScript note: <Date>.getFullYear() */
    public int getYear()
    {
        Calendar cal = this.getCalendar();
        return cal.get(Calendar.YEAR);
    }

    // -----------------------------------------------------------------------

    /**
    *** Returns string representation of the time value and time zone given the specified format.
    *** The GMT time zone will be used for the format.
    *** @param fmt  the specified format.
    *** @return Returns string representation of the time value and time zone given the specified
    *** format.
    **/
    public String gmtFormat(String fmt)
    {
        StringBuffer sb = new StringBuffer();
        DateTime.format(this.getDate(), DateTime.getGMTTimeZone(), fmt, sb);
        return sb.toString();
    }

    // -----------------------------------------------------------------------

    /**
    *** Returns true if this timestamp up to 11:59:59AM
    *** @return True if this timestamp up to 11:59:59AM
    **/
    public boolean isAM()
    {
        Calendar cal = this.getCalendar();
        return (cal.get(Calendar.AM_PM) == Calendar.AM); // 0..11, AM
    }

    /**
    *** Returns true if daylight savings time falls at this Timestamp
    *** @return True if daylight savings time falls at this Timestamp
    **/
    public boolean isDaylightSavings()
    {
        TimeZone tmz = this.getTimeZone();
        return tmz.inDaylightTime(this.getDate());
    }

    /**
    *** Returns true if this year is a leap year
    *** @return True if this year is a leap year
    **/
    public boolean isLeapYear()
    {
        // The cast holds because calendar is only ever assigned a GregorianCalendar or null, and
        // getCalendar rebuilds null as a GregorianCalendar.
        GregorianCalendar cal = (GregorianCalendar)this.getCalendar();
        return cal.isLeapYear(cal.get(Calendar.YEAR));
    }

    /**
    *** Returns true if this timestamp after 12:00:00PM (noon)
    *** @return True if this timestamp after 12:00:00PM (noon)
    **/
    public boolean isPM()
    {
        Calendar cal = this.getCalendar();
        return (cal.get(Calendar.AM_PM) == Calendar.PM); // 12..23, PM
    }

    // -----------------------------------------------------------------------

    /** 
    *** Sets the specified Calendar instance
    *** @param cal  Calendar instance to set
    **/
    public void setCalendar(Calendar cal)
    {
        if (cal != null) {
            // Keeps the caller's Calendar object when it is Gregorian, so later changes to it show
            // through getCalendar. Other Calendar kinds are dropped and rebuilt on demand.
            this.dateTime = cal.getTime();
            this.timeZone = cal.getTimeZone();
            this.calendar = (cal instanceof GregorianCalendar)? (GregorianCalendar)cal : null;
        } else {
            this.setTimeZone((TimeZone)null);
            this.setDate((Date)null);
        }
    }
    
    /**
    *** Sets the specified Date
    *** @param y  year
    *** @param m  month number (Jan=1, Feb=2, etc)
    *** @param d  day number
    **/
    /* JavaScript note: <Date>.setFullYear(), etc. */
    public void setDate(int y, int m, int d)
    {
        this.setDate(y, m, d, 0, 0, 0);
    }
        
    /**
    *** Sets the specified Date
    *** @param y  year
    *** @param m  month number (Jan=1, Feb=2, etc)
    *** @param d  day number
    *** @param h  hour (24 hour)
    *** @param i  minute
    *** @param s  second
    **/
    /* JavaScript note: <Date>.setFullYear(), etc. */
    public void setDate(int y, int m, int d, int h, int i, int s)
    {
        // The calendar is lenient, so out-of-range fields roll over; month 13 becomes January of
        // the next year. MILLISECOND is not set and keeps the current millisecond.
        GregorianCalendar cal = new GregorianCalendar(this.getTimeZone());
        // Years below 100 get 2000 added and years 100..199 get 1900 added, so 14 and 114 both
        // give 2014 while 1999 stays 1999. (m-1) converts to Calendar's 0-based month.
        cal.set(((y<100)?(y+2000):((y<200)?(y+1900):(y))), 
            (m-1), d, h, i, s);
        this.dateTime = cal.getTime();
        this.calendar = cal;
    }

    /**
    *** Sets the specified Date.  The specified date may be specified in 
    *** seconds or milliseconds.
    **/
    /* JavaScript note: <Date>.setTime() */
    public void setDate(long timeMS)
    {
        // Values up to 4,000,000,000 are taken as seconds; that bound is about the year 2096.
        // Millisecond times within the first 4,000,000 seconds after the epoch (about 46 days),
        // and all negative values, are therefore scaled as seconds.
        if (timeMS <= 4000000000L) { // assumed seconds
            timeMS = timeMS * 1000L;
        } // else assumed milliseconds
        this.setDate(new Date(timeMS));
    }

    /**
    *** Sets the specified Timestamp based on the specified Date.
    **/
    /* JavaScript note: <Date>.setTime() */
    public void setDate(Date dt)
    {
        // Stores the given Date by reference.
        if (dt != null) {
            this.dateTime = dt;
            this.calendar = null;
        } else {
            this.dateTime = new Date(DateTime.getSystemCurrentTimeMillis());
            this.calendar = null;
        }
    }

    // ------------------------------------------------------------------------

    private TimeZone timeZone = null; 

    /**
    // Sets the DateTime instance to the specified TimeZone.
    @param tmzID The ID of the TimeZone to set the DateTime instance to.
    **/
    public void setTimeZone(String tmzID)
    {
        // An unresolved ID gives GMT, not the system default zone.
        this.setTimeZone(DateTime.getTimeZone(tmzID, null));
    }

    /**
    // Sets the DateTime instance to the specified TimeZone.
    @param tmz TimeZone the TimeZone to set the DateTime instance to.
    **/
    public void setTimeZone(TimeZone tmz)
    {
        // The instant is kept, and only the zone used for field views and formatting changes. Null
        // means GMT.
        this.timeZone = (tmz != null)? tmz : DateTime.getGMTTimeZone(); 
        this.calendar = null;
    }

    // ------------------------------------------------------------------------

    /**
    // Returns a string representation of this DateTime instance.
    // @return A string representation of this DateTime instance.
    **/
    public String toString()
    {
        return this.format(DateTime.DATEFMT_DEFAULT);
    }

    // ------------------------------------------------------------------------

    private Date         dateTime = null;
    private Calendar     calendar = null;

}
