/*
 * Compile-time settings for the Android client: version strings, application ID and display name,
 * company strings, feature switches, storage names, notification ids, route colors, property keys
 * and activity result codes. Each name pair is held as an array of two, with the ID at index 0 and
 * the display name at index 1. getApplicationName and getApplicationID both read the free pair, so
 * changing the build's identity means changing those two getters.
 */
package org.valletia.client.android;

public class Constants
{
    
    // global/version constants ------------------------------------

    /* GTC/Android: */
    public static final String GTC_VERSION          = "1.7.2";
    public static final String APP_VERSION          = "1.6.5";
    public static final int    APP_VERSION_CODE     = 24;

    /* Impromptu Current time */
    public static final boolean IMPROMPTU_CURRENT_TIME = true;

    // package naming: --------------------------------------------

    public static String getApplicationName() {
        // Index 1 of the pair is the display name.
        return APP_NAME_FREE[1];
    }
    
    public static String getApplicationID() {
        // Index 0 of the pair is the application ID.
        return APP_NAME_FREE[0];
    }

    /**
     * Layout is {application ID, display name}, matching the indexes the getters use.
     */
    private static final String APP_NAME_PREM[] = new String[] {
        "cgtspro",          // application ID
        "CelltracGTS"       // application name (displayed)
    };

    private static final String APP_NAME_FREE[] = new String[] {
        "cgtsfre",          // application ID
        "CelltracGTS/Free"  // application name (displayed)
    };

    private static final String APP_NAME_OBD2[] = new String[] {
        "cgtsobd",          // application ID
        "CelltracGTS/OBD"   // application name (displayed)
    };

    // company info: ----------------------------------------------

    private static final String COMPANY_NAME            = "Sample Company Ltd.";
    /**
     * Company strings are returned unchanged by the underscore getters below; nothing here is
     * localized.
     */
    private static final String COMPANY_WEBSITE         = "http://www.company.example";
    private static final String COMPANY_EMAIL           = "support@company.example";
    private static final String COMPANY_COPYRIGHT       = "Copyright(C) 2014 Sample Company Ltd.";
    private static final String COMPANY_EULA            = "http://company.example/CelltracGTS/EULA.html";
    private static final String COMPANY_HELP            = "http://company.example/CelltracGTS";

    /* get company name */
    public static String _getCompanyName() {
        return COMPANY_NAME;
    }

    /* get company website */
    public static String _getCompanyWebsite() {
        return COMPANY_WEBSITE;
    }

    /* get company email */
    public static String _getCompanyEmail() {
        return COMPANY_EMAIL;
    }

    /* get company copyright */
    public static String _getCopyright() {
        return COMPANY_COPYRIGHT;
    }

    /* get company EULA URL */
    public static String _getCompanyEulaURL() {
        return COMPANY_EULA;
    }

    /* get company help URL */
    public static String _getCompanyHelpURL() {
        return COMPANY_HELP;
    }

    // global/app settings: ---------------------------------------

    /* Always show License page? */
    public static final boolean SHOW_licenseAlways      = false;

    /* Show advertising? */
    public static final boolean SHOW_googleAdMob        = true;

    /* shown pages: ------------------------------------------------ */

    /* Event status */
    public static final boolean SHOW_eventStatus        = true;

    /* can use GPS Toggle button */
    public static final boolean SHOW_gpsToggleButton    = true;

    /* Navigation Drawer */
    public static final boolean SHOW_NavigationDrawer   = true;

    /* launch count: ---------------------------------------------- */
    public static final String PROP_app_launchCount     = "app.launchCount";
    
    /* event file extension */
    public static final String _EVENT_FILE_EXTENSION    = ".ev";
    
    /* directory name */
    private static final String EVENT_STORAGE_DIR       = "CelltracGTS";
    /**
     * Returns a bare directory name with no path separators; the caller decides its parent
     * location.
     */
    public static String _getAppStorageDirectoryName() {
        return EVENT_STORAGE_DIR;
    }
    
    // GPSService/notification Id's: ------------------------------

    /* onGoing notification id's */
    public static final int NOTIFICATION_ID_GPSService  = 1;
    /**
     * Compat.SetNotification keeps only NOTIFICATION_ID_GPSService ongoing; any other id, this one
     * included, is cancelled and posted again.
     */
    public static final int NOTIFICATION_ID_Battery     = 2;

    // route colors -----------------------------------------------
    
    public static final int ROUTE_COLOR_PENDING         = 0xCCFF0000;
    /**
     * Colors are packed ARGB ints. 0xCC alpha is 204 of 255, about 80% opaque, over pure red. The
     * event color uses 0xAA alpha, about 67%, over orange.
     */
    public static final int ROUTE_COLOR                 = 0xCCFF0000;
    public static final int ROUTE_COLOR_EVENT           = 0xAAFFA500; 

    /* Prefix */
    public static final String PREFIX_ctrac             = "ct_";
    public static final String PREFIX_gprmc             = "gprmc_";

    // ------------------------------------------------------------

    /* Property key: Application */
    public static final String PROP_app_gpsSuspended    = "app.gpsSuspended";
    /**
     * Keys are shared string constants; code that reads and writes these settings should use them
     * rather than literals so the two always match.
     */
    public static final String PROP_app_showLicense     = "app.showLicense";

    /* Property key: Application DeviceMap */
    public static final String PROP_app_deviceMap_location  = "app.deviceMap.location";
    public static final String PROP_app_deviceMap_zoom      = "app.deviceMap.zoom";

    /* Property key: Application GroupMap */
    public static final String PROP_app_groupMap_deviceID   = "app.groupMap.deviceID";
    public static final String PROP_app_groupMap_groupID    = "app.groupMap.groupID";
    public static final String PROP_app_groupMap_location   = "app.groupMap.location";
    public static final String PROP_app_groupMap_zoom       = "app.groupMap.zoom";

    /* Property key: Application TrackMap */
    public static final String PROP_app_trackMap_zoom       = "app.trackMap.zoom";

    // ------------------------------------------------------------

    /* return codes */
    public static final int RESULT_EXIT                 = 1000;
    /**
     * The four codes are distinct from each other and from the standard activity results -1, 0 and
     * 1, so a result handler can tell them apart.
     */
    public static final int RESULT_AGREE                = 811;
    public static final int RESULT_DISAGREE             = 821;
    public static final int RESULT_IMPORT_SETTINGS      = 711;

    // ------------------------------------------------------------

}
