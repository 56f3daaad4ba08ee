package org.valletia.client.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.Device;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.GeoPoint;
import org.valletia.client.gtc.L10N;
import org.valletia.client.gtc.PlatformInterface;
import org.valletia.client.gtc.Server;
import org.valletia.client.gtc.StringTools;

public class GTCPlatform
    extends PlatformInterface
{

    // ------------------------------------------------------------------------

    private static final String     MID_PLATFORM_SEP            = "-";

    // ------------------------------------------------------------------------

    public File getEventStorageDirectory()
    {
        File aux_dir = null;
        try {
            String auxStoreState = Environment.getExternalStorageState();
            if (!"mounted".equalsIgnoreCase(auxStoreState)) {
                GTClient.PLog.w("GTC", "[pf_] External storage not mounted");
            } else {
                File auxStoreRoot = Environment.getExternalStorageDirectory();
                if ((auxStoreRoot == null) || !auxStoreRoot.isDirectory()) {
                    GTClient.PLog.w("GTC", "[pf_] External storage not mounted");
                } else {
                    String appSubDirName = Constants._getAppStorageDirectoryName();
                    aux_dir = new File(auxStoreRoot, appSubDirName);
                    if (!aux_dir.isDirectory()) 
                    {
                        // The fallback applies only when the configured name differs from the
                        // default name and its own directory is missing.
                        if (!appSubDirName.equals("CelltracGTS")) {
                            // fall back to the default storage directory, if present
                            File dftSubDir = new File(auxStoreRoot, "CelltracGTS");
                            if (dftSubDir.isDirectory()) {
                                return dftSubDir;
                            }
                        }
                        // Only an existing non-directory at this path gives null. A missing path
                        // is still returned.
                        if (aux_dir.exists()) {
                            GTClient.PLog.e("GTC", "[pf_] Not a directory: " + aux_dir);
                            aux_dir = null;
                        }
                    }
                }
            }
        } catch (Throwable th) {
            GTClient.PLog.e("GTC", "[pf_] Unable to create/obtain storage directory");
            aux_dir = null;
        }
        return aux_dir;
    }

    public static File getStorageDirectory(boolean createIfNonExistant)
    {
        return null;
    }

    // ------------------------------------------------------------------------

    private MainPage                mainPage                    = null;
    private SharedPreferences       settings                    = null;
    private SharedPreferences       sharedPref                  = null;

    private volatile boolean        accuracyType_init           = false;
    private volatile int            accuracyType                = org.valletia.client.gtc.Settings.ACCURACY_TYPE_METERS;

    private GPSTracker              gpsTracker                  = null;
    private GPSService              gpsService                  = null;
    private ServiceConnection       serviceConn                 = null;

    private HashMap<String,String>  l10nMap                     = null;

    /**
     * Only log types 2 and 3 are passed to Android, as Log.w and Log.e. All other types are
     * dropped.
     */
    public static class PLogForward
        implements GTClient.LogForward
    {
        public PLogForward() {
        }
        public void forwardLog(int type, String tag, String msg) {
            switch (type) {
                case 2  : Log.w(tag, msg); break;
                case 3  : Log.e(tag, msg); break;
                default : break;
            }
        }
    }

    public GTCPlatform(MainPage app) 
    {
        super();

        /* main page */
        if (app == null) {
            throw new RuntimeException("GTCApp must not be null!");
        }
        this.mainPage = app;

        /* set log forwarding class */
        GTClient.setLogForward(new PLogForward());

        /* preferences */
        String prefName = this.getApplicationID();
        // This must be assigned before GTClient is created, because the property getters and
        // setters below use sharedPref without a null check.
        this.sharedPref = this.mainPage.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        /* GTClient */
        GTClient gtc = GTClient.createGTClient(this);
        org.valletia.client.gtc.Settings gtcSettings = gtc.getSettings();
        gtcSettings.setOdometerMovedMeters(0.0);

        /* start gpsTracker */
        this.gpsTracker = new GPSTracker(this.mainPage);

        /* GPSService */
        GTClient.PLog.d("GTC", "[pf_] Starting GPSService ...");
        Context serviceContext = this.mainPage.getApplicationContext(); // required for "service.startService(...)"
        Intent gpsServiceIntent = new Intent(serviceContext, GPSService.class);
        // Per the Android API, startService returns null when no such service exists, so binding
        // is attempted only for a resolved service.
        ComponentName cn = serviceContext.startService(gpsServiceIntent);
        if (cn != null) {
            GTClient.PLog.d("GTC", "[pf_] GPSService found, binding to service ...");
            this.serviceConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    GPSService.GPSServiceBinder gpsBinder = (GPSService.GPSServiceBinder)service;
                    // gpsService stays null until this asynchronous callback runs, and it goes
                    // back to null on disconnect. Every caller checks it for null first.
                    GTCPlatform.this.gpsService = gpsBinder.getService();
                    GTClient.PLog.d("GTC", "[pf_] GPSService connected ...");
                }
                public void onServiceDisconnected(ComponentName className) {
                    GTCPlatform.this.gpsService = null;
                    GTClient.PLog.d("GTC", "[pf_] GPSService DISCONNECTED! ...");
                }
            };
            boolean ok = serviceContext.bindService(gpsServiceIntent, this.serviceConn, Context.BIND_AUTO_CREATE);
            if (ok) {
                GTClient.PLog.e("GTC", "[pf_] Successfully bound to GPSService");
            } else {
                GTClient.PLog.e("GTC", "[pf_] Unable to bind to GPSService");
            }
        } else {
            GTClient.PLog.e("GTC", "[pf_] GPSService not found!");
        }

    }

    // ------------------------------------------------------------------------

    public void shutdown()
    {
        super.shutdown();
        try {
            Context serviceContext = this.mainPage.getApplicationContext(); // required for "service.startService(...)"
            Intent gpsServiceIntent = new Intent(serviceContext, GPSService.class);
            serviceContext.stopService(gpsServiceIntent);
            if (this.serviceConn != null) { serviceContext.unbindService(this.serviceConn); this.serviceConn = null; }
        } catch (Throwable th) {
            GTClient.PLog.w("GTC", "[app] Unable to stop GPSService: " + th.getMessage());
        }
    }

    // ------------------------------------------------------------------------
    // Called whenever a thread starts

    public void threadHasStarted(String ctxName)
    {
        GTClient.PLog.d("GTC", "[pf_] Thread started: " + ctxName);
    }

    // ------------------------------------------------------------------------

    /* company name */
    public String getCompanyName()
    {
        return Constants._getCompanyName();
    }

    /* company website */
    public String getCompanyWebsite()
    {
        return Constants._getCompanyWebsite();
    }

    /* company contact email */
    public String getCompanyEmail()
    {
        return Constants._getCompanyEmail();
    }

    /* application copyright */
    public String getCopyright()
    {
        return Constants._getCopyright();
    }

    /* Company EULA URL */
    public String getCompanyEulaURL()
    {
        return Constants._getCompanyEulaURL();
    }
    
    /* Company HELP URL */
    public String getCompanyHelpURL()
    {
        return Constants._getCompanyHelpURL();
    }
    
    /* get GTClient name */
    public String getGTClientName()
    {
        return super.getGTClientName();
    }
    
    /* get application id */
    public String getApplicationID()
    {
        return Constants.getApplicationID();
    }
    
    /* get application name */
    public String getApplicationName()
    {
        if (this.mainPage != null) {
            String appName = this.mainPage.getString(R.string.ManifestAppName);
            if (!StringTools.isBlank(appName)) {
                return appName;
            }
        }
        return Constants.getApplicationName();
    }
    
    /* get application version */
    public String getApplicationVersion()
    {
        return "1.6.5";
    }

    /* platform device id */
    public String getPlatformDeviceID()
    {
        TelephonyManager telMgr = (TelephonyManager)this.mainPage.getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = telMgr.getDeviceId();
        // Any device ID that does not parse to a nonzero number is reported as an empty string, so
        // callers only see blank or numeric values.
        if (StringTools.parseLong(IMEI,0L) == 0L) {
            IMEI = ""; // no use (annoying) deviceID found
        }
        return IMEI;
    }
    
    public String getPlatformAndroidID()
    {
        String AID = StringTools.trim(Settings.Secure.getString(this.mainPage.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
        // A blank value and this one listed value are both treated as unusable.
        if (StringTools.isBlank(AID) || AID.equalsIgnoreCase("9774d56d682e549c")) {
            // missing or unusable AndroidID, generate a random one
            UUID uuid = UUID.randomUUID();
            String UID = StringTools.toHexString(uuid.getLeastSignificantBits(), 64);
            GTClient.PLog.w("GTC", "[gtp] SerialNumber (RandomUID): " + UID); // pseudo AndroidID
            AID = UID;
        } else {
            GTClient.PLog.w("GTC", "[gtp] SerialNumber (AndroidID): " + AID);
        }
        return AID;
    }

    public String getPlatformUniqueID()
    {
        String MID = this.getPlatformDeviceID();
        String AID = this.getPlatformAndroidID();
        // concatenate (possibly duplicated, but that's ok) device IDs
        return MID + AID;
    }

    // ------------------------------------------------------------------------

    /* MobileID */
    public String getMobileID(org.valletia.client.gtc.Settings settings)
    {
        // returns a MobileID for the currently running platform
        if (settings == null) {
            // A null settings argument falls back to the global GTClient settings.
            GTClient gtc = GTClient.getInstance();
            settings = gtc.getSettings();
        }
        // A nonblank stored MobileID takes priority over the configured type. This is also how a
        // previously generated random ID gets reused.
        String MID = settings.getMobileID();
        if (!StringTools.isBlank(MID)) {
            // User has indicated a specific MobileID to use
            // Use it regardless of configured type
            MID = MID;
        } else
        if (settings.isMobileIDType("device")) {
            MID = this.getPlatformDeviceID();
            if (StringTools.isBlank(MID)) {
                // DeviceID not available (assume Android-ID)
                MID = this.getPlatformAndroidID();
            }
        } else
        if (settings.isMobileIDType("android")) {
            MID = this.getPlatformAndroidID();
            if (StringTools.isBlank(MID)) {
                // AndroidID not available (try again)
                MID = this.getPlatformAndroidID();
            }
        } else {
            // unspecified, assume AndroidID
            MID = this.getPlatformAndroidID();
        }
        // The profile is applied even to a user-supplied ID. Here it returns MID unchanged, so an
        // override can change it.
        MID = this.applyMobileIDProfile(MID, settings.getActiveProfile());
        settings.setMobileID(MID); // save platform asset ID for this device
        return MID;
    }

    public String applyMobileIDProfile(String MID, String profile)
    {
        return MID;
    }

    // ------------------------------------------------------------------------

    /* localized string */
    public String getL10N(String key, String dftVal)
    {
        String value = null;
        // The first result for each key is cached, including a fallback default. A later call with
        // a different dftVal gets the cached value.
        if (this.l10nMap != null) {
            synchronized (this.l10nMap) {
                value = this.l10nMap.get(key);
                if (value == null) {
                    value = this._getL10N(key, dftVal);
                    this.l10nMap.put(key, value);
                }
            }
        } else {
            value = this._getL10N(key, dftVal);
        }
        return value;
    }

    public String _getL10N(String key, String dftVal)
    {
        String text = dftVal;
        try {
            // look up the string resource by field name
            Field rsf = R.string.class.getDeclaredField(key);
            rsf.setAccessible(true);
            // The field is static, so the object argument does not matter.
            int resID = rsf.getInt(R.string.class);
            text = this.mainPage.getString(resID);
            if (text != null) {
                return text;
            } else {
                GTClient.PLog.w("GTC", "[pf_] String is null: R.string." + key + " ==> " + text);
            }
        } catch (NoSuchFieldException nsfe) {
            GTClient.PLog.w("GTC", "[pf_] String not found: R.string." + key);
        } catch (Throwable th) {
            GTClient.PLog.w("GTC", "[pf_] Error reading String: R.string." + key + " [" + th + "]");
        }
        // The result is never null. A null default becomes "".
        return (dftVal != null)? dftVal : "";
    }

    // ------------------------------------------------------------------------

    /* get platform geographic information accuracy type */
    public int getAccuracyType()
    {
        return this.accuracyType;
    }

    /* monotonic elapsed millisecond counter */
    public long getElapsedTimeMillis()
    {
        // This counter includes deep sleep and does not change when the wall clock is set, which
        // makes it suitable for intervals.
        return SystemClock.elapsedRealtime();
    }

    // ------------------------------------------------------------------------

    /* GPS Service update interval */
    public long getGeoPointUpdateIntervalMS()
    {
        long gpsIntMS = super.getGeoPointUpdateIntervalMS();
        // A non-positive configured interval becomes 300000 ms.
        return (gpsIntMS > 0L)? gpsIntMS : 5L * 60L * 1000L; // 5:00 minutes
    }

    /* GPS Service timeout period. */
    public long getGeoPointTimeoutMS()
    {
        long gpsIntMS = this.getGeoPointUpdateIntervalMS();
        // The timeout is 7/4 of the update interval, with a floor of 30 s. For example, 300000 ms
        // gives 525000 ms, and 10000 ms gives 17500 ms, which is raised to 30000 ms.
        long tmo = (7L * gpsIntMS) / 4L;
        return (tmo >= (30L * 1000L))? tmo : (30L * 1000L); // minimum of 30 seconds
    }

    /* GPS Service minimum delay. */
    public long getGeoPointMinimumDelayMS()
    {
        /* GPS Service minimum movement delta (minimum amount of time, in milliseconds, between GeoPoint records) */
        return (this.gpsTracker != null)? this.gpsTracker.getGeoPointMinimumDelayMS() : (1500L);
    }

    /* GPS Service minimum movement delta (minimum distance, in meters, between GeoPoint records) */
    public double getGeoPointMinumumDistance()
    {
        /* GPS Service minimum movement delta (minimum distance, in meters, between GeoPoint records) */
        GTClient gtc = GTClient.getInstance();
        org.valletia.client.gtc.Settings settings = gtc.getSettings();
        double gpsMovedM = settings.getGpsMinimumDistance();
        // The result is never negative. Negative settings are clamped to 0.0.
        if (gpsMovedM < 0.0) {
            // no restriction on movement - force "0.0"
            gpsMovedM = 0.0;
        } else
        if (gpsMovedM == 0.0) {
            // use minimum GPS movement distance
            gpsMovedM = 0.0;
        }
        return gpsMovedM;
    }    

    // ------------------------------------------------------------------------

    /**
    *** Gets the a GeoPoint specifying the current location.
    *** Returns the current GeoPoint.
    *** ('gp' will be cleared if the GPS tracker is not available)
    **/
    public GeoPoint getGeoPoint(GeoPoint gp)
    {
        // A null gp is returned as null. Without a tracker, the cleared GeoPoint is returned so
        // callers see an invalid fix rather than stale data.
        if (gp != null) {
            if (this.gpsTracker != null) {
                gp = this.gpsTracker.getGeoPoint(gp);
            } else {
                gp = gp.clear(); // ensure returned GeoPoint is "invalid"
            }
        }
        return gp;
    }

    /**
    *** Wait for the next GeoPoint
    **/
    public GeoPoint waitForNextGeoPoint(GeoPoint gp, long timeoutMS)
    {
        if (gp != null) {
            if (this.gpsTracker != null) {
                gp = this.gpsTracker.waitForNextGeoPoint(gp, timeoutMS);
            } else {
                gp = gp.clear(); // ensure returned GeoPoint is "invalid"
            }
        }
        return gp;
    }

    /**
    *** Returns true if the goePoint fetching thread(s) are currently suspended
    **/
    public boolean isGpsSuspended()
    {
        // With no tracker, GPS is reported as suspended.
        return (this.gpsTracker != null)? this.gpsTracker.isGpsSuspended() : true;
    }

    /**
    *** Suspend/Resume geoPoint tracking
    **/
    public void setGpsSuspended(boolean suspend)
    {
        if (this.gpsTracker != null) {
            this.gpsTracker.setGpsSuspended(suspend);
            // The notification text reflects the suspend state, so it is refreshed only when the
            // service is bound.
            if (this.gpsService != null) {
                this.gpsService.updateNotificationMessage();
            }
        }
    }
    
    /**
    *** Restarts GpsTracking with current settings
    **/
    public void restartGPSTracking()
    {
        if (this.gpsTracker != null) {
            this.gpsTracker.restartGPSTracking();
        }
        // The button text is reset even when there is no tracker.
        this.mainPage.resetGpsOnButtonText();
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns the current mobile device battery level
    **/
    public double getBatteryLevel()
    {
        return this.mainPage.getBatteryLevel();
    }

    /**
    *** Returns the current mobile device battery temperature
    **/
    public double getBatteryTemperature()
    {
        return this.mainPage.getBatteryTemperature();
    }

    // ------------------------------------------------------------------------

    /**
    *** Called whenever the Android preferences are changed
    **/
    private void _propertiesChanged()
    {
        GTClient              gtc      = GTClient.getInstance();
        org.valletia.client.gtc.Settings settings = gtc.getSettings();

        /* update server with new Device name */
        if (true) {
            String devDesc = "";
            String devName = settings.getDeviceNickname();
            String SetDevNameCmd[] = new String[] { devDesc, devName };
            // The nickname is sent as a queued server command. The callback result is currently
            // not acted on.
            gtc.addServerCommand("SetDevName", SetDevNameCmd, new Server.CommandCallback() {
                public void commandDone(String cmd, String[] args, Object result) {
                    if (result instanceof Device) {
                        // TODO: store Device object
                    } else
                    if (result instanceof String) {
                        // TODO: process error response
                    }
                }
            });
        }

        /* restart GPS tracking with new settings */
        this.restartGPSTracking();

        /* reset WakeLock state */
        this.mainPage.resetWakeLockState();

        /* reset low battery alert */
        this.mainPage._checkLowBatteryAlert();

        /* reset appearance */
        this.mainPage.resetColorTheme();

    }

    /**
    *** Indicates that application Settings (Preferences) have changed
    **/
    public void propertiesChanged()
    {
        // apply the changes on the UI thread
        this.mainPage.runOnUiThread(new Runnable() {
            // _propertiesChanged touches MainPage UI state, so it must run on the UI thread and
            // never on the caller's thread.
            public void run() {
                GTCPlatform.this._propertiesChanged();
            }
        });
    }

    // ------------------------------------------------------------------------

    /* check for specified property */
    public boolean hasProperty(String K)
    {
        // A blank key always reports false.
        return !StringTools.isBlank(K)? this.sharedPref.contains(K) : false;
    }

    /* get string property, return default value if not found */
    public String getString(String K, String dft)
    {
        String value;
        if (!StringTools.isBlank(K)) {
            try {
                value = this.sharedPref.getString(K, dft);
            } catch (Throwable th) {
                // Preference is probably not a String, try getting as an object then converting to a String
                Map<String,?> P = this.sharedPref.getAll();
                // A typed read of a value stored under another type throws, so the raw entry is
                // converted to text instead.
                Object rawVal = P.get(K);
                value = (rawVal != null)? rawVal.toString() : dft;
            }
        } else {
            value = dft;
        }
        return value;
    }

    /* set string property */
    public void setString(String K, String val)
    {
        if (!StringTools.isBlank(K)) {
            SharedPreferences.Editor E = this.sharedPref.edit();
            if (val != null) {
                E.putString(K, val);
                E.apply();
            } else {
                E.remove(K);
                E.apply();
            }
        }
    }

    /* get double property, return default value if not found */
    public double getDouble(String K, double dft)
    {
        double rtn = dft;
        if (!StringTools.isBlank(K)) {
            // The existence check is needed because getLong(K,0L) on a missing key would decode to
            // 0.0 and not to dft.
            if (!this.sharedPref.contains(K)) {
                // property does not exist, return 'dft'
            } else {
                // property exists, parse value (stored as raw long bits)
                try {
                    // Doubles are stored as raw IEEE bits. For example, 1.0 is stored as
                    // 0x3FF0000000000000.
                    rtn = Double.longBitsToDouble(this.sharedPref.getLong(K,0L));
                } catch (Throwable th) {
                    Map<String,?> P = this.sharedPref.getAll();
                    // This handles values stored under another type, for example a string, by
                    // parsing them.
                    rtn = StringTools.parseDouble(P.get(K),dft);
                }
            }
        }
        return rtn;
    }

    /* set double property */
    public void setDouble(String K, double val)
    {
        if (!StringTools.isBlank(K)) {
            SharedPreferences.Editor E = this.sharedPref.edit();
            // Storing raw bits lets getDouble return exactly the same value, including NaN and
            // -0.0.
            E.putLong(K, Double.doubleToRawLongBits(val));
            E.apply();
        }
    }

    /* get long property, return default value if not found */
    public long getLong(String K, long dft)
    {
        long rtn = dft;
        if (!StringTools.isBlank(K)) {
            try {
                rtn = this.sharedPref.getLong(K, dft);
            } catch (Throwable th) {
                Map<String,?> P = this.sharedPref.getAll();
                // A value stored under another type is parsed, and dft is used if it does not
                // parse.
                rtn = StringTools.parseLong(P.get(K),dft);
            }
        }
        return rtn;
    }

    /* set long property */
    public void setLong(String K, long val)
    {
        if (!StringTools.isBlank(K)) {
            SharedPreferences.Editor E = this.sharedPref.edit();
            E.putLong(K, val);
            E.apply();
        }
    }

    /* get boolean property, return default value if not found */
    public boolean getBoolean(String K, boolean dft)
    {
        boolean rtn = dft;
        if (!StringTools.isBlank(K)) {
            try {
                rtn = this.sharedPref.getBoolean(K, dft);
            } catch (Throwable th) {
                Map<String,?> P = this.sharedPref.getAll();
                // A value stored under another type is parsed, and dft is used if it does not
                // parse.
                rtn = StringTools.parseBoolean(P.get(K),dft);
            }
        }
        return rtn;
    }

    /* set boolean property */
    public void setBoolean(String K, boolean val)
    {
        if (!StringTools.isBlank(K)) {
            SharedPreferences.Editor E = this.sharedPref.edit();
            E.putBoolean(K, val);
            E.apply();
        }
    }

    // ------------------------------------------------------------------------
    
    /* callback when the UI has acquired a new GeoPoint */
    public void uiAcquiredGeoPoint(GeoPoint gp)
    {

        // set the accuracy type of this device when the first GeoPoint is acquired
        if (!this.accuracyType_init) {
            if ((gp != null) && gp.hasAccuracyMeters()) {
                GTClient.PLog.w("GTC", "[pla] Switching to Accuracy-Meters");
                this.accuracyType = org.valletia.client.gtc.Settings.ACCURACY_TYPE_METERS; // accuracy meters
                this.accuracyType_init = true;
            } else
            if ((gp != null) && gp.hasHDOP()) {
                GTClient.PLog.w("GTC", "[pla] Switching to Accuracy-HDOP");
                this.accuracyType = org.valletia.client.gtc.Settings.ACCURACY_TYPE_HDOP; // dilution of precision
                this.accuracyType_init = true;
            }
        }

        // update GPS time offset
        super.adjustGpsTimeOffset(gp);

        /* update UI */
        this.mainPage.uiAcquiredGeoPoint(gp);

        /* GPS error */
        GTClient gtc = GTClient.getInstance();
        // ERRMSG_GpsFixNotAvailable is raised once while fixes are missing, cleared on the next fix.
        // The isLastErrorCode check keeps the message from being posted repeatedly.
        boolean gpsErr = gtc.isLastErrorCode(ERRMSG_GpsFixNotAvailable);
        if (gp == null) {
            if (!gpsErr) {
                gtc.uiErrorMessage(ERRMSG_GpsFixNotAvailable,
                    gtc.getL10N(L10N.ErrMsg_GpsFixNotAvailable,"GPS fix not available"));
            }
        } else {
            if (gpsErr) {
                gtc.uiClearError(ERRMSG_GpsFixNotAvailable);
            }
        }

    }

    /* callback when odometer has changed */
    public void uiOdometerChanged(double odomKM, double tripKM)
    {
        this.mainPage.uiOdometerChanged(odomKM, tripKM);
    }

    /* callback when event counts have changed */
    public void uiEventCounts(int evPending, int evComplete)
    {
        this.mainPage.uiEventCounts(evPending, evComplete);
    }

    /* callback when events have been added to the event queue */
    public void uiEventQueued(GeoPoint evGP)
    {
        this.mainPage.uiEventQueued(evGP);
        // The notification shows queue state, so it is refreshed after each queued event when the
        // service is bound.
        if (this.gpsService != null) {
            this.gpsService.updateNotificationMessage();
        }
    }

    /* display a generic error message */
    public void uiErrorMessage(int errorCode, String errorText)
    {
        this.mainPage.uiErrorMessage(errorCode, errorText);
    }

    /* display a generic (status) message */
    public void uiInfoMessage(String infoText)
    {
        this.mainPage.uiInfoMessage(infoText);
    }

    /* clear the specified error */
    public void uiClearError(int errorCode)
    {
        this.mainPage.uiClearError(errorCode);
    }

    /* clear error display */
    public void uiClearError()
    {
        this.mainPage.uiClearError();
    }

    /* display a generic (cancellable) notice */
    public void uiNotice(String msg)
    {
        // notices are not displayed
    }

}
