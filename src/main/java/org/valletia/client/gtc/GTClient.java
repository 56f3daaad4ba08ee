/*
 * Provides one shared client object that sits between a platform layer and the tracking
 * components. It owns the settings, a periodic event analyzer, an event handler and at most one
 * server handler, and most calls are forwarded to one of these. The server's version reply, in
 * JSON or key=value form, is turned into properties and then parsed into a server family, minimum
 * transmit intervals and impromptu status codes. UI updates go to the platform and to registered
 * GeoPoint consumers, and repeated error codes are suppressed by comparing against one shared
 * last-error code. createGTClient must run before getInstance returns anything, and after shutdown
 * the threads are not started again.
 */
package org.valletia.client.gtc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements GTClientInterface through one instance reached by static accessors. Fields used from
 * several threads are either volatile or guarded by serverVersionLock, while gpConsumerList is
 * guarded by its own monitor.
 */
public class GTClient
    implements GTClientInterface
{

// ----------------------------------------------------------------------------

    public static class PLog
    {
        /**
         * Debug and info messages are discarded here; only warnings and errors reach the
         * LogForward, with levels 2 and 3.
         */
        public static void d(String tag, String msg) {
        }
        public static void i(String tag, String msg) {
        }
        public static void w(String tag, String msg) {
            // Nothing is logged until setLogForward supplies a receiver; the static field is read
            // without locking.
            if (GTClient.logForward != null) {
                GTClient.logForward.forwardLog(2, tag, msg);
            }
        }
        public static void e(String tag, String msg) {
            if (GTClient.logForward != null) {
                GTClient.logForward.forwardLog(3, tag, msg);
            }
        }
    }

// ----------------------------------------------------------------------------

    /**
    *** Interface for forwarding log entries.
    **/
    public interface LogForward {
        /**
         * Called by PLog for warnings with errLevel 2 and for errors with errLevel 3.
         */
        public void forwardLog(int errLevel, String tag, String msg);
    }

// ----------------------------------------------------------------------------

    public static final boolean DEFAULT_SEND_VIA_POST  = false;

    /**
     * Returned unchanged by transmitViaPOST, so that method reports false unless a subclass
     * overrides it.
     */
    public static final boolean DEFAULT_CTRAC_POST     = false;

    /**
     * Tag passed with every log call made in this class.
     */
    public static final String  LOG = "GTC";

// ----------------------------------------------------------------------------

    private static LogForward     logForward        = null;

    /**
     * Assigned inside the private constructor rather than in createGTClient, and never cleared
     * here.
     */
    private static GTClient       singletonInstance = null;

// ----------------------------------------------------------------------------

    private PlatformInterface     platform          = null;

    private Settings              settings          = null;

    private PeriodicEventAnalyzer eventAnalyzer     = null;

    private EventHandler          eventHandler      = null;

    private Server                serverHandler     = null;

    /**
     * Monitor guarding the server version fields, latestAppVersion with newVersionAvailable, and
     * gtsUser, which may be written and read from different threads.
     */
    private Object                serverVersionLock = new Object();
    private String                serverVersion     = null;
    private volatile boolean      forceXPortViaGET  = false;
    private boolean               serverXPortViaPOST= false;
    /**
     * True only after a non-blank version was processed; hasServerVersion and getServerVersion
     * both report through this flag.
     */
    private boolean               serverVersion_init= false;
    /**
     * Volatile so that isCelltracServer and isNewGprmcServer can read these flags without taking
     * serverVersionLock.
     */
    private volatile boolean      isCtracServer     = false;
    private volatile boolean      isNewGprmcServer  = false;

    private User                  gtsUser           = null;

    // newer client version available?
    private String                latestAppVersion  = null;
    /**
     * Written together with latestAppVersion under serverVersionLock by setNewestAppVersion.
     */
    private boolean               newVersionAvailable = false;

    // device info?
    private String                accountID         = "";
    /**
     * Both start as empty strings; setDevice updates deviceID from a Device object.
     */
    private String                deviceID          = "";

    // event notification
    private GeoPoint              lastGeoPoint      = new GeoPoint();
    /**
     * Last code reported to the UI, starting at -1. The ui* methods compare against it to suppress
     * repeats, and clearLastErrorCode sets it to 0.
     */
    private volatile int          lastErrCode       = -1;

    // client mirror
    private Vector<GeoLatLonTime> recentPoints      = new Vector<GeoLatLonTime>();
    private Vector<GeoPoint>      recentEvents      = new Vector<GeoPoint>();
    
    // GeoPoint consumers
    private HashSet<GeoPointConsumer> gpConsumerList = new HashSet<GeoPointConsumer>();

    // shutdown
    private volatile boolean      shutdown          = false;

// ----------------------------------------------------------------------------
// Util

    public static boolean sleepMS(long ms)
    {
    	// Reports whether the full sleep completed; an interruption or any other Throwable yields
    	// false, and catching InterruptedException leaves the thread's interrupt flag cleared.
    	boolean didSleep = false;
        try { 
            Thread.sleep(ms);
            didSleep = true;
        } catch (Throwable th) {
            // ignore
        }
        return didSleep;
    }

    public static boolean sleepSec(int sec)
    {
        // Widened to long before multiplying so that large second counts do not overflow int; for
        // example 3,000,000 seconds gives 3,000,000,000 ms, which is beyond the int range.
        return GTClient.sleepMS((long)sec * 1000L);
    }

// ----------------------------------------------------------------------------
// UncaughtErrorHandler for Thread

    private void _reportError(String host, String osv, String msg, Throwable th)
        throws Throwable
    {
        // Writes the optional message and then the stack trace into a byte array and POSTs it to
        // host. Exceptions propagate to the runnable in reportError, which discards them.
        PlatformInterface pif = GTClient.getInstance().getPlatform();

        /* convert Throwable to byte[] */
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintWriter pw = new PrintWriter(baos);
        if (!StringTools.isBlank(msg)) {
            pw.println(msg);
        }
        th.printStackTrace(pw);
        // The flush is needed before toByteArray, because PrintWriter buffers its output and the
        // bytes would otherwise be incomplete.
        pw.flush();
        pw.close();
        final byte data[] = baos.toByteArray();

        /* report error data */
        StringBuffer args = new StringBuffer();
        // Query arguments identify the client, its application version and the OS version, and cmd
        // names the kind of report.
        Server.AppendArg(args, "gtc" , pif.getGTClientID());
        Server.AppendArg(args, "app" , pif.getApplicationVersionString(false));
        Server.AppendArg(args, "osv" , osv);
        Server.AppendArg(args, "cmd" , "CGTSErr");
        java.net.URL url = Server.CreateURL(host, false, false, false, args.toString(), true);
        Server.SendData_POST("UncaughtError", url, data, 4000, 200);

    }

// ----------------------------------------------------------------------------
// factory/singleton creation

    /**
    *** Create (if necessary) the GTClient instance
    **/
    public static GTClient createGTClient(PlatformInterface platform)
    {
        // Not synchronized. A later call returns the existing instance and ignores its platform
        // argument.
        if (GTClient.singletonInstance == null) {
            // note: the constructor assigns GTClient.singletonInstance
            new GTClient(platform);
        }
        return GTClient.singletonInstance;
    }

    /**
    *** Returns an instance of the GTClient (May return null)
    **/
    public static GTClient getInstance()
    {
        // Returns null before createGTClient has run, after logging an error banner, so early
        // callers must check the result.
        if (GTClient.singletonInstance == null) {
            PLog.e(GTClient.LOG, "[gtc] Error: ===================================================");
            PLog.e(GTClient.LOG, "[gtc] Error: 'getInstance()' called before GTClient initialized!");
            PLog.e(GTClient.LOG, "[gtc] Error: ===================================================");
        }
        return GTClient.singletonInstance;
    }

    /**
    *** Returns true if GTClient has been initialized
    *** @return True if GTClient has been initialized
    **/
    public static boolean isInitialized()
    {
        return (GTClient.singletonInstance != null);
    }
    
    /**
    *** Sets the logging interface for forwarding log entries
    *** @param lf  Sets the interface for forwarding log entries
    **/
    public static void setLogForward(LogForward lf)
    {
        // Can be set before or after the instance exists, because PLog reads only this static
        // field.
        GTClient.logForward = lf;
    }
    
// ----------------------------------------------------------------------------
// constructor (singleton)

    private GTClient(PlatformInterface platform)
    {
        GTClient.singletonInstance = this;

        /* PlatformInterface */
        if (platform == null) {
            throw new RuntimeException("PlatformInterface must not be null!");
        }
        // Settings, analyzer and event handler are built eagerly, but the server handler stays
        // null until startServerThread runs, so getServerHandler and addServerCommand must allow
        // for null.
        this.platform = platform;

        /* Settings */
        this.settings = Settings.getInstance();

        /* periodic/alarm event analysis */
        this.eventAnalyzer = new PeriodicEventAnalyzer();

        /* EventHandler */
        this.eventHandler = new EventHandler();

        /* Server handler */
        this.serverHandler = null;

    }

// ----------------------------------------------------------------------------
// Set Server Version

    private void _setServerVersion(Properties versProps)
    {
        // Every field is reset to its default first, so each call replaces the previous server
        // state instead of merging with it. The whole update happens under serverVersionLock, so
        // readers that take the lock never see a half-applied version.
        synchronized (this.serverVersionLock) { // possibly called from different thread

            /* Settings */
            final Settings cfg = this.getSettings();

            /* reset defaults */
            Settings.GTCM_minimumTransmitInterval = 0L;
            // These defaults survive only when the server sends none of mti, mi or di.
            Settings.GTCM_movingInterval          = 30L;
            Settings.GTCM_dormantInterval         = 60L;
            this.isCtracServer     = false;
            this.isNewGprmcServer  = false;
            this.serverVersion     = null;
            this.serverVersion_init= false;
            this.serverXPortViaPOST= false;

            /* clear status codes */
            cfg.setImpromptuStatusCodes(null);

            /* init defaults */
            String serverVers     = null;
            String serverXport    = null;
            String serverProto    = null;
            String mti            = null;
            String mi             = null;
            String di             = null;
            String isc            = null;

            /* server properties? */
            if (versProps != null) {

                /* server version */
                serverVers = versProps.getProperty("ver", null);

                /* ctrac: transport features? */
                serverXport = versProps.getProperty("x", null);
                    
                /* ctrac: protocol? */
                serverProto = versProps.getProperty("p", null);

                /* ctrac: minimum transmit interval */
                mti = versProps.getProperty("mti", null);

                /* ctrac: moving transmit interval */
                mi = versProps.getProperty("mi", null);

                /* ctrac: dormant transmit interval */
                di = versProps.getProperty("di", null);

                /* ctrac: impromptu status codes */
                isc = versProps.getProperty("isc", null);

            }

            /* process server version */
            if (!StringTools.isBlank(serverVers)) {
                // The trimmed prefix picks the server family, tested in the order ctrac or gtc,
                // gprmc, gc101, blank, ?, and then anything else.
                this.serverVersion = StringTools.trim(serverVers);
                if (this.serverVersion.startsWith("ctrac") || this.serverVersion.startsWith("gtc")) {
                    // This is either a 'ctrac' or 'gtc' DCS/DSS (CellTrac)
                    this.isCtracServer = true;

                    /* transport mechanism */
                    boolean transportPost = false;
                    boolean transportGet  = false;
                    if (!StringTools.isBlank(serverProto)) {
                        // Comma-separated protocol names are matched case-insensitively, and
                        // unrecognized names are skipped.
                        String[] proto = serverProto.split(",");
                        for (int u = 0; u < proto.length; u++) {
                            if (proto[u].equalsIgnoreCase("POST")) {
                                transportPost = true;
                            } else
                            if (proto[u].equalsIgnoreCase("GET")) {
                                transportGet  = true;
                            } else {
                                // ignore
                            }
                        }
                    }
                    if (transportPost || transportGet) {
                        if (!transportPost) {
                            PLog.i(GTClient.LOG, "[gtc] POST not supported by server (POST tansport disabled)");
                            this.serverXPortViaPOST = false;
                        } else {
                            PLog.i(GTClient.LOG, "[gtc] POST not supported (POST tansport disabled)");
                            this.serverXPortViaPOST = false;
                        }                     
                    } else {
                        PLog.i(GTClient.LOG, "[gtc] POST/GET not supported by server (POST tansport disabled)");
                        this.serverXPortViaPOST = false;
                    }

                    /* minimum/moving/dormant Transmit intervals */
                    if (true) {
                        // A missing value falls back to -1, the default passed here.
                        long min_mti = StringTools.parseLong(mti, -1L);
                        long min_mi  = StringTools.parseLong(mi , -1L);
                        long min_di  = StringTools.parseLong(di , -1L);
                        // Intervals change only when at least one value is non-negative. All three
                        // are then raised to at least their ABSM floors, so an absent value takes
                        // its floor instead of keeping its default. For example, mti=10 alone,
                        // with mi and di missing, sets mi to max(-1, ABSM_movingInterval) and
                        // replaces the default 30.
                        if ((min_mti < 0L) && (min_mi < 0L) && (min_di < 0L)) {
                            // do nothing, keep current configuration values
                        } else {
                            Settings.GTCM_minimumTransmitInterval = Math.max(min_mti, Settings.ABSM_minimumTransmitInterval);
                            Settings.GTCM_movingInterval          = Math.max(min_mi , Settings.ABSM_movingInterval);
                            Settings.GTCM_dormantInterval         = Math.max(min_di , Settings.ABSM_dormantInterval);
                            PLog.d(GTClient.LOG, "[gtc] Minimum Intervals: "+
                                "mti="+Settings.GTCM_minimumTransmitInterval+", "+
                                "mi="+Settings.GTCM_movingInterval+", "+
                                "di="+Settings.GTCM_dormantInterval);
                        }
                    }

                    /* impromptu status codes */
                    if (!StringTools.isBlank(isc)) {
                        // ("code:description,code:description,...")
                        StatusCodes.Code iscArry[] = null;
                        // Each entry is either code or code:description. For example
                        // "12:Arrived,15" gives code 12 with description Arrived and code 15 with
                        // a null description; the code text is parsed with 0 as the fallback.
                        String iscList[] = isc.split(",");
                        if ((iscList != null) && (iscList.length > 0)) {
                            iscArry = new StatusCodes.Code[iscList.length];
                            for (int u = 0; u < iscList.length; u++) {
                                int p = iscList[u].indexOf(":");
                                String cs = (p >= 0)? iscList[u].substring(0,p) : iscList[u];
                                // Splits at the first colon only, so a description may itself
                                // contain colons.
                                String d  = (p >= 0)? iscList[u].substring(p+1) : null;
                                int c = StringTools.parseInt(cs, 0);
                                iscArry[u] = new StatusCodes.Code(c, d);
                            }
                        }
                        // Replaces the codes cleared at the top of this method; when isc is blank
                        // they stay cleared.
                        cfg.setImpromptuStatusCodes(iscArry);
                    }

                } else
                if (this.serverVersion.startsWith("gprmc")) {
                    // This is a 'gprmc' DCS/DSS
                    PLog.i(GTClient.LOG, "[gtc] 'gprmc' does not support POST (POST tansport disabled)");
                    this.serverXPortViaPOST = false;
                    // The text after the first dash is the version. For example gprmc-2.2.1 yields
                    // 2.2.1, which compares at or above 2.2.1 and marks the server as new, while
                    // plain gprmc yields an empty string and is treated as older.
                    int sep = this.serverVersion.indexOf("-");
                    String vers = (sep >= 0)? this.serverVersion.substring(sep + 1) : "";
                    if (StringTools.isBlank(vers)) {
                        PLog.i(GTClient.LOG, "[gtc] Older 'gprmc' DCS version found: " + this.serverVersion);
                        this.isNewGprmcServer  = false;
                    } else
                    if (StringTools.compareVersions(vers,"2.2.1") >= 0) {
                        PLog.i(GTClient.LOG, "[gtc] Newer 'gprmc' DCS version found: " + this.serverVersion);
                        this.isNewGprmcServer  = true;
                    } else {
                        PLog.i(GTClient.LOG, "[gtc] Older 'gprmc' DCS version found: " + this.serverVersion);
                        this.isNewGprmcServer  = false;
                    }
                } else
                if (this.serverVersion.startsWith("gc101")) {
                    // This is a 'gc101' DCS/DSS
                    PLog.i(GTClient.LOG, "[gtc] 'gc101' does not support POST (POST tansport disabled)");
                    this.serverXPortViaPOST = false;
                } else
                if (this.serverVersion.startsWith("blank")) {
                    // This is a 'blank' DCS/DSS
                    PLog.i(GTClient.LOG, "[gtc] 'blank' server found (POST tansport disabled)");
                    this.serverXPortViaPOST = false;
                } else
                if (this.serverVersion.startsWith("?")) {
                    // This is a server-reported error while reading response
                    PLog.d(GTClient.LOG, "[gtc] Error received (POST tansport disabled)");
                    // setServerVersion sends ver=?gtc here when a JSON reply is unparseable, not
                    // OK, or lacks a Server object. isCtracServer stays false because the ctrac
                    // and gtc prefixes are tested against the leading ?.
                    this.serverXPortViaPOST = false;
                } else {
                    // Some other DCS/DSS
                    PLog.i(GTClient.LOG, "[gtc] Unrecognized server (POST tansport disabled)");
                    this.serverXPortViaPOST = false;
                }
            }

            /* server version found? */
            if (this.serverVersion != null) {
                // Any non-blank version counts as initialized, including an unrecognized one or
                // the ?gtc marker.
                this.serverVersion_init = true;
                // Sent through uiServerMessage, so lastErrCode is updated by that method's
                // duplicate rules.
                this.uiServerMessage(PlatformInterface.ERRMSG_UpdServerVersion, "Server Version - "+this.serverVersion);
            } else {
                // no server version
                this.uiServerMessage(PlatformInterface.ERRMSG_UpdServerVersion, "No Server Version");
            }

        }

    }

// ----------------------------------------------------------------------------
// Shutdown

    public void shutdown()
    {
        // Set first, so that startThreads and startServerThread do nothing before the threads are
        // stopped; nothing in this class clears it again.
        this.shutdown = true;

        /* threads won't restart after this point */
        this.stopThreads();

        /* shutdown Platform GPS as well */
        this.getPlatform().setGpsSuspended(true);

    }

// ----------------------------------------------------------------------------
// EventCounts

    public void initEventCounts()
    {
        // Expects at least two counts, pending first and then sent; a null or shorter array leaves
        // the UI untouched.
        int recCnts[] = this.getEventCounts();
        if ((recCnts != null) && (recCnts.length >= 2)) {
            this.uiEventCounts(recCnts[0], recCnts[1]);
        }
    }

// ----------------------------------------------------------------------------
// AcquiredGeoPoint

    /**
    *** UI: Update last acquired GeoPoint
    **/
    public void initAcquiredGeoPoint()
    {
        // While GPS is suspended the display is cleared even if a last point exists. Otherwise
        // only a valid point is shown, and a new GeoPoint built from it is passed on instead of
        // the object returned by getLastGeoPoint.
        if (this.getPlatform().isGpsSuspended()) {
            this.uiAcquiredGeoPoint((GeoPoint)null); // this will clear it
        } else {
            GeoPoint acqGPS = this.getLastGeoPoint(); // from EventHandler
            if ((acqGPS != null) && acqGPS.isValid()) {
                this.uiAcquiredGeoPoint(new GeoPoint(acqGPS));
            } else {
                this.uiAcquiredGeoPoint((GeoPoint)null); // this will clear it
            }
        }
    }

// ----------------------------------------------------------------------------
// EventQueued

    /**
    *** UI: Update last queued GeoPoint
    **/
    public void initEventQueued()
    {
        // A fresh GeoPoint is passed to the queue lookup, and uiEventQueued drops a null result.
        this.uiEventQueued(this.getLastQueuedGeoPoint(new GeoPoint()));
    }

// ----------------------------------------------------------------------------
// Odometer

    public void initOdometerChanged()
    {
        this.uiOdometerChanged(this.getOdometerKM(), this.getTripmeterKM());
    }
    
// ----------------------------------------------------------------------------
// All Status

    public void initAllStatus()
    {
        // Refreshes each status display. Each step reads current state on its own, so the order
        // only sets the sequence of UI callbacks.
        this.initAcquiredGeoPoint();
        this.initOdometerChanged();
        this.initEventQueued();
        this.initEventCounts();
    }

// ----------------------------------------------------------------------------
// EventHandler

    @Override
    public EventHandler getEventHandler()
    {
        return this.eventHandler;
    }

// ----------------------------------------------------------------------------

    public boolean areThreadsStopped()
    {
        return this.getEventHandler().areThreadsStopped();
    }

    @Override
    public void startThreads()
    {
        // After shutdown nothing is started. Otherwise the event handler is started on every call,
        // while the server handler is created only once.
        if (!this.isShutdown()) {
            this.getEventHandler().startThreads(); // a new thread
            this.startServerThread();
        }
    }

    @Override
    public void stopThreads()
    {
        EventHandler eh = this.getEventHandler();
        if (eh != null) { eh.stopThreads(); } // could be null
        // The handler is stopped but the reference is kept, so a later startServerThread does not
        // create another one.
        if (this.serverHandler != null) { 
            this.serverHandler.stopThread(); 
        }
    }

    public boolean joinThreads(long waitMS)
    {
        // Stops the threads before joining. Each join may wait up to waitMS, so the total wait can
        // reach about twice waitMS, and the result is false if either join reports false.
        this.stopThreads();
        boolean ehJoined = this.getEventHandler().joinThreads(waitMS);
        if (this.serverHandler != null) {
            if (!this.serverHandler.joinThread(waitMS)) {
                ehJoined = false;
            }
        }
        return ehJoined;
    }

    public void interruptEventHandler()
    {
        this.getEventHandler().interruptEventQueue();
    }

    public boolean startServerThread()
    {
        boolean started = false;
        // Returns true only when this call created and started the handler.
        if (!this.isShutdown() && (this.serverHandler == null)) { // only one Server handler
            this.serverHandler = new Server();
            this.serverHandler.startThread();
            started = true;
        }
        return started;
    }
    
// ----------------------------------------------------------------------------
// setSendNow

    /**
    *** Interrupts the EventHandler thread to send any pending EVENT_PERSIST events.
    **/
    @Override
    public void setSendNow()
    {
        this.getEventHandler().setSendNow();
    }

// ----------------------------------------------------------------------------
// setForceStop

    /**
    *** Sets forced-stop state.<br>
    *** Also see EventHandler.getForcedStop()
    *** @param stop  The forced-stop state
    **/
    @Override
    public boolean setForceStop(boolean stop)
    {
        return this.getEventHandler().setForceStop(stop);
    }

// ----------------------------------------------------------------------------

    @Override
    public boolean isDeviceFound()
    {
        return this.getEventHandler().isDeviceFound();
    }

    @Override
    public void resetDeviceValidation()
    {
        this.getEventHandler().resetDeviceValidation();
    }

// ----------------------------------------------------------------------------

    @Override
    public void addEvent(int      drvStatCode /*StatusCodes.DriverCode*/, 
                         boolean  persist)
    {
        this.getEventHandler().addEvent(drvStatCode, persist);
    }

    public void addEvent(GeoPoint event)
    {
        if (event == null) {
            // addEvent will not allow null GeoPoints
        } else {
            this.getEventHandler().addEvent(event, -1);
        }
    }

// ----------------------------------------------------------------------------

    @Override
    public PlatformInterface getPlatform()
    {
        return this.platform;
    }

    @Override
    public Settings getSettings()
    {
        return this.settings;
    }

    public long getGpsCurrentTimeMillis()
    {
        return this.getPlatform().getGpsCurrentTimeMillis();
    }

    public long getGpsCurrentTimeSec()
    {
        // Integer division truncates; for example 1999 ms gives 1 second.
        return this.getGpsCurrentTimeMillis() / 1000L;
    }

    @Override
    public boolean hasUnsentEvents()
    {
        return this.getEventHandler().hasUnsentEvents();
    }

    @Override
    public String dumpEventQueue()
    {
        return this.getEventHandler().getEventQueue().dumpEventQueue();
    }

// ----------------------------------------------------------------------------

    @Override
    public boolean getIsEnRoute()
    {
        return this.getPeriodicEventAnalyzer().getIsEnRoute();
    }

// ----------------------------------------------------------------------------

    public String getCopyright()
    {
        return "Copyright(C) 2014 Sample Tracking Ltd.";
    }

    public String getHomePageURL()
    {
        return "http://www.vendor.example";
    }

// ----------------------------------------------------------------------------

    @Override
    public PeriodicEventAnalyzer getPeriodicEventAnalyzer()
    {
        return this.eventAnalyzer;
    }

// ----------------------------------------------------------------------------

    @Override
    public void setOdometerKM(double kilometers)
    {
        // Only the odometer value is given here; the two other arguments are passed as 0.0.
        this.getPeriodicEventAnalyzer().setOdometerKM(kilometers, 0.0, 0.0);
    }

    @Override
    public double getOdometerKM()
    {
        return this.getPeriodicEventAnalyzer().getOdometerKM();
    }

    public String getOdometerString()
    {
        // Units come from the distance-unit name in the settings, falling back to MILES, and the
        // kilometer value is converted for display.
        GeoPoint.DistanceUnits units = GeoPoint.GetDistanceUnitsForName(this.getSettings().getDistanceUnits(), GeoPoint.DistanceUnits.MILES);
        return GeoPoint.getOdometerString(units, this.getOdometerKM());
    }

    public void resetTripmeterKM()
    {
        // The reset goes through the EventHandler, while getTripmeterKM reads the value from the
        // analyzer.
        this.getEventHandler().resetTripmeterKM();
    }

    public double getTripmeterKM()
    {
        return this.getPeriodicEventAnalyzer().getTripmeterKM();
    }

    public String getTripmeterString()
    {
        GeoPoint.DistanceUnits units = GeoPoint.GetDistanceUnitsForName(this.getSettings().getDistanceUnits(), GeoPoint.DistanceUnits.MILES);
        return GeoPoint.getTripmeterString(units, this.getTripmeterKM());
    }

// ----------------------------------------------------------------------------

    public String getL10N(String key, String dft)
    {
        return this.getPlatform().getL10N(key, dft);
    }

// ----------------------------------------------------------------------------
// manage 'periodic events'

    @Override
    public int[] getEventCounts()
    {
        return this.getEventHandler().getEventCounts();
    }

// ----------------------------------------------------------------------------
// manage 'server events'

    public Server getServerHandler()
    {
        return this.serverHandler;
    }

    public void setNewestAppVersion(String remoteVersionStr, String platformVers)
    {

        /* get local version */
        PlatformInterface platform = this.getPlatform();

        /* split applicationID/applicationVersion */
        // "myapp-1.2.3"
        String remoteAppID = null;
        // The input is trimmed and lowercased before splitting. For example MyApp-1.2.3 gives app
        // ID myapp and version 1.2.3, while 1.2.3 with no dash is taken entirely as the version
        // and skips the app ID check.
        String remoteVers  = remoteVersionStr = StringTools.trim(remoteVersionStr).toLowerCase();
        int dash = remoteVersionStr.indexOf("-");
        if (dash >= 0) {
            remoteAppID = remoteVersionStr.substring(0,dash);
            remoteVers  = remoteVersionStr.substring(dash+1);
        }
        if (!StringTools.isBlank(remoteAppID)) {
            String localAppID = platform.getApplicationID();
            // A reply for another application returns early and leaves latestAppVersion and
            // newVersionAvailable unchanged.
            if (!remoteAppID.equalsIgnoreCase(localAppID)) {
                // ignored
                return;
            }
        }

        /* compare versions */
        boolean newerAvailable = false;
        synchronized (this.serverVersionLock) { // possibly called from different thread
            // Stored even when blank, and in that case newVersionAvailable is reset to false.
            this.latestAppVersion = remoteVers;
            if (!StringTools.isBlank(remoteVers)) {
                String localVers = platform.getApplicationVersion();
                if (StringTools.compareVersions(localVers, remoteVers) < 0) {
                    newerAvailable = true;
                    PLog.i(GTClient.LOG, "[gtc] Newer version: " + remoteVers);
                }
            }
            this.newVersionAvailable = newerAvailable;
        }

        /* new version available */
        if (newerAvailable) {
            // Raised outside the lock, and only when the remote version compares as newer than the
            // local one; an equal or older version clears the flag without any message.
            this.uiErrorMessage(PlatformInterface.ERRMSG_NewUpdateAvailable, 
                this.getL10N(L10N.InfoMsg_NewUpdateAvailable,"New application update is available")
                );
        }   

    }

    public String getNewestAppVersion()
    {
        synchronized (this.serverVersionLock) { // possibly called from different thread
            return this.latestAppVersion; // may be null
        }
    }

    /**
    *** Returns true if a newer Client App version is available.  The value is
    *** the value set in the call to 'setNewestAppVersion'.
    *** @return True if a newer client app version is available
    **/
    public boolean isNewerAppVersionAvailable()
    {
        synchronized (this.serverVersionLock) { // possibly called from different thread
            return this.newVersionAvailable;
        }    
    }

    public void setServerVersion(String serverVers)
    {
        // Accepts three forms: blank, a JSON object, or key=value text. Blank input resets the
        // server state through _setServerVersion(null).
        String vers = StringTools.trim(serverVers);
        if (StringTools.isBlank(vers)) {
            this._setServerVersion(null);
        } else
        if (vers.startsWith("{")) { // JSON format
            JSON._Object jsonResp = null;
            try {
                jsonResp = JSON.parse_Object(vers);
            } catch (JSON.JSONParsingException jpe) {
                // unparseable response
                PLog.d(GTClient.LOG, "[gtc] Server version response?: " + vers);
                // Each JSON failure is mapped to the version ?gtc, so _setServerVersion takes its
                // error branch and still records a version as received.
                this._setServerVersion(StringTools.parseProperties("ver=?gtc"));
                return;
            }
            String success = jsonResp.getStringForName("success", "");
            if (!success.equalsIgnoreCase("OK")) {
                // Unexpected 'success' value
                String emsg = jsonResp.getStringForName("message", "");
                PLog.e(GTClient.LOG, "[gtc] Server JSON error: " + emsg);
                this._setServerVersion(StringTools.parseProperties("ver=?gtc"));
                return;
            }
            JSON._Object server = jsonResp.getObjectForName("Server", null);
            if (server == null) {
                // "Server" object was not found
                PLog.e(GTClient.LOG, "[gtc] Server object is null/empty");
                this._setServerVersion(StringTools.parseProperties("ver=?gtc"));
                return;
            }
            // JSON names map to the short keys that _setServerVersion reads: Version to ver, Auth
            // to x, Protocol to p, and the three intervals to mti, mi and di. Missing names
            // default to empty and are then left out of the properties.
            String ver_v   = server.getStringForName("Version", "");
            String ver_x   = server.getStringForName("Auth"   , "");
            String ver_p   = server.getStringForName("Protocol", "");
            String ver_mti = server.getStringForName("MinimumTransmitInterval", "");
            String ver_mi  = server.getStringForName("MovingInterval"         , "");
            String ver_di  = server.getStringForName("DormantInterval"        , "");
            String ver_isc = "";
            String isc[] = server.getStringArrayForName("ImpromptuStatusCodes", null);
            // The code array is joined into the same comma-separated text the key=value form
            // carries in isc; for example ["12:Arrived","15"] becomes 12:Arrived,15.
            if (isc != null) { // Code:Description[]
                StringBuffer sb = new StringBuffer();
                for (String c : isc) {
                    if (sb.length() > 0) { sb.append(","); }
                    sb.append(c);
                }
                ver_isc = sb.toString();
            }
            Properties serverProps = new Properties();
            if (!StringTools.isBlank(ver_v)  ) { serverProps.setProperty("ver", ver_v  ); }
            if (!StringTools.isBlank(ver_x)  ) { serverProps.setProperty("x"  , ver_x  ); }
            if (!StringTools.isBlank(ver_p)  ) { serverProps.setProperty("p"  , ver_p  ); }
            if (!StringTools.isBlank(ver_mti)) { serverProps.setProperty("mti", ver_mti); }
            if (!StringTools.isBlank(ver_mi) ) { serverProps.setProperty("mi" , ver_mi ); }
            if (!StringTools.isBlank(ver_di) ) { serverProps.setProperty("di" , ver_di ); }
            if (!StringTools.isBlank(ver_isc)) { serverProps.setProperty("isc", ver_isc); }
            this._setServerVersion(serverProps);
        } else {
            // A bare version gets the ver= prefix, so gprmc-2.2.1 becomes ver=gprmc-2.2.1, while
            // text that already starts with ver= is passed unchanged.
            String v = !vers.startsWith("ver=")? ("ver="+vers) : vers;
            this._setServerVersion(StringTools.parseProperties(v));
        }
    }

    /**
    *** Returns true if a valid server version has been sent from the server
    *** @return True if a valid server version has been sent from the server
    **/
    public boolean hasServerVersion()
    {
        synchronized (this.serverVersionLock) { // possibly called from different thread
            // server_init indicates whether the serverVersion is valid
            return this.serverVersion_init;
        }    
    }
    
    @Override
    public String getServerVersion()
    {
        synchronized (this.serverVersionLock) { // possibly called from different thread
            // server_init indicates whether the serverVersion is valid
            return this.serverVersion_init ? this.serverVersion : null;
        }    
    }

    @Override
    public boolean isCelltracServer() 
    {
        return this.isCtracServer;
    }

    public boolean isNewGprmcServer() 
    {
        return this.isNewGprmcServer;
    }
    
    public void setForceTransmitViaGET(boolean forceGET)
    {
        this.forceXPortViaGET = forceGET;
    }
    
    /**
    *** Override if needed.<br>
    *** Returns true if transmit should be via POST (as opposed to via GET).
    *** @return True POST is supported, false otherwise.
    **/
    public boolean transmitViaPOST()
    {
        // Returns the class constant; only an override changes the result.
        return DEFAULT_CTRAC_POST;
    }

// ----------------------------------------------------------------------------
// "User" object

    public User getUser()
    {
        synchronized (this.serverVersionLock) { // possibly called from different thread
            return this.gtsUser;
        }
    }

    public boolean hasUser()
    {
        synchronized (this.serverVersionLock) { // possibly called from different thread
            return (this.gtsUser != null);
        }
    }

    public void setUser(User user)
    {
        // A user's impromptu codes replace the ones taken from the server reply. A null user, or a
        // user without codes, leaves the current codes in place.
        synchronized (this.serverVersionLock) { // possibly called from different thread
            if (user == null) {
                this.gtsUser = null;
            } else {
                this.gtsUser = user;
                StatusCodes.Code user_isc[] = this.gtsUser.getImpromptuStatusCodes();
                if (user_isc != null) {
                    this.getSettings().setImpromptuStatusCodes(user_isc);
                }
                PLog.d(GTClient.LOG, "[gtc] Set User: [" + user.getAccountID() + "] " + user.getAccountName());
            }
        }
    }

    public boolean hasImpromptuStatusCode()
    {
        return this.getPeriodicEventAnalyzer().hasImpromptuStatusCode();
    }

// ----------------------------------------------------------------------------
// Account

    public void setAccountID(String acct)
    {
        this.accountID = acct;
    }

    /**
    *** Gets the current AccountID
    *** @return The current AccountID
    **/
    @Override
    public String getAccountID()
    {
        return this.accountID;
    }

// ----------------------------------------------------------------------------
// "Device" object

    public void setDeviceID(String dev)
    {
        this.deviceID = dev;
    }

    /**
    *** Gets the current DeviceID
    *** @return The current DeviceID
    **/
    @Override
    public String getDeviceID()
    {
        return this.deviceID;
    }

// ----------------------------------------------------------------------------
// companion "Device" object

    public void setDevice(Device device)
    {
        // A null device is ignored. Otherwise its ID, name and short name go into deviceID and the
        // settings.
        if (device != null) {
            Settings cfg = this.getSettings();
            this.setDeviceID(device.getDeviceID());
            cfg.setDeviceDescription(device.getDeviceName());
            cfg.setDeviceNickname(device.getShortName());
        }
    }

// ----------------------------------------------------------------------------
// DeviceGroups

    /**
    *** Gets the list of DeviceGroups associated with the Server 'user'.<br>
    *** Returns null if no user is set.
    *** @return The list of device DeviceGroups associated with the Server 'user'.
    **/
    public Vector<DeviceGroup> getDeviceGroups()
    {
        User usr = this.getUser();
        return (usr != null)? usr.getDeviceGroups() : null;
    }

// ----------------------------------------------------------------------------
// lastErrorCode

    public void uiEventCounts(int pendingCount, int sentCount)
    {
        this.getPlatform().uiEventCounts(pendingCount, sentCount);
    }

    public void clearLastErrorCode()
    {
        // Sets 0 rather than restoring the initial -1.
        this.setLastErrorCode(0);
    }
    
    public void setLastErrorCode(int code)
    {
        this.lastErrCode = code;
    }

    public int getLastErrorCode()
    {
        return this.lastErrCode;
    }
    
    public boolean isLastErrorCode(int code)
    {
        return (code == this.lastErrCode);
    }
    
    public boolean hasLastErrorCode()
    {
        return !PlatformInterface.IsSuccess(this.lastErrCode);
    }

// ----------------------------------------------------------------------------
// interface to GeoPoint information

    public GeoPoint getLastGeoPoint(GeoPoint gp)
    {
        return this.getEventHandler().getLastGeoPoint(gp);
    }

    @Override
    public GeoPoint getLastGeoPoint()
    {
        // Passes the same lastGeoPoint field on every call.
        return this.getEventHandler().getLastGeoPoint(this.lastGeoPoint);
    }

    @Override
    public String getLastGeoPointString()
    {
        return this.getEventHandler().getLastGeoPointString();
    }

    public GeoPoint getLastQueuedGeoPoint(GeoPoint gp)
    {
        return this.getEventHandler().getEventQueue().getLastQueuedGeoPoint(gp);
    }

    public void onNetworkConnected()
    {
        this.getEventHandler().onNetworkConnected();
    }

    @Override
    public void setSuspended(boolean susp)
    {
        // Resuming clears the suspended error only if it is still the last code reported;
        // suspending posts nothing here.
        this.getEventHandler().setSuspended(susp);
        if (!susp) {
            // no longer suspended
            this.uiClearError(PlatformInterface.ERRMSG_EventsSuspended);
        }
    }

// ----------------------------------------------------------------------------

    public Vector<GeoLatLonTime> getRecentPoints()
    {
        // Returned as the live Vector. Vector synchronizes single calls, but a caller that
        // iterates must lock it.
        return this.recentPoints; // filled by EventHandler
    }

    public Vector<GeoPoint> getRecentEvents()
    {
        return this.recentEvents; // filled by EventHandler
    }

// ----------------------------------------------------------------------------
// Log Load/Save

    /**
    *** Loads the EventQueue from the specified File
    *** @param loadFile File from which the EventQueue should be loaded (returns if null or not a file)
    *** @param deleteFile True to delete the File after loading
    **/
    public void loadEventQueue(File loadFile, boolean deleteFile)
    {
        // A null path or anything that is not a regular file is ignored. Deletion happens after
        // the load call, and only when requested.
        if ((loadFile != null) && loadFile.isFile()) {
            PLog.i(GTClient.LOG, "[gtc] Reloading previously saved events: " + loadFile);
            this.loadEventQueue(FileTools.readFile(loadFile));
            if (deleteFile) {
                FileTools.delete(loadFile);
            }
        }
    }

    /**
    *** Loads the current event queue (formatted as: "time:loadParam,time:loadParam,...")
    *** @param loadParam  The data representing the serialized event data to load
    **/
    @Override
    public void loadEventQueue(String loadParam)
    {
        if (!StringTools.isBlank(loadParam)) {
            this.getEventHandler().getEventQueue().loadEventQueue(loadParam);
        }
    }

    /**
    *** Loads the current event queue (formatted as: "time:loadParam,time:loadParam,...")
    *** @param loadParam  The data representing the serialized event data to load
    **/
    public void loadEventQueue(byte loadParam[])
    {
        if ((loadParam != null) && (loadParam.length > 0)) {
            // Converted to text and passed to the String overload, which skips blank content.
            this.loadEventQueue(StringTools.toStringValue(loadParam));
        }
    }

// ----------------------------------------------------------------------------
// GeoPointConsumer list management

    public void addGeoPointConsumer(GeoPointConsumer gpc)
    {
        // HashSet ignores a consumer that is already present, and notification order is not
        // defined.
        synchronized (this.gpConsumerList) {
            this.gpConsumerList.add(gpc);
        }
    }

    public void removeGeoPointConsumer(GeoPointConsumer gpc)
    {
        synchronized (this.gpConsumerList) {
            this.gpConsumerList.remove(gpc);
        }
    }

    public void clearGeoPointConsumerList()
    {
        synchronized (this.gpConsumerList) {
            this.gpConsumerList.clear();
        }
    }
    
// ----------------------------------------------------------------------------
// UI interface (forward updates to platform)

    public void uiAcquiredGeoPoint(GeoPoint gp)
    {
        this.getPlatform().uiAcquiredGeoPoint(gp); // may be null
        synchronized (this.gpConsumerList) {
            // Consumers are called while the list monitor is held, so a slow consumer delays add,
            // remove and clear on other threads. A null point is forwarded so that displays are
            // cleared.
            for (Iterator<GeoPointConsumer> i = this.gpConsumerList.iterator(); i.hasNext();) {
                GeoPointConsumer gpc = i.next();
                gpc.uiAcquiredGeoPoint(gp); // may be null
            } 
        }
    }

    /**
    *** UI: Reports the queued point to the UI
    **/
    public void uiEventQueued(GeoPoint gp)
    {
        // Unlike uiAcquiredGeoPoint, a null point is dropped here and reaches neither the platform
        // nor the consumers.
        if (gp != null) {
            this.getPlatform().uiEventQueued(gp);
            synchronized (this.gpConsumerList) {
                for (Iterator<GeoPointConsumer> i = this.gpConsumerList.iterator(); i.hasNext();) {
                    GeoPointConsumer gpc = i.next();
                    gpc.uiEventQueued(gp);
                } 
            }
        }
    }

    /**
    *** UI: User message
    *** @param msg The informational message to display
    **/
    public void uiInfoMessage(String msg)
    {
        this.getPlatform().uiInfoMessage(msg);
    }

    /**
    *** UI: Device communications message
    *** @param statusCode The status code
    *** @param msg The device message to display
    **/
    public void uiDeviceMessage(int statusCode, String msg)
    {
        // Suppresses a message whose code equals the last one reported; for example two calls with
        // code 5 forward only the first, until some other code comes in between.
        if (!this.isLastErrorCode(statusCode)) {
            this.lastErrCode = statusCode;
            this.getPlatform().uiDeviceMessage(statusCode, msg);
        }
    }

    /**
    *** UI: Server communications message
    *** @param statusCode The status code
    *** @param msg The server message to display
    **/
    public void uiServerMessage(int statusCode, String msg)
    {
        PlatformInterface pif = this.getPlatform();

        // Success codes are always forwarded, and an error code is forwarded when it is new.
        // ERRMSG_Unknown and ERRMSG_UnknownGprmc are forwarded even when repeated, and any other
        // repeated error is dropped.
        if (PlatformInterface.IsSuccess(statusCode)) {
            // success
            this.lastErrCode = statusCode;
            pif.uiServerMessage(statusCode, msg);
        } else
        if (!this.isLastErrorCode(statusCode)) {
            // new error
            this.lastErrCode = statusCode;
            pif.uiServerMessage(statusCode, msg);
        } else
        if (statusCode == PlatformInterface.ERRMSG_Unknown) {
            // repeated code, reported again
            this.lastErrCode = statusCode;
            pif.uiServerMessage(statusCode, msg);
        } else
        if (statusCode == PlatformInterface.ERRMSG_UnknownGprmc) {
            // repeated code, reported again
            this.lastErrCode = statusCode;
            pif.uiServerMessage(statusCode, msg);
        }
    }

    /**
    *** UI: Clear current error (as specified by most recent <code>uiErrorMessage</code> call)
    **/
    public void uiClearError()
    {
        // Clears only when the last code is not a success, and afterwards the code is 0.
        if (this.hasLastErrorCode()) {
            this.getPlatform().uiClearError();
            this.clearLastErrorCode();
        }
    }

    /**
    *** UI: Clear current error (if it matches the specified error code)
    *** @param statusCode The status code used to clear the error.
    **/
    public void uiClearError(int statusCode)
    {
        // Clears only when the given code is the last one reported, so clearing an older code has
        // no effect.
        if (this.isLastErrorCode(statusCode)) {
            this.getPlatform().uiClearError(statusCode);
            this.clearLastErrorCode();
        }
    }

    /**
    *** UI: Device communications error message
    *** @param statusCode The status code used to determine if the error should be populated.
    *** @param msg The error message to display
    **/
    public void uiErrorMessage(int statusCode, String msg)
    {
        // This one code bypasses the duplicate check and is forwarded every time.
        if (statusCode == 73776) {
            this.lastErrCode = statusCode;
            this.getPlatform().uiErrorMessage(statusCode, msg);
        } else
        if (!this.isLastErrorCode(statusCode)) {
            this.lastErrCode = statusCode;
            this.getPlatform().uiErrorMessage(statusCode, msg);
        }
    }

    /**
    *** UI: Device odometer/tripmeter values, in kilometers
    *** @param odometerKM  The odometer value (kilometers)
    *** @param tripmeterKM The tripmeter value (kilometers)
    **/
    public void uiOdometerChanged(double odometerKM, double tripmeterKM)
    {
        this.getPlatform().uiOdometerChanged(odometerKM, tripmeterKM);
    }

// ----------------------------------------------------------------------------

    public boolean addServerCommand(String cmd, String argv[], Server.CommandCallback scc)
    {
        // Without a server handler, the callback, if given, is answered at once on this thread
        // with a "not supported" message; the method itself returns false.
        if (this.serverHandler != null) {
            return this.serverHandler.addCommand(cmd, argv, scc);
        } else
        if (scc != null) {
            scc.commandDone(cmd, argv, this.getL10N(L10N.Server_NotSupported,"Not Supported"));
        }
        return false;
    }

// ----------------------------------------------------------------------------

    public boolean isShutdown()
    {
        return this.shutdown;
    }

// ----------------------------------------------------------------------------

    public void reportError(String osv, String msg, Throwable th)
    {
        try {
            final String host = "http://errors.example/report/";
            // Returns without sending when error reporting is disabled in the settings or no
            // Throwable is given.
            if (!this.getSettings().getReportErrors() 
                || (th == null) 
                || StringTools.isBlank(host)) {
                return;
            }
            this.platform.getElapsedTimeMillis();
            final String _osv = osv;
            final String _msg = msg;
            final Throwable _th = th;
            // The send runs on a separate thread, so a stalled connection cannot hold the caller
            // past the join limit, and any failure there is discarded.
            Thread errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GTClient.this._reportError(host, _osv, _msg, _th);
                    } catch (Throwable t) {
                        // -- ignore
                    }
                }
            });
            // -- wait no longer than about 4 seconds for the error to get sent out
            errorThread.start();
            // Waits at most 4.2 seconds. If the send is still running, the caller moves on and the
            // thread keeps working in the background.
            errorThread.join(4200L); 
        } catch (Throwable t) {
            // -- ignore
        }
    }

// ----------------------------------------------------------------------------

}
