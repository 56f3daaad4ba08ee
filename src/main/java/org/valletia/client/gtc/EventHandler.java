package org.valletia.client.gtc;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

public class EventHandler
{

    // ------------------------------------------------------------------------

    public  static final String     RESPONSE_Error                  = "ERROR";
    public  static final String     RESPONSE_UrlNotFound            = "ERROR:UrlNotFound:";
    public  static final String     RESPONSE_BadProtocol            = "ERROR:BadProtocol:";
    public  static final String     RESPONSE_BadPort                = "ERROR:BadPort:";
    public  static final String     RESPONSE_NoRouteToHost          = "ERROR:NoRouteToHost:";
    public  static final String     RESPONSE_ConnectTimeout         = "ERROR:ConnectTimeout:";
    public  static final String     RESPONSE_IOException            = "ERROR:IOException:";
    public  static final String     RESPONSE_ServerError            = "ERROR:ServerError:";

    // ------------------------------------------------------------------------

    public  static final String     PARM_GTCVERS            = "ver";    // GTC version
    public  static final String     PARM_APPVERS            = "app";    // GTC app version
    public  static final String     PARM_CODE               = "code";
    public  static final String     PARM_GPRMC              = "gprmc";
    public  static final String     PARM_TIME               = "time";
    public  static final String     PARM_DATE               = "date";
    public  static final String     PARM_LAT                = "lat";
    public  static final String     PARM_LON                = "lon";
    public  static final String     PARM_SPEED              = "speed";
    public  static final String     PARM_HEAD               = "head";
    public  static final String     PARM_ALT                = "alt";
    public  static final String     PARM_SAT                = "sat";
    public  static final String     PARM_HDOP               = "hdop";
    public  static final String     PARM_HACC               = "hacc";
    public  static final String     PARM_BATT               = "batt";
    public  static final String     PARM_BATC               = "batc";
    public  static final String     PARM_MSG                = "msg";
    public  static final String     PARM_ODOM               = "odom";

    public  static final String     PARM_COMMAND            = "cmd";    // command name in 'msg'
    public  static final String     PARM_COMMAND_ARG        = "arg";    // command argument for 'msg'

    // ------------------------------------------------------------------------

    private static Object SleepLock = new Object();
    private static boolean IsSleeping = false;
    
    // ------------------------------------------------------------------------

    private long _minSleepUntilNextGPS(GeoPoint gp, long ownLastTimeMS)
    {
        PlatformInterface platform = this.getPlatform();
        long curTimeMS   = platform.getElapsedTimeMillis();
        long minDelayMS  = platform.getGeoPointMinimumDelayMS();
        if (minDelayMS >= 1000L) {
            GTClient.sleepMS(minDelayMS);
        } else
        if ((curTimeMS - ownLastTimeMS) <= 1000L) { // 1 second
            GTClient.sleepMS(1000L);
        } else {
            if (minDelayMS > 0L) {
                GTClient.sleepMS(minDelayMS);
            }
        }
        return curTimeMS;
    }
    
    // ------------------------------------------------------------------------
    
    private boolean _sleepQueuedEventsSec(int sleepTimeSec, boolean netInterruptable)
    {
        if (sleepTimeSec <= 0) {
            // no sleep time
            return true;
        }
        GTClient       gtcmain  = GTClient.getInstance();
        PlatformInterface platform = gtcmain.getPlatform();
        this.netInterruptable = netInterruptable;
        try {
            long sleepMS         = sleepTimeSec * 1000L;
            EventQueue evntQueue = this.getEventQueue();
            long startTime       = platform.getElapsedTimeMillis();
            long sleepMSLeft     = sleepMS;
            while (!this.isStopped() && (sleepMSLeft > 0L)) {
                if (!evntQueue.waitForNotify(sleepMSLeft)) {
                    return false; // interrupted
                }
                long curTime = platform.getElapsedTimeMillis();
                sleepMSLeft  = sleepMS - (curTime - startTime);
            }
            return true; // not interrupted
        } finally {
            this.netInterruptable = false;
        }
    }
    
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    private Object  runLock                = new Object();
    private volatile boolean netInterruptable = false;

    private boolean serverFound_init       = false;
    private boolean serverFound            = false;
    private volatile boolean isPhoneFound_init = false;
    private volatile boolean isPhoneFound      = false;

    private EventQueue      eventQueue     = new EventQueue();
    private int             totalSentCount = 0;
    private boolean         isSuspended    = false;
    private boolean         sendNow        = false;

    private volatile boolean lastEnRoute   = false;

    private Thread          periodicThread = null;
    private Thread          queuedThread   = null;
    private boolean         stopped        = false;

    private Vector<GeoPoint.CustomFieldHandler> customFieldHandlers = null;

    /**
    *** Constructor
    **/
    public EventHandler()
    {
        super();
    }

    // ------------------------------------------------------------------------
    
    /* periodic thread start */
    private void _startPeriodicEventThread() 
    {
        if (!this.isStopped() && (this.periodicThread == null)) {
            GTClient.PLog.d("GTC","[eh_] Starting EventHandler thread ...");
            this.periodicThread = new Thread(new Runnable() {
                public void run() {
                    EventHandler.this.runPeriodicEvents();
                }
            });
            this.periodicThread.start();
        }
    }

    /* process thread start */
    private void _startQueuedEventsThread()
    {
        if (!this.isStopped() && (this.queuedThread == null)) {
            GTClient.PLog.d("GTC","[eh_] Starting EventQueue thread ...");
            this.queuedThread = new Thread(new Runnable() {
                public void run() {
                    EventHandler.this.runProcessQueuedEvents();
                }
            });
            this.queuedThread.start();
        }
    }

    // ------------------------------------------------------------------------

    private void updateUIEventCounts()
    {
        int eqc, tqc;
        synchronized (this.runLock) { // brief lock
            // event queue
            EventQueue eventQueue = this.getEventQueue();
            eqc = eventQueue.size();
            // totalSentCount
            tqc = this.totalSentCount;
        }
        GTClient.getInstance().uiEventCounts(eqc, tqc);
    }

    // ------------------------------------------------------------------------

    /**
    *** Add custom GeoPoint field handler
    **/
    public void addCustomFieldHandler(GeoPoint.CustomFieldHandler cfh)
    {
        if (cfh != null) {
            if (this.customFieldHandlers == null) {
                this.customFieldHandlers = new Vector<GeoPoint.CustomFieldHandler>();
            }
            this.customFieldHandlers.add(cfh);
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Adds an immediate event, using the last geopoint (parital or full)
    *** @param statusCode  The status code for the event
    *** @param queueEvent  The event to add
    **/
    public void addEvent(int statusCode, boolean queueEvent)
    {
        if (queueEvent && this.hasLastGeoPoint()) {
            GeoPoint gp = this.getLastGeoPoint(new GeoPoint());
            this.addEvent(gp, statusCode);
        } else {
            PeriodicEventAnalyzer eventAnalyzer = this.getPeriodicEventAnalyzer();
            eventAnalyzer.setImpromptuStatusCode(statusCode, false);
        }
    }

    /**
    *** Adds an event to the event queue
    *** @param gp  The event to add
    **/
    public void addEvent(GeoPoint gp)
    {
        this.addEvent(gp, -1);
    }

    /**
    *** Adds an event to the event queue
    *** @param gp          The event to add
    *** @param statusCode  The status code for a partial event
    **/
    public void addEvent(GeoPoint gp, int statusCode)
    {
        PlatformInterface platform = this.getPlatform();

        /* valid geopoint? */
        if (gp == null) {
            return;
        }

        /* update battery */
        if (!gp.hasBatteryLevel()) {
            gp.setBatteryLevel(platform.getBatteryLevel());
        }
        if (!gp.hasBatteryTemperature()) {
            gp.setBatteryTemperature(platform.getBatteryTemperature());
        }

        /* add custom fields */
        if (this.customFieldHandlers != null) {
            for (GeoPoint.CustomFieldHandler cfh : this.customFieldHandlers) {
                cfh.addCustomFields(gp);
            }
        }

        /* add to queue */
        EventQueue eventQueue = this.getEventQueue();
        GeoPoint lastGP = eventQueue.addNewEvent(gp, statusCode);
        
        /* update UI (recent events first) */
        Vector<GeoPoint> recentEvs = GTClient.getInstance().getRecentEvents();
        synchronized (recentEvs) {
            recentEvs.add(new GeoPoint(lastGP));
            if (recentEvs.size() > Server.DEFAULT_EVENT_LIMIT) { recentEvs.remove(0); }
        }
        GTClient.getInstance().uiEventQueued(lastGP);

        /* updated lastEnRoute */
        boolean isER = gp.getIsEnRoute();
        if (this.lastEnRoute != isER) {
            this.lastEnRoute = isER;
        }
        
        /* event counts */
        this.updateUIEventCounts();

    }

    // ------------------------------------------------------------------------

    /**
    *** Returns true if all threads are stopped
    *** @return True is all threads have been stopped, false otherwise.
    **/
    public boolean areThreadsStopped()
    {
        Thread.State pts  = (this.periodicThread != null)? this.periodicThread.getState() : null;
        Thread.State qts  = (this.queuedThread   != null)? this.queuedThread.getState()   : null;
        if ((pts != null) && !pts.equals(Thread.State.TERMINATED)) {
            GTClient.PLog.w("GTC","[eh_] EventAnalyzer thread still active!");
            return false;
        } else
        if ((qts != null) && !qts.equals(Thread.State.TERMINATED)) {
            GTClient.PLog.w("GTC","[eh_] QueuedEvents thread still active!");
            return false;
        } else {
            return true;
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns true if the specified response indicates a host/connection error
    *** @param r The server response string
    *** @return True if the response string indicates a host/connection error
    **/
    public static boolean IsHostError(String r)
    {
        if (Response.IsResponse(r,RESPONSE_UrlNotFound)    || // URL not found
            Response.IsResponse(r,RESPONSE_BadProtocol)    || // bad protocol
            Response.IsResponse(r,RESPONSE_BadPort)        || // bad port
            Response.IsResponse(r,RESPONSE_NoRouteToHost)  || // host could not be reached
            Response.IsResponse(r,RESPONSE_ConnectTimeout) || // connection timeout
            Response.IsResponse(r,RESPONSE_IOException)    || // I/O exception occurred
            Response.IsResponse(r,RESPONSE_ServerError)      // Server error
            ) {
            return true;
        } else {
            return false;
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Clears the "Send Now" flag
    **/
    public void clearSendNow()
    {
        this.isSendNow(true);
    }

    /**
    *** Returns the current total event count (queued/sent)
    *** @return The array of total queued/sent event count
    **/
    public int[] getEventCounts()
    {
        int ec[] = new int[2];
        synchronized (this.runLock) { // brief lock
            // getEventQueueCount
            EventQueue eventQueue = this.getEventQueue();
            ec[0] = eventQueue.size();
            // getTotalSentCount
            ec[1] = this.totalSentCount;
        }
        return ec;
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the current Event Queue instance
    **/
    public EventQueue getEventQueue()
    {
        return this.eventQueue;
    }

    /**
    *** Get last GeoPoint
    *** @return The last GeoPoint, null if no GeoPoint is available
    **/
    public GeoPoint getLastGeoPoint(GeoPoint returnGP)
    {
        PeriodicEventAnalyzer eventAnalyzer = this.getPeriodicEventAnalyzer();
        return eventAnalyzer.getLastGeoPoint(returnGP);
    }

    /**
    *** Gets the last GeoPoint string
    *** @return The String representation of the last geopoint, null if no GeoPoint is available
    **/
    public String getLastGeoPointString()
    {
        PeriodicEventAnalyzer eventAnalyzer = this.getPeriodicEventAnalyzer();
        return eventAnalyzer.getLastGeoPointString();
    }

    /**
    *** Get last geopoint from the event queue
    *** @return The GeoPoint found at the end of the event queue, null if no geopoint is found
    **/
    public GeoPoint getLastQueuedGeoPoint(GeoPoint returnGP)
    {
        EventQueue eventQueue = this.getEventQueue();
        return eventQueue.getLastQueuedGeoPoint(returnGP);
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the current PeriodicEventAnalyzer instance
    **/
    public PeriodicEventAnalyzer getPeriodicEventAnalyzer()
    {
        return GTClient.getInstance().getPeriodicEventAnalyzer();
    }

    /**
    *** Gets the current Platform instance
    **/
    public PlatformInterface getPlatform()
    {
        return GTClient.getInstance().getPlatform();
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns true if a GeoPoint is available 
    *** @return True if a GeoPoint object is available, false otherwise.
    **/
    public boolean hasLastGeoPoint()
    {
        PeriodicEventAnalyzer eventAnalyzer = this.getPeriodicEventAnalyzer();
        return eventAnalyzer.hasLastGeoPoint();
    }

    /**
    *** Returns true if there are pending events
    *** @return True if there are pending events, false otherwise.
    **/
    public boolean hasUnsentEvents()
    {
        synchronized (this.runLock) { // brief lock
            EventQueue eventQueue = this.getEventQueue();
            return (eventQueue.size() > 0);
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Interrupts the event queue
    **/
    public void interruptEventQueue()
    {
        EventQueue eventQueue = this.getEventQueue();
        eventQueue.interruptQueue();
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns true if the device associated with this connection is recognized/validated on the server
    *** @return True if the device associated with this connection is recognized/validated on the server
    **/
    public boolean isDeviceFound()
    {
        return this.isPhoneFound_init? this.isPhoneFound : false;
    }
    
    /**
    *** Returns true if "Send Now" has been issued.
    *** @param clear  True to clear 'sendNow' if it is set.
    *** @return True if "Send Now" has been issued.
    **/
    public boolean isSendNow(boolean clear)
    {
        synchronized (this.runLock) { // brief lock
            boolean s = this.sendNow;
            if (s && clear) { 
                this.sendNow = false; 
            }
            return s;
        }
    }

    /**
    *** Return true if the EventHandler is stopped. After EventHandler has been stopped, 
    *** it cannot be restarted.
    *** @return True if the EventHandler is stopped. 
    **/
    public boolean isStopped()
    {
        synchronized (this.runLock) { // brief lock
            return this.stopped;
        }
    }

    // ------------------------------------------------------------------------

    public boolean isSuspended()
    {
        synchronized (this.runLock) { // brief lock
            return this.isSuspended;
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Joins (waits) all threads within the allowed timeout
    *** @param timeoutMS  The timeout (in milliseconds) to wait for the threads to stop
    *** @return True if all threads have been stopped, false otherwise.
    **/
    public boolean joinThreads(long timeoutMS)
    {
        long waitMS = (timeoutMS >= 0L)? timeoutMS : 0L;
        this.stopThreads();
        if (this.periodicThread != null) {
            try { this.periodicThread.join(waitMS); } catch (Throwable t) {/*ignore*/}
        }
        if (this.queuedThread != null) {
            try { this.queuedThread.join(waitMS); } catch (Throwable t) {/*ignore*/}
        }
        return this.areThreadsStopped();
    }
    
    // ------------------------------------------------------------------------
    
    /**
    *** Called when the network becomes available.
    **/
    public void onNetworkConnected()
    {
        if (this.netInterruptable) {
            this.interruptEventQueue();
        }
    }
    
    // ------------------------------------------------------------------------

    public void resetDeviceValidation()
    {
        this.isPhoneFound_init = false;
    }

    // ------------------------------------------------------------------------

    /**
    *** Resets the 'tripmeter' kilometers field to 0
    **/
    public void resetTripmeterKM()
    {
        GTClient      gtcmain       = GTClient.getInstance();
        PeriodicEventAnalyzer peAnz = this.getPeriodicEventAnalyzer();

        peAnz.resetTripmeterKM();

        gtcmain.uiOdometerChanged(
            peAnz.getOdometerKM(),
            peAnz.getTripmeterKM());

    }

    // ------------------------------------------------------------------------

    /* analyze local time thread */
    protected void runPeriodicEvents()
    {
        GTClient       gtcmain       = GTClient.getInstance();
        PlatformInterface platform   = gtcmain.getPlatform();
        Settings       settings      = gtcmain.getSettings();
        PeriodicEventAnalyzer peAnz  = this.getPeriodicEventAnalyzer();
        GeoPoint   pendingGeoPoint   = new GeoPoint();
        GeoPoint   lastGeoPoint      = new GeoPoint();
        long       lastGeoPointID    = -1L;
        long       lastGPSTimeMS     = platform.getElapsedTimeMillis();
        String     lastAccuracyMsg   = "";

        /* start thread */
        platform.threadHasStarted("eh_:PeriodicEvents");

        /* thread loop */
        while (!this.isStopped()) {
            
            /* wait for next GeoPoint */
            GeoPoint gp = platform.waitForNextGeoPoint(pendingGeoPoint, platform.getGeoPointTimeoutMS());
            if (this.isStopped()) {
                break; // while (!this.isStopped())
            } else
            if (gp == null) {
                gtcmain.uiAcquiredGeoPoint(null);
                lastGPSTimeMS = this._minSleepUntilNextGPS(pendingGeoPoint,lastGPSTimeMS); 
                continue; // while (!this.isStopped())
            } else
            if (this.isSuspended()) {
                gtcmain.uiAcquiredGeoPoint(null);
                gtcmain.uiErrorMessage(PlatformInterface.ERRMSG_EventsSuspended, 
                    gtcmain.getL10N(L10N.ErrMsg_EventQueueSuspended,"EventQueue currently suspended"));
                lastGPSTimeMS = this._minSleepUntilNextGPS(pendingGeoPoint,lastGPSTimeMS); 
                continue; // while (!this.isStopped())
            }

            /* already processed? */
            if (gp.hasSequence()) {
                long ptid = gp.getSequence();
                if (ptid <= lastGeoPointID) {
                    lastGPSTimeMS = this._minSleepUntilNextGPS(pendingGeoPoint,lastGPSTimeMS); 
                    continue; // while (!this.isStopped())
                }
                lastGeoPointID = ptid;
            }

            /* check geopoint location accuracy */
            double  minimumAccuracy_HDOP   = settings.getMinimumAccuracy_HDOP();
            double  minimumAccuracy_Meters = settings.getMinimumAccuracy_Meters();
            if (((minimumAccuracy_HDOP           > 0.0) && (gp.getHDOP()           > minimumAccuracy_HDOP)  ) ||
                ((minimumAccuracy_Meters         > 0.0) && (gp.getAccuracyMeters() > minimumAccuracy_Meters))  ) {
                String msg = gp.getHDOP() + "/" + gp.getAccuracyMeters();
                if (!msg.equals(lastAccuracyMsg)) {
                    lastAccuracyMsg = msg;
                }
                gtcmain.uiErrorMessage(PlatformInterface.ERRMSG_GpsAccuracy,gtcmain.getL10N(L10N.ErrMsg_InsufficientGpsAccuracy,"Ignoring GPS with insufficient accuracy"));
                lastGeoPoint.copyFromGeoPoint(gp).setAccuracyRejected(true);
                gtcmain.uiAcquiredGeoPoint(lastGeoPoint);
                lastGPSTimeMS = this._minSleepUntilNextGPS(pendingGeoPoint,lastGPSTimeMS); 
                continue; // while (!this.isStopped())
            } else {
                gtcmain.uiClearError(PlatformInterface.ERRMSG_GpsAccuracy);
            }

            /* determine trip state */
            gp.setIsEnRoute(peAnz.getIsEnRoute());

            /* calculate speed/heading if they did not provide it */
            if (!gp.hasSpeedKPH() || !gp.hasHeading()) {
                peAnz.calculateSpeedHeadingToPoint(gp);
            }

            /* check location against last position */
            if (peAnz.checkNextGeoPoint(gp, this)) {
                // result not used
            }

            /* update odometer/tripmeter field */
            double odomKM  = peAnz.getOdometerKM();
            double tripKM  = peAnz.getTripmeterKM();
            gp.setOdometerKM(odomKM);
            gp.setTripmeterKM(tripKM);
            if (peAnz.hasOdometerChanged()) {
                gtcmain.uiOdometerChanged(odomKM, tripKM);
            }

            /* return new geopoint (recent points first) */
            Vector<GeoLatLonTime> recentPts = gtcmain.getRecentPoints();
            synchronized (recentPts) {
                recentPts.add(new GeoPoint(gp));
                if (recentPts.size() > 100) { recentPts.remove(0); }
            }
            gtcmain.uiAcquiredGeoPoint(lastGeoPoint.copyFromGeoPoint(gp));
            lastGPSTimeMS = this._minSleepUntilNextGPS(pendingGeoPoint,lastGPSTimeMS); 

        } /* while (!this.isStopped()) */

        /* thread stopped */
        GTClient.PLog.e("GTC", "[eh_] PeriodicEvent thread stopped");

    }

    // ------------------------------------------------------------------------

    /* process queued events */
    protected void runProcessQueuedEvents()
    {
        GTClient       gtcmain       = GTClient.getInstance();
        PlatformInterface platform   = gtcmain.getPlatform();
        Settings       settings      = gtcmain.getSettings();
        EventQueue     eventQueue    = this.getEventQueue();

        /* start thread */
        platform.threadHasStarted("eh_:ProcessQueue");

        /* latest GTC app version */
        String latestGTCUrl   = "http://appversion.example/check/";
        int    noLatestVers   = 0;
        long   lastLatestCheckMS = 0L;

        /* server reminder */
        boolean serverReminder  = false;

        /* process queued events thread */
        long lastTrasmitTimeMS = 0L;
        while (!this.isStopped()) {
            long curTimeMS = platform.getElapsedTimeMillis();
            if (lastTrasmitTimeMS > curTimeMS) { // device may have been turned off/on
                lastTrasmitTimeMS = curTimeMS - 1L;
            }

            /* no server address? */
            if (!settings.hasServerAddress()) {
                GTClient.PLog.w("GTC", "[eh_] No server address");
                this.serverFound = false;
                this.serverFound_init = false;
                gtcmain.uiServerMessage(PlatformInterface.ERRMSG_UrlNotSpecified,gtcmain.getL10N(L10N.ServMsg_URLNotSpecified,"URL Not Specified"));
                this._sleepQueuedEventsSec(300, false);
                continue; // while (!this.isStopped())
            }
            String serverAddr = settings.getServerAddress();

            // -- get server version
            if (!gtcmain.hasServerVersion()) {
                this.serverFound = false;
                try {

                    final String SEND_CTRAC_VERS_CMD = Server.CreateCmdArgs("version",null);
                    final boolean retryURLFix = false;
                    URL    postURL = Server.CreateURL(serverAddr,true,false,false,SEND_CTRAC_VERS_CMD,retryURLFix);
                    String  resp   = Server.SendData_POST("Version",postURL,null,5000,100);

                    // -- response
                    //   ex: "OK:version:<version>"
                    if (Response.IsJSON(resp)) {
                        gtcmain.setServerVersion(resp);
                    } else
                    if (Response.IsResponse(resp,"OK:version:")) {
                        String vers = resp.substring("OK:version:".length());
                        GTClient.PLog.d("GTC","[eh_] Server version: "+vers);
                        gtcmain.setServerVersion(vers);
                    } else
                    if (StringTools.isBlank(resp)) {
                        // likely a tracking server, send empty version
                        gtcmain.setServerVersion("blank");
                    } else
                    if (Response.IsResponse(resp,RESPONSE_ServerError)) {
                        // likely a tracking server, send empty version
                        gtcmain.setServerVersion("blank");
                    } else
                    if (IsHostError(resp)) {
                        GTClient.PLog.d("GTC","[eh_] Server Connection Error (host): "+resp);
                        gtcmain.uiServerMessage(PlatformInterface.ERRMSG_ConnectionError,gtcmain.getL10N(L10N.ServMsg_ConnectionError,"Server Connection Error"));
                        this._sleepQueuedEventsSec(180, true);
                        continue; // while (!this.isStopped())
                    } else {
                        GTClient.PLog.d("GTC","[eh_] Server version response?: "+resp);
                        gtcmain.setServerVersion("?unknown");
                    }

                } catch (MalformedURLException mfu) {
                    GTClient.PLog.e("GTC", "[eh_] Server version malformed URL: "+serverAddr);
                    gtcmain.uiServerMessage(PlatformInterface.ERRMSG_MalformedUrl,gtcmain.getL10N(L10N.ServMsg_InvalidURL,"Invalid URL"));
                    this._sleepQueuedEventsSec(300, false);
                    continue; // while (!this.isStopped())
                }
                this.serverFound = true;
                this.serverFound_init = true;
                gtcmain.uiServerMessage(PlatformInterface.ERRMSG_Success,gtcmain.getL10N(L10N.ServMsg_Success,"Success"));
            }

            /* reset server reminder */
            if (serverReminder) {
                serverReminder = false;
            }

            /*
             * validate MobileID
             */
            if (!this.isPhoneFound_init && gtcmain.isCelltracServer()) {
                this.isPhoneFound_init = true;
                try {

                    final String SEND_MOBILE_ID_CMD   = Server.CreateCmdArgs("id",null);
                    final boolean retryURLFix         = true;
                    URL    postURL = Server.CreateURL(serverAddr,true,false,false,SEND_MOBILE_ID_CMD,retryURLFix);
                    String  resp   = Server.SendData_POST("MobileID",postURL,null,5000,100);

                    // -- response
                    if (Response.IsOK(resp)) {
                        GTClient.PLog.d("GTC", "[eh_] MobileID validated");
                        
                        // extract accountID/deviceID if present
                        int sep = resp.indexOf(";");// separator 
                        if (sep > 0) {
                            String props = resp.substring(sep + 1);
                            Properties pp = StringTools.parseProperties(props);
                            String acctID = pp.getProperty("a", "");
                            String devID = pp.getProperty("d", "");
                            gtcmain.setAccountID(acctID);
                            gtcmain.setDeviceID(devID);
                        }
                        
                        this.isPhoneFound = true;
                        gtcmain.uiDeviceMessage(PlatformInterface.ERRMSG_Success,gtcmain.getL10N(L10N.DevMsg_MobileIDValidated,"MobileID Validated"));
                    } else
                    if (IsHostError(resp)) {
                        GTClient.PLog.d("GTC", "[eh_] MobileID Server connection error (host)");
                        this._sleepQueuedEventsSec(180, true);
                        continue; // while (!this.isStopped())
                    } else
                    if (Response.IsNotAuth(resp)) {
                        GTClient.PLog.w("GTC", "[eh_] MobileID not authorized for service");
                        this.isPhoneFound = false;
                        gtcmain.uiDeviceMessage(PlatformInterface.ERRMSG_NotAuthorized,gtcmain.getL10N(L10N.DevMsg_NotAuthorizedForService,"Not Authorized for Service?"));
                    } else
                    if (Response.IsCommand(resp)) {
                        GTClient.PLog.w("GTC", "[eh_] Unable to verify MobileID (command not supported)");
                        this.isPhoneFound = true; // assume the best
                    } else {
                        if (Response.IsResponse(resp, "ERROR:id:")) {
                            GTClient.PLog.w("GTC", "[eh_] MobileID not found on server");
                            this.isPhoneFound = false;
                            gtcmain.uiDeviceMessage(PlatformInterface.ERRMSG_MobileIDNotFound,gtcmain.getL10N(L10N.DevMsg_MobileIDNotFoundOnServer,"MobileID Not Found on Server"));
                        } else {
                            GTClient.PLog.w("GTC", "[eh_] MobileID error?: "+resp);
                            this.isPhoneFound = false;                      
                            gtcmain.uiDeviceMessage(PlatformInterface.ERRMSG_MobileIDNotFound,gtcmain.getL10N(L10N.DevMsg_MobileIDNotFoundOnServer,"MobileID Not Found on Server")+"?");
                        }
                    }

                } catch (MalformedURLException mfu) {
                    GTClient.PLog.e("GTC", "[eh_] MobileID malformed URL: "+serverAddr);
                    gtcmain.uiServerMessage(PlatformInterface.ERRMSG_MalformedUrl,gtcmain.getL10N(L10N.ServMsg_InvalidURL,"Invalid URL"));
                    this._sleepQueuedEventsSec(300, false);
                    continue; // while (!this.isStopped())
                }
            }

            /* suspended? */
            if (this.isSuspended()) {
                this._sleepQueuedEventsSec(180, false);
                continue; // while (!this.isStopped())
            }

            /* minimum transmit interval */
            if (!this.isSendNow(true)) {
                long minTransmitSec       = settings.getMinimumTransmitInterval(); // seconds
                long elapsedTransmitSec   = (curTimeMS - lastTrasmitTimeMS) / 1000L;
                if ((minTransmitSec > 0L) && (elapsedTransmitSec < minTransmitSec)) {
                    long remainingTrasmitSec = minTransmitSec - elapsedTransmitSec;
                    long sleepSec = (remainingTrasmitSec > 300L)? 
                        300L : remainingTrasmitSec;
                    this._sleepQueuedEventsSec((int)sleepSec, false);
                    continue; // while (!this.isStopped())
                } else
                if (elapsedTransmitSec < 0L) {
                    // 'curTimeMS' and 'elapsedSec' is wonky
                    this._sleepQueuedEventsSec(0, false);
                    continue; // while (!this.isStopped())
                }
            }

            /* -- send data to server */
            if (!eventQueue.waitForEvent(300000L)) {
                continue; // while (!this.isStopped())
            }
            if (this.isStopped()) { break; }

            // -- get latest GTC app versions
            if (lastLatestCheckMS <= 0L) {
                if (!StringTools.isBlank(latestGTCUrl)) {
                    try {

                        /* GTC id/version */
                        StringBuffer dataBuffer = new StringBuffer();
                        Server.AppendArg(dataBuffer,"gtc",platform.getGTClientID());
                        Server.AppendArg(dataBuffer,PARM_APPVERS,platform.getApplicationVersionString(false));

                        /* append command and argument */
                        Server.AppendArg(dataBuffer,PARM_COMMAND           ,"newvers");
                        Server.AppendArg(dataBuffer,PARM_COMMAND_ARG       ,Server.ConcatArgs(eventQueue.getEvent(0).getEncodedLatitudeLongitude(0, 43715939655535070L)));

                        /* send data */
                        URL    postURL = Server.CreateURL(latestGTCUrl,false,false,false,dataBuffer.toString(),true);
                        String  resp   = Server.SendData_POST("AppVers", postURL, null, 7000, 200);

                        /* response */
                        String rsUC = resp.toUpperCase();
                        if (Response.IsOK(rsUC)) {
                            String msg = Response.GetMessage(resp);
                            GTClient.PLog.d("GTC", "[eh_] Latest App Version: "+msg);
                            Properties props = StringTools.parseProperties(msg);
                            gtcmain.setNewestAppVersion(props.getProperty("newapp",""),props.getProperty("msg",""));
                            noLatestVers = 0; // reset
                        } else
                        if (Response.IsNotAuth(rsUC)) {
                           noLatestVers++;
                        } else
                        if (Response.IsExpired(rsUC)) {
                           noLatestVers++;
                        } else
                        if (IsHostError(rsUC)) {
                            noLatestVers++;
                        } else {
                            noLatestVers++;
                        }
                        
                    } catch (MalformedURLException mfu) {
                        /*ignore*/
                    } catch (IOException ioe) {
                        /*ignore*/
                    } catch (Throwable t) {
                        /*ignore*/
                    }
                }
                lastLatestCheckMS = platform.getElapsedTimeMillis(); // so we don't try again for a while
            }

            /* event send loop */
            for (;;) {

                /* send data */
                int    eventCount = 0;
                String resp       = null;
                if (gtcmain.transmitViaPOST()) {
                    
                    // -- URL
                    URL postURL;
                    try {
                        postURL = Server.CreateURL(
                            serverAddr,// base url
                            true,  // includePost
                            false, // includeGPGGA
                            true,  // includeGPRMC
                            null,  // moreArgs
                            true); // enableURLFix
                    } catch (MalformedURLException mfu) {
                        GTClient.PLog.e("GTC", "[eh_] Event:POST malformed URL: "+serverAddr);
                        gtcmain.uiServerMessage(PlatformInterface.ERRMSG_MalformedUrl,gtcmain.getL10N(L10N.ServMsg_InvalidURL,"Invalid URL"));
                        this._sleepQueuedEventsSec(300, false);
                        break; // for (;;);
                    }
                    
                    // -- data
                    StringBuffer dataBuffer = new StringBuffer();
                    synchronized (eventQueue) {
                        eventCount = eventQueue._size();
                        for (int i = 0; i < eventCount; i++) {
                            GeoPoint gp = eventQueue._getEvent(i);
                            if (gp == null) {
                                // should never occur
                            } else
                            if (gp.isSimulated()) {
                                GTClient.PLog.d("GTC","[eh_] Discarding simulated event ...");
                            } else {
                                dataBuffer.append(gp.toString());
                                dataBuffer.append("\n");
                            }
                        }
                    }

                    // -- send
                    byte postData[] = dataBuffer.toString().getBytes();
                    if (postData.length > 0) {
                        resp = Server.SendData_POST("Event",postURL,postData,Server.CONNECTION_TIMEOUT,100);
                    } else {
                        resp = Response.EVENTS("ec=0");
                    }
                    
                } else {
                    
                    // -- URL
                    URL postURL;
                    boolean sendGprmc = true;
                    if (settings.isCelltracServerAddress()) {
                        // CellTrac server does not use 'gprmc'
                        sendGprmc = false;
                    } else
                    if (gtcmain.isNewGprmcServer()) {
                        // new gprmc server
                        sendGprmc = false;
                    }

                    // -- post data
                    StringBuffer dataBuffer = new StringBuffer();
                    synchronized (eventQueue) {
                        if (eventQueue._size() > 0) {
                            eventCount = 1;
                            GeoPoint gp = eventQueue._getEvent(0);
                            if (gp == null) {
                                // should never occur
                            } else
                            if (gp.isSimulated()) {
                                GTClient.PLog.d("GTC","[eh_] Discarding simulated event ...");
                            } else {
                                /* status */
                                Server.AppendArg(dataBuffer,PARM_CODE     , gp.getStatusCodeHex());
                                /* NMEA or equivalent */
                                if (sendGprmc) {
                                    /* NMEA:RMC */
                                    Server.AppendArg(dataBuffer,PARM_GPRMC    , gp.toGPRMC());
                                } else {
                                    /* NOT NMEA:RMC */
                                    Server.AppendArg(dataBuffer,PARM_TIME     , String.valueOf(gp.getTimestamp()));
                                    Server.AppendArg(dataBuffer,PARM_LAT      , gp.getLatitudeString(5));
                                    Server.AppendArg(dataBuffer,PARM_LON      , gp.getLongitudeString(5));
                                    Server.AppendArg(dataBuffer,PARM_SPEED    , StringTools.formatDouble(gp.getSpeedKPH(),1));
                                    Server.AppendArg(dataBuffer,PARM_HEAD     , StringTools.formatDouble(gp.getHeading(),0));
                                }
                                /* non RMC */
                                if (gp.hasAltitude()) {// altitude in meters
                                    Server.AppendArg(dataBuffer,PARM_ALT      , StringTools.formatDouble(gp.getAltitude(),0));
                                }
                                if (gp.hasSatelliteCount()) {
                                    Server.AppendArg(dataBuffer,PARM_SAT      , String.valueOf(gp.getSatelliteCount()));
                                }
                                if (gp.hasHDOP()) {
                                    Server.AppendArg(dataBuffer,PARM_HDOP     , StringTools.formatDouble(gp.getHDOP(),1));
                                }
                                if (gp.hasAccuracyMeters()) {
                                    Server.AppendArg(dataBuffer,PARM_HACC     , StringTools.formatDouble(gp.getAccuracyMeters(),0));
                                }
                                /* extra */
                                if (gp.hasBatteryLevel() && GeoPoint.GetIncludeExtra()) {
                                    Server.AppendArg(dataBuffer,PARM_BATT     , String.valueOf((long)Math.round(gp.getBatteryLevel() * 100.0)));
                                }
                                if (gp.hasOdometerKM() && GeoPoint.GetIncludeExtra()) {
                                    Server.AppendArg(dataBuffer,PARM_ODOM     , StringTools.formatDouble(gp.getOdometerKM(),2));
                                }
                            }
                        }
                    }

                    // send data
                    if (dataBuffer.length() <= 0) {
                        resp = Response.EVENTS("ec=0");
                    } else {
                        try {
                            postURL = Server.CreateURL(
                                serverAddr,// base url
                                true,  // includePost
                                false, // includeGPGGA
                                true,  // includeGPRMC
                                dataBuffer.toString(), 
                                false);
                        } catch (MalformedURLException mfu) {
                            GTClient.PLog.e("GTC", "[eh_] Event:GET malformed URL: "+serverAddr);
                            gtcmain.uiServerMessage(PlatformInterface.ERRMSG_MalformedUrl,gtcmain.getL10N(L10N.ServMsg_InvalidURL,"Invalid URL"));
                            this._sleepQueuedEventsSec(300, false);
                            break;
                        }
                        resp = Server.SendData_GET("Event",postURL,Server.CONNECTION_TIMEOUT,100);
                    }
                }

                /* response */
                int delSec = 0, deleted = 0;
                boolean netInterrupt = false;
                if (Response.IsOK(resp)) { // posted successfully, delete queued positions

                    // response properties
                    Properties props = StringTools.parseProperties(Response.GetMessage(resp));//"ec=0"
                    int ec = StringTools.parseInt(props.getProperty("ec"), -1);
                    
                    // delete completed events - Note: 'ec' should equal 'eventCount'
                    deleted = eventQueue.deleteEvents(eventCount);
                    synchronized (this.runLock) {
                        this.totalSentCount += eventCount;
                    }
                    this.updateUIEventCounts();
                    
                    // server reminder
                    if (!serverReminder) {
                        if (props.containsKey("mp")) {
                            serverReminder = StringTools.parseBoolean(props.getProperty("mp"),true);
                        } else
                        if (props.containsKey("notice")) { // legacy
                            serverReminder = StringTools.parseBoolean(props.getProperty("notice"),true);
                        }
                    }
                    
                    // server/device validation/version
                    if (props.containsKey("reset") && StringTools.parseBoolean(props.getProperty("reset"),true)) {
                        gtcmain.setServerVersion(null);
                    }
                    if (props.containsKey("auth") && StringTools.parseBoolean(props.getProperty("auth"),true)) {
                        lastLatestCheckMS = 0L; // initiate app version check
                        noLatestVers = 0;
                    }
                    
                    // device
                    if (!this.isPhoneFound) {
                        this.isPhoneFound = true;
                        gtcmain.uiDeviceMessage(PlatformInterface.ERRMSG_Success,gtcmain.getL10N(L10N.DevMsg_Success,"Success"));
                    } else {
                        gtcmain.uiClearError();
                    }

                    // more events?
                    netInterrupt = false;
                    delSec = 0;

                } else
                if (Response.IsNotAuth(resp)) {

                    // discard events
                    GTClient.PLog.e("GTC", "[eh_] Discarding unauthorized events: " + eventCount);
                    eventQueue.deleteEvents(eventCount);
                    this.updateUIEventCounts();
                    // device
                    if (this.isPhoneFound) {
                        this.isPhoneFound = false;
                        gtcmain.uiDeviceMessage(PlatformInterface.ERRMSG_NotAuthorized,gtcmain.getL10N(L10N.DevMsg_NotAuthorizedForService,"Not Authorized for Service?"));
                    }
                    // wait 3 minutes before next attempt
                    netInterrupt = false;
                    delSec = 180;

                } else
                if (Response.IsRetry(resp)) {
                    
                    // properties
                    String    respEx  = Response.GetMessage(resp);
                    Properties props  = StringTools.parseProperties(respEx);
                    GTClient.PLog.e("GTC", "[eh_] Retry later: "+respEx);
                    
                    // wait "sec" seconds before next attempt
                    netInterrupt = false;
                    int hold = 60 * 3; // 3 minutes
                    if (props.containsKey("sec")) {
                        hold = StringTools.parseInt(props.getProperty("sec"),0);
                        if (hold < 30) { // minimum 30 seconds
                            hold = 30;
                        } else
                        if (hold > 300) {  // maximum 5 minutes
                            hold = 300;
                        }
                    }
                    delSec = hold;
                
                } else
                if (Response.IsExpired(resp)) {
                    
                    // discard events
                    GTClient.PLog.e("GTC", "[eh_] Discarding expired events: " + eventCount);
                    eventQueue.deleteEvents(eventCount);
                    this.updateUIEventCounts();
                    // device
                    if (this.isPhoneFound) {
                        this.isPhoneFound = false;
                        gtcmain.uiDeviceMessage(73760,gtcmain.getL10N(L10N.DevMsg_ServiceExpired,"Service Expired"));
                    }
                    // wait 3 minutes before next attempt
                    netInterrupt = false;
                    delSec = 180;
                
                } else
                if (Response.IsResponse(resp,RESPONSE_UrlNotFound)) {
                    GTClient.PLog.e("GTC","[eh_] Event URL not found");
                    gtcmain.uiServerMessage(PlatformInterface.ERRMSG_InvalidUrl,gtcmain.getL10N(L10N.ServMsg_URLNotFound,"URL Not Found"));
                    netInterrupt = true;
                    delSec = 300; // 5 minutes
                
                } else
                if (Response.IsResponse(resp,RESPONSE_NoRouteToHost)) {
                    GTClient.PLog.e("GTC","[eh_] Event URL invalid host");
                    gtcmain.uiServerMessage(PlatformInterface.ERRMSG_InvalidHost,gtcmain.getL10N(L10N.ServMsg_InvalidURLHost,"Invalid URL Host"));
                    netInterrupt = true;
                    delSec = 300; // 5 minutes
                
                } else
                if (Response.IsResponse(resp,RESPONSE_ConnectTimeout)) {
                    GTClient.PLog.e("GTC","[eh_] Event Server Connection Timeout");
                    gtcmain.uiServerMessage(PlatformInterface.ERRMSG_ConnectionTimeout,gtcmain.getL10N(L10N.ServMsg_ConnectionTimeout,"Server Connection Timeout"));
                    netInterrupt = true;
                    delSec = 180; // 3 minutes
                
                } else
                if (Response.IsResponse(resp,RESPONSE_IOException)) {
                    GTClient.PLog.e("GTC","[eh_] Event Server IOException");
                    gtcmain.uiServerMessage(PlatformInterface.ERRMSG_IOError,gtcmain.getL10N(L10N.ServMsg_IOError,"Server I/O Error"));
                    netInterrupt = true;
                    delSec = 180; // 3 minutes
                
                } else 
                if (Response.IsResponse(resp,RESPONSE_Error) && settings.isGprmcServerAddress()) {
                    // -- if "gprmc" server, MobileID not found on server
                    GTClient.PLog.e("GTC","[eh_] 'gprmc' Response: "+resp);
                    gtcmain.uiServerMessage(
                        PlatformInterface.ERRMSG_UnknownGprmc,
                        StringTools.blankDefault(
                            Response.GetMessage(resp),
                            gtcmain.getL10N(L10N.ServMsg_GprmcError,"'gprmc' MobileID Error?")));
                    netInterrupt = false;
                    delSec = 120; // 2 minutes                
                
                } else {
                    // some other error, possibly connection error
                    GTClient.PLog.e("GTC","[eh_] Event Response: "+resp);
                    gtcmain.uiServerMessage(
                        PlatformInterface.ERRMSG_Unknown,
                        StringTools.blankDefault(
                            Response.GetMessage(resp),
                            gtcmain.getL10N(L10N.ServMsg_UnknownError,"Unknown Server Error")));
                    netInterrupt = false;
                    delSec = 120; // 2 minutes
                
                }

                /* wait for next event */
                lastTrasmitTimeMS = curTimeMS;
                if (delSec > 0) {
                    this._sleepQueuedEventsSec(delSec, netInterrupt);
                    break; // for (;;);
                } else 
                if (deleted <= 0) { // no additional events deleted
                    break; // for (;;);
                }
                // otherwise send the next set of events

            } /* for (;;) */

        } /* while (!this.isStopped()) */

        /* thread stopped */
        gtcmain.uiErrorMessage(PlatformInterface.ERRMSG_Terminating,gtcmain.getL10N(L10N.ErrMsg_ApplicationTerminating,"Terminating ..."));
        GTClient.PLog.e("GTC", "[eh_] EventQueue thread stopped");

    }

    // ------------------------------------------------------------------------

    public boolean setForceStop(boolean stopped)
    {
        PeriodicEventAnalyzer peAnz = this.getPeriodicEventAnalyzer();
        return peAnz.forceTripStop(this, stopped);
    }

    // ------------------------------------------------------------------------

    /**
    *** Set next GeoPoint to send "now"
    **/
    public void setSendNow()
    {
        synchronized (this.runLock) { // brief lock
            EventQueue eventQueue = this.getEventQueue();
            if (eventQueue.size() > 0) {
                this.sendNow = true;
                this.interruptEventQueue();
            }
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Set suspended state
    *** @param suspend  The suspended state
    **/
    public void setSuspended(boolean suspend)
    {
        synchronized (this.runLock) { // brief lock
            this.isSuspended = suspend;
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Starts the threads for this EventHandler
    **/
    public void startThreads()
    {
        this._startPeriodicEventThread();  // check for timed events
        this._startQueuedEventsThread();   // process queued events
    }

    // ------------------------------------------------------------------------

    /**
    *** Stops the threads for this EventHandler.  If not joined, the threads may still be active
    **/
    public void stopThreads()
    {

        /* mark as Stopped */
        synchronized (this.runLock) { // brief lock
            this.stopped = true;
        }

        /* stop threads */
        if ((this.periodicThread != null) || (this.queuedThread != null)) {
            for (int i = 0; i < 2; i++) {
                if (i > 0) {
                    try { Thread.sleep(50L); } catch (Throwable t) { /*ignore*/ }
                }
                if (this.periodicThread != null) {
                    try { this.periodicThread.interrupt(); } catch (Throwable t) { /*ignore*/ }
                }
                if (this.queuedThread != null) {
                    try { this.queuedThread.interrupt(); } catch (Throwable t) { /*ignore*/ }
                }
            }
        }

    }

    // ------------------------------------------------------------------------

}
