/*
 * Gathers fixed build settings in one class: identity strings, a block of short key strings,
 * boolean feature switches and sentinel values. Every field except ENCODE_RTP is static final and
 * set from a constant expression, so the compiler copies its value into each class that reads it.
 * After editing one of those values, the readers must be recompiled too, or they keep the old
 * value. ENCODE_RTP is instead read at run time and can be reassigned by any code in the program.
 */
package org.valletia.client.gtc;

/**
*** Application specific constants
**/

public class Constants
{

    // ----------------------------------------------------------------------------

    public static final long     COMPILE_TIMESTAMP          = 1402425371L;
    public static final String   COMPILE_DATETIME           = "2014/06/10 11:36:11 PDT";

    // ----------------------------------------------------------------------------
    
    public static final String   GTC_VERSION                = "1.7.2"; // Application Version

    /**
     * These three name strings are distinct, so comparing a name against them matches at most one.
     */
    public static final String   GTC_NAME_FREE              = "gtcfre";
    public static final String   GTC_NAME_OBD               = "gtcobd";
    public static final String   GTC_NAME_PRO               = "gtcpro";

    public static final boolean  COLOR_THEME                = true; // UI color theme available.
    public static final String   GTC_CODE                   = "gtc";
    public static final boolean  FIXED_URL_ONLY             = false;

    /**
     * The eighteen key strings from here through RESPV_MTI are all distinct, so a lookup by one
     * cannot collide with another. A new key needs a value not already used in this block.
     */
    public static final String   RESPV_RESET                = "reset";
    public static final String   RESPV_EC                   = "ec";
    public static final String   RESPV_NOTICE               = "notice";
    public static final String   RESPV_VER                  = "ver";
    public static final String   RESPV_X                    = "x";
    public static final String   RESPV_P                    = "p";
    public static final String   RESPV_SEC                  = "sec";
    public static final String   RESPV_MP                   = "mp";
    public static final String   RESPV_MI                   = "mi";
    public static final String   RESPV_MSG                  = "msg";
    public static final String   RESPV_ISC                  = "isc";
    public static final String   RESPV_NEWAPP               = "newapp";
    public static final String   RESPV_NEWGTC               = "newgtc";
    public static final String   RESPV_AUTH                 = "auth";
    public static final String   RESPV_ACCOUNT              = "a";
    public static final String   RESPV_DEVICE               = "d";
    public static final String   RESPV_DI                   = "di";
    public static final String   RESPV_MTI                  = "mti";

    public static final String   GTC_URL                    = "http://www.vendor.example";
    public static final String   GTC_COMPANY                = "Sample Tracking Co.";
    public static final String   GTC_COPYRIGHT              = "Copyright(C) 2014 Sample Tracking Co.";

    public static final String   CTRAC_CODE                 = "ctrac";
    public static final String   GPRMC_CODE                 = "gprmc";

    public static final String   DEFAULT_VENDOR_URL         = "http://gtc.vendor.example/ctrac/";
    public static final String   SERVER_URL                 = ""; 
    public static final String   DEFAULT_SERVER_URL         = "";

    /**
     * Each boolean switch is a compile-time constant, so an if test on one that is false lets the
     * compiler drop the guarded block entirely.
     */
    public static final boolean  AUTOSTART                  = true;
    public static final boolean  BATTERY                    = true;
    public static final boolean  DEMO_MODE                  = false;

    public static final long     TIME_XOR                   = 1537663865L;

    public static final boolean  IMPORT_SETTINGS            = false;
    public static final boolean  ODOMETER                   = true;    // Enable/disable odometer 
    public static final boolean  MESSAGE                    = false;   // Device messages
    public static final boolean  IMPROMPTU                  = true;    // Impromptu mode capable
    public static final boolean  GPS_RATE_WHILE_STOPPED     = true;

    public static final boolean  REPORT_ERRORS              = true;    // Report detected errors
    
    /**
     * This sentinel means no battery reading; -1.0 lies outside both a 0 to 1 fraction and a 0 to
     * 100 percentage.
     */
    public static final double   INVALID_BATTERY_LEVEL      = -1.0;
    /**
     * This sentinel means no temperature: -9999.0 is far below absolute zero (-273.15), so no real
     * Celsius reading can equal it.
     */
    public static final double   INVALID_BATTERY_TEMPC      = -9999.0;
    
    public static final boolean  ANDROID                    = true;

    /**
     * Unlike its neighbours this field is not final, so readers see whatever value was last
     * assigned. It is also not volatile, so a change made on one thread is not guaranteed to reach
     * another without other synchronization.
     */
    public static boolean        ENCODE_RTP                 = true;
    
    public static final long     EXPIRES                    = 0L;

    public static final boolean  GPS_ACCURACY_TIMEOUT       = true;
    
    public static final boolean  OBDII                      = false;
    public static final boolean  PREMIUM                    = false;
    public static final boolean  PRIVATE_LABEL              = false;
    public static final boolean  PROFILE                    = false;
    public static final boolean  PRODUCTION                 = true;
    
    public static final int      REG_INCL_GEOPOINT          = 0;

}
