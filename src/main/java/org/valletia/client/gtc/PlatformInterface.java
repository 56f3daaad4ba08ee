/*
 * Defines the platform layer that subclasses fill in with a string property store, identity
 * strings, user-interface callbacks and a blocking wait for the next location fix, while the
 * concrete methods here build typed settings, timing rules and error handling on top of those. The
 * typed property accessors all read and write through getString and setString, converting with
 * StringTools. Location timing reads the GTClient singleton's Settings on every call. Each call to
 * uiAcquiredGeoPoint formats the fix and updates the shared GPS clock offset that
 * getGpsCurrentTimeMillis reads, then raises or clears the GPS-fix-not-available error on the
 * client. Integer error codes are classified by bit masks in IsSuccess and IsNotify, and lifecycle
 * calls such as startThreads and shutdown are handed to the GTClient singleton.
 */
package org.valletia.client.gtc;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

public abstract class PlatformInterface
    implements GeoPointProvider, GeoPointConsumer
{

    // ------------------------------------------------------------------------

    public  static final int  ERRMSG_Unknown                = 0x8000;
    /**
     * IsSuccess counts a code as success-type when all of its bits in ERRMSG_SUCCESS_MASK (0xFF00)
     * are clear. By that rule 0x0020 and 0x0030 here are success-type, while 0x8000 and the 0x40xx
     * GPS codes are not.
     */
    public  static final int  ERRMSG_UpdServerVersion       = 0x0020;
    public  static final int  ERRMSG_NewUpdateAvailable     = 0x0030;
    public  static final int  ERRMSG_GpsAccuracy            = 0x4020; // GPS accuracy
    public  static final int  ERRMSG_GpsFixNotAvailable     = 0x4010; // GPS fix not available
    public  static final int  ERRMSG_UnknownGprmc           = 0x8050; // Unknown GPRMC error
    public  static final int  ERRMSG_EventsSuspended        = 0x4080; // event transmission is disabled
    public  static final int  ERRMSG_GpsSuspended           = 0x4030; // GPS location services have been suspended
    /**
     * From here through ERRMSG_UrlNotSpecified, every code except ERRMSG_DeviceIDExists (0x5020)
     * is at least 0x10000, so it carries the ERRMSG_NOTIFY bit and IsNotify is true for it. These
     * codes also have bits set in 0xFF00, for example 0x15010 & 0xFF00 = 0x5000, so none of them
     * is success-type.
     */
    public  static final int  ERRMSG_AccountIDNotFound      = 0x15010;
    public  static final int  ERRMSG_MobileIDNotFound       = 0x13010;
    public  static final int  ERRMSG_DeviceIDExists         = 0x5020;
    public  static final int  ERRMSG_MalformedUrl           = 0x11010;
    public  static final int  ERRMSG_InvalidUrl             = 0x11011;
    public  static final int  ERRMSG_InvalidHost            = 0x11012;
    public  static final int  ERRMSG_ConnectionError        = 0x11020;
    public  static final int  ERRMSG_ConnectionTimeout      = 0x11020; 
    public  static final int  ERRMSG_IOError                = 0x11030;
    public  static final int  ERRMSG_NotAuthorized          = 0x12010;
    public  static final int  ERRMSG_ServiceExpired         = 0x12020;
    public  static final int  ERRMSG_ApplicationExpired     = 0x12030;
    public  static final int  ERRMSG_UrlNotSpecified        = 0x11000; // Url not specified

    // ------------------------------------------------------------------------
    
    public  static final int  ERRMSG_NOTIFY                 = 0x10000;  // notification message

    /**
     * Example: 0x4010 & 0xFF00 = 0x4000, so IsSuccess is false, while 0x0030 & 0xFF00 = 0, so it
     * is true. The notify bit 0x10000 lies outside this mask and does not affect the result.
     */
    public  static final int  ERRMSG_SUCCESS_MASK           = 0xFF00;   // bits that must be clear for success
    public  static final int  ERRMSG_Success                = 0;        // success
    
    /**
     * -1 has every bit set, so IsSuccess reports it as a failure.
     */
    public  static final int  ERRMSG_Undefined              = -1;       // undefined error

    /**
     * 0x9999 & 0xFF00 = 0x9900, so this code is not success-type.
     */
    public  static final int  ERRMSG_Terminating            = 0x9999;   // app is terminating

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    
    private static final char LowerAlphaNumericAlphabet[] = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
        'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
    };
    
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    
    public static boolean IsNotify(int errCode)
    {
        // Tests only the 0x10000 bit, independently of the success mask: 0x15010 gives true and
        // 0x4010 gives false.
        return ((errCode & ERRMSG_NOTIFY) != 0)? true : false;
    }
    
    /**
    *** Returns true if the error code represents a 'Success-Type' error
    *** @param errCode The error code to check
    *** @return True if the error code is 'success-type', false otherwise
    **/
    public static boolean IsSuccess(int errCode)
    {
        return ((errCode & ERRMSG_SUCCESS_MASK) == 0)? true : false;
    }
    
    // ------------------------------------------------------------------------

    protected void adjustGpsTimeOffset(GeoPoint geoPoint)
    {
        // Only a fix that is present, not accuracy-rejected and from the GPS provider moves the
        // offset; in every other case the previous offset stays in force.
        if ((geoPoint != null) && !geoPoint.isAccuracyRejected()) {
            if (geoPoint.isProviderGPS()) {
                long gpsTime = geoPoint.getTimestampMS();
                // The offset is fix time minus system time. For example, a fix stamped 1,000,500
                // ms read when the system clock says 1,000,000 ms gives +500, and
                // getGpsCurrentTimeMillis adds that back to later system readings.
                this.gpsOffsetTimeMS = gpsTime - DateTime.getSystemCurrentTimeMillis();
            }
        }
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    
    public abstract boolean hasProperty(String key);

    /**
     * The typed getters below call this with null as the default, so any fallback they produce
     * comes from the typed dft they hand to the StringTools parser.
     */
    public abstract String getString(String key, String dft);
    public abstract void setString(String key, String val);
    
    public boolean getBoolean(String key, boolean dft)
    {
        String v = this.getString(key, null);
        return StringTools.parseBoolean(v, dft);
    }
    /**
     * Each setter stores the String.valueOf text of its value, such as true, 42 or 1.5, and the
     * matching getter parses that text back.
     */
    public void setBoolean(String key, boolean val)
    {
        this.setString(key, String.valueOf(val));
    }

    public int getInt(String key, int dft)
    {
        String v = this.getString(key, null);
        return StringTools.parseInt(v, dft);
    }
    public void setInt(String key, int val)
    {
        this.setString(key, String.valueOf(val));
    }

    public long getLong(String key, long dft)
    {
        String v = this.getString(key, null);
        return StringTools.parseLong(v, dft);
    }
    public void setLong(String key, long val)
    {
        this.setString(key, String.valueOf(val));
    }

    public double getDouble(String key, double dft)
    {
        String v = this.getString(key, null);
        return StringTools.parseDouble(v, dft);
    }
    public void setDouble(String key, double val)
    {
        this.setString(key, String.valueOf(val));
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    
    /* return PlatformInterface application ID/Name (platform/version id) */
    public abstract String getApplicationID();
    public abstract String getApplicationName();
    
    /* return GTClient name embedded in this PlatformInterface */
    public String getGTClientName()
    {
        return "gtcfre";
    }
    
    /* return GTClient version embedded in this PlatformInterface */
    public String getGTClientVersion()
    {
        return "1.7.2";
    }
    
    /* returns name "-" version */
    public String getGTClientVersionString()
    {
        // Produces gtcfre-1.7.2 unless a subclass overrides the name or the version method.
        StringBuffer sb = new StringBuffer();
        sb.append(this.getGTClientName());
        sb.append("-").append(this.getGTClientVersion());
        return sb.toString();
    }
    
    // PlatformInterface application version
    
    public abstract String getApplicationVersion();
    
    /**
     * Joins the application name (when useName is true) or the application ID with a dash and the
     * application version, for example ID X and version 2 give X-2.
     */
    public String getApplicationVersionString(boolean useName)
    {
        StringBuffer sb = new StringBuffer();
        if (useName) {
            sb.append(this.getApplicationName());
        } else {
            sb.append(this.getApplicationID());
        }
        sb.append("-").append(this.getApplicationVersion());
        return sb.toString();
    }

    // ------------------------------------------------------------------------

    /* mobile device id */
    public abstract String getPlatformUniqueID();
    
    /* mobile id */
    public abstract String getMobileID(Settings settings);

    // GTClient ID (base-36 encoded hash of the platform unique ID)
    private String gtclientID = null;
    public String getGTClientID()
    {
        // The ID is computed once and cached in gtclientID; a blank cached value makes the next
        // call compute it again.
        if (StringTools.isBlank(this.gtclientID)) {
            // PlatformUniqueID
            String puid = this.getPlatformUniqueID();
            // GTClient ID hash
            byte hash[] = null;
            // Tries SHA-1 first and then MD5. Any exception from one algorithm moves on to the
            // next, and the first digest obtained ends the loop. getPlatformUniqueID must return
            // non-null, because getBytes is called on its result.
            for (String algType : new String[] { "SHA-1", "MD5" }) {
                try {
                    MessageDigest md = MessageDigest.getInstance(algType);
                    md.update(puid.getBytes());
                    hash = md.digest();
                    break;
                } catch (NoSuchAlgorithmException nsae) {
                    // drop
                } catch (Throwable t) {
                    // ignore
                }
            }
            // If neither digest was obtained, the raw bytes of the unique ID are encoded directly
            // instead.
            if ((hash == null) || (hash.length == 0)) {
                hash = puid.getBytes();
            }
            // GTClient ID string
            final char ALPHABET[] = LowerAlphaNumericAlphabet;
            // The signum argument 1 makes the hash an unsigned, non-negative number, so mod always
            // yields an index in 0..35 of the 36-character alphabet.
            final BigInteger bigInt = new BigInteger(1, hash);
            final BigInteger bigBs  = BigInteger.valueOf(ALPHABET.length);
            StringBuffer b = new StringBuffer();
            // Emits base-36 digits least-significant first, so the string is the reverse of the
            // usual base-36 form. For example, 100 gives 100 mod 36 = 28 ('s'), then 100 / 36 = 2
            // ('2'), so the result is s2. The body runs at least once, so a zero value yields 0.
            for (BigInteger big = bigInt;;) {
                b.append(ALPHABET[big.mod(bigBs).intValue()]);
                big = big.divide(bigBs);
                if (big.signum() <= 0) {
                    break;
                }
            }
            this.gtclientID = b.toString();
            GTClient.PLog.d("GTC", "[pf_] GTClient ID: " + this.gtclientID);
        }
        return this.gtclientID;
    }
    
    // ------------------------------------------------------------------------
    
    public int getAccuracyType()
    {
        return 0;
    }
    
    public long getGeoPointTimeoutMS()
    {
        // Allows the update interval plus 30 s; with an interval of 0 (no updates) the timeout is
        // 30000 ms.
        return this.getGeoPointUpdateIntervalMS() + 30000L;
    }

    public long getGeoPointUpdateIntervalMS()
    {
        // Settings and the en-route flag are read again on every call, so changes take effect at
        // the next computation.
        GTClient client  = GTClient.getInstance();
        Settings settings = client.getSettings();
        long interval  = settings.getGpsUpdateInterval(); // seconds
        long interval2 = interval;
        // The second interval applies only when the client is not en route and that interval is
        // longer than the first. Because of short-circuit evaluation, getGpsUpdateInterval2 is not
        // read while en route. Example: intervals 30 and 120 give 120000 ms off route and 30000 ms
        // en route, while 30 and 10 give 30000 ms either way.
        if (client.getIsEnRoute() || ((interval2 = settings.getGpsUpdateInterval2()) <= interval)) {
            interval2 = interval;
        }
        // Settings are in seconds; zero or negative values map to 0 ms.
        return (interval2 > 0L)? (interval2 * 1000L) : 0L; // 0 == no update
    }

    public long getGeoPointMinimumDelayMS()
    {
        long interval = this.getGeoPointUpdateIntervalMS();
        // Example: 30000 ms gives 29500 ms. An interval of 500 ms or less, including 0, is
        // returned unchanged.
        return (interval > 500L)? (interval - 500L) : interval; // 1/2 second early
    }

    public double getGeoPointMinumumDistance()
    {
        GTClient client = GTClient.getInstance();
        Settings settings = client.getSettings();
        double minDist = settings.getGpsMinimumDistance(); // meters
        // Negative and zero settings both map to 0.0 meters; positive values pass through
        // unchanged.
        return ((minDist < 0.0) || (minDist == 0.0))? 0.0 : minDist;
    }

    public abstract GeoPoint waitForNextGeoPoint(GeoPoint lastGP, long timeoutMS);
    
    // ------------------------------------------------------------------------

    private volatile long gpsOffsetTimeMS = 0L;

    // ------------------------------------------------------------------------

    public void uiAcquiredGeoPoint(String time, String coord, String satellites, String accuracy, String speedHead, String altitude)
    {
        // do nothing
    }
    public void uiAcquiredGeoPoint(GeoPoint geoPoint)
    {
        GTClient theClient = GTClient.getInstance();
        String time=null, coord=null, satellites=null;
        // MILES is passed as the fallback for when the configured distance-unit name does not
        // resolve.
        GeoPoint.DistanceUnits sendServerDistUnits = GeoPoint.DistanceUnits.MILES;
        Settings settings = theClient.getSettings();
        if (theClient != null) {
            sendServerDistUnits  = GeoPoint.GetDistanceUnitsForName(settings.getDistanceUnits(),sendServerDistUnits);
        }
        // The timestamp is rendered in the settings' time zone, with the JVM default zone passed
        // as the fallback.
        TimeZone timeZone = settings.getTimeZone(TimeZone.getDefault());
        // A null fix leaves all six strings null, and they are still forwarded to the string
        // overload.
        if (geoPoint != null) {
            time       = geoPoint.getTimestampString(timeZone);
            coord      = geoPoint.getLatitudeLongitudeString(5);
            satellites = String.valueOf(geoPoint.getSatelliteCount());
        }
        String accu = (geoPoint != null)? geoPoint.getAccuracyString(sendServerDistUnits) : null;
        String head = (geoPoint != null)? geoPoint.getSpeedHeadingString(sendServerDistUnits,false) : null;
        String alt  = (geoPoint != null)? geoPoint.getAltitudeString(sendServerDistUnits) : null;
        // The offset is updated before the UI hook runs, so getGpsCurrentTimeMillis already
        // reflects this fix during the callback.
        this.adjustGpsTimeOffset(geoPoint);
        this.uiAcquiredGeoPoint(time, coord, satellites, accu, head, alt);
        // Checking the client's last error keeps the same error from being raised again on every
        // missing fix, and keeps it from being cleared while a different error is current.
        boolean fixErrCode = theClient.isLastErrorCode(ERRMSG_GpsFixNotAvailable);
        if (geoPoint == null) {
            if (!fixErrCode) {
                // The message text comes from getL10N, which in the base class returns the English
                // fallback given here.
                theClient.uiErrorMessage(ERRMSG_GpsFixNotAvailable, this.getL10N(L10N.ErrMsg_GpsFixNotAvailable,"GPS fix not available"));
            }
        } else {
            if (fixErrCode) {
                // if in error condition, clear error condition
                theClient.uiClearError(ERRMSG_GpsFixNotAvailable);
            }
        }
    }

    // ------------------------------------------------------------------------

    public abstract void uiClearError(int errCode);

    public abstract void uiClearError();

    // ------------------------------------------------------------------------

    /**
    *** Error message
    **/ 
    public abstract void uiErrorMessage(int errCode, String message);

    /**
    *** Server message
    **/ 
    public void uiServerMessage(int errCode, String message)
    {
        // By default, server and device messages are shown the same way as errors; subclasses can
        // override these methods to separate them.
        this.uiErrorMessage(errCode, message);
    }

    /**
    *** Device message
    **/ 
    public void uiDeviceMessage(int errCode, String message)
    {
        this.uiErrorMessage(errCode, message);
    }

    /**
    *** Device Notice
    **/ 
    public abstract void uiNotice(String notice);

    // ------------------------------------------------------------------------

    public abstract void uiInfoMessage(String msg); // UI LifeCycle Messages "... starting, initializing, etc ..."
    public abstract void uiEventCounts(int pendingCount, int sentCount);
    public void uiEventQueued(String eventStr)
    {
        GTClient.PLog.d("GTC", "[pi] Event: " + eventStr);
    }
    public void uiEventQueued(GeoPoint geoPoint)
    {
        // geoPoint must be non-null; its toString text is what gets reported.
        this.uiEventQueued(geoPoint.toString());
    }

    public void uiGpsSuspendStateChanged(boolean gpsIsSuspended)
    {
        // do nothing (override to handle GPS suspend notification)
    }

    public void uiOdometerChanged(double odometerKM, double tripmeterKM)
    {
        // convert to a string and call 'uiOdometerChanged(String,String)'
        GeoPoint.DistanceUnits distUnits = GeoPoint.GetDistanceUnitsForName(GTClient.getInstance().getSettings().getDistanceUnits(), GeoPoint.DistanceUnits.MILES);
        // Both values arrive in kilometers and are formatted in the configured distance units,
        // with MILES as the fallback. They are then passed to the string overload, which does
        // nothing by default.
        String odometer  = GeoPoint.getOdometerString(distUnits, odometerKM);
        String tripmeter = GeoPoint.getOdometerString(distUnits, tripmeterKM);
        this.uiOdometerChanged(odometer, tripmeter);
    }
    public void uiOdometerChanged(String odometer, String tripmeter)
    {
        // do nothing
    }

    /**
    *** Requests that this platform shutdown
    **/
    public void shutdown()
    {
        GTClient.getInstance().shutdown();
    }

    /** 
    *** Returns true if this platform is shutting down
    *** @return True if this platform is currently shutting down 
    **/
    public boolean isShutdown()
    {
        return GTClient.getInstance().isShutdown();
    }

    // ------------------------------------------------------------------------

    public double getBatteryLevel()
    {
        // The base class has no battery reading: it returns -1.0 here and -9999.0 for temperature
        // unless a subclass overrides these methods.
        return -1.0;
    }
    public double getBatteryTemperature()
    {
        return -9999.0;
    }

    // ------------------------------------------------------------------------
    
    /* Event storage directory */
    public abstract File getEventStorageDirectory();

    // ------------------------------------------------------------------------
    
    /* return localized string */
    public String getL10N(String key, String dft)
    {
        // The key is ignored here. The result is the fallback text, or an empty string when the
        // fallback is null, so this base version never returns null.
        return (dft != null)? dft : "";
    }

    // ------------------------------------------------------------------------
    
    /* return elapsed time since startup (at a minimum) */
    public long getElapsedTimeMillis() 
    {
        return DateTime.getSystemCurrentTimeMillis();
    }
    
    public long getGpsCurrentTimeMillis() 
    {
        // Adds the offset captured from the last accepted GPS fix, or 0 before any such fix.
        // Because the field is volatile, the latest offset written is visible across threads.
        return DateTime.getSystemCurrentTimeMillis() + this.gpsOffsetTimeMS;
    }

    /* called by GT thread when it starts (with to allow PlatformInterface to set any 
     * thread priority or whatever
     */
    public void threadHasStarted(String threadName)
    {
        // do nothing
    }

    // ------------------------------------------------------------------------
    
    /* return company information, if blank, no associated about information */
    public String getCompanyName()
    {
        return "Sample Tracking Co.";
    }
    public String getCopyright()
    {
        return "Copyright(C) 2014 Sample Tracking Co.";
    }
    public String getCompanyWebsite()
    {
        return "http://www.sampletracking.example";
    }
    public String getCompanyEmail()
    {
        return "";
    }
    public String getCompanyEulaURL()
    {
        return "";
    }
    public String getCompanyHelpURL()
    {
        return "";
    }
    

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    
    /**
    *** Lifecycle method called by the UI when all settings have been loaded
    *** and it is OK for network threads to be started.
    **/
    public void startThreads()
    {
        GTClient.getInstance().startThreads();
    }
    
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /* notification called when a new set of properties has been loaded */
    public void propertiesChanged()
    {
        // do nothing
    }
    
    /* notification called when a new set of properties is about to be loaded */
    public void propertiesWillChange()
    {
        // do nothing
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    public abstract boolean isGpsSuspended();
    public abstract void setGpsSuspended(boolean gpsSuspended);
    
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    
}
