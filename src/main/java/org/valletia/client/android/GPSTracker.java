/*
 * Wraps the Android LocationManager: starts GPS and/or network location updates as the settings
 * select, turns each delivered Location into a GeoPoint held in lastGeoPoint, and hands copies out
 * through getGeoPoint and waitForNextGeoPoint. lastGeoPoint is also the lock for start, stop and
 * restart, for each incoming fix and for satellite counts, and the monitor waiters block on; each
 * stored fix bumps a sequence number and calls notifyAll. When a GPS accuracy timeout is
 * configured and the update interval is at least 15 seconds, GPS runs in a single-shot mode. In
 * that mode it polls every second until a fix is accurate enough or the timeout passes, then
 * removes its listeners and posts a delayed runnable that restarts tracking. The suspended/running
 * state is persisted under the "app.gpsSuspended" property and restored by the constructor.
 */
package org.valletia.client.android;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.GeoPoint;
import org.valletia.client.gtc.GeoPointProvider;
import org.valletia.client.gtc.PlatformInterface;
import org.valletia.client.gtc.Settings;
import org.valletia.client.gtc.StringTools;

/**
*** The GPSTracker object encapsulates the interface to the underlying GPS/Network
*** location services.
**/

public class GPSTracker
    implements LocationListener,
               GpsStatus.Listener, GpsStatus.NmeaListener,
               GeoPointProvider
{

    // ------------------------------------------------------------------------

    private static final long ACCURACY_TIMEOUT_THRESHOLD_MS = 15_000L; // 15 seconds min.
    /**
     * Returned as-is by getGeoPointMinimumDelayMS.
     */
    private static final long GPS_MINIMUM_DELAY_MS          =  1_500L; // 1.5 second

    // ------------------------------------------------------------------------

    public static final long GPS_PROVIDER_INTERVAL_MS       = 300_000L; // 5 minutes
    private static final double  GPS_PROVIDER_METERS        = 0.0;
    private static final double  GPS_OFFSET_ACCURACY_METERS = 400.0;

    /**
     * Used for network updates only when the "any" provider setting is active; otherwise the
     * network provider uses the platform update interval.
     */
    private static final long NETWORK_PROVIDER_INTERVAL_MS       = 600_000L; // 10 minutes
    private static final double    NETWORK_PROVIDER_METERS       = 0.0;
    private static final double    NETWORK_OFFSET_ACCURACY_METERS = 1000.0;

    // ------------------------------------------------------------------------

    private static final boolean DEMO_LAT_LON         = false;
    /**
     * Read by onLocationChanged in place of the fix's latitude and longitude, and only while
     * DEMO_LAT_LON is true.
     */
    private static final double  DEMO_LATITUDE        =  37.84837;
    private static final double  DEMO_LONGITUDE       = -122.398637;
    private static final double  DEMO_SPEED           = 23.0;
    private static final double  DEMO_HEADING         = 351;
    private static final double  DEMO_ALTITUDE        = 8.0;
    private static final double  DEMO_ACCURACY        = 47.0;

    /**
     * Passes null so the two-argument form allocates a new Location.
     */
    public static Location createLocationFromGeoPoint(GeoPoint gp)
    {
        return GPSTracker.createLocationFromGeoPoint(gp, null);
    }

    /**
     * Returns null only when gp is null; otherwise returns the filled Location, either the one
     * supplied or a new one.
     */
    public static Location createLocationFromGeoPoint(GeoPoint gp, Location loc)
    {
        if (gp == null) {
            return null;
        } else {
            // A supplied Location is overwritten in place; a new one is created with the
            // GeoPoint's provider name only when none is given.
            if (loc == null) { loc = new Location(gp.getProvider()); }
            // The GeoPoint timestamp is in seconds and Location time in milliseconds, e.g. 12
            // becomes 12000.
            loc.setTime(gp.getTimestamp() * 1000L);
            loc.setLatitude(gp.getLatitude());
            loc.setLongitude(gp.getLongitude());
            // Converts km/h to m/s, e.g. 72 km/h × 1000 / 3600 = 20 m/s.
            loc.setSpeed((float)gp.getSpeedKPH() * 1000.0f / 3600.0f);
            loc.setBearing((float)gp.getHeading());
            loc.setAltitude(gp.getAltitude());
            loc.setAccuracy((float)gp.getAccuracyMeters());
            return loc;
        }
    }

    // ------------------------------------------------------------------------

    public static boolean IsGpsEnabled(Context ctx)
    {
        // Stays false when ctx is null or when looking up or querying the location service throws,
        // since every Throwable is caught.
        boolean hasGps = false;
        if (ctx != null) {
            try {
                LocationManager lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
                hasGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Throwable th) {    
                // ignore
            }
        }
        return hasGps;
    }

    public static boolean IsNetworkEnabled(Context ctx)
    {
        // Same rules as IsGpsEnabled, for the network provider: false on a null context or on any
        // throwable.
        boolean hasNet = false;
        if (ctx != null) {
            try {
                LocationManager lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
                hasNet = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Throwable th) {    
                // ignore
            }
        }
        return hasNet;
    }

    // ------------------------------------------------------------------------

    private MainPage gtcApp                 = null;
    /**
     * True only while _startGPSTracking is running.
     */
    private volatile boolean        startingGPSTracking         = false;
    private volatile LocationManager locationManager            = null;
    /**
     * Wall-clock time of the last GPS update request, and zero whenever no request is registered;
     * single-shot timeouts are measured from it, and the delayed-start runnable restarts only
     * while it is zero.
     */
    private volatile long           gpsStartTimeMS              = 0L;
    private volatile long           netStartTimeMS              = 0L;
    private volatile boolean        hasProvider_GPS             = false;
    private volatile boolean        hasProvider_Network         = false;
    /**
     * True while GPS is polled every second waiting for an accurate enough fix; cleared when that
     * fix is accepted or at each start.
     */
    private volatile boolean        gpsSingleShot               = false;
    /**
     * Created once and reused, so the same instance that was posted can be removed from the UI
     * queue.
     */
    private volatile Runnable       gpsDelayedStart             = null;
    /**
     * Starts true; cleared only when a provider request succeeds and set again by
     * _stopGPSTracking.
     */
    private volatile boolean        isGpsSuspended              = true;
    /**
     * Interval and distance cached from the platform at the last start; -1 means tracking was
     * never started.
     */
    private          long           minGpsIntervalMS            = -1L;
    private          double         minMovedMeters              = -1.0;
    /**
     * Holds the most recent fix and also serves as the lock and wait/notify monitor for tracker
     * state; it is never reassigned here, so every thread syncs on the same object.
     */
    private          GeoPoint       lastGeoPoint                = new GeoPoint();
    /**
     * Post-incremented for each stored fix, so waiters can detect a new fix even when two fixes
     * share a timestamp.
     */
    private volatile long           gpsSequence                 = 0L;

    /**
     * Number of satellites used in the last fix; attached only to GPS fixes.
     */
    private volatile int            satCount                    = 0;

    // ------------------------------------------------------------------------

    public GPSTracker(MainPage app) 
    { 
        this.gtcApp = app;
        // With no saved state the default is false, so construction starts tracking right away
        // through setGpsSuspended.
        this.restoreGpsSuspendedState();
    }

    // ------------------------------------------------------------------------

    private boolean _hasGpsDelayedStartRunnable()
    {
        return (this.gpsDelayedStart != null);
    }

    private Runnable _getGpsDelayedStartRunnable()
    {
        // Built lazily on first use; the runnable is posted on the UI queue with a delay and takes
        // the same lock as onLocationChanged and setGpsSuspended.
        if (this.gpsDelayedStart == null) {
            this.gpsDelayedStart = new Runnable() { public void run() {
                synchronized (GPSTracker.this.lastGeoPoint) {
                    // A suspend that happened during the delay cancels the restart.
                    if (!GPSTracker.this.isGpsSuspended) {
                        // Start times are zeroed by _removeLocationManagerListeners, and set
                        // again by _startGPSTracking. So a nonzero value means tracking was
                        // already restarted, and starting again would replace the running request.
                        if (GPSTracker.this.gpsStartTimeMS <= 0L) {
                            // While waiting for this event to fire, the GpsSingleShot may
                            // have transitioned into multi-shot mode and thus have already
                            // restarted GPSTracking.
                            GPSTracker.this._startGPSTracking(false); 
                        }
                    }
                }
            }};
        }
        return this.gpsDelayedStart;
    }

    // ------------------------------------------------------------------------

    public MainPage getMainPageContext()
    {
        // Falls back to the static MainPage context when the tracker was built with null.
        if (this.gtcApp == null) {
            this.gtcApp = MainPage.GetMainPageContext();
        }
        return this.gtcApp;
    }

    /**
     * True for both a negative (automatic) timeout and a positive timeout in seconds; only zero
     * disables single-shot mode.
     */
    public boolean hasGpsAccuracyTimeout()
    {
        GTClient    gtc      = GTClient.getInstance();
        Settings    settings = gtc.getSettings();
        return (settings.getGpsAccuracyTimeout() != 0L);
    }

    public long getGeoPointMinimumDelayMS()
    {
        return GPS_MINIMUM_DELAY_MS;
    }

    // ------------------------------------------------------------------------

    /**
    *** Re-initializes GPS tracking
    *** @return True if the GPS tracker was restarted, false otherwise.
    **/
    public boolean restartGPSTracking()
    {
        // Holds the state lock so a restart can't interleave with a fix being stored or with
        // suspend/resume.
        synchronized (this.lastGeoPoint) {
            return this._restartGPSTracking();
        }
    }

    /**
     * Returns false while suspended; starts fresh when no manager exists, otherwise re-registers
     * the listeners.
     */
    private boolean _restartGPSTracking()
    {
        boolean restarted = false;

        if (!this.isGpsSuspended) {
            if (this.locationManager == null) {
                restarted = this._startGPSTracking(false);
            } else {
                // checks for changes since the last time the GPS/Network location manager was started.
                GTClient    gtc      = GTClient.getInstance();
                PlatformInterface platform = gtc.getPlatform();

                // CHANGE THIS ONE if you don't want to always restart the GPS Tracker.
                final boolean ALWAY_RESTART_GPS_ON_PROPERTY_CHANGE = true;

                // With the constant true, every call restarts; the other branch restarts only when
                // the platform interval or distance differs from the values cached at the last
                // start.
                if (ALWAY_RESTART_GPS_ON_PROPERTY_CHANGE) {
                    // Restart GPS tracker regardless of any interval/distance changes
                    restarted = this._startGPSTracking(false);
                } else {
                    long     minGpsInt  = platform.getGeoPointUpdateIntervalMS();
                    double   minMovedM  = platform.getGeoPointMinumumDistance();
                    if ((this.minGpsIntervalMS != minGpsInt) || (this.minMovedMeters != minMovedM)) {
                        restarted = this._startGPSTracking(false);
                    }
                }

            }
        }

        return restarted;
    }

    // ------------------------------------------------------------------------

    private boolean _startGPSTracking(boolean saveGpsState)
    {
        // Both callers hold the lastGeoPoint lock; this method removes old registrations, picks
        // the providers from settings, requests updates and optionally persists the resulting
        // state.
        GTClient    gtc      = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        Settings    settings = gtc.getSettings();
        MainPage    mainPage = this.getMainPageContext();

        // get location manager
        this.startingGPSTracking = true;
        // The first start gets the manager from MainPage; later starts drop the existing
        // registrations so listeners are not registered twice.
        if (this.locationManager == null) {
            this.locationManager = (LocationManager)mainPage.getSystemService(Context.LOCATION_SERVICE);
        } else {
            this._removeLocationManagerListeners();
        }

        // remove any delayed start runnable
        if (this._hasGpsDelayedStartRunnable()) {
            // Cancels a pending delayed restart so it can't fire after this explicit start.
            mainPage.uiRemovePost(this._getGpsDelayedStartRunnable());
        }
        // Reset here and decided again below, only when the GPS provider is requested.
        this.gpsSingleShot = false;

        // get location providers
        this.hasProvider_GPS     = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        this.hasProvider_Network = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // checks
        boolean startedLP = false; // "location providers"
        // Both start times are zeroed first and set again only for providers that are actually
        // requested.
        this.gpsStartTimeMS                 = 0L;
        this.netStartTimeMS                 = 0L;
        // The settings pick the providers; "any" enables both GPS and network.
        boolean setNET = settings.isLocationProvider(LocationManager.NETWORK_PROVIDER);
        boolean setGPS = settings.isLocationProvider(LocationManager.GPS_PROVIDER);
        boolean setANY = settings.isLocationProvider("any");

        // get base interval
        this.minMovedMeters                 = platform.getGeoPointMinumumDistance();
        // Cached so _restartGPSTracking can compare later values; also the base update interval.
        this.minGpsIntervalMS               = platform.getGeoPointUpdateIntervalMS();

        // start GPS location
        if (setGPS || setANY) {

            // init
            String provider = LocationManager.GPS_PROVIDER;
            // LocationManager takes the distance as a float.
            float  updDist  = (float)this.minMovedMeters; // minimum distance delta meters
            long   updIntMS = 0L;

            // calculate interval
            if (this.hasGpsAccuracyTimeout() && (this.minGpsIntervalMS >= ACCURACY_TIMEOUT_THRESHOLD_MS)) {
                // Example: an interval of 60000 ms with an accuracy timeout requests GPS every
                // 1000 ms in single-shot mode; 10000 ms is below the 15000 ms threshold, so it
                // requests every 10000 ms with single-shot off.
                updIntMS             = 1000L;
                this.gpsSingleShot   = true;
            } else {
                updIntMS             = this.minGpsIntervalMS;
                this.gpsSingleShot   = false;
            }

            // start GPS
            try {
                // Recorded before the request so the single-shot timeout counts from the moment
                // updates were requested.
                this.gpsStartTimeMS = System.currentTimeMillis();
                this.locationManager.requestLocationUpdates(provider, updIntMS, updDist, this); // this = LocationListener
                // Registers for satellite status events, which feed satCount.
                this.locationManager.addGpsStatusListener(this); // get satellite information
                // Marked running once any provider registers; if every request throws,
                // isGpsSuspended keeps whatever value it had.
                this.isGpsSuspended = false;
                startedLP           = true;
            } catch (Exception exp) {
                // may occur if required permissions are not granted
                GTClient.PLog.e("GTC", "[gps] Start Location updates ERROR[" + provider + "]: " + exp.getLocalizedMessage());
            }

        }

        // start NETWORK location
        if (setNET || setANY) {

            // init
            String provider = LocationManager.NETWORK_PROVIDER;
            // With "any", network updates use no distance filter and the 10-minute interval;
            // otherwise they use the same distance and interval as GPS.
            float  updDist  = setANY? 0.0F : (float)this.minMovedMeters; // minimum distance delta meters
            long   updIntMS = setANY? NETWORK_PROVIDER_INTERVAL_MS : this.minGpsIntervalMS;

            // start NETWORK
            try {
                this.netStartTimeMS = System.currentTimeMillis();
                this.locationManager.requestLocationUpdates(provider, updIntMS, updDist, this); // this = LocationListener
                GTClient.PLog.d("GTC","[gps] Started Location updates: " + provider);
                this.isGpsSuspended = false;
                startedLP           = true;
            } catch (Exception exp) {
                // may occur if required permissions are not granted
                GTClient.PLog.e("GTC", "[gps] Start Location updates ERROR[" + provider + "]: " + exp.getLocalizedMessage());
            }

        }

        // save GPS state
        if (saveGpsState) {
            // Persisted only when the caller asks for it; restart paths pass false.
            this.setSavedGpsSuspendState(this.isGpsSuspended);
        }

        this.startingGPSTracking = false;
        // True when at least one provider was registered.
        return startedLP;

    }

    // ------------------------------------------------------------------------

    // LocationListener

    /** 
    *** Called when the location has changed.
    *** @param loc  Current Location object
    **/
    @Override
    public void onLocationChanged(Location loc) 
    {
        // A blank provider name or "gps", in any case, is treated as a GPS fix.
        String locProv = StringTools.trim(loc.getProvider());
        boolean isGPS = true;
        if (!StringTools.isBlank(locProv) && !locProv.equalsIgnoreCase("gps")) {
            isGPS = false;
        }
        if (this.locationManager != null) {
            // if the GPS location provider is enabled, then 
            // ignore non-GPS location providers
            if (!isGPS && this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                GTClient.PLog.d("GTC", "[gps] Ignoring non-GPS provider Location: " + locProv);
                return;
            }
        }

        GTClient        gtc			    = GTClient.getInstance();
        PlatformInterface 	platform 	= gtc.getPlatform();
        Settings    	settings 		= gtc.getSettings();
        // Re-read from the platform on each fix rather than taken from the cached
        // minGpsIntervalMS.
        long        	gpsIntMS 		= platform.getGeoPointUpdateIntervalMS();
        // A value of zero or less accepts any accuracy in single-shot mode.
        double      	minAccuracyM    = settings.getMinimumAccuracy_Meters();

        long nowMS      = System.currentTimeMillis();
        long fixtimeMS  = loc.getTime();
        String geoProv  = locProv;
        double  latitude  = DEMO_LAT_LON?   DEMO_LATITUDE  : loc.getLatitude();
        double  longitude = DEMO_LAT_LON?   DEMO_LONGITUDE : loc.getLongitude(); 
        double  accuracyM = loc.getAccuracy();
        // Converts m/s to km/h, e.g. 20 m/s × 3.6 = 72 km/h.
        double  speedKPH  = loc.getSpeed() * 3.6;
        double  heading   = loc.getBearing();
        double  altitudeM = loc.getAltitude();

        synchronized (this.lastGeoPoint) {

            // calculate heading
            if (speedKPH == 0.0) {
                // When stationary, the previous heading is kept instead of the bearing reported
                // with this fix.
                heading = this.lastGeoPoint.getHeading();
            }

            // new GeoPoint
            GeoPoint gp = new GeoPoint();
            gp.setProvider(geoProv);
            // Location time is in milliseconds, matching the seconds-to-milliseconds conversion in
            // createLocationFromGeoPoint.
            gp.setTimestampMS(fixtimeMS);
            gp.setLatitude(latitude);
            gp.setLongitude(longitude);
            gp.setAccuracyMeters(accuracyM);
            gp.setSpeedKPH(speedKPH);
            gp.setHeading(heading);
            gp.setAltitude(altitudeM);
            // Non-GPS fixes report zero satellites.
            gp.setSatelliteCount(isGPS? this.satCount : 0);

            // check for GPS SingleShot
            if (isGPS && this.gpsSingleShot && this.hasGpsAccuracyTimeout()) {
                // Single-shot handling applies only to GPS fixes while polling, and only while an
                // accuracy timeout is still configured.
                MainPage mainPage = this.getMainPageContext();

                // If accuracy or elapsed time is adequate, remove the locationManager listeners and restart
                // the locationManager after a brief delay.
                if ((minAccuracyM <= 0.0) || (accuracyM <= minAccuracyM)) {

                    // accuracy is good enough
                    this.gpsSingleShot = false;
                    // Stops the 1-second polling; the restart is posted gpsIntMS - 3500 ms later,
                    // e.g. 60000 gives 56500 ms.
                    this._removeLocationManagerListeners();
                    mainPage.uiPostDelayed(this._getGpsDelayedStartRunnable(), gpsIntMS - 3500L);
                    // Each branch stores the fix, bumps the sequence and wakes waiters, so callers
                    // of waitForNextGeoPoint see every accepted fix.
                    this.lastGeoPoint.copyFromGeoPoint(gp);
                    this.lastGeoPoint.setSequence(this.gpsSequence++);
                    this.lastGeoPoint.notifyAll(); // wakeup any waitForNextGeoPoint

                } else {

                    // accuracy is too low

                    // assume "gpsTimeout == 0" (seconds)
                    long gpsTimeoutMS = 0L;

                    // adjust gpsTimeout based on interval
                    long gpsTimeoutSec = settings.getGpsAccuracyTimeout();
                    // Automatic timeout from the interval, e.g. 45000 ms falls in the ≤60000 band
                    // and gives 10000 ms.
                    if (gpsTimeoutSec < 0L) {
                        // automatic gpsTimeout, approximated from the GPS update interval
                        if        (gpsIntMS <=  30000L /*   30 seconds */) {
                            gpsTimeoutMS = 5000L; // 5 sec.
                        } else
                        if        (gpsIntMS <=  60000L /*   60 seconds */) {
                            gpsTimeoutMS = 10000L; // 10 sec.
                        } else
                        if        (gpsIntMS <= 120000L /*  120 seconds */) {
                            gpsTimeoutMS = 15000L; // 15 sec.
                        } else {
                            gpsTimeoutMS = 20000L; // 20 sec.
                        }
                    } else
                    if (gpsTimeoutSec > 0L) {
                        // use the configured gpsTimeout value
                        gpsTimeoutMS = gpsTimeoutSec * 1000L;
                    }
                    // Example: a configured 30 s timeout with a 20000 ms interval is capped to
                    // 20000 ms.
                    if (gpsTimeoutMS > gpsIntMS) {
                        // limit gpsTimeout value to the GPS update interval
                        gpsTimeoutMS = gpsIntMS;
                    }

                    // check elapsed time since start
                    if ((nowMS - this.gpsStartTimeMS) > gpsTimeoutMS) {
                        // elapsed time has exceeded expected time threshold.
                        this.gpsSingleShot = false;
                        // Once more time than the timeout has passed since the request, e.g. 12 s
                        // against 10000 ms, the less accurate fix is accepted and polling stops as
                        // in the accurate case.
                        this._removeLocationManagerListeners();
                        mainPage.uiPostDelayed(this._getGpsDelayedStartRunnable(), gpsIntMS - 3500L);
                        this.lastGeoPoint.copyFromGeoPoint(gp);
                        this.lastGeoPoint.setSequence(this.gpsSequence++);
                        this.lastGeoPoint.notifyAll(); // wakeup any waitForNextGeoPoint
                    } else {
                        // Accuracy is still not good enough, continue GPS single-shot decoding
                        this.lastGeoPoint.copyFromGeoPoint(gp);
                        // Within the timeout, the fix is still published so waiters get it, and
                        // polling continues.
                        this.lastGeoPoint.setSequence(this.gpsSequence++);
                        this.lastGeoPoint.notifyAll(); // wakeup any waitForNextGeoPoint
                    }

                }

            } else {
                // Outside single-shot mode every fix that reaches here is published.
                this.lastGeoPoint.copyFromGeoPoint(gp);
                this.lastGeoPoint.setSequence(this.gpsSequence++);
                this.lastGeoPoint.notifyAll(); // wakeup any waitForNextGeoPoint
            }

        }

    }

    /**
    *** Called when the provider is enabled by the user.
    *** @param provider  Location provider
    **/
    @Override
    public void onProviderEnabled(String provider) 
    {
        // Only the provider flags change; tracking is not restarted, and null is ignored.
        if (provider != null) {
            if        (provider.equalsIgnoreCase("gps")) {
                this.hasProvider_GPS = true;
            } else
            if (provider.equalsIgnoreCase("network")) {
                this.hasProvider_Network = true;
            } else {
                GTClient.PLog.w("GTC", "[gps] Unknown provider enabled: " + provider);
            }
        }
    }

    /** 
    *** Called when the provider is disabled by the user.
    *** @param provider  Location provider
    **/
    @Override
    public void onProviderDisabled(String provider) 
    {

        GTClient 	gtc 		= GTClient.getInstance();
        Settings settings 		= gtc.getSettings();
        boolean  setNET 		= settings.isLocationProvider(LocationManager.NETWORK_PROVIDER);
        boolean  setGPS 		= settings.isLocationProvider(LocationManager.GPS_PROVIDER);
        boolean  setANY 		= settings.isLocationProvider("any");
        // Declared final because the UI runnables below capture it.
        final MainPage mainPage = this.getMainPageContext();
        
        if (provider != null) {
            
            if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {

                this.hasProvider_GPS = false;
                GTClient.PLog.w("GTC", "[gps] Provider disabled:" + provider);
                // The alert check is posted to the UI thread only when the disabled provider is
                // one the settings select; tracking itself is left registered.
                if (setGPS || setANY) {
                    mainPage.postToUiThread(new Runnable() { // protect UI thread
                        public void run() {
                            mainPage.checkNetworkGpsAlert();
                        }
                    });
                }

            } else if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {

                this.hasProvider_Network = false;
                GTClient.PLog.w("GTC", "[gps] Provider disabled:" + provider);
                if (setNET || setANY) {
                    mainPage.postToUiThread(new Runnable() { // protect UI thread
                        public void run() {
                            mainPage.checkNetworkGpsAlert();
                        }
                    });
                }

            } else {

                GTClient.PLog.w("GTC", "[gps] Unknown provider disabled: " + provider);

            }

        }

    }

    /** 
    *** Called when the provider status changes.
    **/
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) 
    {
        String value = null; 
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE       : 
                value = "OUT_OF_SERVICE";	
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE: 
                value = "TEMPORARILY_UNAVAILABLE";	
                break;
            case LocationProvider.AVAILABLE            : 
                value = "AVAILABLE";    	
                break;
            default: 
                value = "Unknown("+status+")";
                break;
        }
    }

    // ------------------------------------------------------------------------

    private void _stopGPSTracking(boolean saveGpsState)
    {
        // Removes all listeners and drops the manager, so the next start gets a fresh one and
        // _restartGPSTracking takes its start path.
        GTClient gtc = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();

        this._removeLocationManagerListeners();
        this.locationManager = null;

        // A pending delayed-start runnable is not removed here; it checks this flag before
        // starting.
        this.isGpsSuspended = true;

        if (saveGpsState) {
            this.setSavedGpsSuspendState(this.isGpsSuspended);
        }

    }

    private void _removeLocationManagerListeners()
    {
        if (this.locationManager != null) {
            // Each removal has its own try, so a failure or a listener that was never added
            // doesn't skip the others.
            try { this.locationManager.removeUpdates(this); } catch (Throwable th) {/*ignore*/} // this = LocationListener
            // GpsStatus *if* listener was added
            try { this.locationManager.removeGpsStatusListener(this); } catch (Throwable th) {/*ignore*/}
            // GpsStatus.NmeaListener *if* listener was added
            try { this.locationManager.removeNmeaListener(this); } catch (Throwable th) {/*ignore*/}
        }
        this.hasProvider_GPS                = false;
        this.hasProvider_Network            = false;
        // Zero start times tell the delayed-start runnable that tracking needs restarting.
        this.gpsStartTimeMS                 = 0L;
        this.netStartTimeMS                 = 0L;
    }

    // ------------------------------------------------------------------------

    // GeoPointProvider

    /**
    *** Returns the current GeoPoint previously populated by 'onLocationChanged'
    *** @return The current GeoPoint
    **/
    @Override
    public GeoPoint getGeoPoint(GeoPoint gp)
    {
        // Returns a copy made under the lock; a null argument is returned unchanged.
        if (gp != null) {
            gp.clear();
            synchronized (this.lastGeoPoint) {
                gp.copyFromGeoPoint(this.lastGeoPoint);
            }
        }
        return gp;
    }

    /**
    *** Waits for the next GeoPoint.
    *** @param gp        The previous GeoPoint for which we are waiting for a more recent GeoPoint.
    *** @param timeoutMS The maximum number of milliseconds to wait for the next GeoPoint.
    *** @return The next GeoPoint (copied into 'gp'), or null if no more recent GeoPoint was 
    *** obtained within the timeout or GPS tracking is suspended.
    **/
    @Override
    public GeoPoint waitForNextGeoPoint(GeoPoint gp, long timeoutMS)
    {
        if (gp != null) {
            GTClient        gtc      = GTClient.getInstance();
            PlatformInterface platform = gtc.getPlatform();
            GeoPoint rtnGP = null;
            synchronized (this.lastGeoPoint) {
                // Deadlines use the platform's elapsed-time clock rather than wall time.
                for (long startMS = platform.getElapsedTimeMillis();;) {
                    // Checked on every pass, including after each wake-up, so a suspension ends
                    // the wait with null.
                    if (this.isGpsSuspended) {
                        // GPSTracker is suspended, do not wait
                        rtnGP = null;
                        break;
                    }
                    long oldGPSequ = (gp != null)? gp.getSequence() : this.lastGeoPoint.getSequence();
                    long oldGPTime = (gp != null)? gp.getTimestamp() : this.lastGeoPoint.getTimestamp();
                    // A non-negative sequence on the caller's point is compared by sequence;
                    // otherwise the timestamp decides whether a newer fix exists.
                    if (oldGPSequ >= 0L) {
                        if (this.lastGeoPoint.getSequence() != oldGPSequ) {
                            rtnGP = (gp != null)? gp.copyFromGeoPoint(this.lastGeoPoint) : rtnGP;
                            break;
                        }
                    } else
                    if (this.lastGeoPoint.getTimestamp() != oldGPTime) {
                        rtnGP = (gp != null)? gp.copyFromGeoPoint(this.lastGeoPoint) : rtnGP;
                        break;
                    }
                    // wait
                    {
                        // Example: timeout 90000 ms with 20000 ms elapsed leaves 70000 ms, capped
                        // to 30000; the loop re-checks after each wake-up, and wait releases the
                        // lock so fixes can be stored meanwhile.
                        long deltaMS = platform.getElapsedTimeMillis() - startMS;
                        if (deltaMS < timeoutMS) {
                            long waitMS = timeoutMS - deltaMS;
                            if (waitMS > 30000L) { waitMS = 30000L; } // max wait 30 seconds
                            try {
                                this.lastGeoPoint.wait(waitMS); // wakes up when 'notifyAll()' is issued
                            } catch (InterruptedException ie) {
                                // The interrupt flag is restored and null is returned.
                                Thread.currentThread().interrupt(); // keep the interrupt for the caller
                                break; // rtnGP is still null
                            }
                        } else {
                            // Deadline reached without a newer fix.
                            rtnGP = null;
                            break;
                        }
                    }
                }
            }
            return rtnGP;
        }
        return gp;
    }

    // ------------------------------------------------------------------------

    public boolean getSavedGpsSuspendState(boolean dft)
    {
        GTClient        gtc      = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        // Defaults to dft when the property is absent.
        return platform.getBoolean("app.gpsSuspended", dft);
    }

    public void setSavedGpsSuspendState(boolean val)
    {
        GTClient gtc = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        // Writes only when the property is missing or holds a different value.
        if (!platform.hasProperty("app.gpsSuspended")) {
            platform.setBoolean("app.gpsSuspended", val);
        } else {
            if (platform.getBoolean("app.gpsSuspended", val) != val) {
                platform.setBoolean("app.gpsSuspended", val);
            }
        }
    }

    public boolean restoreGpsSuspendedState()
    {
        // With no saved value, tracking is started.
        boolean gpsSusp = this.getSavedGpsSuspendState(false); // DEFAULT
        this.setGpsSuspended(gpsSusp);
        return gpsSusp;
    }

    /**
    *** Enables/disables geographic point tracking
    **/
    @Override
    public void setGpsSuspended(boolean suspend) 
    {
        GTClient gtc = GTClient.getInstance();

        // Save GPS state? (depending on app shutdown)
        boolean saveGpsState = gtc.isShutdown()? false : true;

        // Start and stop run under the same lock as fixes and waiters.
        synchronized (this.lastGeoPoint) {
            if (suspend) {
                this._stopGPSTracking(saveGpsState);
            } else {
                this._startGPSTracking(saveGpsState);
            }
        }
    }

    /**
    *** Returns true if GPS tracking is suspended 
    **/
    @Override
    public boolean isGpsSuspended() 
    {
        return this.isGpsSuspended;
    }

    // ----------------------------------------------------------------------------
    // Satellite information

    /**
    *** GPS status changed
    *** @param event  One of the following integers: 
    ***              GPS_EVENT_STARTED       = 1;
    ***              GPS_EVENT_STOPPED       = 2;
    ***              GPS_EVENT_FIRST_FIX     = 3;
    ***              GPS_EVENT_SATELLITE_STATUS = 4;
    **/
    @Override
    public void onGpsStatusChanged(int event)
    {
        // Only satellite status events are handled; the count is updated under the same lock that
        // stores fixes.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            synchronized (this.lastGeoPoint) {
                if (this.locationManager != null) {
                    // Passing null lets LocationManager allocate the GpsStatus.
                    GpsStatus   gpsStat = this.locationManager.getGpsStatus((GpsStatus)null);
                    int         satCnt  = 0;
                    // Example: 9 satellites listed and 6 used in the fix give satCount 6.
                    for (GpsSatellite sat : gpsStat.getSatellites()) {
                        // count only satellites used in the last fix
                        if (sat.usedInFix()) { satCnt++; }
                    }
                    this.satCount = satCnt;
                }
            }
        }
    }

    /**
    *** NMEA sentence received 
    *** @param timestamp  The timestamp of the sentence
    *** @param nmea       The NMEA sentence
    **/
    @Override
    public void onNmeaReceived(long timestamp, String nmea)
    {
        // Each sentence is logged at info level with its timestamp.
        GTClient.PLog.i("GTC", "[gps] NMEA Received [" + timestamp + "]: " + nmea);
    }

}
