/*
 * Keeps the application's settings: named option values, per-setting defaults and bounds, and
 * typed getters and setters that check or clamp each value before it reaches the platform property
 * store reached through GTClient. Most reads and writes pass the key through profileKey and then
 * call the platform's matching getX/setX, so the platform holds the values and this class holds
 * the rules. Choice lists are String[][] rows of {label, value}, searched with IndexOf, DescAt and
 * ValueAt. The propertyItems table drives both first-run defaults, through the singleton
 * constructor, and bulk import from JSON in setProperties, which calls setters by name through
 * reflection and then propertiesChanged.
 */
package org.valletia.client.gtc;

import java.util.TimeZone;
import java.util.Vector;

/**
*** PropertyProvider application settings
**/

public class Settings
    implements PropertyProvider
{

    /**
     * Values the platform's getAccuracyType returns. They decide whether the getMinimumAccuracy
     * family reads and writes the HDOP setting or the meters setting; with NONE those calls return
     * 0.0 or do nothing.
     */
    public static final int     ACCURACY_TYPE_NONE          = 0;
    public static final int     ACCURACY_TYPE_HDOP          = 1;
    public static final int     ACCURACY_TYPE_METERS        = 2;

    public static final double  ABSX_gpsMinimumDistance     = 0.0;

    public static final long    ABSX_gpsUpdateInterval      = -1L;

    public static final double  ABSX_lastOdometerKM         = -1.0;

    /**
     * Upper limit for the low-battery fraction. Both setLowBatteryThreshold and
     * getLowBatteryThreshold pull larger values down to it, so with ABSM_lowBatteryThreshold the
     * usable range is 0.0 to 0.99.
     */
    public static final double  ABSX_lowBatteryThreshold    = 0.99;

    /**
     * Upper limit in seconds for the cached event age, applied by both setMaximumCachedEventAge
     * and getMaximumCachedEventAge. With a minimum of 0 the range is 0 to 7200; for example, 10000
     * is stored as 7200.
     */
    public static final long    ABSX_maximumCachedEventAge  = 7200L;

    public static final double  ABSX_minimumAccuracy_HDOP   = 50.0;

    public static final double  ABSX_minimumAccuracy_Meters = -1.0;

    public static final long    ABSX_minimumTransmitInterval= -1L;

    public static final double  ABSX_minimumHeadingChange   = 360.0;

    public static final double  ABSX_minimumMovedMeters     = -1.0;

    public static final double  ABSX_odometerMovedMeters    = -1.0;

    public static final long    ABSX_movingInterval         = -1L;

    public static final long    ABSX_timeToFullStop         = -1L;

    public static final long    ABSX_obdUpdateInterval      = -1L;

    // ----------------------------------------------------------------------------

    public static final long GpsAccuracyTimeout_disabled                        = 0L;

    // ----------------------------------------------------------------------------
    // Common/Application options

    public static final boolean                 AutoStartOnBoot_true            = true;
    public static final boolean                 AutoStartOnBoot_false           = false;
    /**
     * Text forms "true" and "false" of the two boolean choices, built with String.valueOf so they
     * follow the boolean constants above.
     */
    public static final String                  ABSM_autoStartOnBoot[]          = new String[] { String.valueOf(AutoStartOnBoot_true), String.valueOf(AutoStartOnBoot_false) };
    public static final boolean                 DFLT_autoStartOnBoot            = false;

    public static final String                  DateFormat_none                 = "";
    public static final String                  DateFormat_MMdd                 = "MM/dd";
    public static final String                  DateFormat_ddMM                 = "dd/MM";
    public static final String                  DateFormat_yyMMdd               = "yy/MM/dd";
    public static final String                  DateFormat_MMddyy               = "MM/dd/yy";
    public static final String                  DateFormat_ddMMyy               = "dd/MM/yy";
    public static final String                  DateFormat_yyyyMMdd             = "yyyy/MM/dd";
    public static final String                  DateFormat_MMddyyyy             = "MM/dd/yyyy";
    public static final String                  DateFormat_ddMMyyyy             = "dd/MM/yyyy";
    /**
     * Patterns getDateFormat and setDateFormat accept; any other value, null included, is replaced
     * by DFLT_dateFormat, the empty pattern. This array holds more patterns than
     * getSettings_DateFormat offers, so the yyyy forms can still be stored by calling
     * setDateFormat directly or through import.
     */
    public static final String                  ABSM_dateFormat[]               = new String[] { DateFormat_none, DateFormat_MMdd, DateFormat_ddMM, DateFormat_yyMMdd, DateFormat_MMddyy, DateFormat_ddMMyy, DateFormat_yyyyMMdd, DateFormat_MMddyyyy, DateFormat_ddMMyyyy };
    public static final String                  DFLT_dateFormat                 = DateFormat_none;

    public static final String                  DistanceUnits_miles             = "miles";
    public static final String                  DistanceUnits_km                = "km";
    public static final String                  DistanceUnits_nm                = "nm";
    /**
     * Units that get/setDistanceUnits accept. "nm" is valid here even though
     * getSettings_DistanceUnits lists only miles and km.
     */
    public static final String                  ABSM_distanceUnits[]            = new String[] { DistanceUnits_miles, DistanceUnits_km, DistanceUnits_nm };
    public static final String                  DFLT_distanceUnits              = DistanceUnits_miles;

    /**
     * The two stored time patterns, 12-hour with an am/pm marker and 24-hour. get/setTimeFormat
     * replace any other value with the 12-hour pattern.
     */
    public static final String                  TimeFormat_12Hour               = "h:mm:ss aa";
    public static final String                  TimeFormat_24Hour               = "H:mm:ss";
    public static final String                  ABSM_timeFormat[]               = new String[] { TimeFormat_12Hour, TimeFormat_24Hour };
    public static final String                  DFLT_timeFormat                 = TimeFormat_12Hour;

    /**
     * The one theme name that is always accepted. ABSM_colorTheme, the list of accepted names, is
     * filled at run time by setSettings_ColorTheme.
     */
    public static final String                  ColorTheme_default              = "default";
    // also see: ABSM_colorTheme[]
    public static final String                  DFLT_colorTheme                 = ColorTheme_default;

    // ----------------------------------------------------------------------------
    // Hidden Application options

    public static final String                  NotifyUpdateAvailable_none      = "none";
    public static final String                  NotifyUpdateAvailable_about     = "about";
    public static final String                  NotifyUpdateAvailable_dialog    = "dialog";
    /**
     * Accepted notification modes. Anything else read or written becomes "about", which
     * isNotifyUpdateAvailable_about also treats as true for "dialog".
     */
    public static final String                  ABSM_notifyUpdateAvailable[]    = new String[] { NotifyUpdateAvailable_none, NotifyUpdateAvailable_about, NotifyUpdateAvailable_dialog };
    public static final String                  DFLT_notifyUpdateAvailable      = NotifyUpdateAvailable_about;

    public static final String                  ScreenPowerMode_none            = "none";
    public static final String                  ScreenPowerMode_cpu             = "cpu";
    public static final String                  ScreenPowerMode_dim             = "dim";
    public static final String                  ScreenPowerMode_bright          = "bright";
    /**
     * Accepted screen power modes. getSettings_ScreenPowerMode offers only cpu (labelled Default)
     * and dim, but the setter also accepts none and bright.
     */
    public static final String                  ABSM_screenPowerMode[]          = new String[] { ScreenPowerMode_none, ScreenPowerMode_cpu, ScreenPowerMode_dim, ScreenPowerMode_bright };
    public static final String                  DFLT_screenPowerMode            = ScreenPowerMode_cpu;

    // ----------------------------------------------------------------------------
    // Reporting Options

    public static final String                  LocationProvider_gps            = "gps";
    public static final String                  LocationProvider_network        = "network";
    public static final String                  LocationProvider_any            = "any";
    /**
     * Accepted provider names. getLocationProvider and setLocationProvider replace any other value
     * with "gps".
     */
    public static final String                  ABSM_locationProvider[]         = new String[] { LocationProvider_gps, LocationProvider_network, LocationProvider_any };
    public static final String                  DFLT_locationProvider           = LocationProvider_gps;

    public static final String                  PreferredMapType_road           = "road";
    public static final String                  PreferredMapType_satellite      = "satellite";
    public static final String                  PreferredMapType_hybrid         = "hybrid";
    /**
     * Accepted map types. The choice list offers road and hybrid, while setPreferredMapType also
     * accepts satellite.
     */
    public static final String                  ABSM_preferredMapType[]         = new String[] { PreferredMapType_road, PreferredMapType_satellite, PreferredMapType_hybrid };
    public static final String                  DFLT_preferredMapType           = PreferredMapType_hybrid;

    // ----------------------------------------------------------------------------
    // Server settings

    public  static       String                 DFLT_serverDescription          = "";

    // ----------------------------------------------------------------------------
    // User/device profile settings

    public static final String                  DFLT_applicationName            = "";
    public static final String                  DFLT_applicationIcon            = "";
    public static final String                  DFLT_companyName                = "";
    public static final String                  DFLT_companyWebsite             = "";
    public static final String                  DFLT_companyEmail               = "";
    public static final String                  DFLT_companyEulaURL             = "";
    public static final String                  DFLT_companyHelpURL             = "";
    public static final String                  DFLT_copyright                  = "";

    public static final String                  DFLT_loginAccount               = "";
    public static final String                  DFLT_loginUser                  = "";
    public static final String                  DFLT_loginPassword              = "";
    public static final String                  DFLT_deviceNickname             = "";
    public static final String                  DFLT_deviceDescription          = "";
    public static final String                  DFLT_mobileID                   = "";

    public static final String                  MobileIDType_device             = "device";
    public static final String                  MobileIDType_android            = "android";
    public static final String                  ABSM_mobileIDType[]             = new String[] { MobileIDType_device, MobileIDType_android };
    public static final String                  DFLT_mobileIDType               = MobileIDType_device;

    public static final String                  DFLT_accessPIN                  = "";

    public static final String                  DFLT_profileName                = "";

    public static final String                  DFLT_emailAddress               = "";

    public static final String                  DFLT_activeProfile              = "";

    public static final boolean                 ReportErrors_true               = true;
    public static final boolean                 ReportErrors_false              = false;
    public static final String                  ABSM_reportErrors[]             = new String[] { String.valueOf(ReportErrors_true), String.valueOf(ReportErrors_false) };
    public static final boolean                 DFLT_reportErrors               = true;

    public static final int                     SaveEventsOnExit_never          = 0;
    public static final int                     SaveEventsOnExit_always         = 1;
    public static final int                     SaveEventsOnExit_ask            = 2;
    /**
     * Text forms in the order ask, always, never, which is "2", "1", "0". The int modes themselves
     * are checked by the switch statements in get/setSaveEventsOnExit.
     */
    public static final String                  ABSM_saveEventsOnExit[]         = new String[] { String.valueOf(SaveEventsOnExit_ask), String.valueOf(SaveEventsOnExit_always), String.valueOf(SaveEventsOnExit_never) };
    public static final int                     DFLT_saveEventsOnExit           = SaveEventsOnExit_ask;

    public static final String                  DFLT_licenseAgree               = "";
    public static final String                  DFLT_appRegistered              = "";

    /**
     * Latitude and longitude text with five decimals each, the layout setLastOdometerPoint writes.
     * It is also what setLastOdometerPoint stores when GeoPoint.isValid rejects the point.
     */
    public static final String                  DFLT_lastOdometerPoint          = "0.00000,0.00000";

    public static final String                  DFLT_serverAddress              = "";

    // ----------------------------------------------------------------------------
    // Application settings (strings)

    public static final String                  NAME_applicationName            = "applicationName";
    public static final String                  NAME_applicationIcon            = "applicationIcon";
    public static final String                  NAME_companyName                = "companyName";
    public static final String                  NAME_companyWebsite             = "companyWebsite";
    public static final String                  NAME_companyEmail               = "companyEmail";
    public static final String                  NAME_companyEulaURL             = "companyEulaURL";
    public static final String                  NAME_companyHelpURL             = "companyHelpURL";
    public static final String                  NAME_copyright                  = "copyright";

    // ----------------------------------------------------------------------------
    // Interface Settings

    public static final String                  NAME_timezone                   = "timezone";
    public static final String                  NAME_dateFormat                 = "dateFormat";
    public static final String                  NAME_timeFormat                 = "timeFormat";
    public static final String                  NAME_distanceUnits              = "distanceUnits";

    public static final String                  NAME_colorTheme                 = "colorTheme";
    
    public static final String                  NAME_autoStartOnBoot            = "autoStartOnBoot";

    // ----------------------------------------------------------------------------
    // Application settings (boolean)

    public static final String                  NAME_reportErrors               = "reportErrors";
    
    public static final String                  NAME_saveEventsOnExit           = "saveEventsOnExit";

    public static final String                  NAME_profileName                = "profileName";

    public static final String                  NAME_emailAddress               = "emailAddress";

    public static final String                  NAME_locationProvider           = "locationProvider";
    public static final String                  NAME_preferredMapType           = "preferredMapType";
    public static final String                  NAME_notifyUpdateAvailable      = "notifyUpdateAvailable";
    public static final String                  NAME_screenPowerMode            = "screenPowerMode";

    // ----------------------------------------------------------------------------
    // Application persistent settings

    public static final String                  NAME_activeProfile              = "activeProfile";

    public static final String                  ActiveProfile_default           = "";
    public static final String                  ActiveProfile_1                 = "1";
    public static final String                  ActiveProfile_2                 = "2";
    public static final String                  ActiveProfile_3                 = "3";
    /**
     * Profile identifiers. Only the empty default profile appears in getSettings_ActiveProfile.
     */
    public static final String[]                ABSM_activeProfile              = new String[] { ActiveProfile_default, ActiveProfile_1, ActiveProfile_2, ActiveProfile_3 };

    public static final String                  NAME_licenseAgree               = "licenseAgree";
    public static final String                  NAME_appRegistered              = "appRegistered";

    public static final String                  NAME_lastOdometerPoint          = "lastOdometerPoint";

    // ----------------------------------------------------------------------------
    // GTC website settings

    public static final String                  NAME_loginAccount               = "loginAccount";
    public static final String                  NAME_loginUser                  = "loginUser";
    public static final String                  NAME_loginPassword              = "loginPassword";
    public static final String                  NAME_deviceNickname             = "deviceNickname";
    public static final String                  NAME_deviceDescription          = "deviceDescription";
    public static final String                  NAME_accessPIN                  = "accessPIN";

    // ----------------------------------------------------------------------------
    // Server URL

    public static final String                  NAME_serverAddress              = "serverAddress";
    public static final String                  NAME_serverDescription          = "serverDescription";

    // ----------------------------------------------------------------------------
    // GPS settings

    public static final String                  NAME_gpsUpdateInterval          = "gpsUpdateInterval";
    /**
     * Key for the second GPS interval, whose default of 0 is offered as "Disabled". It is clamped
     * to the same floor as the first interval.
     */
    public static final String                  NAME_gpsUpdateInterval2         = "gpsUpdateInterval2";
    public static final String                  NAME_gpsMinimumDistance         = "gpsMinimumDistance";

    public static final String                  NAME_minimumAccuracy_HDOP       = "minimumAccuracy_HDOP";
    public static final String                  NAME_minimumAccuracy_Meters     = "minimumAccuracy_Meters";

    public static final String                  NAME_gpsAccuracyTimeout         = "gpsAccuracyTimeout";

    public static final String                  NAME_movingInterval             = "movingInterval";
    public static final String                  NAME_dormantInterval            = "dormantInterval";

    public static final String                  NAME_minimumTransmitInterval    = "minimumTransmitInterval";

    public static final String                  NAME_timeToFullStop             = "timeToFullStop";

    public static final String                  NAME_minimumHeadingChange       = "minimumHeadingChange";
    public static final String                  NAME_minimumMovedMeters         = "minimumMovedMeters";
    public static final String                  NAME_odometerMovedMeters        = "odometerMovedMeters";
    public static final String                  NAME_lastOdometerKM             = "lastOdometerKM";

    public static final String                  NAME_lowBatteryThreshold        = "lowBatteryThreshold";
    public static final String                  NAME_maximumCachedEventAge      = "maximumCachedEventAge";

    public static final String                  NAME_mobileID                   = "mobileID";
    public static final String                  NAME_mobileIDType               = "mobileIDType";

    // ----------------------------------------------------------------------------
    // OBD settings

    public static final String                  NAME_obdUpdateInterval          = "obd.updateInterval";

    // ----------------------------------------------------------------------------
    // Constants

    public  static volatile long GTCM_gpsUpdateInterval                         = 0L;
    public  static final long   ABSM_gpsUpdateInterval                          = 0L;
    public  static final long   DFLT_gpsUpdateInterval                          = 2L;
    public  static final long   DFLT_gpsUpdateInterval2                         = 0L;

    public  static final double ABSM_gpsMinimumDistance                         = 0.0;
    public  static final double DFLT_gpsMinimumDistance                         = 0.0;

    public  static final double DFLT_minimumAccuracy_HDOP                       = 10.0;
    public  static final double ABSM_minimumAccuracy_HDOP                       = 0.0;

    public  static final double DFLT_minimumAccuracy_Meters                     = 80.0;
    public  static final double ABSM_minimumAccuracy_Meters                     = 0.0;

    /**
     * Seconds. The getter treats 0 (GpsAccuracyTimeout_disabled) as its minimum and maps negative
     * stored values to it.
     */
    public  static final long   DFLT_gpsAccuracyTimeout                         = 20L;
    public  static final long   ABSM_gpsAccuracyTimeout                         = 0L;

    public  static volatile long GTCM_movingInterval                            = 30L;  // min 30 seconds, moving interval
    public  static final long   DFLT_movingInterval                             = 120L; // default 2 min, moving interval
    public  static final long   ABSM_movingInterval                             = 30L;  // absolute minimum

    /**
     * Run-time floor for the dormant interval. A value of 0 or less makes
     * _getAbsMinimumDormantInterval return 0, which turns the dormant interval off in both
     * getDormantInterval and setDormantInterval.
     */
    public  static volatile long GTCM_dormantInterval                           = 60L;  // min 60 seconds, dormant interval
    public  static final long   DFLT_dormantInterval                            = 1800L;// default 30 min, idle interval
    public  static final long   ABSM_dormantInterval                            = 60L;  // absolute minimum

    /**
     * Run-time floor for the transmit interval. When transmission is not via POST it also raises
     * the moving and dormant floors.
     */
    public  static volatile long GTCM_minimumTransmitInterval                   = 0L;
    public  static final long   DFLT_minimumTransmitInterval                    = 0L;
    public  static final long   ABSM_minimumTransmitInterval                    = 0L;

    /**
     * Seconds. Because the minimum is 60, choosing "Immediately" ("0") in
     * getSettings_TimeToFullStop stores 60.
     */
    public  static final long   DFLT_timeToFullStop                             = 240L;
    public  static final long   ABSM_timeToFullStop                             = 60L;

    public  static final double DFLT_minimumHeadingChange                       = 60.0;
    public  static final double ABSM_minimumHeadingChange                       = 0.0;

    /**
     * Meters. Values below 30 are raised to 30 on both write and read, so the smallest choice in
     * the list, 30, is also the floor.
     */
    public  static final double DFLT_minimumMovedMeters                         = 50.0;
    public  static final double ABSM_minimumMovedMeters                         = 30.0;

    public  static final double ABSM_odometerMovedMeters                        = 0.0;

    public  static final double DFLT_odometerMovedMeters                        = 100.0;

    public  static final double DFLT_lastOdometerKM                             = 0.0;
    public  static final double ABSM_lastOdometerKM                             = 0.0;

    /**
     * Fraction of charge. The default 0.0 matches the "Disabled" row ("0.00") of
     * getSettings_LowBatteryThreshold.
     */
    public  static final double DFLT_lowBatteryThreshold                        = 0.0;
    public  static final double ABSM_lowBatteryThreshold                        = 0.0;

    public  static final long   DFLT_maximumCachedEventAge                      = 3600L;
    public  static final long   ABSM_maximumCachedEventAge                      = 0L;

    public  static final long   DFLT_obdUpdateInterval                          = 30L;
    public  static final long   ABSM_obdUpdateInterval                          = 10L;

    /**
     * Null here, but the String constructor of PropertyItem turns a null default into "". The
     * first-run default stored for the timezone is therefore the empty string.
     */
    public  static final String DFLT_timezone                                   = null; // TimeZone.TimeZoneID

    // ----------------------------------------------------------------------------
    // Settings singleton

    private static Settings     singletonInstance = null;

    /**
     * Filled by setSettings_ColorTheme from column 1 of the theme list. Until then it is null, and
     * getColorTheme and setColorTheme check names against it.
     */
    public  static String       ABSM_colorTheme[] = null;

    /**
     * Returned as this very array by getObdUpdateFields when no field list is stored, so callers
     * share it and must not change its elements.
     */
    public  static final String DFLT_obdUpdateFields[] = new String[] {
        "INP",
        "CTP",
        "FLV",
        "DTC",
        "VIN"
    };

    // --------------------------------------------

    /* Singleton constructor, initializes property defaults */
    private Settings()
    {
        super();
        // Passing false only fills keys the platform does not yet have, so values a user already
        // saved survive creating the singleton.
        this.setPropertyDefaults(false);
    }

    /* Empty Constructor */
    public Settings(String profile)
    {
        // Builds an instance without writing any defaults. The profile argument is not stored.
        super();
    }

    // --------------------------------------------

    /* return singleton instance of Settings */
    public static Settings getInstance()
    {

        /* existing instance? */
        if (singletonInstance != null) {
            // The first call builds the instance, and its constructor writes missing defaults
            // through GTClient's platform, so the platform must be available by then. Later calls
            // return the same object.
            return singletonInstance;
        }

        /* new instance */
        singletonInstance = new Settings(); // create instance
        return singletonInstance;

    }

    // ------------------------------------------------------------------------
    // Access/Named Pairs

    private static String[][] LIST_colorTheme = null;

    /**
    *** Builds a String[] of descriptions for the list provided
    **/
    public static String[] DescArray(String list[][])
    {
        // Collects column 0 (the labels) of each row, for example
        // {{"Road","road"},{"Hybrid","hybrid"}} gives {"Road","Hybrid"}. A null list gives an
        // empty array rather than null.
        String d[] = null;
        if (list == null) {
            d = new String[0];
        } else {
            d = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                d[i] = list[i][0];
            }
        }
        return d;
    }

    /**
    *** Gets the description at the specified index of list
    **/
    public static String DescAt(String list[][], int ndx)
    {
        // Returns "" for a null list or for any index outside 0..length-1, including the -1 that
        // IndexOf returns for an empty list.
        if (list == null) {
            return "";
        } else if ((ndx < 0) || (ndx >= list.length)) {
            return "";
        } else {
            return list[ndx][0];
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the list index which contains the double value
    **/
    public static int IndexOf(String list[][], double match)
    {
        // Finds the first row whose numeric value is at least match. With values "0","30","50": a
        // match of 30 gives 1, 40 gives 2, and 100 gives 2 (the last row). A value that does not
        // parse counts as -999999, so larger matches skip it. A null list gives 0, and an empty
        // non-null list gives -1.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                double k = StringTools.parseDouble(list[i][1],-999999.0);
                if ((match == k) || (match < k)) {
                    // Found an exact match, or found the first value in the list
                    // that is larger than the specified "match"
                    return i;
                }
            }
            // match value larger than last value in list, return last item index
            return list.length - 1;
        } else {
            return 0;
        }
    }

    /**
    *** Gets the list index which contains the long value
    **/
    public static int IndexOf(String list[][], long match)
    {
        // Same rule as the double overload, for long values. With the moving-interval values
        // 30,60,120,180,300,600, a stored 90 selects index 2 (120), and 1000 selects the last
        // index, 5.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                long k = StringTools.parseLong(list[i][1],-999999L);
                if ((match == k) || (match < k)) {
                    // Found an exact match, or found the first value in the list
                    // that is larger than the specified "match"
                    return i;
                }
            }
            // match value larger than last value in list, return last item index
            return list.length - 1;
        } else {
            return 0;
        }
    }

    /**
    *** Gets the list index which contains the String value
    **/
    public static int IndexOf(String list[][], String match)
    {
        // Exact case-insensitive match on column 1. When nothing matches, or when the list or
        // match is null, it returns 0, so the first row stands in as the selection.
        if ((list != null) && (match != null)) {
            for (int i = 0; i < list.length; i++) {
                if (match.equalsIgnoreCase(list[i][1])) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    // ------------------------------------------------------------------------

    /* return property key relative to specified profile */
    public static String ProfileKey(String key, String profile)
    {
        // Only a blank key is changed, into "". Any other key comes back exactly as given, and the
        // profile argument does not affect the result.
        if (StringTools.isBlank(key)) {
            return "";
        } else {
            // profile not prefixed at this time
            return key;
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the value at the specified index of list
    **/
    public static String ValueAt(String list[][], int ndx)
    {
        // Returns column 1 (the stored value) of the row, or "" for a null list or an index out of
        // range.
        if ((list == null) || (ndx < 0) || (ndx >= list.length)) {
            return "";
        } else {
            return list[ndx][1];
        }
    }

    // ------------------------------------------------------------------------

    private boolean             profileOK = false;
    private String              profile   = null;

    public String getActiveProfile()
    {
        // Returns the stored profile only once profileOK is true and profile is non-null;
        // otherwise it returns DFLT_activeProfile.
        if (!this.profileOK) {
            return DFLT_activeProfile;
        } else {
            return (this.profile != null)? this.profile : DFLT_activeProfile;
        }
    }

    public void setActiveProfile(String prof)
    {
    }

    public String profileKey(String key)
    {
        // Every typed getter and setter below routes its key through here, so any change to
        // ProfileKey changes where all settings are read and written.
        return ProfileKey(key, this.getActiveProfile());
    }

    public String getProfileName()
    {
        return DFLT_profileName;
    }

    public void setProfileName(String v)
    {
        this.setString(Settings.NAME_profileName, DFLT_profileName);
    }

    // ------------------------------------------------------------------------

    public boolean setLocalActiveProfile(String name)
    {
        return false;
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets current user profiles
    *** 1st element is description, 2nd element is server profile (an empty String for the default profile)
    **/
    public String[][] getSettings_ActiveProfile()
    {
        // Builds a one-row list holding the default profile. Its label comes from _profDesc, so a
        // saved profile name shows as "name (Default)".
        GTClient gtc     = GTClient.getInstance();
        String profiles[][] = new String[][] {
            { _profDesc(gtc.getL10N(L10N.Settings_Default,"Default"),DFLT_activeProfile), DFLT_activeProfile }
        };
        return profiles;
    }

    /**
    *** Gets profile description for the specified profile
    **/
    public String getProfileDescription(String prof)
    {
        // Finds the row for prof and returns its label. An unknown profile falls back to row 0,
        // because IndexOf returns 0 when nothing matches.
        String choice[][] = this.getSettings_ActiveProfile();
        int p = IndexOf(choice, prof);
        return DescAt(choice, p);
    }

    // ------------------------------------------------------------------------

    /* return true if this is the default profile */
    public boolean isDefaultProfile()
    {
        // Case-insensitive compare against the empty default identifier, so it is true whenever
        // getActiveProfile returns "".
        return DFLT_activeProfile.equalsIgnoreCase(this.getActiveProfile());
    }

    // ------------------------------------------------------------------------

    private String _profDesc(String desc, String profile)
    {
        // Reads the profile name straight from the platform rather than through getString. It puts
        // the name in front of desc only when the name is not blank, for example "Truck
        // (Default)"; otherwise it returns desc unchanged.
        String profileName = GTClient.getInstance().getPlatform().getString(ProfileKey(Settings.NAME_profileName,profile),"");
        if (!StringTools.isBlank(profileName)) {
            return profileName + " (" + desc + ")";
        } else {
            return desc;
        }
    }

    // ------------------------------------------------------------------------

    /* notify the platform that properties are about to change */
    public void propertiesWillChange()
    {
        // Pairs with propertiesChanged. A caller announces a batch of changes here before writing
        // and calls propertiesChanged after.
        GTClient.getInstance().getPlatform().propertiesWillChange();
    }

    /* reset device validation, interrupt event handler, and notify the platform of changed properties */
    public void propertiesChanged()
    {
        // Runs after settings change: it resets device validation, interrupts the event handler so
        // it can pick up new values, and only then notifies the platform.
        GTClient gtc = GTClient.getInstance();
        gtc.resetDeviceValidation();
        gtc.interruptEventHandler();
        gtc.getPlatform().propertiesChanged();
    }

    // ------------------------------------------------------------------------

    /* returns the device accuracy type */
    public int getAccuracyType()
    {
        // Asks the platform, so the answer can vary by device. It drives every getMinimumAccuracy*
        // dispatch.
        return GTClient.getInstance().getPlatform().getAccuracyType();
    }

    /* return true if server address list contains the specified string */
    public boolean containsServerAddress(String s)
    {
        // With no address list loaded, any address is accepted. Otherwise s must appear in column
        // 1, the URL column, of a row.
        String serverAddresses[][] = LIST_serverAddress;
        if ((serverAddresses == null) || (serverAddresses.length <= 0)) {
            // Assume TRUE
            return true;
        } else {
            return StringTools.contains(serverAddresses, 1, s);
        }
    }

    // ------------------------------------------------------------------------
    // Include additional impromptu status codes

    private volatile String impromptuSC[][] = null;

    public String[][] getImpromptuStatusCodes()
    {
        // Reads the volatile field once into a local, so a concurrent setImpromptuStatusCodes
        // cannot change the array between the check and the return. With nothing stored, it builds
        // a fresh default four-row list of {description, hex text} on each call.
        String sc[][] = this.impromptuSC;
        if ((sc != null) && (sc.length > 0)) {
            return sc; // stored codes
        }
        return new String[][] {
            { StatusCodes.getDescription(0xF030), "0xF030" },
            { StatusCodes.getDescription(0xF851), "0xF851" },
            { StatusCodes.getDescription(0xF181), "0xF181" },
            { StatusCodes.getDescription(0xF183), "0xF183" },
        };
    }

    public String[] getImpromptuStatusCodeDescriptions()
    {
        // Column 0 of whichever list getImpromptuStatusCodes returns, stored or default, in the
        // same order as that list.
        String ssc[][] = this.getImpromptuStatusCodes();
        String s[] = new String[ssc.length];
        for (int i = 0; i < ssc.length; i++) {
            s[i] = ssc[i][0];
        }
        return s;
    }

    public int getImpromptuStatusCodeAt(int ndx)
    {
        // Parses column 1 of the row at ndx. An index out of range, or text that does not parse,
        // gives 0.
        String sscv[][] = this.getImpromptuStatusCodes();
        if ((ndx >= 0) && (ndx < sscv.length)) {
            return StringTools.parseInt(sscv[ndx][1],0);
        } else {
            return 0;
        }
    }

    public StatusCodes.Code[] filterImpromptuStatusCodes(StatusCodes.Code sc[])
    {
        // Compacts the caller's array in place, keeping entries whose code lies strictly between
        // 0x0000 and 0xFFFF and looking at no more than the first 20 entries. For example, {null,
        // 0xF030, 0x0000, 0xF851} keeps two entries and returns a new 2-element array. It returns
        // sc itself only when every entry is kept, and null when none is.
        if ((sc != null) && (sc.length > 0)) {
            int m = 0;
            for (int n = 0; (n < sc.length) && (n < 20); n++) {
                int code = (sc[n] != null)? sc[n].getCode() : 0;
                if ((code > 0x0000) && (code < 0xFFFF)) {
                    if (m != n) {
                        sc[m] = sc[n];
                    }
                    m++;
                }
            }
            if (m <= 0) {
                return null;
            } else
            if (m < sc.length) {
                StatusCodes.Code c[] = new StatusCodes.Code[m];
                System.arraycopy(sc, 0, c, 0, m);
                return c;
            } else {
                return sc;
            }
        } else {
            return null;
        }
    }

    public void setImpromptuStatusCodes(StatusCodes.Code sc[])
    {
        // Each kept code is stored as {description, "0x" + hex} and its description is also
        // registered with StatusCodes. An empty result resets all StatusCodes descriptions and
        // clears the stored list, so the default four codes return.
        StatusCodes.Code fsc[] = this.filterImpromptuStatusCodes(sc);
        if ((fsc != null) && (fsc.length > 0)) {
            // filtered list IS NOT empty
            String s[][] = new String[fsc.length][2];
            for (int i = 0; i < fsc.length; i++) {
                int code = fsc[i].getCode();
                String desc = fsc[i].getDescription();
                s[i][0] = desc;
                s[i][1] = "0x" + StringTools.toHexString(code, 16);
                StatusCodes.setDescription(code, desc);
            }
            this.impromptuSC = s;
        } else {
            // empty filtered list
            StatusCodes.resetDescriptions();
            this.impromptuSC = null;
        }
    }

    // ------------------------------------------------------------------------

    public void setServerAddress(String s[][])
    {
        // After replacing the list, it re-runs the single-address setter on the current address.
        // That normalizes it and, if the new list does not contain it, replaces it with the list's
        // first URL.
        this.setSettings_ServerAddress(s);
        if ((s != null) && (s.length > 0)) {
            // re-validate the current server address against the new list
            this.setServerAddress(this.getServerAddress());
        }
    }

    // ------------------------------------------------------------------------
    // Properties

    /* return true if the specified property is defined */
    @Override
    public boolean hasProperty(String name)
    {
        // The key goes through profileKey first, so hasProperty and the typed accessors look at
        // the same stored key.
        String _name = this.profileKey(name);
        return GTClient.getInstance().getPlatform().hasProperty(_name);
    }

    // ------------------------------------------------------------------------

    /* return boolean property */
    @Override
    public boolean getBoolean(String name, boolean dft)
    {
        // Each typed get/set pair below follows the same two steps: map the key through
        // profileKey, then delegate to the platform call of the same type, passing dft as the
        // fallback on reads.
        String _name = this.profileKey(name);
        return GTClient.getInstance().getPlatform().getBoolean(_name, dft);
    }

    /* set boolean property */
    @Override
    public void setBoolean(String name, boolean val)
    {
        String _name = this.profileKey(name);
        GTClient.getInstance().getPlatform().setBoolean(_name, val);
    }

    // ------------------------------------------------------------------------

    /* return int property */
    @Override
    public int getInt(String name, int dft)
    {
        String _name = this.profileKey(name);
        return GTClient.getInstance().getPlatform().getInt(_name, dft);
    }

    /* set int property */
    @Override
    public void setInt(String name, int val)
    {
        String _name = this.profileKey(name);
        GTClient.getInstance().getPlatform().setInt(_name, val);
    }

    // ------------------------------------------------------------------------

    /* return long property */
    @Override
    public long getLong(String name, long dft)
    {
        String _name = this.profileKey(name);
        return GTClient.getInstance().getPlatform().getLong(_name, dft);
    }

    /* set long property */
    @Override
    public void setLong(String name, long val)
    {
        String _name = this.profileKey(name);
        GTClient.getInstance().getPlatform().setLong(_name, val);
    }

    // ------------------------------------------------------------------------

    /* return double property */
    @Override
    public double getDouble(String name, double dft)
    {
        String _name = this.profileKey(name);
        return GTClient.getInstance().getPlatform().getDouble(_name, dft);
    }

    /* set double property */
    @Override
    public void setDouble(String name, double val)
    {
        String _name = this.profileKey(name);
        GTClient.getInstance().getPlatform().setDouble(_name, val);
    }

    // ------------------------------------------------------------------------

    /* return String property */
    @Override
    public String getString(String name, String dft)
    {
        String _name = this.profileKey(name);
        return GTClient.getInstance().getPlatform().getString(_name, dft);
    }

    /* set String property */
    @Override
    public void setString(String name, String val)
    {
        String _name = this.profileKey(name);
        GTClient.getInstance().getPlatform().setString(_name, val);
    }

    // ------------------------------------------------------------------------

    /* set value */
    public void setValue(String name, double val)
    {
        // The setValue overloads let setDefault choose the typed platform setter by the static
        // type of val.
        this.setDouble(name, val);
    }

    /* set value */
    public void setValue(String name, int val)
    {
        this.setInt(name, val);
    }

    /* set value */
    public void setValue(String name, long val)
    {
        this.setLong(name, val);
    }

    /* set value */
    public void setValue(String name, String val)
    {
        this.setString(name, val);
    }

    /* set value */
    public void setValue(String name, boolean val)
    {
        this.setBoolean(name, val);
    }

    // ------------------------------------------------------------------------

    /* set value if forced, or if not yet defined */
    public void setDefault(String name, double val, boolean force)
    {
        // Writes only when force is true or the key is missing. setPropertyDefaults passes its
        // clear flag as force, so false keeps saved values and true overwrites them with defaults.
        if (force || !this.hasProperty(name)) {
            this.setValue(name, val);
        }
    }

    /* set value if forced, or if not yet defined */
    public void setDefault(String name, int val, boolean force)
    {
        if (force || !this.hasProperty(name)) {
            this.setValue(name, val);
        }
    }

    /* set value if forced, or if not yet defined */
    public void setDefault(String name, long val, boolean force)
    {
        if (force || !this.hasProperty(name)) {
            this.setValue(name, val);
        }
    }

    /* set value if forced, or if not yet defined */
    public void setDefault(String name, String val, boolean force)
    {
        if (force || !this.hasProperty(name)) {
            this.setValue(name, val);
        }
    }

    /* set value if forced, or if not yet defined */
    public void setDefault(String name, boolean val, boolean force)
    {
        if (force || !this.hasProperty(name)) {
            this.setValue(name, val);
        }
    }

    // ------------------------------------------------------------------------

    /* returns the local application icon */
    public String getApplicationIcon()
    {
        return this.getString(Settings.NAME_applicationIcon,DFLT_applicationIcon);
    }

    /* sets the local application icon */
    public void setApplicationIcon(String val)
    {
        // The icon value is trimmed but, unlike the other company fields, not cut to a length
        // limit.
        String pval = StringTools.trim(val);
        this.setString(Settings.NAME_applicationIcon, pval);
    }

    // ------------------------------------------------------------------------

    /* returns the name of the application */
    public String getApplicationName()
    {
        return this.getString(Settings.NAME_applicationName,DFLT_applicationName);
    }

    /* sets the name of the application */
    public void setApplicationName(String val)
    {
        String pval = StringTools.trim(val);
        // Trimmed, then cut to its first 20 characters, so a 25-character name is stored as its
        // first 20 characters.
        if (pval.length() > 20) { pval = pval.substring(0, 20); }
        this.setString(Settings.NAME_applicationName, pval);
    }

    // ------------------------------------------------------------------------

    /* returns the name of the company */
    public String getCompanyName()
    {
        return this.getString(Settings.NAME_companyName,DFLT_companyName);
    }

    /* sets the name of the company */
    public void setCompanyName(String val)
    {
        String pval = StringTools.trim(val);
        // Company names keep at most 40 characters after trimming.
        if (pval.length() > 40) { pval = pval.substring(0, 40); }
        this.setString(Settings.NAME_companyName, pval);
    }

    // ------------------------------------------------------------------------

    /* returns the company website URL */
    public String getCompanyWebsite()
    {
        return this.getString(Settings.NAME_companyWebsite,DFLT_companyWebsite);
    }

    /* sets the company website URL */
    public void setCompanyWebsite(String val)
    {
        String pval = StringTools.trim(val);
        // Website text keeps at most 60 characters after trimming. It is not checked or normalized
        // as a URL.
        if (pval.length() > 60) { pval = pval.substring(0, 60); }
        this.setString(Settings.NAME_companyWebsite, pval);
    }

    // ------------------------------------------------------------------------

    /* returns the company email address */
    public String getCompanyEmail()
    {
        return this.getString(Settings.NAME_companyEmail,DFLT_companyEmail);
    }

    /* sets the company email address */
    public void setCompanyEmail(String val)
    {
        String pval = StringTools.trim(val);
        // E-mail text keeps at most 40 characters after trimming, with no format check.
        if (pval.length() > 40) { pval = pval.substring(0, 40); }
        this.setString(Settings.NAME_companyEmail, pval);
    }

    // ------------------------------------------------------------------------

    /* returns the company end-user-license-agreement URL */
    public String getCompanyEulaURL()
    {
        return this.getString(Settings.NAME_companyEulaURL,DFLT_companyEulaURL);
    }

    /* sets the company end-user-license-agreement URL */
    public void setCompanyEulaURL(String val)
    {
        String pval = StringTools.trim(val);
        // EULA link text keeps at most 70 characters after trimming.
        if (pval.length() > 70) { pval = pval.substring(0, 70); }
        this.setString(Settings.NAME_companyEulaURL, pval);
    }

    // ------------------------------------------------------------------------

    /* returns the company help URL */
    public String getCompanyHelpURL()
    {
        return this.getString(Settings.NAME_companyHelpURL,DFLT_companyHelpURL);
    }

    /* sets the company help URL */
    public void setCompanyHelpURL(String val)
    {
        String pval = StringTools.trim(val);
        // Help link text keeps at most 70 characters after trimming.
        if (pval.length() > 70) { pval = pval.substring(0, 70); }
        this.setString(Settings.NAME_companyHelpURL, pval);
    }

    // ------------------------------------------------------------------------

    /* returns the application copyright string */
    public String getCopyright()
    {
        return this.getString(Settings.NAME_copyright,DFLT_copyright);
    }

    /* sets the application copyright string  */
    public void setCopyright(String val)
    {
        String pval = StringTools.trim(val);
        if (pval.length() > 60) { pval = pval.substring(0, 60); }
        this.setString(Settings.NAME_copyright, pval);
    }

    // ------------------------------------------------------------------------

    /* return true if application license is agreed to */
    public boolean getLicenseAgree()
    {
        // Agreement is tied to the application version. The stored value must equal the current
        // version string, ignoring case, so after a version change this returns false until
        // setLicenseAgree(true) runs again. It reads the platform directly rather than through
        // profileKey.
        PlatformInterface platform = GTClient.getInstance().getPlatform();
        String versionStr = platform.getApplicationVersionString(false);
        String lastVeriAgree = StringTools.trim(platform.getString(Settings.NAME_licenseAgree,DFLT_licenseAgree));
        return (lastVeriAgree.equalsIgnoreCase(versionStr));
    }

    /* set "Agree to License" flag */
    public void setLicenseAgree(boolean agree)
    {
        // record current application version
        PlatformInterface platform = GTClient.getInstance().getPlatform();
        // Agreeing stores the current version string; declining stores the empty default, which
        // never matches a version.
        if (agree) {
            platform.setString(Settings.NAME_licenseAgree, platform.getApplicationVersionString(false));
        } else {
            platform.setString(Settings.NAME_licenseAgree, DFLT_licenseAgree);
        }
    }

    // ------------------------------------------------------------------------

    /* return true if application is registered */
    public boolean getAppRegistered()
    {
        // Any non-blank stored value counts as registered; the value itself is not compared with
        // the version.
        PlatformInterface platform = GTClient.getInstance().getPlatform();
        String regStr = StringTools.trim(platform.getString(Settings.NAME_appRegistered,DFLT_appRegistered));
        return !regStr.equals("")? true : false;
    }

    /* sets "Application Registered" flag */
    public void setAppRegistered(boolean registered)
    {
        PlatformInterface platform = GTClient.getInstance().getPlatform();
        // Registering keeps an existing non-blank value, so the version recorded at first
        // registration stays. Unregistering always writes the empty default.
        if (registered) {
            // if registered (value is non-blank), then don't change
            String regStr = StringTools.trim(this.getString(Settings.NAME_appRegistered,DFLT_appRegistered));
            if (regStr.equals("")) {
                platform.setString(Settings.NAME_appRegistered, platform.getApplicationVersionString(false));
            }
        } else {
            platform.setString(Settings.NAME_appRegistered, DFLT_appRegistered);
        }
    }

    // ------------------------------------------------------------------------

    /* returns the "Save Current Event on Exit" mode */
    public int getSaveEventsOnExit()
    {
        // Any stored int other than the three modes, for example 7, reads as SaveEventsOnExit_ask.
        int val = this.getInt(Settings.NAME_saveEventsOnExit, DFLT_saveEventsOnExit);
        switch (val) {
            case SaveEventsOnExit_always:
            case SaveEventsOnExit_ask:
            case SaveEventsOnExit_never:
                return val;
            default:
                return SaveEventsOnExit_ask;
        }
    }

    /* set "Save Current Event on Exit" flag */
    public void setSaveEventsOnExit(int val)
    {
        // Out-of-range values are stored as ask, so the getter and setter agree on the same three
        // valid modes.
        switch (val) { // force consistency
            case SaveEventsOnExit_always:
            case SaveEventsOnExit_ask:
            case SaveEventsOnExit_never:
                this.setInt(Settings.NAME_saveEventsOnExit, val);
                break;
            default:
                this.setInt(Settings.NAME_saveEventsOnExit, SaveEventsOnExit_ask);
                break;
        }
    }

    /**
    *** Sets "Save Current Event on Exit" flag
    **/
    public void setSaveEventsOnExit(String v)
    {
        // Text that does not parse as an int becomes ask. Parsed ints then go through the same
        // range check.
        this.setSaveEventsOnExit(StringTools.parseInt(v,SaveEventsOnExit_ask));
    }

    /**
    *** Gets the list of "Save Current Event on Exit" choices
    **/
    public String[][] getSettings_SaveEventsOnExit()
    {
        // Offers only the ask choice, carrying its int value as text, "2".
        GTClient gtc = GTClient.getInstance();
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Ask,"Ask"), String.valueOf(SaveEventsOnExit_ask) },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns true if exception errors should be reported
    **/
    public boolean getReportErrors()
    {
        // Defaults to true, so errors are reported until the setting is turned off.
        return this.getBoolean(Settings.NAME_reportErrors, DFLT_reportErrors);
    }

    /**
    *** Sets the flag which enables the reporting of exception errors
    **/
    public void setReportErrors(boolean val)
    {
        this.setBoolean(Settings.NAME_reportErrors, val);
    }

    /**
    *** Sets the flag which enables the reporting of exception errors
    **/
    public void setReportErrors(String v)
    {
        // Text that does not parse as a boolean falls back to DFLT_reportErrors (true).
        this.setReportErrors(StringTools.parseBoolean(v,DFLT_reportErrors));
    }

    /**
    *** Gets the list of error reporting choices
    **/
    public String[][] getSettings_ReportErrors()
    {
        // Offers a single "Yes" row whose value is the text "true".
        GTClient gtc = GTClient.getInstance();
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Yes,"Yes"), String.valueOf(ReportErrors_true) },
        };
        return choice;
    }
    
    // ------------------------------------------------------------------------
    
    /**
    *** Returns true if application should auto-start upon boot
    **/
    public boolean getAutoStartOnBoot()
    {
        return this.getBoolean(Settings.NAME_autoStartOnBoot, DFLT_autoStartOnBoot);
    }

    /**
    *** Sets the flag which enables auto-start upon boot
    **/
    public void setAutoStartOnBoot(boolean val)
    {
        this.setBoolean(Settings.NAME_autoStartOnBoot, val);
    }

    /**
    *** Sets the flag which enables auto-start upon boot
    **/
    public void setAutoStartOnBoot(String v)
    {
        // Text that does not parse falls back to DFLT_autoStartOnBoot (false).
        this.setAutoStartOnBoot(StringTools.parseBoolean(v,DFLT_autoStartOnBoot));
    }

    /**
    *** Gets the list of auto-start choices
    **/
    public String[][] getSettings_AutoStartOnBoot()
    {
        // "No" comes first, matching the default of false.
        GTClient gtc = GTClient.getInstance();
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_No ,"No" ), String.valueOf(AutoStartOnBoot_false) },
            { gtc.getL10N(L10N.Settings_Yes,"Yes"), String.valueOf(AutoStartOnBoot_true)  },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* returns true if use of a fixed server address is enforced */
    public boolean fixedServerAddressOnly()
    {
        return false;
    }

    /* returns true if settings must be imported before use */
    public boolean isSettingsImportRequired()
    {
        // True only when a fixed address is required and none is known. With
        // fixedServerAddressOnly returning false, this returns false.
        return this.fixedServerAddressOnly() && !this.hasServerAddress();
    }

    // ------------------------------------------------------------------------

    /* returns true if a server address is defined */
    public boolean hasServerAddress()
    {
        // getServerAddress already falls back to the list's first URL, so this is true when either
        // a stored address or a loaded list entry exists.
        String svrAddr = this.getServerAddress();
        return !StringTools.isBlank(svrAddr)? true : false;
    }

    /* return the Available server addresses */
    public String[][] getSettings_ServerAddress()
    {
        // Returns the shared static list itself, which may be null.
        return LIST_serverAddress;
    }

    /* return the server address */
    public String getServerAddress()
    {
        // A blank or missing stored address is replaced by getDefaultServerAddress on each read;
        // that replacement is not written back.
        String svr = this.getString(Settings.NAME_serverAddress,null);
        return StringTools.isBlank(svr)? this.getDefaultServerAddress() : svr;
    }

    /* normalizes the server URL */
    private String _normalizeURL(String url)
    {
        String u = StringTools.trim(url);
        if (StringTools.isBlank(u)) {
            u = "";                 // blank values allowed
        } else {
            String lc = u.toLowerCase();
            if (!lc.startsWith("http://") && !lc.startsWith("https://")) {
                if (u.startsWith("://")) {
                    u = "http" + u; // prepend with "http" (for "://host:port/page")
                } else
                if (u.indexOf("://") < 0) {
                    u = "http://" + u; // prepend with "http://"
                }
            }
            if (u.endsWith("?") || u.endsWith("&") || u.endsWith("/")) {
                // do nothing
            } else
            if (u.indexOf("?") > 0) {
                u += "&";   // append with '&' (unterminated parameter string)
            } else {
                u += "?";   // append with '?'
            }
        }
        return u;
    }

    /* sets the server address */
    public void setServerAddress(String addr)
    {
        // Blank input, or a normalized URL not found in the loaded list, falls back to the list's
        // first URL, or "" without a list. The comparison uses the normalized form. Clearing the
        // server version afterward makes cached server details get fetched again for the new
        // address.
        String u = this._normalizeURL(addr);
        String dftURL = this.getDefaultServerAddress();
        if (StringTools.isBlank(u)) {
            u = dftURL;                         // use default server address
        } else
        if (!this.containsServerAddress(u)) { 
            u = dftURL;                         // use default server address
        }
        this.setString(Settings.NAME_serverAddress, u);
        GTClient.getInstance().setServerVersion(null);
    }

    /* return true if the current server address is a GPRMC server */
    public boolean isGprmcServerAddress()
    {
        // Substring test on the effective address; a match at index 0 does not count.
        String svrAddr = this.getServerAddress();
        return (svrAddr.indexOf("/gprmc") > 0);
    }

    /* return true if the current server address is a local Celltrac server */
    public boolean isCelltracServerAddress()
    {
        String svrAddr = this.getServerAddress();
        // True if either path marker appears after the start of the effective address.
        return (svrAddr.indexOf("/ctrac") > 0) || (svrAddr.indexOf("/gtc") > 0);
    }

    // ------------------------------------------------------------------------

    /* return the server description */
    public String getServerDescription()
    {
        // With no description saved, the effective server address doubles as the description.
        String desc = this.getString(Settings.NAME_serverDescription,DFLT_serverDescription);
        return StringTools.isBlank(desc)? this.getServerAddress() : desc;
    }

    /* sets the server description */
    public void setServerDescription(String val)
    {
        String pval = StringTools.trim(val);
        // Descriptions keep at most 30 characters after trimming.
        if (pval.length() > 30) { pval = pval.substring(0, 30); }
        this.setString(Settings.NAME_serverDescription, pval);
    }

    // ------------------------------------------------------------------------ 

    public static String LIST_serverAddress[][] = null;

    /* sets the Available server addresses */
    public void setSettings_ServerAddress(String list[][])
    {
        // Only row 0 is checked for having at least two columns. A list that fails the check, or
        // is empty, clears the list, after which any address is accepted.
        if ((list != null) && (list.length > 0) && (list[0].length > 1)) {
            LIST_serverAddress = list;
        } else {
            LIST_serverAddress = null;
        }
    }

    // ------------------------------------------------------------------------

    /* return the device description */
    public String getDeviceDescription()
    {
        return this.getString(Settings.NAME_deviceDescription,DFLT_deviceDescription);
    }

    /* set the device description */
    public void setDeviceDescription(String v)
    {
        // Stored exactly as given: no trimming or length limit, unlike the nickname.
        this.setString(Settings.NAME_deviceDescription, v);
    }

    // ------------------------------------------------------------------------
    
    /* return true if Device PIN is defined */
    public boolean hasAccessPIN()
    {
        // A blank PIN counts as no PIN.
        String p = this.getAccessPIN();
        return !StringTools.isBlank(p)? true : false;
    }

    /* return the Device PIN */
    public String getAccessPIN()
    {
        return this.getString(Settings.NAME_accessPIN,DFLT_accessPIN);
    }

    /* sets the Device PIN */
    public void setAccessPIN(String p)
    {
        this.setString(Settings.NAME_accessPIN, p);
    }

    // ------------------------------------------------------------------------

    /* return true if a mobile ID is defined */
    public boolean hasMobileID()
    {
        // A blank ID counts as not defined.
        String id = this.getMobileID();
        return !StringTools.isBlank(id)? true : false;
    }

    /* return the MobileID */
    public String getMobileID()
    {
        return this.getString(Settings.NAME_mobileID,DFLT_mobileID);
    }

    /* set the MobileID */
    public void setMobileID(String id)
    {
        this.setString(Settings.NAME_mobileID, id);
    }

    // ------------------------------------------------------------------------

    /* return the MobileID type */
    public String getMobileIDType()
    {
        // A stored type not in ABSM_mobileIDType reads as "device".
        String id = this.getString(Settings.NAME_mobileIDType,DFLT_mobileIDType);
        return !StringTools.contains(ABSM_mobileIDType,id)? DFLT_mobileIDType : id;
    }

    /* set the MobileID type */
    public void setMobileIDType(String id)
    {
        // An invalid id is stored as "device". If the resulting type differs from the stored one,
        // or none was stored, the mobile ID is cleared, because an ID of one type is not valid for
        // the other.
        String lastType = this.getString(Settings.NAME_mobileIDType, null);
        String newType = !StringTools.contains(ABSM_mobileIDType,id)? DFLT_mobileIDType : id;
        this.setString(Settings.NAME_mobileIDType, newType);
        if ((lastType == null) || !newType.equals(lastType)) { 
            // different from last setting, reset mobileID
            this.setMobileID(DFLT_mobileID);
        }
    }

    /* return true if the specified value matches the current value */
    public boolean isMobileIDType(String id)
    {
        // Case-insensitive compare with the effective type; null never matches.
        return (id != null)? this.getMobileIDType().equalsIgnoreCase(id) : false;
    }

    /* return the list of MobileID type choices */
    public String[][] getSettings_MobileIDType()
    {
        GTClient gtc = GTClient.getInstance();
        // Labels for the two accepted types, in the same order as ABSM_mobileIDType.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_MobileIDType_IMEI_ESN ,"IMEI / ESN"), MobileIDType_device  },
            { gtc.getL10N(L10N.Settings_MobileIDType_AndroidID,"Android ID"), MobileIDType_android },
        };
        return choice;
    }

    // ------------------------------------------------------------------------
    
    /* return the login account */
    public String getLoginAccount()
    {
        return this.getString(Settings.NAME_loginAccount,DFLT_loginAccount);
    }

    /* set the login account */
    public void setLoginAccount(String v)
    {
        this.setString(Settings.NAME_loginAccount, v);
    }

    // ------------------------------------------------------------------------

    /* return the login user */
    public String getLoginUser()
    {
        return this.getString(Settings.NAME_loginUser,DFLT_loginUser);
    }

    /* set the login user */
    public void setLoginUser(String v)
    {
        this.setString(Settings.NAME_loginUser, v);
    }

    // ------------------------------------------------------------------------

    /* return the login password */
    public String getLoginPassword()
    {
        return this.getString(Settings.NAME_loginPassword,DFLT_loginPassword);
    }

    /* set the login password */
    public void setLoginPassword(String v)
    {
        this.setString(Settings.NAME_loginPassword, v);
    }

    // ------------------------------------------------------------------------
    
    /* return true if either login account or password is defined */
    public boolean hasLoginCredentials()
    {
        // True when the account or the password is non-blank; the user name is not considered.
        if (!StringTools.isBlank(this.getLoginAccount())) {
            return true;
        } else
        if (!StringTools.isBlank(this.getLoginPassword())) {
            return true;
        } else {
            return false;
        }
    }

    /* set account/user/password login credentials */
    public void setLoginCredentials(String acct, String user, String pswd)
    {
        // Three separate writes with no propertiesChanged call; callers that need the change
        // picked up must send that notice themselves.
        this.setLoginAccount(acct);
        this.setLoginUser(user);
        this.setLoginPassword(pswd);
    }

    // ------------------------------------------------------------------------

    /* return the device nickname */
    public String getDeviceNickname()
    {
        return this.getString(Settings.NAME_deviceNickname,DFLT_deviceNickname);
    }

    /* set the device nickname */
    public void setDeviceNickname(String v)
    {
        // Trimmed, then cut to its first 20 characters.
        String n = StringTools.trim(v);
        if (n.length() > 20) { n = n.substring(0, 20); }
        this.setString(Settings.NAME_deviceNickname, n);
    }

    // ------------------------------------------------------------------------

    /* return the default server address */
    public String getDefaultServerAddress()
    {
        // Row 0 of the loaded list is the default, and its URL is in column 1. With no list, or a
        // row 0 shorter than two columns, it returns "".
        String svrAddrList[][] = LIST_serverAddress;
        if ((svrAddrList == null) || (svrAddrList.length <= 0)) {
            // Should never happen
            return "";
        } else
        if (svrAddrList[0].length <= 1) {
            // Should never happen
            return "";
        } else {
            return svrAddrList[0][1]; // [n][0]=desc, [n][1]=url
        }
    }

    // ------------------------------------------------------------------------

    /* return last known odometer KM */
    public double getLastOdometerKM()
    {
        // Read back with getDouble even though the setter writes text, so the platform must parse
        // the stored text as a number.
        return this.getDouble(Settings.NAME_lastOdometerKM,DFLT_lastOdometerKM);
    }
    
    /* set last known odometer KM */
    public void setLastOdometerKM(double kmReading)
    {
        // Stored through setString as text formatted to three decimal places.
        String vstr = StringTools.formatDouble(kmReading,3);
        this.setString(Settings.NAME_lastOdometerKM, vstr);
    }

    /* set last known odometer KM */
    public void setLastOdometerKM(String odomKMStr)
    {
        // Text that does not parse becomes DFLT_lastOdometerKM, so 0.0 is stored.
        this.setLastOdometerKM(StringTools.parseDouble(odomKMStr,DFLT_lastOdometerKM));
    }

    // ------------------------------------------------------------------------

    /* return last known odometer reading point */
    public String getLastOdometerPoint()
    {
        // Falls back to "" rather than to DFLT_lastOdometerPoint when nothing is stored.
        return this.getString(Settings.NAME_lastOdometerPoint,"");
    }

    /* sets last known odometer reading point */
    public void setLastOdometerPoint(double lat, double lng)
    {
        // An invalid coordinate pair stores the all-zero default point text; a valid one stores
        // "lat,lng" with five decimals each.
        if (GeoPoint.isValid(lat,lng)) {
            String vstr= StringTools.formatDouble(lat,5)+","+StringTools.formatDouble(lng,5);
            this.setString(Settings.NAME_lastOdometerPoint, vstr);
        } else {
            this.setString(Settings.NAME_lastOdometerPoint, DFLT_lastOdometerPoint);
        }
    }

    // ------------------------------------------------------------------------
    
    /* return the name of the last known MapType */
    public String getPreferredMapType()
    {
        // Invalid stored values read as hybrid but are not rewritten. The same read-validate
        // pattern is used for provider, notify mode, power mode and formats.
        String mt = this.getString(Settings.NAME_preferredMapType,DFLT_preferredMapType);
        return !StringTools.contains(ABSM_preferredMapType,mt)? DFLT_preferredMapType : mt;
    }

    /* sets the name of the last known MapType */
    public void setPreferredMapType(String mapType)
    {
        String mt = !StringTools.contains(ABSM_preferredMapType,mapType)? DFLT_preferredMapType : mapType;
        this.setString(Settings.NAME_preferredMapType, mt);
    }

    /* return true if the specified value matches the current value */
    public boolean isPreferredMapType(String mt)
    {
        // Case-insensitive compare with the effective map type; null gives false.
        return (mt != null)? this.getPreferredMapType().equalsIgnoreCase(mt) : false;
    }

    /* return the list of MapType choices */
    public String[][] getSettings_PreferredMapType()
    {
        GTClient gtc = GTClient.getInstance();
        // Two rows only; satellite is accepted by the setter but not offered here.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_PrefMapType_Road  ,"Road"             ), PreferredMapType_road   },
            { gtc.getL10N(L10N.Settings_PrefMapType_Hybrid,"Hybrid (Road/Sat)"), PreferredMapType_hybrid },
        };
        return choice;
    }

    // ------------------------------------------------------------------------
    
    /* return the name of the applicable location provider */
    public String getLocationProvider()
    {
        // A stored provider outside ABSM_locationProvider reads as "gps".
        String lp = this.getString(Settings.NAME_locationProvider,DFLT_locationProvider);
        return !StringTools.contains(ABSM_locationProvider,lp)? DFLT_locationProvider : lp;
    }

    /* sets the name of the applicable location provider */
    public void setLocationProvider(String lp)
    {
        // Invalid input is stored as "gps", so later reads need no correction.
        String p = !StringTools.contains(ABSM_locationProvider,lp)? DFLT_locationProvider : lp;
        this.setString(Settings.NAME_locationProvider, p);
    }

    /* return true if the specified value matches the current value */
    public boolean isLocationProvider(String lp)
    {
        return (lp != null)? this.getLocationProvider().equalsIgnoreCase(lp) : false;
    }

    /* return the list of location provider choices */
    public String[][] getSettings_LocationProvider()
    {
        GTClient gtc = GTClient.getInstance();
        // One row per accepted provider, the "any" value labelled GPS/Network.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_LocationProvider_GPS    ,"GPS"        ), LocationProvider_gps     },
            { gtc.getL10N(L10N.Settings_LocationProvider_Network,"Network"    ), LocationProvider_network },
            { gtc.getL10N(L10N.Settings_LocationProvider_Any    ,"GPS/Network"), LocationProvider_any     },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the type of notification used when updates are available.
    *** @return The notification type.
    **/
    public String getNotifyUpdateAvailable()
    {
        // Unknown stored modes read as "about".
        String n = this.getString(Settings.NAME_notifyUpdateAvailable,DFLT_notifyUpdateAvailable);
        return !StringTools.contains(ABSM_notifyUpdateAvailable,n)? DFLT_notifyUpdateAvailable : n;
    }

    /**
    *** Sets the type of notification used when updates are available
    *** @param n  The notification type
    **/
    public void setNotifyUpdateAvailable(String n)
    {
        // Unknown modes are stored as "about".
        String nn = !StringTools.contains(ABSM_notifyUpdateAvailable,n)? DFLT_notifyUpdateAvailable : n;
        this.setString(Settings.NAME_notifyUpdateAvailable, nn);
    }

    /**
    *** Returns true if the current value is the "About Page" or "Popup Dialog" type.
    *** @return true if updates should be shown on the "About Page"
    **/
    public boolean isNotifyUpdateAvailable_about()
    {
        // True for "about" and for "dialog"; only "none" gives false.
        String n = this.getNotifyUpdateAvailable();
        return (n.equalsIgnoreCase(NotifyUpdateAvailable_about) || n.equalsIgnoreCase(NotifyUpdateAvailable_dialog));
    }

    /**
    *** Returns true if the current value is the "Popup Dialog" type
    *** @return true if the current value matches the "Popup Dialog" type
    **/
    public boolean isNotifyUpdateAvailable_dialog()
    {
        String n = this.getNotifyUpdateAvailable();
        return ((n != null) && n.equalsIgnoreCase(NotifyUpdateAvailable_dialog));
    }

    /**
    *** Gets the list of update notification choices
    **/
    public String[][] getSettings_NotifyUpdateAvailable()
    {
        GTClient gtc = GTClient.getInstance();
        // Offers "about" and "dialog"; "none" can still be set directly.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_NotifyUpdateAvail_About,"About Page Only"), NotifyUpdateAvailable_about  },
            { gtc.getL10N(L10N.Settings_NotifyUpdateAvail_Popup,"Popup Dialog"   ), NotifyUpdateAvailable_dialog },
        };
        return choice;
    }

    // ------------------------------------------------------------------------
    
    /* return the name of the current screen power mode */
    public String getScreenPowerMode()
    {
        // Unknown stored modes read as "cpu".
        String sp = this.getString(Settings.NAME_screenPowerMode,DFLT_screenPowerMode);
        return !StringTools.contains(ABSM_screenPowerMode,sp)? DFLT_screenPowerMode : sp;
    }

    /* sets the name of the screen power mode */
    public void setScreenPowerMode(String sp)
    {
        String n = !StringTools.contains(ABSM_screenPowerMode,sp)? DFLT_screenPowerMode : sp;
        this.setString(Settings.NAME_screenPowerMode, n);
    }

    /* return true if the specified value matches the current value */
    public boolean isScreenPowerMode(String sp)
    {
        return (sp != null)? this.getScreenPowerMode().equalsIgnoreCase(sp) : false;
    }

    /* return the list of screen power mode choices */
    public String[][] getSettings_ScreenPowerMode()
    {
        GTClient gtc = GTClient.getInstance();
        // The "Default" label carries the "cpu" value, which is DFLT_screenPowerMode.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Default        ,"Default"   ), ScreenPowerMode_cpu },
            { gtc.getL10N(L10N.Settings_ScreenPowerMode_Dim,"Screen Dim"), ScreenPowerMode_dim },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* return date format */
    public String getDateFormat()
    {
        // A pattern outside ABSM_dateFormat reads as the empty pattern.
        String fmt = this.getString(Settings.NAME_dateFormat,DFLT_dateFormat);
        return !StringTools.contains(ABSM_dateFormat,fmt)? DFLT_dateFormat : fmt;
    }

    /* set date format */
    public void setDateFormat(String fmt)
    {
        String f = !StringTools.contains(ABSM_dateFormat,fmt)? DFLT_dateFormat : fmt;
        this.setString(Settings.NAME_dateFormat, f);
    }

    /* return true if the specified value matches the current value */
    public boolean isDateFormat(String df)
    {
        return (df != null)? this.getDateFormat().equalsIgnoreCase(df) : false;
    }

    /* return the list of date format choices */
    public String[][] getSettings_DateFormat()
    {
        GTClient gtc = GTClient.getInstance();
        // The row marked " *" carries the default value. The four-digit-year patterns in
        // ABSM_dateFormat are not offered here.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_None,"None") + " *", DateFormat_none   },
            { "MM/DD"                                      , DateFormat_MMdd   },
            { "DD/MM"                                      , DateFormat_ddMM   },
            { "YY/MM/DD"                                   , DateFormat_yyMMdd },
            { "MM/DD/YY"                                   , DateFormat_MMddyy },
            { "DD/MM/YY"                                   , DateFormat_ddMMyy },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* return time format */
    public String getTimeFormat()
    {
        // A pattern outside ABSM_timeFormat reads as the 12-hour pattern.
        String fmt = this.getString(Settings.NAME_timeFormat,DFLT_timeFormat);
        return !StringTools.contains(ABSM_timeFormat,fmt)? DFLT_timeFormat : fmt;
    }

    /* set time format */
    public void setTimeFormat(String fmt)
    {
        String f = !StringTools.contains(ABSM_timeFormat,fmt)? DFLT_timeFormat : fmt;
        this.setString(Settings.NAME_timeFormat, f);
    }

    /* return true if the specified value matches the current value */
    public boolean isTimeFormat(String tf)
    {
        return (tf != null)? this.getTimeFormat().equalsIgnoreCase(tf) : false;
    }

    /* return the list of time format choices */
    public String[][] getSettings_TimeFormat()
    {
        GTClient gtc = GTClient.getInstance();
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_TimeFormat_12HourClock,"12-hour clock") + " *", TimeFormat_12Hour },
            { gtc.getL10N(L10N.Settings_TimeFormat_24HourClock,"24-hour clock")       , TimeFormat_24Hour },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* return distance units */
    public String getDistanceUnits()
    {
        // Unknown units read as "miles".
        String u = this.getString(Settings.NAME_distanceUnits,DFLT_distanceUnits);
        return !StringTools.contains(ABSM_distanceUnits,u)? DFLT_distanceUnits : u;
    }

    /* sets distance units */
    public void setDistanceUnits(String units)
    {
        String u = !StringTools.contains(ABSM_distanceUnits,units)? DFLT_distanceUnits : units;
        this.setString(Settings.NAME_distanceUnits, u);
    }

    /* return true if the specified value matches the current value */
    public boolean isDistanceUnits(String du)
    {
        return (du != null)? this.getDistanceUnits().equalsIgnoreCase(du) : false;
    }

    /* return the list of distance unit choices */
    public String[][] getSettings_DistanceUnits()
    {
        GTClient gtc = GTClient.getInstance();
        // The starred row is the miles default; "nm" is accepted by the setter but not listed.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_DistUnit_MilesFeet,"Miles/Feet") + " *"         , DistanceUnits_miles },
            { gtc.getL10N(L10N.Settings_DistUnit_KilometersMeters,"Kilometers/Meters"), DistanceUnits_km    },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* sets timezone ID */
    public void setTimeZone(String id)
    {
        // The id is stored as given, with no check that it names a known zone.
        this.setString(Settings.NAME_timezone, id);
    }

    /* return the Application timezone */
    public String getTimeZone()
    {
        return this.getString(Settings.NAME_timezone, DFLT_timezone);
    }

    /* return the Application timezone */
    public TimeZone getTimeZone(TimeZone dft)
    {
        // DateTime.getTimeZone gets the stored id together with a fallback zone, dft when it is
        // given or the JVM's default zone otherwise.
        return DateTime.getTimeZone(this.getTimeZone(),(dft != null)?dft:TimeZone.getDefault());
    }

    // ------------------------------------------------------------------------

    /**
    *** Sets the current User email address
    **/
    public void setEMailAddress(String v)
    {
        // Stored as given, with no trimming or format check.
        this.setString(Settings.NAME_emailAddress, v);
    }

    /**
    *** Returns the current User email address
    **/
    public String getEMailAddress()
    {
        return this.getString(Settings.NAME_emailAddress, DFLT_emailAddress);
    }
    
    // ------------------------------------------------------------------------
    
    /* set value change for GPS event processor */
    public void setGpsUpdateInterval(long v)
    {
        // Raised to the current floor before storing, so a later higher GTCM_ value still applies
        // on read through the getter's own check.
        v = Math.max(v, this.getAbsMinimumGpsUpdateInterval()); // must be greater than or equal to required minimum
        this.setLong(Settings.NAME_gpsUpdateInterval, v);
    }

    /* return the gps update interval in seconds */
    public long getGpsUpdateInterval()
    {
        // Floor applied on read without rewriting. For example, with GTCM_gpsUpdateInterval = 5
        // and a stored 2, this returns 5 while 2 stays stored.
        long v = getLong(Settings.NAME_gpsUpdateInterval, DFLT_gpsUpdateInterval);
        long A = this.getAbsMinimumGpsUpdateInterval();
        return (v >= A)? v : A;
    }

    /* get absolute minimum gps update interval */
    private long getAbsMinimumGpsUpdateInterval()
    {
        // The larger of the fixed minimum 0 and the run-time GTCM_ value.
        return Math.max(ABSM_gpsUpdateInterval, GTCM_gpsUpdateInterval);
    }

    // ------------------------------------------------------------------------
    
    public void setGpsUpdateInterval(String v)
    {
        // Text that does not parse becomes the 2-second default before clamping.
        this.setGpsUpdateInterval(StringTools.parseLong(v, DFLT_gpsUpdateInterval));
    }

    public String[][] getSettings_GpsUpdateInterval()
    {
        GTClient gtc = GTClient.getInstance();
        // Values are seconds as text; the starred "2" row is the default.
        String choice[][] = new String[][] {
            { "2 " + gtc.getL10N(L10N.Settings_seconds,"seconds") + " *" , "2"  },
            { "5 " + gtc.getL10N(L10N.Settings_seconds,"seconds"       ) , "5"  },
            { "10 " + gtc.getL10N(L10N.Settings_seconds,"seconds"      ) , "10" },
            { "15 " + gtc.getL10N(L10N.Settings_seconds,"seconds"      ) , "15" },
            { "30 " + gtc.getL10N(L10N.Settings_seconds,"seconds"      ) , "30" },
            { "1 " + gtc.getL10N(L10N.Settings_minute,"minute"         ) , "60" },
            { "2 " + gtc.getL10N(L10N.Settings_minutes,"minutes"         ) , "120" },
            { "3 " + gtc.getL10N(L10N.Settings_minutes,"minutes"         ) , "180" },
            { "4 " + gtc.getL10N(L10N.Settings_minutes,"minutes"         ) , "240" },
            { "5 " + gtc.getL10N(L10N.Settings_minutes,"minutes"         ) , "300" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    public void setGpsUpdateInterval2(long v)
    {
        // Shares the first interval's floor, so a positive GTCM_gpsUpdateInterval raises the
        // "Disabled" value 0 to that floor.
        v = Math.max(v, this.getAbsMinimumGpsUpdateInterval()); // must be greater than or equal to required minimum
        this.setLong(Settings.NAME_gpsUpdateInterval2, v);
    }

    public long getGpsUpdateInterval2()
    {
        long v = getLong(Settings.NAME_gpsUpdateInterval2, DFLT_gpsUpdateInterval2);
        long A = this.getAbsMinimumGpsUpdateInterval();
        // Returns at least the current floor; a stored 0 reads as the floor whenever the floor is
        // positive.
        return (v >= A)? v : A;
    }

    // ------------------------------------------------------------------------

    public void setGpsUpdateInterval2(String v)
    {
        this.setGpsUpdateInterval2(StringTools.parseLong(v, DFLT_gpsUpdateInterval2));
    }

    /**
     * "0" means disabled and is the default; the other values are seconds.
     */
    public String[][] getSettings_GpsUpdateInterval2()
    {
        GTClient gtc = GTClient.getInstance();
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Disabled,"Disabled") + " *" , "0"  },
            { "30 " + gtc.getL10N(L10N.Settings_seconds,"seconds"      ) , "30"  },
            { "1 " + gtc.getL10N(L10N.Settings_minute,"minute"         ) , "60"  },
            { "2 " + gtc.getL10N(L10N.Settings_minutes,"minutes"       ) , "120" },
            { "3 " + gtc.getL10N(L10N.Settings_minutes,"minutes"       ) , "180" },
            { "4 " + gtc.getL10N(L10N.Settings_minutes,"minutes"       ) , "240" },
            { "5 " + gtc.getL10N(L10N.Settings_minutes,"minutes"       ) , "300" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    public void setGpsMinimumDistance(double v)
    {
        // Negative distances are stored as 0.
        this.setDouble(Settings.NAME_gpsMinimumDistance, (v<ABSM_gpsMinimumDistance)?ABSM_gpsMinimumDistance:v);
    }

    public double getGpsMinimumDistance()
    {
        // A negative stored value is reset to the default 0 and written back, so the bad value is
        // corrected once.
        double v = this.getDouble(Settings.NAME_gpsMinimumDistance,DFLT_gpsMinimumDistance);
        if (v < ABSM_gpsMinimumDistance) {
            v = DFLT_gpsMinimumDistance;
            this.setGpsMinimumDistance(v);
        }
        return v;
    }

    public void setGpsMinimumDistance(String v)
    {
        // Text that does not parse becomes 0.
        this.setGpsMinimumDistance(StringTools.parseDouble(v,DFLT_gpsMinimumDistance));
    }

    public String[][] getSettings_GpsMinimumDistance()
    {
        GTClient gtc = GTClient.getInstance();
        // Values are meters as text; "0" disables the distance filter.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Disabled,"Disabled")                   , "0"  },
            { "30 " + gtc.getL10N(L10N.Settings_meters,"meters") + "  (98 ft)" , "30" },
            { "50 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (164 ft) *", "50" },
            { "70 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (230 ft)" , "70" },
            { "90 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (295 ft)" , "90" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    public void setMinimumAccuracy(double v)
    {
        // Writes to the HDOP or the meters key depending on the platform's accuracy type; NONE or
        // any other type writes nothing.
        switch (this.getAccuracyType()) {
            case ACCURACY_TYPE_HDOP:
                this.setMinimumAccuracy_HDOP(v);
                break;
            case ACCURACY_TYPE_METERS:
                this.setMinimumAccuracy_Meters(v);
                break;
            case ACCURACY_TYPE_NONE:
                break;
        }
    }

    public double getMinimumAccuracy()
    {
        // Reads whichever accuracy setting matches the platform's type; NONE or unknown types give
        // 0.0.
        switch (this.getAccuracyType()) { // ACCURACY_TYPE_*
            case ACCURACY_TYPE_HDOP:
                return this.getMinimumAccuracy_HDOP();
            case ACCURACY_TYPE_METERS:
                return this.getMinimumAccuracy_Meters();
            case ACCURACY_TYPE_NONE:
                return 0.0;
        }
        return 0.0;
    }

    public void setMinimumAccuracy(String v)
    {
        // Same dispatch as the double overload, letting each typed setter parse the text with its
        // own default.
        switch (this.getAccuracyType()) {
            case ACCURACY_TYPE_HDOP:
                this.setMinimumAccuracy_HDOP(v);
                break;
            case ACCURACY_TYPE_METERS:
                this.setMinimumAccuracy_Meters(v);
                break;
            case ACCURACY_TYPE_NONE:
                break;
        }
    }

    public double getMinimumAccuracy_default()
    {
        // 10.0 for HDOP, 80.0 for meters, 0.0 otherwise.
        switch (this.getAccuracyType()) { // ACCURACY_TYPE_*
            case ACCURACY_TYPE_HDOP:
                return DFLT_minimumAccuracy_HDOP;
            case ACCURACY_TYPE_METERS:
                return DFLT_minimumAccuracy_Meters;
            case ACCURACY_TYPE_NONE:
                return 0.0;
        }
        return 0.0;
    }

    public String[][] getSettings_MinimumAccuracy()
    {
        GTClient gtc = GTClient.getInstance();
        // Unknown or NONE types get a single "Disabled" row with value "0".
        switch (this.getAccuracyType()) { // ACCURACY_TYPE_*
            case ACCURACY_TYPE_HDOP:
                return this.getSettings_MinimumAccuracy_HDOP();
            case ACCURACY_TYPE_METERS:
                return this.getSettings_MinimumAccuracy_Meters();
            default:
                return new String[][] {
                    { gtc.getL10N(L10N.Settings_Disabled,"Disabled"), "0" },
                };
        }
    }

    // ------------------------------------------------------------------------
    
    public void setMinimumAccuracy_HDOP(double v)
    {
        // Negative HDOP values are stored as 0.
        this.setDouble(Settings.NAME_minimumAccuracy_HDOP, (v<ABSM_minimumAccuracy_HDOP)?ABSM_minimumAccuracy_HDOP:v);
    }

    public double getMinimumAccuracy_HDOP()
    {
        double v = this.getDouble(Settings.NAME_minimumAccuracy_HDOP, DFLT_minimumAccuracy_HDOP);
        // A negative stored value becomes 0 and is persisted; getMinimumAccuracy_Meters does the same.
        if (v < ABSM_minimumAccuracy_HDOP) {
            v = ABSM_minimumAccuracy_HDOP;
            this.setMinimumAccuracy_HDOP(v);
        }
        return v;
    }

    public void setMinimumAccuracy_HDOP(String v)
    {
        // Unparseable text becomes the 10.0 default.
        this.setMinimumAccuracy_HDOP(StringTools.parseDouble(v, DFLT_minimumAccuracy_HDOP));
    }

    public String[][] getSettings_MinimumAccuracy_HDOP()
    {
        GTClient gtc = GTClient.getInstance();
        // "0" disables the check; the starred "10" matches DFLT_minimumAccuracy_HDOP.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Disabled,"Disabled"), "0" },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + "  2.0" ,"2"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + "  3.0" ,"3"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + "  4.0" ,"4"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + "  5.0" ,"5"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + "  6.0" ,"6"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + "  7.0" ,"7"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + "  8.0" ,"8"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + "  9.0" ,"9"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + " 10.0 *","10" },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + " 12.0" ,"12"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + " 15.0" ,"15"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + " 20.0" ,"20"  },
            { gtc.getL10N(L10N.Settings_HDOP,"HDOP") + " 30.0" ,"30"  },
        };
        return choice;
    }

    // ------------------------------------------------------------------------
    
    public void setMinimumAccuracy_Meters(double v)
    {
        // Negative meter values are stored as 0.
        this.setDouble(Settings.NAME_minimumAccuracy_Meters, (v<ABSM_minimumAccuracy_Meters)?ABSM_minimumAccuracy_Meters:v);
    }

    public double getMinimumAccuracy_Meters()
    {
        double v = this.getDouble(Settings.NAME_minimumAccuracy_Meters, DFLT_minimumAccuracy_Meters);
        if (v < ABSM_minimumAccuracy_Meters) {
            v = ABSM_minimumAccuracy_Meters;
            this.setMinimumAccuracy_Meters(v);
        }
        return v;
    }

    public void setMinimumAccuracy_Meters(String v)
    {
        // Unparseable text becomes the 80.0 default.
        this.setMinimumAccuracy_Meters(StringTools.parseDouble(v, DFLT_minimumAccuracy_Meters));
    }

    public String[][] getSettings_MinimumAccuracy_Meters()
    {
        GTClient gtc = GTClient.getInstance();
        // "0" disables the check; the starred "80" matches DFLT_minimumAccuracy_Meters.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Disabled,"Disabled")                   , "0"   },
            { "20 "  + gtc.getL10N(L10N.Settings_meters,"meters") + "   (66 ft)", "20"  },
            { "40 "  + gtc.getL10N(L10N.Settings_meters,"meters") + "  (131 ft)", "40"  },
            { "60 "  + gtc.getL10N(L10N.Settings_meters,"meters") + "  (197 ft)", "60"  },
            { "80 "  + gtc.getL10N(L10N.Settings_meters,"meters") + "  (263 ft) *","80"  },
            { "100 " + gtc.getL10N(L10N.Settings_meters,"meters") + "  (328 ft)", "100" },
            { "140 " + gtc.getL10N(L10N.Settings_meters,"meters") + "  (459 ft)", "140" },
            { "180 " + gtc.getL10N(L10N.Settings_meters,"meters") + "  (591 ft)", "180" },
            { "220 " + gtc.getL10N(L10N.Settings_meters,"meters") + "  (722 ft)", "220" },
            { "280 " + gtc.getL10N(L10N.Settings_meters,"meters") + "  (919 ft)", "280" },
            { "340 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (1115 ft)", "340" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    public void setGpsAccuracyTimeout(long v)
    {
        // Negative timeouts are stored as 0, the disabled value.
        v = (v >= ABSM_gpsAccuracyTimeout)? v : ABSM_gpsAccuracyTimeout;
        this.setLong(Settings.NAME_gpsAccuracyTimeout, v);
    }
    
    public long getGpsAccuracyTimeout()
    {
        // Negative stored values read as 0 but are not rewritten.
        long v = this.getLong(Settings.NAME_gpsAccuracyTimeout, DFLT_gpsAccuracyTimeout);
        return (v > ABSM_gpsAccuracyTimeout)? v : ABSM_gpsAccuracyTimeout;
    }

    public void setGpsAccuracyTimeout(String v)
    {
        // Unparseable text becomes the 20-second default.
        this.setGpsAccuracyTimeout(StringTools.parseLong(v, DFLT_gpsAccuracyTimeout));
    }

    public String[][] getSettings_GpsAccuracyTimeout()
    {
        GTClient gtc = GTClient.getInstance();
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Disabled,"Disabled"), String.valueOf(GpsAccuracyTimeout_disabled) },
            { "10 " + gtc.getL10N(L10N.Settings_seconds,"seconds"), "10" },
            { "20 " + gtc.getL10N(L10N.Settings_seconds,"seconds") + "*", "20" },
            { "30 " + gtc.getL10N(L10N.Settings_seconds,"seconds"), "30" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    public void setLowBatteryThreshold(double pct)
    {
        // Clamped to 0.0..0.99 before storing; for example, 1.5 becomes 0.99 and -0.2 becomes 0.0.
        if (pct < ABSM_lowBatteryThreshold) {
            pct = ABSM_lowBatteryThreshold;
        } else
        if (pct > ABSX_lowBatteryThreshold) {
            pct = ABSX_lowBatteryThreshold;
        }
        this.setDouble(Settings.NAME_lowBatteryThreshold, pct);
    }

    public double getLowBatteryThreshold()
    {
        // Out-of-range stored values are clamped and written back, so the next read finds a valid
        // value.
        double pct = this.getDouble(Settings.NAME_lowBatteryThreshold, DFLT_lowBatteryThreshold);
        if (pct < ABSM_lowBatteryThreshold) {
            pct = ABSM_lowBatteryThreshold;
            this.setLowBatteryThreshold(pct);
        } else
        if (pct > ABSX_lowBatteryThreshold) {
            pct = ABSX_lowBatteryThreshold;
            this.setLowBatteryThreshold(pct);
        }
        return pct;
    }

    public void setLowBatteryThreshold(String v)
    {
        this.setLowBatteryThreshold(StringTools.parseDouble(v, DFLT_lowBatteryThreshold));
    }

    public String[][] getSettings_LowBatteryThreshold()
    {
        GTClient gtc = GTClient.getInstance();
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Disabled,"Disabled"), "0.00" }, // percent: 0.% to 99.%
            { "10%", "0.10" },
            { "15%", "0.15" },
            { "20%", "0.20" },
            { "25%", "0.25" },
            { "30%", "0.30" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    public void setMaximumCachedEventAge(long seconds)
    {
        // Clamped to 0..7200 seconds before storing.
        if (seconds < ABSM_maximumCachedEventAge) {
            seconds = ABSM_maximumCachedEventAge;
        } else
        if (seconds > ABSX_maximumCachedEventAge) {
            seconds = ABSX_maximumCachedEventAge;
        }
        this.setLong(Settings.NAME_maximumCachedEventAge, seconds);
    }

    public long getMaximumCachedEventAge()
    {
        // Out-of-range stored ages are clamped and written back.
        long secs = this.getLong(Settings.NAME_maximumCachedEventAge, DFLT_maximumCachedEventAge);
        if (secs < ABSM_maximumCachedEventAge) {
            secs = ABSM_maximumCachedEventAge;
            this.setMaximumCachedEventAge(secs);
        } else
        if (secs > ABSX_maximumCachedEventAge) {
            secs = ABSX_maximumCachedEventAge;
            this.setMaximumCachedEventAge(secs);
        }
        return secs;
    }

    public void setMaximumCachedEventAge(String v)
    {
        // Unparseable text becomes the 3600-second default before clamping.
        this.setMaximumCachedEventAge(StringTools.parseLong(v, DFLT_maximumCachedEventAge));
    }

    public String[][] getSettings_MaximumCachedEventAge()
    {
        GTClient gtc = GTClient.getInstance();
        // Offers only "0", labelled None.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_None,"None"), "0" }, 
        };
        return choice;
    }
    
    // ------------------------------------------------------------------------

    /* set GPS interval while moving */
    public void setMovingInterval(long v)
    {
        // Raised to the moving-interval floor before storing.
        v = Math.max(v, this.getAbsMinimumMovingInterval());
        this.setLong(Settings.NAME_movingInterval, v);
    }

    /* return the GPS interval while moving, in seconds */
    public long getMovingInterval()
    {
        // Floor applied on read. For example, when not posting, with GTCM_minimumTransmitInterval
        // = 120, a stored 60 reads as 120.
        long v = this.getLong(Settings.NAME_movingInterval, DFLT_movingInterval);
        long Y = this.getAbsMinimumMovingInterval();
        return (v >= Y)? v : Y;
    }

    /* get absolute minimum moving update interval (to ensure valid configuration settings) */
    private long getAbsMinimumMovingInterval()
    {
        // Starts from the larger of 30 and GTCM_movingInterval. When sends go via POST, that is
        // the floor. Otherwise it is also raised to the transmit floor, because a moving interval
        // shorter than the minimum transmit interval could not be sent any sooner.
        GTClient appState = GTClient.getInstance();
        long movInterval = Math.max(ABSM_movingInterval, GTCM_movingInterval);
        if (appState.transmitViaPOST()) {
            // POST instant update, ignore min-tx-interval
            return movInterval;
        }
        
        // also account for minimum transmit interval
        long transmitInterval = Math.max(ABSM_minimumTransmitInterval, GTCM_minimumTransmitInterval);
        return Math.max(movInterval, transmitInterval);
    }

    // ------
    
    public void setMovingInterval(String v)
    {
        // Unparseable text becomes the 120-second default.
        this.setMovingInterval(StringTools.parseLong(v, DFLT_movingInterval));
    }

    public String[][] getSettings_MovingInterval()
    {
        GTClient gtc = GTClient.getInstance();
        // Values are seconds; the starred "120" is the default.
        String choice[][] = new String[][] {
            { "30 " + gtc.getL10N(L10N.Settings_seconds,"seconds"), "30" },
            { "1 " + gtc.getL10N(L10N.Settings_minute,"minute")   ,"60" },
            { "2 " + gtc.getL10N(L10N.Settings_minutes,"minutes")  + " *", "120" },
            { "3 " + gtc.getL10N(L10N.Settings_minutes,"minutes") , "180" },
            { "5 " + gtc.getL10N(L10N.Settings_minutes,"minutes") , "300" },
            { "10 " + gtc.getL10N(L10N.Settings_minutes,"minutes"), "600" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* set GPS interval for feature "Dormant" */
    public void setDormantInterval(long v)
    {
        // Zero or negative values store 0, which turns the dormant interval off. A positive value
        // is stored as 0 when the floor is 0; otherwise it is raised to the floor. For example,
        // with a floor of 60, 30 is stored as 60.
        if (v <= 0L) {
            this.setLong(Settings.NAME_dormantInterval, 0L);
        } else {
            long Y = this._getAbsMinimumDormantInterval();
            if (Y <= 0L) {
                v = 0L;
            } else 
            if (v < Y) {
                v = Y;
            }
            this.setLong(Settings.NAME_dormantInterval, v);
        }
    }
    
    /* return the GPS interval for feature "Dormant" in seconds */
    public long getDormantInterval()
    {
        // Returns 0, meaning off, when the stored value is 0 or less or the floor is 0. Otherwise
        // it returns the stored value, raised to the floor if needed and not rewritten.
        long v = 0L;
        long dormantInt = this.getLong(Settings.NAME_dormantInterval, DFLT_dormantInterval);
        if (dormantInt > 0L) {
            long Y = this._getAbsMinimumDormantInterval();
            if (Y > 0L) {
                v = (dormantInt < Y)? Y : dormantInt;
            }
        }
        return v;
    }

    /* get absolute minimum dormant update interval (to ensure valid configuration settings) */
    private long _getAbsMinimumDormantInterval()
    {

        // a non-positive GTC interval disables the dormant interval
        if (GTCM_dormantInterval <= 0L) {
            return 0L;
        }
    
        // POST instant update
        GTClient appState = GTClient.getInstance();
        // When sending via POST, the larger of 60 and GTCM_dormantInterval is the floor. Otherwise
        // the transmit floor can raise it further; for example, a transmit floor of 1200 turns 60
        // into 1200.
        long dormInterval = Math.max(ABSM_dormantInterval, GTCM_dormantInterval);
        if (appState.transmitViaPOST()) {
            // return minimum GTC interval, ignore min-tx-interval
            return dormInterval;
        }
        
        // also account for minimum transmit interval
        long transmitInterval = Math.max(ABSM_minimumTransmitInterval, GTCM_minimumTransmitInterval);
        return Math.max(dormInterval, transmitInterval);
        
    }

    // ------

    public void setDormantInterval(String v)
    {
        // Unparseable text becomes the 1800-second default.
        this.setDormantInterval(StringTools.parseLong(v, DFLT_dormantInterval));
    }

    public String[][] getSettings_DormantInterval()
    {
        GTClient gtc = GTClient.getInstance();
        // Values are seconds; the starred "1800" (30 minutes) is the default.
        String choice[][] = new String[][] {
            { "15 " + gtc.getL10N(L10N.Settings_minutes,"minutes"), "900" },
            { "30 " + gtc.getL10N(L10N.Settings_minutes,"minutes") + " *", "1800" },
            { "1 " + gtc.getL10N(L10N.Settings_hour,"hour") , "3600" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* set minimum GPS transmit interval */
    public void setMinimumTransmitInterval(long v)
    {
        // Raised to the transmit floor before storing.
        v = Math.max(v, this.getAbsMinimumTransmitInterval());
        this.setLong(Settings.NAME_minimumTransmitInterval, v);
    }

    /* return the minimum GPS transmit interval in seconds */
    public long getMinimumTransmitInterval()
    {
        long v = this.getLong(Settings.NAME_minimumTransmitInterval, DFLT_minimumTransmitInterval);
        // Floor applied on read without rewriting.
        long Y = this.getAbsMinimumTransmitInterval();
        return (v >= Y)? v : Y;
    }

    /* get absolute minimum transmit interval (to ensure valid configuration settings) */
    private long getAbsMinimumTransmitInterval()
    {

        // POST instant update
        GTClient appState = GTClient.getInstance();
        // Both paths return the larger of the fixed minimum 0 and GTCM_minimumTransmitInterval,
        // whether or not sending is via POST.
        if (appState.transmitViaPOST()) {
            return Math.max(ABSM_minimumTransmitInterval, GTCM_minimumTransmitInterval);
        }

        // enforce minimum interval
        return Math.max(ABSM_minimumTransmitInterval, GTCM_minimumTransmitInterval);

    }

    // ------

    public void setMinimumTransmitInterval(String v)
    {
        // Unparseable text becomes 0, meaning immediately.
        this.setMinimumTransmitInterval(StringTools.parseLong(v, DFLT_minimumTransmitInterval));
    }

    public String[][] getSettings_MinimumTransmitInterval()
    {
        GTClient gtc = GTClient.getInstance();
        // Values are seconds; "0" (Immediately) is the default.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Immediately,"Immediately") + " *", "0"           },
            { "2 " + gtc.getL10N(L10N.Settings_minutes,"minutes")        , "120" },
            { "5 " + gtc.getL10N(L10N.Settings_minutes,"minutes")        , "300" },
            { "10 " + gtc.getL10N(L10N.Settings_minutes,"minutes")       , "600" },
            { "20 " + gtc.getL10N(L10N.Settings_minutes,"minutes")       , "1200"},
            { "30 " + gtc.getL10N(L10N.Settings_minutes,"minutes")       , "1800"},
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* set time-to-full-stop for "Parked" point post */
    public void setTimeToFullStop(long v)
    {
        // Values below 60 seconds are stored as 60.
        if (v < ABSM_timeToFullStop) {
            v = ABSM_timeToFullStop;
        }
        this.setLong(Settings.NAME_timeToFullStop, v);
    }

    /* return the time-to-full-stop for "Parked" point post (in seconds) */
    public long getTimeToFullStop()
    {
        // A stored value below 60 is raised and written back.
        long v = this.getLong(Settings.NAME_timeToFullStop, DFLT_timeToFullStop);
        if (v < ABSM_timeToFullStop) {
            v = ABSM_timeToFullStop;
            this.setLong(Settings.NAME_timeToFullStop, v);
        }
        return v;
    }

    // ------

    public void setTimeToFullStop(String v)
    {
        // Unparseable text becomes the 240-second default.
        this.setTimeToFullStop(StringTools.parseLong(v, DFLT_timeToFullStop));
    }

    public String[][] getSettings_TimeToFullStop()
    {
        GTClient gtc = GTClient.getInstance();
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Immediately,"Immediately")        , "0"   },
            { "3 " + gtc.getL10N(L10N.Settings_minutes,"minutes")         , "180" },
            { "4 " + gtc.getL10N(L10N.Settings_minutes,"minutes") + " *"  , "240" },
            { "5 " + gtc.getL10N(L10N.Settings_minutes,"minutes")         , "300" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* set minimum distance traveled for periodic GPS submissions */
    public void setMinimumMovedMeters(double meters)
    {
        // Distances below 30 meters are stored as 30.
        if (meters < ABSM_minimumMovedMeters) {
            meters = ABSM_minimumMovedMeters;
        }
        this.setDouble(Settings.NAME_minimumMovedMeters, meters);
    }

    /* return the minimum distance traveled for periodic GPS submissions */
    public double getMinimumMovedMeters()
    {
        // A stored distance below 30 is raised and written back.
        double mtm = this.getDouble(Settings.NAME_minimumMovedMeters, DFLT_minimumMovedMeters);
        if (mtm < ABSM_minimumMovedMeters) {
            mtm = ABSM_minimumMovedMeters;
            this.setDouble(Settings.NAME_minimumMovedMeters, mtm);
        }
        return mtm;
    }

    // ------

    public void setMinimumMovedMeters(String v)
    {
        // Unparseable text becomes the 50-meter default.
        this.setMinimumMovedMeters(StringTools.parseDouble(v, DFLT_minimumMovedMeters));
    }

    public String[][] getSettings_MinimumMovedMeters()
    {
        GTClient gtc = GTClient.getInstance();
        String choice[][] = new String[][] {
            { "30 " + gtc.getL10N(L10N.Settings_meters,"meters") + "  (98 ft)"  , "30"  },
            { "50 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (164 ft) *", "50"  },
            { "70 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (230 ft)" , "70"  },
            { "90 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (295 ft)" , "90"  },
            { "100 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (328 ft)", "100" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* set minimum heading change to trigger GPS submissions */
    public void setMinimumHeadingChange(double dgs)
    {
        // Negative headings are stored as 0, which the choice list labels Disabled.
        if (dgs < ABSM_minimumHeadingChange) {
            dgs = ABSM_minimumHeadingChange;
        }
        this.setDouble(Settings.NAME_minimumHeadingChange, dgs);
    }

    /* return the minimum heading change to trigger GPS submissions */
    public double getMinimumHeadingChange()
    {
        // Negative stored headings are raised to 0 and written back.
        double mtc = this.getDouble(Settings.NAME_minimumHeadingChange, DFLT_minimumHeadingChange);
        if (mtc < ABSM_minimumHeadingChange) {
            mtc = ABSM_minimumHeadingChange;
            this.setDouble(Settings.NAME_minimumHeadingChange, mtc);
        }
        return mtc;
    }

    // ------

    public void setMinimumHeadingChange(String v)
    {
        // Unparseable text becomes the 60-degree default.
        this.setMinimumHeadingChange(StringTools.parseDouble(v, DFLT_minimumHeadingChange));
    }

    public String[][] getSettings_MinimumHeadingChange()
    {
        GTClient gtc = GTClient.getInstance();
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Disabled,"Disabled"), "0"  },
            { "30 " + gtc.getL10N(L10N.Settings_degrees,"degrees"), "30" },
            { "45 " + gtc.getL10N(L10N.Settings_degrees,"degrees"), "45" },
            { "60 " + gtc.getL10N(L10N.Settings_degrees,"degrees") + " *", "60" },
            { "90 " + gtc.getL10N(L10N.Settings_degrees,"degrees"), "90" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    /* set odometer moved meters */
    public void setOdometerMovedMeters(double meters)
    {
        // Negative distances are stored as 0.
        if (meters < ABSM_odometerMovedMeters) {
            meters = ABSM_odometerMovedMeters;
        }
        this.setDouble(Settings.NAME_odometerMovedMeters, meters);
    }

    /* return the odometer moved meters */
    public double getOdometerMovedMeters()
    {
        // Negative stored distances are raised to 0 and written back.
        double mtm = this.getDouble(Settings.NAME_odometerMovedMeters, DFLT_odometerMovedMeters);
        if (mtm < ABSM_odometerMovedMeters) {
            mtm = ABSM_odometerMovedMeters;
            this.setDouble(Settings.NAME_odometerMovedMeters, mtm);
        }
        return mtm;
    }

    // ------

    public void setOdometerMovedMeters(String v)
    {
        // Unparseable text becomes the 100-meter default.
        this.setOdometerMovedMeters(StringTools.parseDouble(v, DFLT_odometerMovedMeters));
    }

    public String[][] getSettings_OdometerMovedMeters()
    {
        GTClient gtc = GTClient.getInstance();
        // The "Default" row stores "0"; the starred "100" matches DFLT_odometerMovedMeters.
        String choice[][] = new String[][] {
            { gtc.getL10N(L10N.Settings_Default,"Default")                     , "0"       },
            { "80 " + gtc.getL10N(L10N.Settings_meters,"meters") + "  (263 ft)"  ,"80"    },
            { "100 " + gtc.getL10N(L10N.Settings_meters,"meters") + "  (328 ft) *", "100" },
            { "250 " + gtc.getL10N(L10N.Settings_meters,"meters") + "  (820 ft)" ,"250" },
            { "500 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (1640 ft)", "500" },
            { "750 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (2461 ft)", "750" },
            { "1000 " + gtc.getL10N(L10N.Settings_meters,"meters") + " (3281 ft)","1000" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    public void setObdUpdateInterval(long v)
    {
        // Values below 10 seconds are stored as 10.
        v = (v < ABSM_obdUpdateInterval)? ABSM_obdUpdateInterval : v;
        this.setLong(Settings.NAME_obdUpdateInterval, v);
    }

    public long getObdUpdateInterval()
    {
        // Values below 10 read as 10 but are not rewritten.
        long v = this.getLong(Settings.NAME_obdUpdateInterval, DFLT_obdUpdateInterval);
        long A = ABSM_obdUpdateInterval;
        return (v >= A)? v : A;
    }

    public void setObdUpdateInterval(String v)
    {
        // Unparseable text becomes the 30-second default.
        this.setObdUpdateInterval(StringTools.parseLong(v, DFLT_obdUpdateInterval));
    }

    public String[][] getSettings_ObdUpdateInterval()
    {
        GTClient gtc = GTClient.getInstance();
        // Labels are fixed English text and are not localized through getL10N.
        String choice[][] = new String[][] {
            { "1 minute" ,"60" },
            { "5 minutes","300" },
        };
        return choice;
    }

    // ------------------------------------------------------------------------

    public void setObdUpdateFields(String fld[])
    {
        // Joins the names with commas, so {"INP","CTP"} is stored as "INP,CTP".
        StringBuffer sb = new StringBuffer();
        for (String f : fld) {
            if (sb.length() > 0) { sb.append(","); }
            sb.append(f);
        }
        this.setString("obd.updateFields", sb.toString());
    }

    public String[] getObdUpdateFields()
    {
        // Splits stored text on commas, so "INP,CTP" gives {"INP","CTP"}, and stored "" gives a
        // single empty name. Only a missing key returns the shared default array.
        String updtFields = this.getString("obd.updateFields",null);
        if (updtFields == null) {
            return DFLT_obdUpdateFields;
        } else {
            return updtFields.split(",");
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the color theme name
    *** @return The color theme name
    **/
    public String getColorTheme()
    {
        // The name is checked against ABSM_colorTheme, which is set by setSettings_ColorTheme;
        // unknown names read as "default".
        String ct = this.getString(NAME_colorTheme, DFLT_colorTheme);
        return !StringTools.contains(ABSM_colorTheme,ct)? DFLT_colorTheme : ct;
    }

    /**
    *** Sets the color theme name
    *** @param ct The color theme name
    **/
    public void setColorTheme(String ct)
    {
        // Unknown theme names are stored as "default".
        String nt = !StringTools.contains(ABSM_colorTheme,ct)? DFLT_colorTheme : ct;
        this.setString(NAME_colorTheme, nt);
    }

    /**
    *** Gets the list of available color themes
    *** @return The list of available color themes
    **/
    public String[][] getSettings_ColorTheme()
    {
        // Builds the single "Default" row the first time it is needed, then returns the same
        // shared list.
        if (LIST_colorTheme == null) {
            this.setSettings_ColorTheme((String[][])null);
        }
        return LIST_colorTheme;
    }

    /**
    *** Sets the list of available color themes
    *** @param list  The list of available color themes
    **/
    public void setSettings_ColorTheme(String list[][])
    {
        // A non-null list replaces both LIST_colorTheme and ABSM_colorTheme, whose names are
        // column 1 of each row. A null list installs only the default theme. The two static fields
        // are written together so the accepted names match the offered list.
        if (list != null) {
            try {
                LIST_colorTheme = list;
                ABSM_colorTheme = new String[list.length];
                for (int i = 0; i < list.length; i++) {
                    ABSM_colorTheme[i] = list[i][1];
                }
            } catch (Throwable t) {
                // ignore
            }
        } else {
            LIST_colorTheme = new String[][] {
                { GTClient.getInstance().getL10N(L10N.Settings_Default, "Default"), DFLT_colorTheme }
            };
            ABSM_colorTheme = new String[] { DFLT_colorTheme };
        }
    }

    // ------------------------------------------------------------------------
    
    /* return a list of properties that are fields of this object */
    private static PropertyItem propertyItems[] = {
        new PropertyItem(NAME_applicationName        , DFLT_applicationName        , "setApplicationName"        ),
        new PropertyItem(NAME_applicationIcon        , DFLT_applicationIcon        , "setApplicationIcon"        ),
        new PropertyItem(NAME_companyName            , DFLT_companyName            , "setCompanyName"            ),
        new PropertyItem(NAME_companyWebsite         , DFLT_companyWebsite         , "setCompanyWebsite"         ),
        new PropertyItem(NAME_companyEmail           , DFLT_companyEmail           , "setCompanyEmail"           ),
        new PropertyItem(NAME_companyEulaURL         , DFLT_companyEulaURL         , "setCompanyEulaURL"         ),
        new PropertyItem(NAME_companyHelpURL         , DFLT_companyHelpURL         , "setCompanyHelpURL"         ),
        new PropertyItem(NAME_copyright              , DFLT_copyright              , "setCopyright"              ),
        new PropertyItem(NAME_activeProfile          , DFLT_activeProfile          , ""                          ),
        new PropertyItem(NAME_profileName            , DFLT_profileName            , "setProfileName"            ),
        new PropertyItem(NAME_reportErrors           , DFLT_reportErrors           , "setReportErrors"           ),
        new PropertyItem(NAME_saveEventsOnExit       , DFLT_saveEventsOnExit       , "setSaveEventsOnExit"       ),
        new PropertyItem(NAME_autoStartOnBoot        , DFLT_autoStartOnBoot        , "setAutoStartOnBoot"        ),
        new PropertyItem(NAME_licenseAgree           , DFLT_licenseAgree           , ""                          ),
        new PropertyItem(NAME_appRegistered          , DFLT_appRegistered          , ""                          ),
        new PropertyItem(NAME_emailAddress           , DFLT_emailAddress           , "setEMailAddress"           ),
        new PropertyItem(NAME_deviceNickname         , DFLT_deviceNickname         , "setDeviceNickname"         ),
        new PropertyItem(NAME_deviceDescription      , DFLT_deviceDescription      , "setDeviceDescription"      ),
        new PropertyItem(NAME_loginAccount           , DFLT_loginAccount           , "setLoginAccount"           ),
        new PropertyItem(NAME_loginUser              , DFLT_loginUser              , "setLoginUser"              ),
        new PropertyItem(NAME_loginPassword          , DFLT_loginPassword          , "setLoginPassword"          ),
        new PropertyItem(NAME_mobileIDType           , DFLT_mobileIDType           , "setMobileIDType"           ),
        new PropertyItem(NAME_mobileID               , DFLT_mobileID               , "setMobileID"               ),
        new PropertyItem(NAME_serverAddress          , DFLT_serverAddress          , "setServerAddress"          ),
        new PropertyItem(NAME_serverDescription      , DFLT_serverDescription      , "setServerDescription"      ),
        new PropertyItem(NAME_accessPIN              , DFLT_accessPIN              , "setAccessPIN"              ),
        new PropertyItem(NAME_locationProvider       , DFLT_locationProvider       , "setLocationProvider"       ),
        new PropertyItem(NAME_preferredMapType       , DFLT_preferredMapType       , "setPreferredMapType"       ),
        new PropertyItem(NAME_notifyUpdateAvailable  , DFLT_notifyUpdateAvailable  , "setNotifyUpdateAvailable"  ),
        new PropertyItem(NAME_screenPowerMode        , DFLT_screenPowerMode        , "setScreenPowerMode"        ),
        new PropertyItem(NAME_gpsUpdateInterval      , DFLT_gpsUpdateInterval      , "setGpsUpdateInterval"      ),
        new PropertyItem(NAME_gpsUpdateInterval2     , DFLT_gpsUpdateInterval2     , "setGpsUpdateInterval2"     ),
        new PropertyItem(NAME_gpsMinimumDistance     , DFLT_gpsMinimumDistance     , "setGpsMinimumDistance"     ),
        new PropertyItem(NAME_minimumAccuracy_HDOP   , DFLT_minimumAccuracy_HDOP   , "setMinimumAccuracy_HDOP"   ),
        new PropertyItem(NAME_minimumAccuracy_Meters , DFLT_minimumAccuracy_Meters , "setMinimumAccuracy_Meters" ),
        new PropertyItem(NAME_gpsAccuracyTimeout     , DFLT_gpsAccuracyTimeout     , "setGpsAccuracyTimeout"     ), 
        new PropertyItem(NAME_movingInterval         , DFLT_movingInterval         , "setMovingInterval"         ),
        new PropertyItem(NAME_dormantInterval        , DFLT_dormantInterval        , "setDormantInterval"        ),
        new PropertyItem(NAME_minimumTransmitInterval, DFLT_minimumTransmitInterval, "setMinimumTransmitInterval"),
        new PropertyItem(NAME_timeToFullStop         , DFLT_timeToFullStop         , "setTimeToFullStop"         ),
        new PropertyItem(NAME_minimumHeadingChange   , DFLT_minimumHeadingChange   , "setMinimumHeadingChange"   ),
        new PropertyItem(NAME_minimumMovedMeters     , DFLT_minimumMovedMeters     , "setMinimumMovedMeters"     ),
        new PropertyItem(NAME_odometerMovedMeters    , DFLT_odometerMovedMeters    , "setOdometerMovedMeters"    ),
        new PropertyItem(NAME_dateFormat             , DFLT_dateFormat             , "setDateFormat"             ),
        new PropertyItem(NAME_timeFormat             , DFLT_timeFormat             , "setTimeFormat"             ),
        new PropertyItem(NAME_distanceUnits          , DFLT_distanceUnits          , "setDistanceUnits"          ),
        new PropertyItem(NAME_timezone               , DFLT_timezone               , "setTimeZone"               ), // TimeZone.TimeZoneID
        new PropertyItem(NAME_lastOdometerKM         , DFLT_lastOdometerKM         , ""                          ),
        new PropertyItem(NAME_lastOdometerPoint      , DFLT_lastOdometerPoint      , ""                          ),
        new PropertyItem(NAME_lowBatteryThreshold    , DFLT_lowBatteryThreshold    , "setLowBatteryThreshold"    ),
        new PropertyItem(NAME_maximumCachedEventAge  , DFLT_maximumCachedEventAge  , "setMaximumCachedEventAge"  ),
        new PropertyItem(NAME_obdUpdateInterval      , DFLT_obdUpdateInterval      , "setObdUpdateInterval"      ),
        new PropertyItem(NAME_colorTheme             , DFLT_colorTheme             , "setColorTheme"             ),
    };

    /**
     * Applies each importable entry of propertyItems, those with a setter name, from a JSON
     * object. Array values are handed to a String[][] setter and string values to a String setter;
     * numbers, booleans and other value types are skipped, so numeric settings must arrive as JSON
     * strings. propertiesChanged runs once at the end if any setter was called.
     */
    public void setProperties(JSON._Object jsonObj)
    {
        boolean didSet = false;
        if (jsonObj != null) {
            // Entries run in table order, so mobileIDType is applied before mobileID. A changed
            // type clears the stored mobile ID first, and an imported mobile ID then stays.
            for (PropertyItem pi : propertyItems) {
                if (pi.hasSetterMethod()) {
                    // Looks the value up by the table's key name, which must match the JSON member
                    // name exactly.
                    JSON._Value jv = jsonObj.getValueForName(pi.getName());
                    if (jv != null) {
                        if (jv.isArrayValue()) {
                            JSON._Array jvArr = jv.getArrayValue(null);
                            // Invalid or empty arrays give null, and that entry is then skipped
                            // entirely.
                            String pList[][] = this.parseStringArray2D(jvArr);
                            if (pList != null) {
                                pi.setPropertyList(this, pList);
                                didSet = true;
                            }
                        } else 
                        if (jv.isStringValue()) {
                            String pVal = jv.getStringValue(null);
                            // The setter runs through reflection and does its own parsing and
                            // clamping; its success flag is not checked here.
                            pi.setPropertyValue(this, pVal);
                            didSet = true;
                        }
                    }
                }
            }
            // One notification for the whole batch, not one per property.
            if (didSet) {
                // notify platform of changed properties
                this.propertiesChanged();
            }
        }
    }

    /**
     * Keeps each inner array whose first two entries are non-blank strings; extra entries are
     * ignored and bad rows are skipped. For example, [["Main","u1"],["x"],[1,"y"]] gives
     * {{"Main","u1"}}. Null input or no usable rows give null.
     */
    private String[][] parseStringArray2D(JSON._Array jvArr)
    {
        if (jvArr == null) {
            return null;
        } else {
            Vector<String[]> list = new Vector<String[]>();
            for (int i = 0; i < jvArr.size(); i++) {
                JSON._Value jVal = jvArr.getValueAt(i);
                if ((jVal == null) || !jVal.isArrayValue()) { continue; }
                JSON._Array jArr = jVal.getArrayValue(null);
                // Rows with fewer than two entries are skipped before any parsing.
                if ((jArr == null) || (jArr.size() < 2)/*minimum*/) { continue; }
                String row[] = new String[2];
                for (int k = 0; (k < jArr.size()) && (k < 2); k++) {
                    JSON._Value sVal = jArr.getValueAt(k);
                    if ((sVal == null) || !sVal.isStringValue()) { 
                        row = null;
                        break;
                    }
                    String str = sVal.getStringValue(null);
                    if (StringTools.isBlank(str)) {
                        row = null;
                        break;
                    }
                    row[k] = str;
                }
                if (row == null) { continue; }
                list.add(row);
            }
            if (list.size() <= 0) {
                return null;
            } else {
                // Sizes the result array as rows by 2 columns.
                int d[] = new int[] { list.size(), 2 };
                return list.toArray(new String[d[0]][d[1]]);
            }
        }
    }

    /* set default values for properties */
    protected void setPropertyDefaults(boolean clear)
    {
        // Every table entry gets a default, including entries without a setter, such as
        // activeProfile and licenseAgree. With clear set to true, existing values are overwritten.
        for (PropertyItem pi : propertyItems) {
            pi.setPropertyDefault(this, clear);
        }
    }
    
    // ------------------------------------------------------------------------

    private static class PropertyItem 
    {

        /**
         * One table entry: the property key, a boxed default whose type picks the setDefault
         * overload, and the name of a public setter used on import. An empty setter name means the
         * entry is never imported.
         */
        private String name    = "";
        private Object dftValue= null;
        private String setMethN= null;

        /**
         * These constructors box primitive defaults so setPropertyDefault can tell Double,
         * Integer, Long and Boolean apart with instanceof.
         */
        private PropertyItem(String name, double dftValue, String mn)
        { this(name, new Double(dftValue), mn); } 

        private PropertyItem(String name, int dftValue, String mn)
        { this(name, new Integer(dftValue), mn); } 

        private PropertyItem(String name, long dftValue, String mn)
        { this(name, new Long(dftValue), mn); } 

        /**
         * A null String default is stored as "", which is how DFLT_timezone ends up as "".
         */
        private PropertyItem(String name, String dftValue, String mn)
        { this(name, (dftValue != null)? (Object)dftValue : (Object)"", mn); } 

        private PropertyItem(String name, boolean dftValue, String mn)
        { this(name, new Boolean(dftValue), mn); }

        private PropertyItem(String name, Object dftValue, String mn)
        { 
            // The key is trimmed. A null dftValue becomes "", which setPropertyDefault then writes
            // as a String.
            this.name     = StringTools.trim(name);
            this.dftValue = (dftValue != null)? dftValue : "";
            this.setMethN = mn;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Two entries are equal when their keys match.
            if (obj instanceof PropertyItem) {
                return this.getName().equals(((PropertyItem)obj).getName());
            }
            return false;
        }

        public Object getDefault()
        {
            return (this.dftValue != null)? this.dftValue : "";
        }

        public String getName()
        {
            return (this.name != null)? this.name : "?";
        }

        public String getSetterMethodName()
        {
            return this.setMethN;
        }

        public boolean hasSetterMethod()
        {
            // Entries with a blank setter name are skipped by setProperties.
            String mn = this.getSetterMethodName();
            return (!StringTools.isBlank(mn))? true : false;
        }

        public void setPropertyDefault(Settings gts, boolean clear)
        {
            String  pn  = this.getName();
            Object  pdv = this.getDefault();
            // Chooses the typed setDefault overload from the boxed default's class. A default of
            // any other type writes nothing.
            if (pdv instanceof Boolean) {
                boolean dv = ((Boolean)pdv).booleanValue();
                gts.setDefault(pn, dv, clear);
            } else
            if (pdv instanceof Integer) {
                int dv = ((Integer)pdv).intValue();
                gts.setDefault(pn, dv, clear);
            } else
            if (pdv instanceof Long) {
                long lv = ((Long)pdv).longValue();
                gts.setDefault(pn, lv, clear);
            } else
            if (pdv instanceof Double) {
                double dv = ((Double)pdv).doubleValue();
                gts.setDefault(pn, dv, clear);
            } else
            if (pdv instanceof String) {
                String sv = (String)pdv;
                gts.setDefault(pn, sv, clear);
            }
        }

        public boolean setPropertyList(Settings gts, String pval[][])
        {
            boolean ok = true;
            String setN = this.getSetterMethodName();
            if (!StringTools.isBlank(setN)) {
                try {
                    // Looks up a public method with this name taking one String[][] argument, on
                    // the runtime class. Failures, including a missing overload or an exception
                    // from the setter, are logged and reported as false.
                    java.lang.reflect.Method mthd = gts.getClass().getMethod(setN,new Class[] { String[][].class });
                    mthd.invoke(gts, new Object[] { pval } );
                } catch (Throwable t) {
                    GTClient.PLog.w("GTC", "[set] Unable to set PropertyList - " + t);
                    ok = false;
                }
            } else {
                ok = false;
            }
            return ok;
        }

        public boolean setPropertyValue(Settings gts, String pval)
        {
            boolean ok = true;
            String setN = this.getSetterMethodName();
            if (!StringTools.isBlank(setN)) {
                try {
                    // Looks up a public method with this name taking one String argument. Every
                    // named setter in the table has such an overload; failures return false
                    // without logging.
                    java.lang.reflect.Method mthd = gts.getClass().getMethod(setN,new Class[] { String.class });
                    mthd.invoke(gts, new Object[] { pval } );
                } catch (Throwable t) {
                    ok = false;
                }
            } else {
                ok = false;
            }
            return ok;
        }

        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            String  pn  = this.getName();
            Object  dfv = this.getDefault();
            sb.append(pn);
            sb.append("=");
            // Formats the entry as "name=default". String[] defaults print as the text
            // "(String[])" rather than their contents.
            if (dfv instanceof String[]) {
                sb.append("(String[])");
            } else {
                sb.append((dfv != null)? dfv.toString() : "");
            }
            return sb.toString();
        }

    }

}
