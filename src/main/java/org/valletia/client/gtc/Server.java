/*
 * Runs the client's requests to a tracking server over HTTP and turns the JSON replies into
 * Device, User, Geozone and Message objects. A Server instance owns one worker thread: addCommand
 * puts a Command on a queue guarded by runLock, and runServerHandler takes the commands in order,
 * calls the matching static request method and hands the result or an error string to the
 * command's CommandCallback. The request methods share one path: check the settings from the
 * GTClient singleton, build cmd/arg/resp fields with AppendArg and ConcatArgs, wrap them into a
 * URL with CreateURL, send with SendData_POST or SendData_GET, then parse with JSON and check the
 * success tag. settings.isCelltracServerAddress chooses between two server styles: a command
 * endpoint taking cmd and arg fields, and an events JSON endpoint derived from the server address.
 * startThread must run before queued commands are served, and a stopped Server cannot be
 * restarted.
 */
package org.valletia.client.gtc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Instances carry only the command queue and its worker thread. The request methods are static and
 * fetch settings from the GTClient singleton when called, so a change of server address or login
 * takes effect on the next request.
 */
public class Server
{

    // ------------------------------------------------------------------------

    public static int    CONNECTION_TIMEOUT   = 5 * 1000;

    /**
     * Joins the fields of a command arg in ConcatArgs. The char form below is what ArgTrim strips
     * from each field, so both must stay the same character; otherwise a field could keep a stray
     * separator and split into extra fields.
     */
    public static String COMMAND_ARG_SEPARATOR = "|"; // String != Char
    public static char    COMMAND_ARG_SEPARATOR_CHAR = '|';

    // ------------------------------------------------------------------------

    private static final Random random = new Random(DateTime.getSystemCurrentTimeMillis());
    
    /**
     * Query field names that CreateURL writes for the login, mobile id and PIN. getEventDeviceList
     * writes the same one-letter names a, u and p as literals, so renaming these constants does
     * not change the events request.
     */
    public static final String PARM_USER         = "u";    // user-id
    public static final String PARM_ACCOUNT      = "a";    // account-id
    public static final String PARM_PASSWORD     = "p";    // user password
    public static final String PARM_MOBILE       = "id";   // mobile-id
    public static final String PARM_AUTHPIN      = "pin";  // access PIN
    /**
     * cmd names the request with one of the CTRAC_ values. arg, when a request has parameters,
     * holds their ConcatArgs join. AppendArg adds both.
     */
    public static final String PARM_COMMAND      = "cmd";
    public static final String PARM_COMMAND_ARG  = "arg";
    /**
     * Each command request sets resp to FMT_JSON, and each reply is then read with
     * JSON.parse_Object.
     */
    public static final String PARM_RESP         = "resp"; // format: "json"
    /**
     * Name of the single field that CreateURL uses to carry the whole field string packed by
     * EncodeString in place of the plain fields. It is used when encoding is asked for and
     * Constants.ENCODE_RTP is set.
     */
    public static final String PARM_RTP          = "x";

    public static final String PARM_APPVERS      = "app";
    /**
     * Version field. CreateURL always appends it first, from platform.getGTClientVersionString, so
     * the field string it builds is never empty and a following command string needs a separator.
     */
    public static final String PARM_GTCVERS      = "ver";
    public static final String PARM_OSVERS       = "osv";
    public static final String PARM_GTCID        = "gtc";
    public static final String PARM_SERIAL       = "ser";  // serial-number
    public static final String PARM_GPRMC        = "gprmc";

    public static final String FMT_JSON          = "json";

    // ------------------------------------------------------------------------

    private static int COPY_STREAMS_BLOCK_SIZE = (5 * 1024);

    /**
     * Built once when the class loads by permuting Base64.Base64HttpAlpha with a fixed seed.
     * java.util.Random gives the same sequence for the same seed, so every run gets the same
     * permuted alphabet, which EncodeString passes to Base64.encode.
     */
    private static char B64Alpha[]  = ShuffleAlphabet(0x0000_7FFF_FFFF_FFFDL, Base64.Base64HttpAlpha);

    // ------------------------------------------------------------------------

    // Commands

    public static final String COMMAND_GetUser           = "GetUser";
    /**
     * Command names that addCommand callers pass and runServerHandler matches with equals. A name
     * with no branch there ends with the localized Invalid Command text in the callback. RoadRoute
     * and LoadImageBytes are such names; RoadRoute serves elsewhere only as a log label for
     * SendData_GET.
     */
    public static final String COMMAND_GetDevList        = "GetDevList";
    public static final String COMMAND_GetDevStat        = "GetDevStat";
    public static final String COMMAND_CustomConfig      = "CustomConfig";
    public static final String COMMAND_SetDevName        = "SetDevName";
    public static final String COMMAND_RoadRoute         = "RoadRoute";
    public static final String COMMAND_LoadImageBytes    = "LoadImageBytes";

    // ------------------------------------------------------------------------

    // CTrac tags

    public static final String CTRAC_version             = "version";
    /**
     * Values sent as the cmd field to the command server. CTRAC_User, CTRAC_Geozones and
     * CTRAC_GetMessage also name the object or array read back from the reply, so the request key
     * and the reply key change together.
     */
    public static final String CTRAC_newvers             = "newvers";
    public static final String CTRAC_mobileid            = "id";
    public static final String CTRAC_User                = "User";
    public static final String CTRAC_AckMessage          = "AckMessage";
    public static final String CTRAC_CustomConfig        = "CustomConfig";
    public static final String CTRAC_DeviceGroups        = "DeviceGroups";
    public static final String CTRAC_DeviceList          = "DeviceList";
    public static final String CTRAC_DeviceStatus        = "DeviceStatus";
    public static final String CTRAC_GetMessage          = "GetMessage";
    public static final String CTRAC_Geozones            = "Geozones";
    public static final String CTRAC_SetDeviceName       = "SetDeviceName";
    public static final String CTRAC_CTracGTSError       = "CGTSErr";

    // ------------------------------------------------------------------------

    // CTrac response tags

    public static final String TAG_success               = "success";
    public static final String TAG_message               = "message";
    
    public static final String TAG_Server                = "Server";
    public static final String TAG_Auth                  = "Auth";
    /**
     * Account and user fields that getUser reads from the User object of the reply. Only AccountID
     * is required, and missing unit and format fields read as 0.
     */
    public static final String TAG_UserID                = "UserID";
    public static final String TAG_UserName              = "UserName";
    public static final String TAG_AccountID             = "AccountID";
    public static final String TAG_AccountName           = "AccountName";
    public static final String TAG_ShortName             = "ShortName";
    public static final String TAG_TimeZone              = "TimeZone";
    public static final String TAG_DistanceUnits         = "DistanceUnits";
    public static final String TAG_SpeedUnits            = "SpeedUnits";
    public static final String TAG_LatLonFormat          = "LatLonFormat";
    public static final String TAG_MinimumTransmitInterval = "MinimumTransmitInterval";
    public static final String TAG_Version               = "Version";
    public static final String TAG_Protocol              = "Protocol";
    public static final String TAG_DormantInterval       = "DormantInterval";
    public static final String TAG_MovingInterval        = "MovingInterval";

    public static final String TAG_User                  = "User";
    public static final String TAG_AckMessage            = "AckMessage";
    public static final String TAG_Geozones              = "Geozones";
    /**
     * Zone fields read by getGeozones. ZoneType picks how ZonePoints is used, and ZonePoints is an
     * array of two-element latitude, longitude arrays. ZoneRadius is passed to setPointRadius only
     * for type 0.
     */
    public static final String TAG_ZoneID                = "ZoneID";
    public static final String TAG_ZoneName              = "ZoneName";
    public static final String TAG_ZoneType              = "ZoneType";
    public static final String TAG_ZoneRadius            = "ZoneRadius";
    public static final String TAG_ZonePoints            = "ZonePoints";
    public static final String TAG_Latitude              = "Latitude";
    public static final String TAG_Longitude             = "Longitude";
    public static final String TAG_Altitude              = "Altitude";
    public static final String TAG_DeviceGroups          = "DeviceGroups";
    public static final String TAG_GroupID               = "GroupID";
    public static final String TAG_GroupName             = "GroupName";
    public static final String TAG_DeviceList            = "DeviceList";
    /**
     * Device fields read the same way, with the same defaults, by getDeviceList, getDeviceStatus
     * and setDeviceDescription. In all three an entry with a blank DeviceID never becomes a
     * Device.
     */
    public static final String TAG_DeviceID              = "DeviceID";
    public static final String TAG_DeviceName            = "DeviceName";
    public static final String TAG_ContactPhone          = "ContactPhone";
    public static final String TAG_UniqueID              = "UniqueID";
    public static final String TAG_Active                = "Active";
    public static final String TAG_LastGPSTime           = "LastGPSTime";
    public static final String TAG_LastLatitude          = "LastLatitude";
    public static final String TAG_LastLongitude         = "LastLongitude";
    public static final String TAG_LastSpeedKPH          = "LastSpeedKPH";
    public static final String TAG_LastAddress           = "LastAddress";
    public static final String TAG_LastHeading           = "LastHeading";
    public static final String TAG_Pushpin               = "Pushpin";
    public static final String TAG_IsParked              = "IsParked";
    public static final String TAG_ParkedLatitude        = "ParkedLatitude";
    public static final String TAG_ParkedLongitude       = "ParkedLongitude";
    public static final String TAG_ParkedRadius          = "ParkedRadius";
    public static final String TAG_ParkedAddress         = "ParkedAddress";
    public static final String TAG_DeviceStatus          = "DeviceStatus";
    /**
     * Events is an optional array inside a DeviceStatus entry. getDeviceStatus turns each element
     * into a GeoPoint with Timestamp, StatusCode, Latitude, Longitude, SpeedKPH, Heading and
     * Altitude.
     */
    public static final String TAG_Events                = "Events";
    public static final String TAG_Timestamp             = "Timestamp";
    public static final String TAG_StatusCode            = "StatusCode";
    public static final String TAG_Heading               = "Heading";
    public static final String TAG_SpeedKPH              = "SpeedKPH";
    public static final String TAG_CustomConfig          = "CustomConfig";
    public static final String TAG_Properties            = "Properties";
    public static final String TAG_ColorThemes           = "ColorThemes";
    /**
     * Array of Code and Description pairs. getUser reads it into StatusCodes.Code entries and
     * leaves out-of-range codes as null slots.
     */
    public static final String TAG_ImpromptuStatusCodes  = "ImpromptuStatusCodes";
    public static final String TAG_Code                  = "Code";
    public static final String TAG_Description           = "Description";
    public static final String TAG_GetMessage            = "GetMessage";
    public static final String TAG_MessageID             = "MessageID";
    public static final String TAG_Text                  = "Text";

    // ------------------------------------------------------------------------

    // Events field names

    public static final String EVENTS_DeviceList         = "DeviceList";
    public static final String EVENTS_TimeZone           = "TimeZone";
    public static final String EVENTS_Account            = "Account";
    public static final String EVENTS_Account_desc       = "Account_desc";
    public static final String EVENTS_Device             = "Device";
    public static final String EVENTS_Device_desc        = "Device_desc";
    public static final String EVENTS_StatusCode         = "StatusCode";
    public static final String EVENTS_EventData          = "EventData";
    public static final String EVENTS_Index              = "Index";
    public static final String EVENTS_Timestamp          = "Timestamp";
    /**
     * Speed_kph is read first. When it is missing or negative, the parser falls back to Speed with
     * Speed_units and converts it to kph.
     */
    public static final String EVENTS_Speed              = "Speed";
    public static final String EVENTS_Speed_units        = "Speed_units";
    public static final String EVENTS_Speed_kph          = "Speed_kph";
    public static final String EVENTS_Heading            = "Heading";
    public static final String EVENTS_Odometer           = "Odometer";
    public static final String EVENTS_Odometer_units     = "Odometer_units";
    public static final String EVENTS_Odometer_km        = "Odometer_km";
    public static final String EVENTS_Address            = "Address";
    public static final String EVENTS_Altitude           = "Altitude";
    public static final String EVENTS_Altitude_units     = "Altitude_units";
    public static final String EVENTS_Altitude_meter     = "Altitude_meter";
    /**
     * The events reader takes the position from GPSPoint_lat and GPSPoint_lon, each defaulting to
     * 0.0 when missing.
     */
    public static final String EVENTS_GPSPoint_lat       = "GPSPoint_lat";
    public static final String EVENTS_GPSPoint_lon       = "GPSPoint_lon";
    public static final String EVENTS_GPSPoint_accuracy  = "GPSPoint_accuracy";
    public static final String EVENTS_GPSPoint_age       = "GPSPoint_age";

    // ------------------------------------------------------------------------

    public Server()
    {
    }

    // ------------------------------------------------------------------------

    public static int DEFAULT_EVENT_LIMIT = 20;

    // ------------------------------------------------------------------------

    public interface CommandCallback
    {
        /**
         * Called at most once per command with the command name, its arg array, and either the
         * result object or, when the result is null, a String with the error text (possibly
         * empty). It runs on the worker thread, or on the caller's thread when addCommand rejects
         * the command.
         */
        public void commandDone(String cmd, String arg[], Object data);
    }

    // ------------------------------------------------------------------------
    // serialized command processor

    private Object                    runLock          = new Object();
    /**
     * Set by the first successful startThread and never cleared, so isRunning, isThreadStopped and
     * joinThread keep referring to that one thread after it ends.
     */
    private Thread                    serverThread     = null;
    /**
     * One-way flag guarded by runLock. Once stopThread sets it, the loop exits at its next check,
     * addCommand refuses new commands and startThread does nothing, so a Server cannot be
     * restarted.
     */
    private boolean                   stopped          = false;
    /**
     * FIFO of pending commands, only added to and removed from while holding runLock. Commands may
     * be queued before startThread; they then wait until the thread runs.
     */
    private Vector<Command>           commandQueue     = new Vector<Command>();

    /**
     * Returns true when the command was queued. The add and the notifyAll happen under runLock, so
     * the worker cannot miss the wake-up between its emptiness check and its wait.
     */
    public boolean addCommand(String cmd, String arg[], CommandCallback cb)
    {
        synchronized (this.runLock) {
            if (!this.stopped) {
                this.commandQueue.add(new Command(cmd, arg, cb));
                this.runLock.notifyAll(); // wake the server thread
                return true;
            }
        }
        // A rejected command still reaches its callback. The callback runs at once, on the
        // caller's thread and outside the lock, with the localized Server Not Running text as
        // data.
        if (cb != null) {
            GTClient gtc = GTClient.getInstance();
            cb.commandDone(cmd, arg, gtc.getL10N(L10N.Server_NotRunning, "Server Not Running"));
        }
        return false;
    }

    /**
     * Starts the worker only when the Server has not been stopped and no thread exists yet, so a
     * second call does nothing. Commands added earlier are picked up as soon as the loop reaches
     * the queue.
     */
    public void startThread()
    {
        if (!this.isStopped() && (this.serverThread == null)) {
            GTClient.PLog.d("GTC","[srv] Starting ServerHandler thread ...");
            this.serverThread = new Thread(new Runnable() {
                public void run() {
                    Server.this.runServerHandler();
                }
            });
            this.serverThread.start();
        }
    }

    public boolean isRunning()
    {
        // True between startThread and stopThread. It reports the stop request, not whether the
        // thread has actually finished; isThreadStopped checks the thread state for that.
        return !this.isStopped() && (this.serverThread != null);
    }

    public boolean isStopped()
    {
        // Reads the flag under runLock so a stop set from another thread is seen here.
        synchronized (this.runLock) {
            return this.stopped;
        }
    }

    public boolean isThreadStopped()
    {
        // True when no thread was ever created or the thread has reached TERMINATED. Any other
        // state is logged as a warning and returns false.
        Thread.State state = (this.serverThread != null)? this.serverThread.getState() : null;
        if ((state == null) || state.equals(Thread.State.TERMINATED)) {
            return true;
        } else {
            GTClient.PLog.w("GTC", "[srv] ServerHandler thread still active!");
            return false;
        }
    }

    /**
     * Marks the Server stopped, then interrupts the worker twice with a 50 ms pause. An interrupt
     * makes a pending runLock.wait throw; the loop ignores the exception and then sees the flag. A
     * command already running finishes and its callback fires, but commands still queued never run
     * and get no callback.
     */
    public void stopThread()
    {
        synchronized (this.runLock) {
            this.stopped = true;
        }
        if (this.serverThread != null) {
            for (int i = 0;; i++) {
                // The loop runs only for i = 0 and i = 1. The first pass interrupts at once; the
                // second sleeps 50 ms and interrupts again.
                if (i >= 2) { break; } else { // try at most 2 times
                    try {
                        if (i > 0) {   // pause 50ms before second try
                            try { Thread.sleep(50L); } catch (Throwable th) { /*ignore*/ }
                        }
                        this.serverThread.interrupt();
                    } catch (Throwable th) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Stops the thread and waits for it to end. A negative waitMS becomes 0, and Thread.join(0)
     * waits with no time limit, so both 0 and negative values block until the thread ends. The
     * result comes from isThreadStopped and is false if a positive wait ran out first.
     */
    public boolean joinThread(long waitMS)
    {
        this.stopThread();
        if (this.serverThread != null) {
            try { this.serverThread.join((waitMS >= 0L)? waitMS : 0L); } catch (Throwable th) { /*ignore*/ }
        }
        return this.isThreadStopped();
    }

    /**
     * Holds one queued request. The arg array is the same reference addCommand received, and the
     * callback gets it back unchanged.
     */
    private class Command
    {
        private String          name     = null;
        private String          arg[]    = null;
        private CommandCallback callback = null;
        public Command(String name, String arg[], CommandCallback cb) {
            this.name     = name;
            this.arg      = arg;
            this.callback = cb;
        }
    }

    // ------------------------------------------------------------------------

    // "Server" command handler
    protected void runServerHandler()
    {
        // Worker loop. Each pass first refreshes geozones if needed, then either waits on runLock
        // or runs the oldest command, so geozone loading and commands never overlap on this
        // thread.
        GTClient  gtc      = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        Settings  settings = gtc.getSettings();

        /* start thread */
        platform.threadHasStarted("srv:ServerHandler");

        /* command loop */
        String zonesURL = null; // server address whose geozones are loaded
        // The stop flag is checked only at the top of each pass, so a stop request takes effect
        // after the current command or wait ends.
        while (!this.isStopped()) {

            /* geozones (for the arrival/departure events), once per ctrac server address */
            String srvURL = settings.getServerAddress();
            // Geozones are fetched only for the command-server style, and only when the current
            // server address differs from the one they were last loaded for. A failed load leaves
            // zonesURL unchanged, so it is retried on every later pass. For example, after the
            // address switches from A to B, the next wake-up loads B's zones and later passes skip
            // the fetch.
            if (settings.isCelltracServerAddress() && !srvURL.equals(zonesURL)) {
                try {
                    Vector<Geozone> zones = Server.getGeozones();
                    if (zones != null) {
                        Geozone.SetGeozoneList(zones);
                        zonesURL = srvURL;
                    }
                } catch (Throwable th) {
                    GTClient.PLog.e("GTC", "[srv] Geozones: Unable to load [" + th + "]");
                }
            }

            /* wait for next command */
            Command cmd;
            // The emptiness check and the removal happen under the same lock addCommand uses, so a
            // command added between them cannot be lost.
            synchronized (this.runLock) {
                if (this.commandQueue.isEmpty()) {
                    // wait releases runLock until addCommand notifies or stopThread interrupts.
                    // The loop then restarts from the top, so the stop flag and the geozone check
                    // run again before the queue is looked at.
                    try { this.runLock.wait(); } catch (InterruptedException ie) { /*ignore*/ }
                    continue; // while (!this.isStopped())
                }
                // remove(0) takes the oldest command, so commands run in the order they were
                // added.
                cmd = this.commandQueue.remove(0);
            }

            /* run command */
            String       arg[]  = cmd.arg;
            // Each request method appends its error text here and returns null. The callback gets
            // the result when it is non-null, else this text. The text stays empty when a method
            // fails without appending anything, as getCustomConfig does.
            StringBuffer errMsg = new StringBuffer();
            Object       result = null;
            try {
                if (COMMAND_GetUser.equals(cmd.name)) {
                    User user = Server.getUser(errMsg);
                    // The user is stored even when null, so a failed GetUser clears any user set
                    // by an earlier call.
                    gtc.setUser(user); // null if authentication failed
                    result = user;
                } else
                if (COMMAND_GetDevList.equals(cmd.name)) {
                    // On the command server, arg[0] is the group id. The events server ignores the
                    // args and returns every device with its latest event.
                    result = settings.isCelltracServerAddress()?
                        Server.getDeviceList(Arg(arg,0), errMsg) :
                        Server.getEventDeviceList(errMsg);
                } else
                if (COMMAND_GetDevStat.equals(cmd.name)) {
                    // GetDevStat args are device id, event limit, interval and location. The limit
                    // is parsed by StringTools.parseInt with DEFAULT_EVENT_LIMIT as its default.
                    // For example {"d1","5"} asks for 5 events with null interval and location.
                    int limit = StringTools.parseInt(Arg(arg,1), DEFAULT_EVENT_LIMIT);
                    result = settings.isCelltracServerAddress()?
                        Server.getDeviceStatus(Arg(arg,0), limit, Arg(arg,2), Arg(arg,3), errMsg) :
                        Server.getEventDeviceStatus(Arg(arg,0), limit, Arg(arg,2), Arg(arg,3), errMsg);
                } else
                if (COMMAND_SetDevName.equals(cmd.name)) {
                    // SetDevName args are the device id, then the description.
                    result = Server.setDeviceDescription(Arg(arg,0), Arg(arg,1), errMsg);
                } else
                if (COMMAND_CustomConfig.equals(cmd.name)) {
                    // CustomConfig arg[0] is the URL or host to try and arg[1] is the PIN, which
                    // goes only into the arg field of that request. A failure here adds no error
                    // text.
                    result = Server.getCustomConfig(Arg(arg,0), Arg(arg,1)); // the PIN is sent as 'arg'
                } else {
                    errMsg.append(gtc.getL10N(L10N.Server_InvalidCommand,"Invalid Command"));
                }
            } catch (Throwable th) {
                // Any Throwable from a command, including runtime errors, is logged and turned
                // into error text, so one bad command never ends the worker loop.
                GTClient.PLog.e("GTC", "[srv] Command " + cmd.name + " failed [" + th + "]");
                errMsg.append(th.toString());
            }

            /* answer: the result, else the error text */
            if (cmd.callback != null) {
                // With no callback the result is dropped. The callback runs on this thread, so a
                // slow callback delays the next queued command.
                cmd.callback.commandDone(cmd.name, arg, (result != null)? result : errMsg.toString());
            }

        } /* while (!this.isStopped()) */

        /* thread stopped */
        GTClient.PLog.e("GTC", "[srv] ServerHandler thread stopped");

    }

    // ------------------------------------------------------------------------

    public static String Arg(String arg[], int ndx)
    {
        // Returns null for a missing element.
        return Server.Arg(arg, ndx, null);
    }

    /**
     * Bounds-checked element access. A null array, or an index outside 0..length-1, yields dftArg;
     * an element that is present is returned as is, even when it is null. For example Arg({"a"},
     * 1, "x") gives "x".
     */
    public static String Arg(String arg[], int ndx, String dftArg)
    {
        if ((arg != null) && (ndx >= 0) && (ndx < arg.length)) {
            return arg[ndx];
        } else {
            return dftArg;
        }
    }
        
    // ------------------------------------------------------------------------

    public static String ArgTrim(String arg)
    {
        // Trims the value and removes every separator character from it, so one field cannot split
        // into two when ConcatArgs joins them. For example " a|b " becomes "ab". Without a
        // separator, the trimmed string is returned as is.
        String trim = StringTools.trim(arg);
        if (trim.indexOf(COMMAND_ARG_SEPARATOR_CHAR) >= 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < trim.length(); i++) {
                char ch = trim.charAt(i);
                if (ch == COMMAND_ARG_SEPARATOR_CHAR) {
                    // skip
                } else {
                    sb.append(ch);
                }
            }
            return sb.toString();
        } else {
            return trim;
        }
    }

    /**
     * Joins the cleaned fields with the separator and keeps empty ones, so each field stays at its
     * position. For example ("d1", "5") gives "d1|5". A null or empty array gives an empty string.
     */
    public static String ConcatArgs(String... arg)
    {
        if ((arg != null) && (arg.length > 0)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < arg.length; i++) {
                if (i > 0) {
                    sb.append(COMMAND_ARG_SEPARATOR);
                }
                sb.append(ArgTrim(arg[i]));
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    // ------------------------------------------------------------------------

    public static StringBuffer AppendArg(StringBuffer sb, String name, String val)
    {
        // Adds name=value, with a leading '&' only when the buffer already holds something that
        // does not end in '?' or '&'. The same call therefore works on a bare field buffer and on
        // a URL that ends with its query start. The value is trimmed and URL-encoded, the name is
        // written as is, and a null buffer is returned unchanged. For example appending
        // ("resp","json") to "cmd=User" gives "cmd=User&resp=json".
        if (sb != null) {
            if (sb.length() > 0) {
                // add separator if previous field was added
                char lastCh = sb.charAt(sb.length() - 1);
                if ((lastCh != '?') && (lastCh != '&')) {
                    sb.append("&");
                }
            }
            String v = StringTools.encodeUrlText(StringTools.trim(val));
            sb.append(name).append("=").append(v);
        }
        return sb;
    }

    // ------------------------------------------------------------------------

    public static String CreateCmdArgs(String cmd, String arg[])
    {
        // Builds the cmd and arg fields for a command, leaving out cmd when it is blank and arg
        // when there are no arguments. For example ("GetUser", {"x","y"}) yields cmd=GetUser&arg=
        // followed by the URL-encoded form of x|y.
        StringBuffer sb = new StringBuffer();
        if (!StringTools.isBlank(cmd)) {
            Server.AppendArg(sb, PARM_COMMAND, cmd);
        }
        if ((arg != null) && (arg.length > 0)) {
            Server.AppendArg(sb, PARM_COMMAND_ARG, Server.ConcatArgs(arg));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------

    public static URL CreateURL(String host, boolean encodeMobId, boolean encodeLogin, boolean encodePin, String cmdArgs, boolean encodeExtra)
        throws MalformedURLException
    {
        // Builds the full request URL in order: the host with a query start, the version field,
        // the optional login, mobile id and PIN fields, then the pre-encoded cmdArgs. These fields
        // go either as plain fields or packed into one encoded field. The flags let each caller
        // choose what to send, and a bad result surfaces as MalformedURLException from the URL
        // constructor.
        GTClient  gtc      = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        Settings  settings = gtc.getSettings();

        // append '?' (or '&' if the host URL already has a '?')
        if (!host.endsWith("?") && !host.endsWith("&")) {
            // Makes sure the host ends in '?' or '&' so fields can follow directly. A host with no
            // '?' gets '?', one whose query has already started gets '&', and one already ending
            // in either is left alone.
            if (host.indexOf('?') < 0) {
                host += "?";    // start parameter fields
            } else {
                host += "&";    // parameter fields were already started, add another
            }
        }

        // add remaining fixed parameters
        StringBuffer sb = new StringBuffer();

        // version
        Server.AppendArg(sb, PARM_GTCVERS, platform.getGTClientVersionString());

        // add credentials (account, user, password)
        if (encodeLogin && settings.hasLoginCredentials()) {
            // Credentials are sent only when asked for and present in the settings. In that case
            // the account and password fields are always written, while the user field is skipped
            // when blank.
            String acct = settings.getLoginAccount();
            String user = settings.getLoginUser();
            String pass = settings.getLoginPassword();
            Server.AppendArg(sb, PARM_ACCOUNT, acct);
            if (!StringTools.isBlank(user)) {
                Server.AppendArg(sb, PARM_USER, user);
            }
            Server.AppendArg(sb, PARM_PASSWORD, pass);
        }

        // mobile-id
        if (encodeMobId) {
            // The mobile id comes from the platform, called with a null argument.
            String mobid = platform.getMobileID(null);
            Server.AppendArg(sb, PARM_MOBILE, mobid);
        }

        // PIN
        if (encodePin) {
            String pin = settings.getAccessPIN();
            // The PIN field is added only when asked for and non-blank.
            if (!StringTools.isBlank(pin)) {
                Server.AppendArg(sb, PARM_AUTHPIN, pin);
            }
        }

        // add command
        if ((cmdArgs != null) && !cmdArgs.trim().equals("")) {
            // cmdArgs must already be encoded, as AppendArg builds it, and is appended raw. The
            // version field is always in sb, so a separator is needed; a leading '&' in cmdArgs
            // serves as that separator instead of adding a second one.
            String ca = cmdArgs.trim();
            if (ca.startsWith("&")) {
                sb.append(ca);          // pre-encoded command and argument field
            } else {
                sb.append("&").append(ca);   // pre-encoded command and argument field
            }
        }

        // construct URL
        StringBuffer url = new StringBuffer(host);
        // With encoding on, the whole field string goes through EncodeString and is sent as one x
        // field. AppendArg adds no separator because the host already ends in '?' or '&', and it
        // URL-encodes the Base64 text. Otherwise the plain fields follow the query start directly.
        if (encodeExtra && Constants.ENCODE_RTP) {
            Server.AppendArg(url, PARM_RTP, EncodeString(sb.toString()));
        } else {
            url.append(sb); // un-encoded (plain text)
        }

        // return URL
        return new URL(url.toString());

    }

    // ------------------------------------------------------------------------

    public static Random GetRandom()
    {
        // Shared generator, seeded from DateTime.getSystemCurrentTimeMillis when the class loads.
        // java.util.Random may be used from several threads, so the worker and other callers can
        // share it.
        return Server.random;
    }

    /**
     * Packs the text into n + 2 bytes: a random byte, the text bytes, then a check byte. It chains
     * the middle bytes and Base64-encodes the result with the permuted alphabet. text.getBytes
     * uses the platform default charset, so non-ASCII text depends on that charset.
     */
    private static String EncodeString(String text)
    {
        byte b[] = text.getBytes(); // will be encoded into B64 shortly

        // create output array
        int rtpLen = (b.length + 2);
        byte x[] = new byte[rtpLen];

        // first entry is a (random value)
        x[0] = (byte)GetRandom().nextInt(256);

        // copy text
        System.arraycopy(b, 0, x, 1, b.length);

        // last entry is XOR checksum
        int xorLast = x.length - 1;
        // The check byte starts from the random byte and XORs in each text byte plus its position,
        // taken before chaining. Adding i to a sign-extended byte still leaves the correct low 8
        // bits, and the cast keeps only those. For example, random 0x10 and text "ab" give 0x10 ^
        // (0x61+1) ^ (0x62+2) = 0x16.
        int xor = x[0];
        for (int i = 1; i < xorLast; i++) {
            xor ^= (x[i] + i);
        }
        x[xorLast] = (byte)xor;

        // chain each byte with the previous one, then perform B64 encoding
        for (int i = 1; i < xorLast; i++) {
            // Each text byte is XORed with the already chained byte before it, so the chain starts
            // from the random byte; the random byte and the check byte stay as they are.
            // Continuing the example, 0x61 ^ 0x10 = 0x71 and 0x62 ^ 0x71 = 0x13, so the bytes 0x10
            // 0x71 0x13 0x16 are encoded.
            x[i] ^= x[i - 1];
        }
        // Passes ' ' as the third argument to Base64.encode and trims the result, so no leading or
        // trailing spaces reach the URL field.
        String b64str = Base64.encode(x, B64Alpha, ' ').trim();

        // return encoded string
        return b64str;
    }

    // ------------------------------------------------------------------------

    public static String SendData_GET(String hdr, URL url, int connTimeoutMS, int maxRead)
    {
        // Performs one GET and returns the trimmed body, or an error string from
        // Response.CreateResponse. Every exception is caught here, so callers can only tell
        // failure apart by the content they get back.
        GTClient gtc    = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        HttpURLConnection httpUrlConn = null;
        InputStream        httpInput  = null;

        // send command (query string may carry login credentials, so it is not logged)
        String logURL = (url != null)? (url.getProtocol() + "://" + url.getAuthority() + url.getPath()) : null;
        // Only the protocol, authority and path are logged. The query string, which holds the
        // credentials or the encoded field, is left out.
        GTClient.PLog.d("GTC", "[srv] "+hdr+":GET "+logURL);
        // A timeout of zero or less becomes CONNECTION_TIMEOUT, which is 5000 ms. It bounds
        // connecting only; reading uses the connection's default read timeout.
        if (connTimeoutMS <= 0) { connTimeoutMS = CONNECTION_TIMEOUT; }
        try {
            httpUrlConn = (HttpURLConnection)url.openConnection();
            httpUrlConn.setAllowUserInteraction(false);
            httpUrlConn.setRequestMethod("GET");
            httpUrlConn.setDoInput(true);
            httpUrlConn.setRequestProperty("User-Agent", platform.getApplicationVersionString(true));
            httpUrlConn.setRequestProperty("Content-Type", "text/plain");
            httpUrlConn.setConnectTimeout(connTimeoutMS);
            try {
                // A NullPointerException from connect is rethrown as IOException. It then lands in
                // the IOException branch and yields the IOException text unless the status is 5xx.
                httpUrlConn.connect();
            } catch (NullPointerException npe) {
                throw new IOException("Invalid URL");
            }
            // Opening the input stream is where HttpURLConnection reports HTTP errors. A 404
            // throws FileNotFoundException and other error statuses throw IOException; the
            // branches below handle both and read the status back through getResponseCode.
            httpInput = new HttpBufferedInputStream(httpUrlConn);
            ByteArrayOutputStream bbo = new ByteArrayOutputStream();
            // The body is read up to maxRead bytes, or 10000 when zero or less is given, and the
            // excess is dropped, so an oversized JSON reply arrives cut off.
            if (maxRead <= 0) { maxRead = 10000; }
            Server.CopyStreams(httpInput, bbo, maxRead);
            byte data[] = bbo.toByteArray();
            // The bytes are turned into text with the platform default charset.
            String resp = (new String(data)).trim();
            // A blank body is not returned empty; it is replaced by the text Response.EVENTS
            // builds from ec=1.
            if (StringTools.isBlank(resp)) {
                resp = Response.EVENTS("ec=1");
            }
            return resp;
        } catch (FileNotFoundException fnfe) {
            // Failure mapping: each branch logs the exception, with the HTTP status when one can
            // be read, and returns a Response.CreateResponse error string. In the FileNotFound,
            // IOException, IllegalArgument and catch-all branches, a status from 500 to 599 maps
            // to ServerError. For example, a 404 gives UrlNotFound and a 503 gives ServerError.
            // The IOException subclasses must stay above the IOException catch, which the compiler
            // enforces.
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+"GET: ["+fnfe+"] "+rcs);
            return ((rc >= 500) && (rc <= 599))? Response.CreateResponse("ERROR:ServerError:",null) : Response.CreateResponse("ERROR:UrlNotFound:",null);
        } catch (NoRouteToHostException nrthe) {
            // No-route and connect-timeout failures are reported as such whatever the status code;
            // the code is only logged here.
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+"GET: ["+nrthe+"] "+rcs);
            return Response.CreateResponse("ERROR:NoRouteToHost:",null);
        } catch (SocketTimeoutException ste) {
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+"GET: ["+ste+"] "+rcs);
            return Response.CreateResponse("ERROR:ConnectTimeout:",null);
        } catch (IOException ioe) {
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+"GET: ["+ioe+"] "+rcs);
            return ((rc >= 500) && (rc <= 599))? Response.CreateResponse("ERROR:ServerError:",null) : Response.CreateResponse("ERROR:IOException:",null);
        } catch (ClassCastException cce) {
            // connection is not an HttpURLConnection
            GTClient.PLog.e("GTC", "[srv] "+hdr+":GET ["+cce+"]");
            // Raised by the cast when the URL's scheme does not give an HttpURLConnection, as with
            // a file URL.
            return Response.CreateResponse("ERROR:BadProtocol:",null);
        } catch (IllegalArgumentException iae) {
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+":GET ["+iae+"] "+rcs);
            // An IllegalArgumentException from the connection setup is reported as BadPort, unless
            // a 5xx status can be read.
            return ((rc >= 500) && (rc <= 599))? Response.CreateResponse("ERROR:ServerError:",null) : Response.CreateResponse("ERROR:BadPort:",null);
        } catch (Throwable th) {
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+":GET ["+th+"] "+rcs);
            return ((rc >= 500) && (rc <= 599))? Response.CreateResponse("ERROR:ServerError:",null) : Response.CreateResponse("ERROR:IOException:",null);
        } finally {
            // Runs on every path, after the catch blocks have read the status. Closing
            // HttpBufferedInputStream already disconnects, so the second disconnect repeats it.
            // Failures while closing are ignored.
            if (httpInput   != null) { try { httpInput.close();          } catch (Throwable th) {} }
            if (httpUrlConn != null) { try { httpUrlConn.disconnect();   } catch (Throwable th) {} }
        }
    
    }

    // ------------------------------------------------------------------------

    public static String SendData_POST(String hdr, URL url, byte postData[], int connTimeoutMS, int maxRead)
    {
        // Same flow and error mapping as SendData_GET, but with POST, no caching, an explicit
        // Content-Length and an optional body. Each call in this class passes a null body, so
        // Content-Length is 0, nothing is written and all parameters travel in the URL.
        GTClient gtc      = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        Settings   settings = gtc.getSettings();
        HttpURLConnection httpUrlConn = null;
        OutputStream       httpOutput = null;
        InputStream        httpInput  = null;

        // send command (query string may carry login credentials, so it is not logged)
        String logURL = (url != null)? (url.getProtocol() + "://" + url.getAuthority() + url.getPath()) : null;
        GTClient.PLog.d("GTC", "[srv] "+hdr+":POST "+logURL);
        if (connTimeoutMS <= 0) { connTimeoutMS = CONNECTION_TIMEOUT; }
        try {
            httpUrlConn = (HttpURLConnection)url.openConnection();
            httpUrlConn.setRequestMethod("POST");
            httpUrlConn.setAllowUserInteraction(false);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setUseCaches(false);
            httpUrlConn.setRequestProperty("User-Agent", platform.getApplicationVersionString(true));
            httpUrlConn.setRequestProperty("Content-Type", "text/plain");
            httpUrlConn.setConnectTimeout(connTimeoutMS);
            int dataCount = (postData != null)? postData.length : 0;
            httpUrlConn.setRequestProperty("Content-Length", String.valueOf(dataCount));
            if (dataCount > 0) {
                // getOutputStream connects implicitly, so when a body is written the later connect
                // call has nothing left to do. The body is written and flushed before the reply is
                // read.
                httpOutput = httpUrlConn.getOutputStream();
                httpOutput.write(postData);
                httpOutput.flush();
            } else {
                httpOutput = null;
            }
            try {
                httpUrlConn.connect();
            } catch (NullPointerException npe) {
                throw new IOException("Invalid URL");
            }
            httpInput = new HttpBufferedInputStream(httpUrlConn);
            ByteArrayOutputStream bbo = new ByteArrayOutputStream();
            // The default read limit is 100000 bytes, ten times the GET default.
            if (maxRead <= 0) { maxRead = 100000; }
            Server.CopyStreams(httpInput, bbo, maxRead);
            byte data[] = bbo.toByteArray();
            // Unlike GET, a blank body is returned as an empty string. getCustomConfig checks for
            // that and tries its next URL; the other callers pass it straight to
            // JSON.parse_Object.
            return (new String(data)).trim(); // may be an empty string
        } catch (FileNotFoundException fnfe) {
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+"POST: ["+fnfe+"] "+rcs);
            return ((rc >= 500) && (rc <= 599))? Response.CreateResponse("ERROR:ServerError:",null) : Response.CreateResponse("ERROR:UrlNotFound:",null);
        } catch (NoRouteToHostException nrthe) {
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+"POST: ["+nrthe+"] "+rcs);
            return Response.CreateResponse("ERROR:NoRouteToHost:",null);
        } catch (SocketTimeoutException ste) {
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+"POST: ["+ste+"] "+rcs);
            return Response.CreateResponse("ERROR:ConnectTimeout:",null);
        } catch (IOException ioe) {
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+":POST ["+ioe+"] "+rcs);
            return ((rc >= 500) && (rc <= 599))? Response.CreateResponse("ERROR:ServerError:",null) : Response.CreateResponse("ERROR:IOException:",null);
        } catch (ClassCastException cce) {
            // connection is not an HttpURLConnection
            int rc = Server.getResponseCode(httpUrlConn);
            // The cast failed before the assignment, so httpUrlConn is still null here, rc is -1
            // and only the exception is logged.
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+":POST ["+cce+"] "+rcs);
            return Response.CreateResponse("ERROR:BadProtocol:",null);
        } catch (IllegalArgumentException iae) {
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+":POST ["+iae+"] "+rcs);
            return ((rc >= 500) && (rc <= 599))? Response.CreateResponse("ERROR:ServerError:",null) : Response.CreateResponse("ERROR:BadPort:",null);
        } catch (Throwable th) {
            int rc = Server.getResponseCode(httpUrlConn);
            String rcs = (rc >= 0)? String.valueOf(rc) : "";
            GTClient.PLog.e("GTC", "[srv] "+hdr+":POST ["+th+"] "+rcs);
            return ((rc >= 500) && (rc <= 599))? Response.CreateResponse("ERROR:ServerError:",null) : Response.CreateResponse("ERROR:IOException:",null);
        } finally {
            if (httpOutput  != null) { try { httpOutput.close();         } catch (Throwable th) {} }
            if (httpInput   != null) { try { httpInput.close();          } catch (Throwable th) {} }
            if (httpUrlConn != null) { try { httpUrlConn.disconnect();   } catch (Throwable th) {} }
        }

    }

    // ------------------------------------------------------------------------

    private static class HttpBufferedInputStream
        extends BufferedInputStream
    {
        /**
         * Kept so that close can disconnect the connection the stream came from.
         */
        private HttpURLConnection httpConnect = null;
        /**
         * getInputStream may throw, as noted in SendData_GET, before the field is set. The
         * exception then reaches the caller's catch blocks.
         */
        public HttpBufferedInputStream(HttpURLConnection httpConnect) 
            throws IOException
        {
            super(httpConnect.getInputStream());
            this.httpConnect = httpConnect;
        }
        /**
         * Disconnects before closing the buffer, so closing the stream also ends the HTTP
         * connection.
         */
        public void close()
            throws IOException
        {
            this.httpConnect.disconnect();
            super.close();
        }
    }
    
    /**
     * Returns the HTTP status, or -1 when there is no connection or reading the status throws.
     * Callers use it only for logging and to detect 5xx responses.
     */
    private static int getResponseCode(HttpURLConnection httpUrlConn)
    {
        if (httpUrlConn != null) {
            try { 
                return httpUrlConn.getResponseCode();
            } catch (IOException ioe) {
                // ignore
            } catch (NullPointerException npe) {
                // ignore
            } catch (Throwable th) {
                // ignore
            }
        }
        return -1;
    }
    
    // ------------------------------------------------------------------------

    private static int CopyStreams(InputStream input, OutputStream output, int maxRead)
        throws EOFException, IOException
    {
        // A zero limit copies nothing and a negative one means no limit. Null streams also return
        // 0 without reading.
        if ((input == null) || (output == null) || (maxRead == 0)) {
            return 0;
        }
        int readCnt = 0;
        byte block[] = new byte[Server.COPY_STREAMS_BLOCK_SIZE];
        for (;;) {
            int blkSz = block.length;
            // With a limit, each read asks for at most the bytes still allowed, so no more than
            // maxRead bytes are ever read from the stream. For example, maxRead 12000 with
            // 5120-byte blocks reads at most 5120, 5120 and 1760 bytes, then stops.
            if (maxRead > 0) {
                int remain = maxRead - readCnt;
                if (remain <= 0) {
                    break;
                } else
                if (remain <= block.length) {
                    blkSz = remain;
                }
            }
            // A read of -1 ends the copy. A read of 0 bytes writes nothing and the loop reads
            // again.
            int rd = input.read(block, 0, blkSz);
            if (rd < 0) {
                // End of stream
                break;
            } else
            if (rd > 0) {
                if (maxRead < 0) {
                    output.write(block, 0, rd);
                    readCnt += rd;
                } else
                if (readCnt < maxRead) {
                    if ((readCnt + rd) > maxRead) {
                        // 'rd' is at least 1 byte larger than needed
                        rd = maxRead - readCnt;
                    }
                    output.write(block, 0, rd);
                    readCnt += rd;
                    if (readCnt >= maxRead) {
                        // limit has been reached
                        break;
                    }
                }
            }
        }
        // Flushes the output and returns the number of bytes copied, which is at most maxRead when
        // a limit was given.
        output.flush();
        return readCnt;
    }

    // ------------------------------------------------------------------------

    private static char[] ShuffleAlphabet(long seed, char alpha[])
    {

        /* create randomizer */
        Random rnd = new Random(seed);
    
        /* randomize alphabet */
        char o[] = new char[Base64.Base64Alphabet.length];
        // The output length comes from Base64.Base64Alphabet, not from alpha, so alpha must hold
        // at least that many characters or arraycopy throws.
        System.arraycopy(alpha, 0, o, 0, o.length);
        // Fisher-Yates shuffle: walking from the last position down to 1, position i is swapped
        // with a random position in 0..i. For example, with "ABC", a draw of 0 for i = 2 gives
        // "CBA" and a draw of 1 for i = 1 leaves it, so the result is "CBA". The generator is
        // seeded, so the same seed and input always give the same order.
        for (int i = o.length - 1; i > 0; i--) {
            int s = rnd.nextInt(i + 1);
            if (i != s) {
                char t = o[i];
                o[i]   = o[s];
                o[s]   = t;
            }
        }
    
        /* return shuffled alphabet */
        return o;

    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // CTrac Server
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    public static boolean ackMessage(Message msg, String response)
    {
        // Acknowledges a message on the command server and returns true only when the reply parses
        // and its success tag is OK. The checks run in order: message present, command-server
        // style, login, then server address; each failure is logged and returns false.
        GTClient gtc     = GTClient.getInstance();
        Settings settings = gtc.getSettings();

        /* message specified? */
        if (msg == null) {
            GTClient.PLog.e("GTC", "[srv] AckMessage: Message is null");
            return false;
        }

        /* valid server type? */
        if (!settings.isCelltracServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] AckMessage: Not a 'CelltracGTS' server");
            return false;
        }

        /* has login credentials? */
        if (!settings.hasLoginCredentials()) {
            GTClient.PLog.e("GTC", "[srv] AckMessage: Login credential not specified");
            return false;
        }

        /* has server address? */
        if (!settings.hasServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] AckMessage: No server URL");
            return false;
        }

        /* create AckMessage URL */
        String msgID       = String.valueOf(msg.getMessageID());
        // The arg field is the message id, then the response text. For example, id 42 with
        // response "yes" gives 42|yes, and ArgTrim removes any separator inside the response.
        StringBuffer aurl  = new StringBuffer();
        Server.AppendArg(aurl, PARM_COMMAND, CTRAC_AckMessage);
        Server.AppendArg(aurl, PARM_COMMAND_ARG, Server.ConcatArgs(msgID, response));
        Server.AppendArg(aurl, PARM_RESP, FMT_JSON);
        String  cmdArgStr  = aurl.toString();
        int     timeoutMS  = 6000;
        int     maxRespLen = 100000;
        String  urlStr     = settings.getServerAddress();
        URL     cmdURL     = null;
        try {
            // Sends the mobile id and login but no PIN, packed into the encoded field when
            // encoding is enabled. The other command-server requests here use the same flags,
            // except getCustomConfig.
            cmdURL = Server.CreateURL(urlStr, true, true, false, cmdArgStr, true);
        } catch (MalformedURLException mue) {
            GTClient.PLog.e("GTC", "[srv] Server version malformed URL: " + urlStr);
            return false;
        }

        /* send command */
        String respStr      = Server.SendData_POST(CTRAC_AckMessage, cmdURL, null, timeoutMS, maxRespLen);

        /* parse response */
        try {
            // Transport failures arrive here as Response error strings. Unless such a string
            // parses with success OK, it ends as a parse failure or a non-OK reply, and the method
            // returns false.
            JSON._Object jsonRoot = JSON.parse_Object(respStr);
            String success = jsonRoot.getStringForName(TAG_success, "");
            if (!success.equalsIgnoreCase("OK")) {
                // error occured
                String errMsg = jsonRoot.getStringForName(TAG_message, "");
                GTClient.PLog.e("GTC", "[srv] AckMessage server error: " + errMsg);
                return false;
            }
            // response read
            return true;
        } catch (JSON.JSONParsingException jpe) {
            GTClient.PLog.e("GTC", "[srv] Unable to parse AckMessage JSON");
            return false;
        }

    }

    // ------------------------------------------------------------------------

    public static JSON._Object getCustomConfig(String passedURL, String pin)
    {
        // Fetches the custom configuration for a PIN from a server the caller names, not from the
        // settings. Each candidate URL is tried in turn until one gives a parsable JSON reply. The
        // CustomConfig object is returned only if it also contains a Properties object; otherwise
        // the result is null, and the reason is only logged.
        GTClient gtc     = GTClient.getInstance();
        Settings settings = gtc.getSettings();

        /* select request url */
        if (StringTools.isBlank(passedURL)) {
            GTClient.PLog.e("GTC", "[srv] CustomConfig: URL not specified");
            return null;
        } else {
            Vector<String> urlList = new Vector<String>();
            String p = passedURL.toLowerCase();
            if (p.startsWith("http://")) {
                urlList.add(passedURL);
            } else 
            if (p.startsWith("https://")) {
                urlList.add(passedURL);
            } else 
            if (passedURL.indexOf("/") >= 0) {
                /* exact URL specified */
                urlList.add("http://" + passedURL);
            } else 
            if (passedURL.indexOf(":") >= 0) {
                /* hostname and port specified (assume "/ctrac?") */
                urlList.add("http://" + passedURL + "/ctrac?");
            } else {
                /* only hostname specified, must add port and URL suffix */
                urlList.add("http://" + passedURL + ":8080/ctrac?");
                urlList.add("http://" + passedURL + ":80/ctrac?");
            }

            /* create custom-config URL */
            StringBuffer aurl  = new StringBuffer();
            Server.AppendArg(aurl, PARM_COMMAND, CTRAC_CustomConfig);
            // The PIN goes into the arg field and is the only credential sent; the login and the
            // PIN from the settings are not included.
            Server.AppendArg(aurl, PARM_COMMAND_ARG, Server.ConcatArgs(pin));
            Server.AppendArg(aurl, PARM_RESP, FMT_JSON);
            String  cmdArgStr  = aurl.toString();
            // Each attempt has a 3500 ms timeout, so a bare host name can take two connect
            // timeouts before it gives up. Replies up to 200000 bytes are read.
            int     timeoutMS  = 3500;
            int     maxRespLen = 200000;

            /* scan list of possible URLs */
            JSON._Object ccJSON = null;
            for (Iterator i = urlList.iterator(); i.hasNext();) {
                String urlStr = (String)i.next();

                /* create URL */
                URL cmdURL = null;
                try {
                    // Only the mobile id is added; the login and settings-PIN flags are off. A
                    // malformed candidate is logged and skipped.
                    cmdURL = Server.CreateURL(urlStr, true, false, false, cmdArgStr, true);
                } catch (MalformedURLException mue) {
                    GTClient.PLog.e("GTC", "[srv] CustomConfig: Malformed URL: " + urlStr);
                    continue;
                }

                /* send custom-config request */
                String respStr = Server.SendData_POST(CTRAC_CustomConfig, cmdURL, null, timeoutMS, maxRespLen);
                // A blank reply, or one that does not parse, moves on to the next candidate.
                if (StringTools.isBlank(respStr)) {
                    GTClient.PLog.e("GTC", "[srv] CustomConfig: No response from server");
                    continue;
                }

                /* parse response */
                try {
                    ccJSON = JSON.parse_Object(respStr);
                    if (ccJSON == null) {
                        GTClient.PLog.e("GTC", "[srv] CustomConfig: No JSON object");
                        continue;
                    }
                } catch (JSON.JSONParsingException jpe) {
                    GTClient.PLog.e("GTC", "[srv] CustomConfig: Unable to parse JSON");
                    continue;
                }

                /* found '_Object', check for error */
                String success = ccJSON.getStringForName(TAG_success, "");
                // A parsed reply whose success is not OK ends the scan at once with ccJSON null,
                // so later candidates are not tried. Only a reply with success OK is kept.
                if ((success == null) || !success.equalsIgnoreCase("OK")) {
                    // error occured
                    String errMsg = ccJSON.getStringForName(TAG_message, "");
                    GTClient.PLog.e("GTC", "[srv] CustomConfig: Server error: " + errMsg);
                    ccJSON = null;
                }
                break;
            }
            if (ccJSON == null) {
                GTClient.PLog.e("GTC", "[srv] CustomConfig: No valid JSON response found.");
                return null;
            }

            /* decode JSON structure */
            JSON._Object configObj = ccJSON.getObjectForName(TAG_CustomConfig, null);
            // The reply must hold a CustomConfig object with a Properties object inside. The whole
            // CustomConfig object is returned, not just its properties.
            if (configObj == null) {
                GTClient.PLog.e("GTC", "[srv] CustomConfig: No CustomConfig found.");
                return null;
            }
            JSON._Object propertiesObj = configObj.getObjectForName(TAG_Properties, null);
            if (propertiesObj == null) {
                GTClient.PLog.e("GTC", "[srv] CustomConfig: Properties not found");
                return null;
            }

            /* return 'CustomConfig' object */
            return configObj;
        }
        
    }
    
    // ------------------------------------------------------------------------

    public static Vector<DeviceGroup> getDeviceGroups()
    {
        // Loads the account's device groups from the command server. It runs the same style, login
        // and address checks as the other requests, and on any failure logs the reason and returns
        // null.
        GTClient gtc     = GTClient.getInstance();
        Settings settings = gtc.getSettings();

        /* valid server type? */
        if (!settings.isCelltracServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] DeviceGroups: Not a 'CelltracGTS' server");
            return null;
        }

        /* has login credentials? */
        if (!settings.hasLoginCredentials()) {
            GTClient.PLog.e("GTC", "[srv] DeviceGroups: Login credential not specified");
            return null;
        }

        /* create DeviceGroups URL */
        if (!settings.hasServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] DeviceGroups: No server URL");
            return null;
        }
        StringBuffer aurl  = new StringBuffer();
        Server.AppendArg(aurl, PARM_COMMAND, CTRAC_DeviceGroups);
        Server.AppendArg(aurl, PARM_RESP, FMT_JSON);
        String  cmdArgStr  = aurl.toString();
        int     timeoutMS  = 6000;
        int     maxRespLen = 100000;
        String  urlStr     = settings.getServerAddress();
        URL     cmdURL     = null;
        try {
            cmdURL = Server.CreateURL(urlStr, true, true, false, cmdArgStr, true);
        } catch (MalformedURLException mue) {
            GTClient.PLog.e("GTC", "[srv] Server version malformed URL: " + urlStr);
            return null;
        }

        /* send command */
        String respStr = Server.SendData_POST(CTRAC_DeviceGroups, cmdURL, null, timeoutMS, maxRespLen);

        /* parse response */
        try {
            JSON._Object jsonRoot  = JSON.parse_Object(respStr);
            String success = jsonRoot.getStringForName(TAG_success, "");
            if (!success.equalsIgnoreCase("OK")) {
                // error occured
                String errMsg = jsonRoot.getStringForName(TAG_message, "");
                GTClient.PLog.e("GTC", "[srv] DeviceGroups server error: " + errMsg);
                return null;
            }
            JSON._Array deviceGroupArray = jsonRoot.getArrayForName(TAG_DeviceGroups, null);
            if (deviceGroupArray == null) {
                GTClient.PLog.e("GTC", "[srv] DeviceGroups is empty");
                return null;
            }
            Vector<DeviceGroup> deviceGroups = new Vector<DeviceGroup>();
            for (int i = 0; i < deviceGroupArray.size(); i++) {
                JSON._Object deviceGroupObj = deviceGroupArray.getObjectValueAt(i, null);
                String groupID   = deviceGroupObj.getStringForName(TAG_GroupID, null);
                String groupName = deviceGroupObj.getStringForName(TAG_GroupName, null);
                // Groups with a blank GroupID are skipped, so the result is an empty vector when
                // the server lists none that can be used.
                if (!StringTools.isBlank(groupID)) {
                    DeviceGroup deviceGroup = new DeviceGroup(groupID, groupName);
                    deviceGroups.add(deviceGroup);
                }
            }
            return deviceGroups;
        } catch (JSON.JSONParsingException jpe) {
            GTClient.PLog.e("GTC", "[srv] Unable to parse DeviceGroups JSON");
            return null;
        }
            
    }

    // ------------------------------------------------------------------------

    public static Vector<Device> getDeviceList(String groupID, StringBuffer errMsg)
    {
        // Loads the devices of a group from the command server. On each failure it appends
        // localized text to errMsg, when one is given, and returns null. The checks run in order:
        // style, login, address, URL, reply status, then DeviceList presence.
        GTClient gtc     = GTClient.getInstance();
        Settings settings = gtc.getSettings();

        /* valid server type? */
        if (!settings.isCelltracServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] DeviceList: Not a 'CelltracGTS' server");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NotACelltracServer,"Not a Celltrac Server")); }
            return null;
        }

        /* has login credentials? */
        if (!settings.hasLoginCredentials()) {
            GTClient.PLog.e("GTC", "[srv] DeviceList: Login credential not specified");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoLoginCredentials,"No Login Credentials")); }
            return null;
        }

        /* create DeviceList URL */
        if (!settings.hasServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] DeviceList: No server URL");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoServerURL,"No Server URL")); }
            return null;
        }
        StringBuffer aurl  = new StringBuffer();
        Server.AppendArg(aurl, PARM_COMMAND, CTRAC_DeviceList);
        // The group id is the only arg field, cleaned by ArgTrim.
        Server.AppendArg(aurl, PARM_COMMAND_ARG, Server.ConcatArgs(groupID));
        Server.AppendArg(aurl, PARM_RESP, FMT_JSON);
        String  cmdArgStr  = aurl.toString();
        int     timeoutMS  = 6000;
        int     maxRespLen = 200000;
        String  urlStr     = settings.getServerAddress();
        URL     cmdURL     = null;
        try {
            cmdURL = Server.CreateURL(urlStr, true, true, false, cmdArgStr, true);
        } catch (MalformedURLException mue) {
            GTClient.PLog.e("GTC", "[srv] Server version malformed URL: " + urlStr);
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_InvalidServerURL,"Invalid Server URL")); }
            return null;
        }

        /* send command */
        String  respStr     = Server.SendData_POST(CTRAC_DeviceList, cmdURL, null, timeoutMS, maxRespLen);

        /* parse response */
        try {
            JSON._Object jsonRoot  = JSON.parse_Object(respStr);
            String success = jsonRoot.getStringForName(TAG_success, "");
            if (!success.equalsIgnoreCase("OK")) {
                // error occured
                String emsg = jsonRoot.getStringForName(TAG_message, "");
                GTClient.PLog.e("GTC", "[srv] DeviceList server error: " + emsg);
                if (errMsg != null) { 
                    errMsg.append(gtc.getL10N(L10N.Server_ServerError,"Server Error: ")+" "+emsg); 
                }
                return null;
            }
            // A reply with success OK but no DeviceList array is an error. An array that is
            // present but empty gives an empty vector.
            JSON._Array deviceListArray = jsonRoot.getArrayForName(TAG_DeviceList, null);
            if (deviceListArray == null) {
                GTClient.PLog.e("GTC", "[srv] DeviceList is missing");
                if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_DeviceListMissing,"DeviceList is Missing")); }
                return null;
            }
            Vector<Device> deviceList = new Vector<Device>();
            // Null entries and entries without a DeviceID are skipped. Missing fields take
            // defaults: Active true, IsParked false, numbers 0 and strings null, so a device with
            // no position reads as 0.0, 0.0.
            for (int i = 0; i < deviceListArray.size(); i++) {
                JSON._Object deviceObj = deviceListArray.getObjectValueAt(i, null);
                if (deviceObj != null) {
                    String  deviceID    = deviceObj.getStringForName (TAG_DeviceID      , null);
                    String  deviceName  = deviceObj.getStringForName (TAG_DeviceName    , null);
                    String  shortName   = deviceObj.getStringForName (TAG_ShortName     , null);
                    String  uniqueID    = deviceObj.getStringForName (TAG_UniqueID      , null);
                    boolean active      = deviceObj.getBooleanForName(TAG_Active        , true);
                    String  contactPhon = deviceObj.getStringForName (TAG_ContactPhone  , null);
                    // LastGPSTime is read as a long, defaulting to 0, and passed to setLastGpsTime
                    // unchanged.
                    long    ageSecs     = deviceObj.getLongForName   (TAG_LastGPSTime   , 0L);
                    double  latitude    = deviceObj.getDoubleForName (TAG_LastLatitude  , 0.0);
                    double  longitude   = deviceObj.getDoubleForName (TAG_LastLongitude , 0.0);
                    double  speedKPH    = deviceObj.getDoubleForName (TAG_LastSpeedKPH  , 0.0);
                    double  heading     = deviceObj.getDoubleForName (TAG_LastHeading   , 0.0);
                    String  address     = deviceObj.getStringForName (TAG_LastAddress   , null);
                    String  pushpin     = deviceObj.getStringForName (TAG_Pushpin       , null);
                    boolean isParked    = deviceObj.getBooleanForName(TAG_IsParked      , false);
                    double  parkedLat   = deviceObj.getDoubleForName (TAG_ParkedLatitude       , 0.0);
                    double  parkedLon   = deviceObj.getDoubleForName (TAG_ParkedLongitude      , 0.0);
                    double  parkedRad   = deviceObj.getDoubleForName (TAG_ParkedRadius         , 0.0);
                    String  parkedAddr  = deviceObj.getStringForName (TAG_ParkedAddress        , null);
                    if (!StringTools.isBlank(deviceID)) {
                        Device device = new Device(deviceID);
                        device.setDeviceName(deviceName);
                        device.setShortName(shortName);
                        device.setUniqueID(uniqueID);
                        device.setActive(active);
                        device.setContactPhone(contactPhon);
                        device.setLastGpsTime(ageSecs);
                        device.setLastLatitude(latitude);
                        device.setLastLongitude(longitude);
                        device.setLastSpeedKPH(speedKPH);
                        device.setLastHeading(heading);
                        device.setLastAddress(address);
                        device.setPushpin(pushpin);
                        device.setPark(isParked, parkedLat, parkedLon, parkedRad, parkedAddr);
                        deviceList.add(device);
                    }
                }
            }
            return deviceList;
        } catch (JSON.JSONParsingException jpe) {
            GTClient.PLog.e("GTC", "[srv] Unable to parse DeviceList JSON");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_UnableToParseJSON,"Unable to parse JSON")); }
            return null;
        }

    }

    // ------------------------------------------------------------------------

    public static Device getDeviceStatus(String deviceID, int eventLimit, String interval, String location, StringBuffer errMsg)
    {
        // Loads one device with its recent events from the command server. The checks and error
        // texts match getDeviceList, but the reply is read from the DeviceStatus array and at most
        // one device is returned.
        GTClient gtc     = GTClient.getInstance();
        Settings settings = gtc.getSettings();

        /* valid server type? */
        if (!settings.isCelltracServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] DeviceList: Not a 'CelltracGTS' server");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NotACelltracServer,"Not a Celltrac Server")); }
            return null;
        }

        /* has login credentials? */
        if (!settings.hasLoginCredentials()) {
            GTClient.PLog.e("GTC", "[srv] DeviceList: Login credential not specified");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoLoginCredentials,"No Login Credentials")); }
            return null;
        }

        /* create DeviceStatus URL */
        if (!settings.hasServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] DeviceList: No server URL");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoServerURL,"No Server URL")); }
            return null;
        }
        StringBuffer aurl  = new StringBuffer();
        Server.AppendArg(aurl, PARM_COMMAND, CTRAC_DeviceStatus);
        // The arg fields are device id, event limit, interval and location, in that order. For
        // example ("d1", 20, "60", "5") gives d1|20|60|5.
        Server.AppendArg(aurl, PARM_COMMAND_ARG, Server.ConcatArgs(deviceID,String.valueOf(eventLimit),interval,location));
        Server.AppendArg(aurl, PARM_RESP, FMT_JSON);
        String  cmdArgStr  = aurl.toString();
        int     timeoutMS  = 6000;
        int     maxRespLen = 200000;
        String  urlStr     = settings.getServerAddress();
        URL     cmdURL     = null;
        try {
            cmdURL = Server.CreateURL(urlStr, true, true, false, cmdArgStr, true);
        } catch (MalformedURLException mue) {
            GTClient.PLog.e("GTC", "[srv] Server version malformed URL: " + urlStr);
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_InvalidServerURL,"Invalid Server URL")); }
            return null;
        }

        /* send command */
        String  respStr     = Server.SendData_POST(CTRAC_DeviceList, cmdURL, null, timeoutMS, maxRespLen);

        /* parse response */
        try {
            JSON._Object jsonRoot  = JSON.parse_Object(respStr);
            String success = jsonRoot.getStringForName(TAG_success, "");
            if (!success.equalsIgnoreCase("OK")) {
                // error occured
                String emsg = jsonRoot.getStringForName(TAG_message, "");
                GTClient.PLog.e("GTC", "[srv] DeviceList server error: " + emsg);
                if (errMsg != null) { 
                    errMsg.append(gtc.getL10N(L10N.Server_ServerError,"Server Error: ")+" "+emsg); 
                }
                return null;
            }
            // A reply with success OK but no DeviceStatus array is an error with its own text.
            JSON._Array deviceStatusArray = jsonRoot.getArrayForName(TAG_DeviceStatus, null);
            if (deviceStatusArray == null) {
                GTClient.PLog.e("GTC", "[srv] DeviceStatus is missing");
                if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_DeviceStatusMissing,"DeviceStatus is Missing")); }
                return null;
            }
            // Returns the first entry that has a DeviceID and ignores the rest. When no entry
            // qualifies it returns null without adding error text, so the callback then receives
            // an empty string.
            for (int i = 0; i < deviceStatusArray.size(); i++) {
                JSON._Object deviceObj = deviceStatusArray.getObjectValueAt(i, null);
                if (deviceObj != null) {
                    String  devID       = deviceObj.getStringForName (TAG_DeviceID      , null);
                    String  deviceName  = deviceObj.getStringForName (TAG_DeviceName    , null);
                    String  shortName   = deviceObj.getStringForName (TAG_ShortName     , null);
                    String  uniqueID    = deviceObj.getStringForName (TAG_UniqueID      , null);
                    boolean active      = deviceObj.getBooleanForName(TAG_Active        , true);
                    String  contactPhon = deviceObj.getStringForName (TAG_ContactPhone  , null);
                    long    ageSecs     = deviceObj.getLongForName   (TAG_LastGPSTime   , 0L);
                    double  latitude    = deviceObj.getDoubleForName (TAG_LastLatitude  , 0.0);
                    double  longitude   = deviceObj.getDoubleForName (TAG_LastLongitude , 0.0);
                    double  speedKPH    = deviceObj.getDoubleForName (TAG_LastSpeedKPH  , 0.0);
                    double  heading     = deviceObj.getDoubleForName (TAG_LastHeading   , 0.0);
                    String  address     = deviceObj.getStringForName (TAG_LastAddress   , null);
                    String  pushpin     = deviceObj.getStringForName (TAG_Pushpin       , null);
                    boolean isParked    = deviceObj.getBooleanForName(TAG_IsParked      , false);
                    double  parkedLat   = deviceObj.getDoubleForName (TAG_ParkedLatitude       , 0.0);
                    double  parkedLon   = deviceObj.getDoubleForName (TAG_ParkedLongitude      , 0.0);
                    double  parkedRad   = deviceObj.getDoubleForName (TAG_ParkedRadius         , 0.0);
                    String  parkedAddr  = deviceObj.getStringForName (TAG_ParkedAddress        , null);
                    if (!StringTools.isBlank(devID)) {
                        Device device = new Device(devID);
                        device.setDeviceName(deviceName);
                        device.setShortName(shortName);
                        device.setUniqueID(uniqueID);
                        device.setActive(active);
                        device.setContactPhone(contactPhon);
                        device.setLastGpsTime(ageSecs);
                        device.setLastLatitude(latitude);
                        device.setLastLongitude(longitude);
                        device.setLastSpeedKPH(speedKPH);
                        device.setLastHeading(heading);
                        device.setLastAddress(address);
                        device.setPushpin(pushpin);
                        device.setPark(isParked, parkedLat, parkedLon, parkedRad, parkedAddr);
                        /* events? */
                        JSON._Array eventsArray = deviceObj.getArrayForName(TAG_Events, null);
                        // Events keep the reply's order. A missing SpeedKPH becomes -9999.0, the
                        // same value the events reader uses for an undefined speed, and missing
                        // positions become 0.0. Without an Events array, the device's events are
                        // not set.
                        if (eventsArray != null) {
                            Vector<GeoPoint> events = new Vector<GeoPoint>();
                            for (int e = 0; e < eventsArray.size(); e++) {
                                JSON._Object eventObj = eventsArray.getObjectValueAt(e, null);
                                if (eventObj != null) {
                                    long    gmtTime   = eventObj.getLongForName  (TAG_Timestamp   , 0L);
                                    int     status    = eventObj.getIntForName   (TAG_StatusCode  , 0);
                                    double  evLat     = eventObj.getDoubleForName(TAG_Latitude    , 0.0);
                                    double  evLon     = eventObj.getDoubleForName(TAG_Longitude   , 0.0);
                                    double  evSpeed   = eventObj.getDoubleForName(TAG_SpeedKPH    , -9999.0);
                                    double  evHeading = eventObj.getDoubleForName(TAG_Heading     , 0.0);
                                    double  altitude  = eventObj.getDoubleForName(TAG_Altitude    , 0.0);
                                    GeoPoint gp = new GeoPoint();
                                    gp.setTimestamp(gmtTime);
                                    gp.setStatusCode(status);
                                    gp.setLatitudeLongitude(evLat, evLon);
                                    gp.setSpeedKPH(evSpeed);
                                    gp.setHeading(evHeading);
                                    gp.setAltitude(altitude);
                                    events.add(gp);
                                }
                            }
                            device.setEvents(events);
                        }
                        return device;
                    }
                }
            }
            return null;
        } catch (JSON.JSONParsingException jpe) {
            GTClient.PLog.e("GTC", "[srv] Unable to parse DeviceList JSON");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_UnableToParseJSON,"Unable to parse JSON")); }
            return null;
        }

    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // GTS Server
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    public static Vector<DeviceGroup> getEventDeviceGroups(StringBuffer errMsg)
    {
        // Builds a fixed one-entry group list for the events server: the id all with the localized
        // All label. No request is sent.
        GTClient gtc     = GTClient.getInstance();

        // create list of event groups
        Vector<DeviceGroup> eventGroups = new Vector<DeviceGroup>();

        // add "All"
        eventGroups.add(new DeviceGroup("all", gtc.getL10N(L10N.GroupMap_All,"All")));

        // return event-groups
        return eventGroups;

    }
    
    // ------------------------------------------------------------------------

    /* road route between two points, from the Google directions service */
    public static List<GeoLatLon> getRoadRoute(double beginLat, double beginLon, double endLat, double endLon)
    {

        /* valid points? */
        if (!GeoPoint.isValid(beginLat, beginLon)) {
            // invalid start point
        } else 
        if (!GeoPoint.isValid(endLat, endLon)) {
            // invalid end point
        } else {

            /* create directions URL */
            StringBuffer aurl = new StringBuffer();
            // Builds a request to the Google directions service's JSON endpoint from decimal
            // coordinates. StringBuffer.append(double) writes the numbers, so they appear in
            // Java's Double.toString form.
            aurl.append("https://maps.googleapis.com/maps/api/directions/json?sensor=true");
            aurl.append("&origin=").append(beginLat).append(",").append(beginLon);
            aurl.append("&destination=").append(endLat).append(",").append(endLon);
            String  urlStr     = aurl.toString();

            /* GET request */
            int     timeoutMS  = 6000;
            int     maxRespLen = 100000;
            URL     cmdURL     = null;
            try {
                // An invalid URL returns null at once.
                cmdURL = new URL(urlStr);
            } catch (Throwable th) {
                return null;
            }

            /* send request */
            String respStr = Server.SendData_GET(COMMAND_RoadRoute, cmdURL, timeoutMS, maxRespLen);
            // A blank reply returns null. A transport failure comes back as a Response error
            // string: if it does not parse as JSON the result is null, and if it parses without
            // routes the result is an empty list.
            if (StringTools.isBlank(respStr)) {
                // no response
            } else {
                
                /* parse response */
                try {
                    // Walks routes, legs and steps in order and decodes each step's polyline into
                    // one list, so several routes in a reply are appended one after another. Null
                    // elements and missing arrays are skipped.
                    JSON._Object jsonRoot = JSON.parse_Object(respStr);
                    
                    /* list of points */
                    Vector<GeoLatLon> pointList = new Vector<GeoLatLon>();
    
                    /* parse routes */
                    JSON._Array routesArray = jsonRoot.getArrayForName("routes", null);
                    if (routesArray != null) {
                        for (int i = 0; i < routesArray.size(); i++) {
                            JSON._Object routeObj = routesArray.getObjectValueAt(i, null);
                            if (routeObj != null) {
    
                                /* parse legs */
                                JSON._Array legsArray = routeObj.getArrayForName("legs", null);
                                if (legsArray != null) {
                                    for (int j = 0; j < legsArray.size(); j++) {
                                        JSON._Object legObj = legsArray.getObjectValueAt(j, null);
                                        if (legObj != null) {
    
                                            /* parse steps */
                                            JSON._Array stepsArray = legObj.getArrayForName("steps", null);
                                            if (stepsArray != null) {
                                                for (int k = 0; k < stepsArray.size(); k++) {
                                                    JSON._Object stepObj = stepsArray.getObjectValueAt(k, null);
                                                    if (stepObj != null) {
    
                                                        /* decode polyline */
                                                        JSON._Object polylineObj = stepObj.getObjectForName("polyline", null);
                                                        if (polylineObj != null) {
                                                            String pointsStr = polylineObj.getStringForName("points", null);
                                                            if (pointsStr != null) {
                                                                Server.decodePolylinePoints(pointsStr, pointList);
                                                            }
                                                        }
                                                    }
                                                } // steps
                                            }
                                        }
                                    } // legs
                                }
                            }
                        } // routes
                    }
                    
                    /* return list */
                    return pointList;
    
                } catch (JSON.JSONParsingException jpe) {
                    GTClient.PLog.e("GTC", "[srv] Unable to parse Google Route JSON");
                }

            }
        }

        /* nothing */
        return null;

    }

    /**
     * Returns null unless both points pass GeoPoint.isValid.
     */
    public static List<GeoLatLon> getRoadRoute(GeoLatLon begin, GeoLatLon end)
    {
        if (GeoPoint.isValid(begin) && GeoPoint.isValid(end)) {
            return Server.getRoadRoute(begin.getLatitude(), begin.getLongitude(), end.getLatitude(), end.getLongitude());
        } else {
            return null;
        }
    }

    // ------------------------------------------------------------------------

    /* decode polyline points */
    private static List<GeoLatLon> decodePolylinePoints(String encoded, List<GeoLatLon> poly)
    {
        // Decodes the Google encoded polyline format. Each coordinate is a run of characters; each
        // character minus 63 gives 5 data bits plus a continuation bit 0x20, least significant
        // chunk first. Latitude and longitude alternate, and each is a delta from the previous
        // point in units of 1e-5 degrees.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        for (;;) {
            if (index >= len) { break; }
            int b, shift = 0, result = 0;
            do {
                // Worked example: "_p~iF" gives chunks 0, 17, 31, 10 and 7, so result = 17<<5 +
                // 31<<10 + 10<<15 + 7<<20 = 7700000. The result is even, so dlat = 3850000 and the
                // latitude is 38.5.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // A set low bit means negative: the value is ~(result >> 1), otherwise it is result >>
            // 1. For example, the following run "~ps|U" gives result 24039999, which is odd, so
            // ~12019999 = -12020000, or a longitude of -120.2.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                // The second run of the pair, decoded the same way, gives the longitude delta; the
                // index then sits at the start of the next point.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            final double lat_ = lat / 100000.0;
            final double lng_ = lng / 100000.0;
            // Points that fail GeoPoint.isValid are not added, but their deltas are already
            // summed, so later points still decode correctly.
            if (GeoPoint.isValid(lat_, lng_)) {
                poly.add(
                    new GeoLatLon() {
                        public boolean isValid() { return true; }
                        public double getLatitude() { return lat_; }
                        public double getLongitude() { return lng_; }
                    }
                );
            }
        }
        return poly;
    }

    // ------------------------------------------------------------------------

    /* loads the latest event for all devices */
    public static Vector<Device> getEventDeviceList(StringBuffer errMsg)
    {
        // Asks the events server for every device, with one event each.
        return Server.getEventDeviceList(null, 1, null, null, errMsg);
    }

    /* loads events for a device (or the latest event for all devices) */
    public static Vector<Device> getEventDeviceList(String deviceID, int eventLimit, String eventInterval, String eventDistance, StringBuffer errMsg)
    {
        // Loads devices and events from the events JSON endpoint. Unlike the command requests, it
        // does not check the server style and builds its own URL with the login in plain query
        // fields. It sends a GET and requires the returned account to match the login account.
        GTClient gtc     = GTClient.getInstance();
        Settings settings = gtc.getSettings();

        /* event URL */
        final String EVENTS_URL = "events";

        /* has login credentials? */
        if (!settings.hasLoginCredentials()) {
            GTClient.PLog.e("GTC", "[srv] Events/Devices: Login credential not specified");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoLoginCredentials,"No Login Credentials")); }
            return null;
        }

        /* create events URL */
        if (!settings.hasServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] Events/Devices: No server URL");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoServerURL,"No Server URL")); }
            return null;
        }
        // The events URL keeps only the scheme, host and port of the server address: everything up
        // to and including the first '/' after "://". For example, a scheme, host h:8080 and path
        // /a/b keep only the scheme, h:8080 and that first slash, and events/dev.json? is added
        // after them. An address with no '/' after the host gives no base and an error.
        String eventsBaseURL = settings.getServerAddress();
        int epDN = eventsBaseURL.indexOf("://");
        int epSN = (epDN >= 0)? eventsBaseURL.indexOf("/", (epDN + "://".length())) : -1;
        String epb = (epSN >= 0)? eventsBaseURL.substring(0,epSN+1) : null;
        if (StringTools.isBlank(epb)) {
            GTClient.PLog.e("GTC", "[srv] Events/Devices: Unable to create events base URL");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoEventsURL,"No Events URL")); }
            return null;
        }

        /* create URL */
        URL eventsURL = null;
        StringBuffer aurl = new StringBuffer();
        String acct = settings.getLoginAccount();
        try {
            String user = settings.getLoginUser();
            String pass = settings.getLoginPassword();
            aurl.append(epb);
            if (!epb.endsWith("/")) { aurl.append("/"); }
            aurl.append(EVENTS_URL).append("/dev.json?");
            // Credentials go as the plain query fields a, u and p and never through EncodeString.
            // All three are written even when the user is blank.
            Server.AppendArg(aurl, "a"      , acct                           );
            Server.AppendArg(aurl, "u"      , user                           );
            Server.AppendArg(aurl, "p"      , pass                           );
            // With a device id, the request asks for that device and eventLimit events. Without
            // one, it asks for group all with a limit of 1, which is the latest event per device.
            if (!StringTools.isBlank(deviceID)) {
                // events for the specified device
                Server.AppendArg(aurl, "d", deviceID);
                Server.AppendArg(aurl, "l", String.valueOf(eventLimit));
            } else {
                // latest event for all devices
                Server.AppendArg(aurl, "g", "all");     // All devices
                Server.AppendArg(aurl, "l", "1");       // Single (latest) event
            }
            if (!StringTools.isBlank(eventInterval)) {
                // interval is not sent
            }
            if (!StringTools.isBlank(eventDistance)) {
                // distance is not sent
            }
            // Any failure while building the URL, including MalformedURLException, is reported as
            // an invalid server URL.
            eventsURL = new URL(aurl.toString());
        } catch (Throwable th) {
            GTClient.PLog.e("GTC", "[srv] Server Events malformed URL: " + epb);
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_InvalidServerURL,"Invalid Server URL")); }
            return null;
        }

        /* send Events command */
        int     timeoutMS  = 6000;
        // Replies up to 250000 bytes are read.
        int     maxRespLen = 250000;
        String  respStr    = Server.SendData_GET("GTSEvents", eventsURL, timeoutMS, maxRespLen);
        // A blank reply is reported as a connection timeout.
        if (StringTools.isBlank(respStr)) {
            // no response data, assume timeout
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.ServMsg_ConnectionTimeout,"Server Connection Timeout")); }
            return null;
        }

        /* parse response */
        try {
            JSON._Object jsonRoot  = JSON.parse_Object(respStr);

            // The reply's Account, after trimming, must equal the login account ignoring case. A
            // mismatch rejects the whole reply.
            String accountID = StringTools.trim(jsonRoot.getStringForName(EVENTS_Account,""));
            if (!accountID.equalsIgnoreCase(acct)) {
                GTClient.PLog.e("GTC", "[srv] Account IDs do not match");
                if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_InvalidAccount,"Invalid Account-ID")); }
                return null;
            }

            String timeZone = jsonRoot.getStringForName(EVENTS_TimeZone, "");
            JSON._Array deviceListArray = jsonRoot.getArrayForName(EVENTS_DeviceList, null);
            if (deviceListArray == null) {
                GTClient.PLog.e("GTC", "[srv] 'DeviceList' not found");
                if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_DeviceListMissing,"DeviceList is Missing")); }
                return null;
            }
            Vector<Device> deviceList = new Vector<Device>();
            // Devices with no id, or with a missing or empty EventData array, are skipped, so only
            // devices with at least one event appear in the list.
            for (int d = 0; d < deviceListArray.size(); d++) {
                JSON._Object deviceObj = deviceListArray.getObjectValueAt(d, null);
                if (deviceObj != null) {
                    String  devID       = deviceObj.getStringForName(EVENTS_Device       , null);
                    String  deviceName  = deviceObj.getStringForName(EVENTS_Device_desc  , "");
                    if (StringTools.isBlank(devID)) { continue; }
                    JSON._Array eventDataArray = deviceObj.getArrayForName(EVENTS_EventData, null);
                    if (eventDataArray == null) { continue; }
                    if (eventDataArray.size() <= 0) { continue; }
                    Vector<GeoPoint> eventList = new Vector<GeoPoint>();
                    // These hold the values of the last event read. Each event overwrites them, so
                    // after the loop they describe the final element of EventData, by array order
                    // rather than by timestamp.
                    String  address = "";
                    double  heading = 0.0;
                    double  speedKPH= -9999.0;
                    double  lon     = 0.0;
                    double  lat     = 0.0;
                    long    gmtTime = 0L;
                    for (int e = 0; e < eventDataArray.size(); e++) {
                        JSON._Object eventObj = eventDataArray.getObjectValueAt(e, null);
                        if (eventObj != null) {
                            gmtTime   = eventObj.getLongForName  (EVENTS_Timestamp      , 0L);
                            int     status    = eventObj.getIntForName   (EVENTS_StatusCode   , 0);
                            lat       = eventObj.getDoubleForName(EVENTS_GPSPoint_lat , 0.0);
                            lon       = eventObj.getDoubleForName(EVENTS_GPSPoint_lon , 0.0);
                            speedKPH  = eventObj.getDoubleForName(EVENTS_Speed_kph    , -9999.0);
                            heading   = eventObj.getDoubleForName(EVENTS_Heading      , 0.0);
                            address   = eventObj.getStringForName(EVENTS_Address      , "");
                            // When Speed_kph is missing or negative, Speed is read and converted
                            // by its units: mph times 1.609344, knots times 1.852, and any other
                            // unit taken as kph. For example, 30 mph gives 48.28032 kph.
                            if (speedKPH < 0.0) {
                                // speed (kph) not defined, convert from speed units
                                speedKPH  = eventObj.getDoubleForName(EVENTS_Speed, 0.0);
                                String speedUnits = eventObj.getStringForName(EVENTS_Speed_units, "");
                                if ("mph".equalsIgnoreCase(speedUnits)) {
                                    speedKPH *= 1.609344;
                                } else
                                if ("knots".equalsIgnoreCase(speedUnits)) {
                                    speedKPH *= 1.852;
                                }
                            }
                            GeoPoint gp = new GeoPoint();
                            gp.setTimestamp(gmtTime);
                            gp.setStatusCode(status);
                            gp.setLatitude(lat);
                            gp.setLongitude(lon);
                            gp.setSpeedKPH(speedKPH);   // speed (kph)
                            gp.setHeading(heading);     // heading (degrees)
                            eventList.add(gp);
                        }
                    }
                    // Short name and unique id are set empty and the device is marked active,
                    // because the events reply is not read for them.
                    Device device = new Device(devID); 
                    device.setActive(true);
                    device.setDeviceName(deviceName);   // DeviceName = Device_desc
                    device.setShortName("");
                    device.setUniqueID("");
                    // last event values
                    if ((eventList != null) && (eventList.size() > 0)) {
                        device.setLastGpsTime(gmtTime);
                        device.setLastLatitude(lat);
                        device.setLastLongitude(lon);
                        device.setLastSpeedKPH(speedKPH);
                        device.setLastHeading(heading);
                        device.setLastAddress(address);
                        device.setEvents(eventList);
                    }
                    deviceList.add(device);
                }
            }
            return deviceList;
        } catch (JSON.JSONParsingException jpe) {
            // On a parse failure the stack trace is printed and the whole reply text is logged.
            jpe.printStackTrace();
            GTClient.PLog.e("GTC", "[srv] Unable to parse Events JSON: " + respStr);
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_UnableToParseJSON,"Unable to parse JSON")); }
            return null;
        }

    }

    // ------------------------------------------------------------------------
    
    /* gets the events for the specified device */
    public static Device getEventDeviceStatus(String deviceID, int eventLimit, String eventInterval, String eventDistance, StringBuffer errMsg)
    {
        // A blank device id returns null without error text. Otherwise this runs the single-device
        // form of getEventDeviceList and returns the first device, or null when the list is empty
        // or the request failed.
        if (!StringTools.isBlank(deviceID)) {
            Vector<Device> deviceList = Server.getEventDeviceList(deviceID, eventLimit, eventInterval, eventDistance, errMsg);
            if ((deviceList != null) && !deviceList.isEmpty()) {
                return deviceList.get(0); // should only be one
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------

    /* (cmd=User) returns user information */
    public static User getUser(StringBuffer errMsg)
    {
        // Loads the logged-in user's account data from the command server and builds a User from
        // it. Failures append localized text to errMsg and return null. Only AccountID must be
        // present in the User object; everything else may be missing.
        GTClient gtc     = GTClient.getInstance();
        Settings settings = gtc.getSettings();

        /* valid server type? */
        if (!settings.isCelltracServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] User: Not a 'CelltracGTS' server");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NotACelltracServer,"Not a Celltrac Server")); }
            return null;
        }

        /* has login credentials? */
        if (!settings.hasLoginCredentials()) {
            GTClient.PLog.e("GTC", "[srv] User: Login credential not specified");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoLoginCredentials,"No Login Credentials")); }
            return null;
        }

        /* create User URL */
        if (!settings.hasServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] User: No server URL");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoServerURL,"No Server URL")); }
            return null;
        }
        StringBuffer aurl  = new StringBuffer();
        Server.AppendArg(aurl, PARM_COMMAND, CTRAC_User);
        // The arg field is the literal true.
        Server.AppendArg(aurl, PARM_COMMAND_ARG, Server.ConcatArgs("true"));
        Server.AppendArg(aurl, PARM_RESP, FMT_JSON);
        String  cmdArgStr  = aurl.toString();
        int     timeoutMS  = 6000;
        int     maxRespLen = 100000;
        String  urlStr     = settings.getServerAddress();
        URL     cmdURL     = null;
        try {
            cmdURL = Server.CreateURL(urlStr, true, true, false, cmdArgStr, true);
        } catch (MalformedURLException mue) {
            GTClient.PLog.e("GTC", "[srv] Server version malformed URL: " + urlStr);
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_InvalidServerURL,"Invalid Server URL")); }
            return null;
        }

        /* send command */
        String respStr = Server.SendData_POST(CTRAC_User, cmdURL, null, timeoutMS, maxRespLen);

        /* parse response */
        try {
            JSON._Object  rootObj  = JSON.parse_Object(respStr);
            
            /* check response */
            String success = rootObj.getStringForName(TAG_success, "");
            if (!success.equalsIgnoreCase("OK")) {
                // error occured
                String emsg = rootObj.getStringForName(TAG_message, "");
                GTClient.PLog.e("GTC", "[srv] User server error: " + emsg);
                if (errMsg != null) { 
                    errMsg.append(gtc.getL10N(L10N.Server_ServerError,"Server Error: ")+" "+emsg); 
                }
                return null;
            }
            
            /* get User object */
            JSON._Object accountObj = rootObj.getObjectForName(CTRAC_User, null);
            // The account data sits in an object named User, the same value as the command name.
            if (accountObj == null) {
                GTClient.PLog.e("GTC", "[srv] Account is empty");
                if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_AccountIsEmpty,"Account is empty")); }
                return null;
            }
            String  accountID         = accountObj.getStringForName(TAG_AccountID      , null);
            String  accountName       = accountObj.getStringForName(TAG_AccountName    , null);
            String  userID            = accountObj.getStringForName(TAG_UserID         , null);
            String  userName          = accountObj.getStringForName(TAG_UserName       , null);
            String  timeZone          = accountObj.getStringForName(TAG_TimeZone       , null);
            int     speedUnits        = accountObj.getIntForName   (TAG_SpeedUnits     , 0);
            int     distanceUnits     = accountObj.getIntForName   (TAG_DistanceUnits  , 0);
            int     latLonFormat      = accountObj.getIntForName   (TAG_LatLonFormat   , 0);
            
            /* valid? */
            if (StringTools.isBlank(accountID)) {
                GTClient.PLog.e("GTC", "[srv] AccountID not specified");
                if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_BlankAccountIdReturned,"Blank Account-ID returned")); }
                return null;
            }

            /* device groups */
            Vector<DeviceGroup> deviceGroups = null;
            // Groups and devices stay null when their array is absent and become an empty vector
            // when the array is present but has no usable entries, so the two cases reach the User
            // as null versus empty.
            JSON._Array deviceGroupsArray    = accountObj.getArrayForName(TAG_DeviceGroups, null);
            if (deviceGroupsArray != null) {
                deviceGroups = new Vector<DeviceGroup>();
                for (int g = 0; g < deviceGroupsArray.size(); g++) {
                    JSON._Object deviceGroupObj = deviceGroupsArray.getObjectValueAt(g, null);
                    String groupID   = (deviceGroupObj != null)? deviceGroupObj.getStringForName(TAG_GroupID  , null) : null;
                    String groupName = (deviceGroupObj != null)? deviceGroupObj.getStringForName(TAG_GroupName, null) : null;
                    if (!StringTools.isBlank(groupID)) {
                        deviceGroups.add(new DeviceGroup(groupID, groupName));
                    }
                }
            }

            /* device list */
            Vector<DeviceName> deviceList = null;
            JSON._Array deviceListArray   = accountObj.getArrayForName(TAG_DeviceList, null);
            if (deviceListArray != null) {
                deviceList = new Vector<DeviceName>();
                for (int d = 0; d < deviceListArray.size(); d++) {
                    JSON._Object deviceListObj = deviceListArray.getObjectValueAt(d, null);
                    String deviceID   = (deviceListObj != null)? deviceListObj.getStringForName(TAG_DeviceID  , null) : null;
                    String deviceName = (deviceListObj != null)? deviceListObj.getStringForName(TAG_DeviceName, null) : null;
                    String shortName  = (deviceListObj != null)? deviceListObj.getStringForName(TAG_ShortName , null) : null;
                    String uniqueID   = (deviceListObj != null)? deviceListObj.getStringForName(TAG_UniqueID  , null) : null;
                    // Devices without a DeviceID are skipped. Each one kept becomes a DeviceName
                    // with its name, short name and unique id.
                    if (!StringTools.isBlank(deviceID)) {
                        DeviceName dn = new DeviceName(deviceID);
                        dn.setDeviceName(deviceName);
                        dn.setShortName(shortName);
                        dn.setUniqueID(uniqueID);
                        deviceList.add(dn);
                    }
                }
            }

            /* status codes */
            StatusCodes.Code statusCodes[] = null;
            JSON._Array statusCodesArray   = accountObj.getArrayForName(TAG_ImpromptuStatusCodes, null);
            if (statusCodesArray != null) {
                // The result has one slot per JSON element. A code that is missing, 0 or less, or
                // 0xFFFF or more leaves null in its slot, so readers of the result must skip
                // nulls. For example, codes 5, 0 and 70000 give one Code and two nulls.
                statusCodes = new StatusCodes.Code[statusCodesArray.size()];
                for (int c = 0; c < statusCodes.length; c++) {
                    JSON._Object statusCodeObj = statusCodesArray.getObjectValueAt(c, null);
                    int    code   = (statusCodeObj != null)? statusCodeObj.getIntForName(TAG_Code       , -1  ) : -1;
                    String desc   = (statusCodeObj != null)? statusCodeObj.getStringForName(TAG_Description, null) : null;
                    if ((code <= 0) || (code >= 0xFFFF)) {
                        statusCodes[c] = null; // invalid code
                    } else {
                        statusCodes[c] = new StatusCodes.Code(code, desc);
                    }
                }
            }

            /* return user info */
            User userInfo = new User();
            userInfo.setAccountID(accountID,accountName);
            userInfo.setUserID(userID,userName);
            userInfo.setTimeZone(timeZone);
            userInfo.setSpeedUnits(speedUnits);
            userInfo.setDistanceUnits(distanceUnits);
            userInfo.setLatLonFormat(latLonFormat);
            userInfo.setDeviceGroups(deviceGroups);
            userInfo.setDeviceList(deviceList);
            userInfo.setImpromptuStatusCodes(statusCodes);
            return userInfo;

        } catch (JSON.JSONParsingException jpe) {
            GTClient.PLog.e("GTC", "[srv] Unable to parse User JSON");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_UnableToParseJSON,"Unable to parse JSON")); }
            return null;
        }

    }

    // ------------------------------------------------------------------------

    /* (cmd=Geozones) returns the geozones */
    public static Vector<Geozone> getGeozones()
    {
        // Loads geozones from the command server; runServerHandler calls it and passes a non-null
        // list to Geozone.SetGeozoneList. Failures are only logged and return null, so when called
        // from the worker the load is tried again on its next pass.
        GTClient gtc     = GTClient.getInstance();
        Settings settings = gtc.getSettings();

        /* valid server type? */
        if (!settings.isCelltracServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] Geozones: Not a 'CelltracGTS' server");
            return null;
        }

        /* has login credentials? */
        if (!settings.hasLoginCredentials()) {
            GTClient.PLog.e("GTC", "[srv] Geozones: Login credential not specified");
            return null;
        }

        /* create Geozones URL */
        if (!settings.hasServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] Geozones: No server URL");
            return null;
        }
        StringBuffer aurl  = new StringBuffer();
        Server.AppendArg(aurl, PARM_COMMAND, CTRAC_Geozones);
        Server.AppendArg(aurl, PARM_RESP, FMT_JSON);
        String  cmdArgStr  = aurl.toString();
        int     timeoutMS  = 6000;
        int     maxRespLen = 100000;
        String  urlStr     = settings.getServerAddress();
        URL     cmdURL     = null;
        try {
            cmdURL = Server.CreateURL(urlStr, true, true, false, cmdArgStr, true);
        } catch (MalformedURLException mue) {
            GTClient.PLog.e("GTC", "[srv] Geozones: Malformed URL: " + urlStr);
            return null;
        }

        /* send command */
        String respStr = Server.SendData_POST(CTRAC_Geozones, cmdURL, null, timeoutMS, maxRespLen);

        /* parse response */
        // {"success":"OK","Geozones":[  ... ]}
        try {
            JSON._Object  rootObj  = JSON.parse_Object(respStr);
            
            /* check response */
            String success = rootObj.getStringForName(TAG_success, "");
            if (!success.equalsIgnoreCase("OK")) {
                // error occured
                String emsg = rootObj.getStringForName(TAG_message, "");
                GTClient.PLog.e("GTC", "[srv] Geozones: Server error: " + emsg);
                return null;
            }
            
            /* get geozones array */
            JSON._Array geozonesArray = rootObj.getArrayForName(CTRAC_Geozones, null);
            if (geozonesArray == null) {
                GTClient.PLog.e("GTC", "[srv] Geozones: No Geozones found.");
                return null;
            }

            /* process geozones array */
            Vector<Geozone> zoneList = new Vector<Geozone>();
            for (int z = 0; z < geozonesArray.size(); z++) {
                JSON._Object zoneObj = geozonesArray.getObjectValueAt(z, null);
                // Each zone's points come from ZonePoints, each element a latitude, longitude pair
                // with missing values read as 0.0. Pairs that fail GeoPoint.isValid are dropped
                // before the type is applied.
                String  zoneID   = zoneObj.getStringForName(TAG_ZoneID  , null);
                String  zoneName = zoneObj.getStringForName(TAG_ZoneName, null);
                int     zoneType = zoneObj.getIntForName(TAG_ZoneType , 0);
                double  zoneRad  = zoneObj.getDoubleForName(TAG_ZoneRadius, 0.0);
                Vector<GeoPoint.GPLatLon> pointList = new Vector<GeoPoint.GPLatLon>();
                JSON._Array pointsArray = zoneObj.getArrayForName(TAG_ZonePoints, null);
                for (int p = 0; p < pointsArray.size(); p++) {
                    JSON._Array latLonArray = pointsArray.getArrayValueAt(p, null);
                    if (latLonArray != null) {
                        if (latLonArray != null) { latLonArray.getDoubleArray(); }
                        double lat       = (latLonArray != null)? latLonArray.getDoubleValueAt(0, 0.0) : 0.0;
                        double lon       = (latLonArray != null)? latLonArray.getDoubleValueAt(1, 0.0) : 0.0;
                        if (GeoPoint.isValid(lat, lon)) {
                            pointList.add(new GeoPoint.GPLatLon(lat,lon));
                        }
                    }
                }
                // A zone needs a non-blank id. Type 0 uses the points and ZoneRadius and needs at
                // least one point. Type 1 uses the first two points as corners. Type 3 needs at
                // least three points. Other types are skipped, and a zone is kept only when its
                // setter returns true.
                if (!StringTools.isBlank(zoneID)) {
                    GeoPoint.GPLatLon zonePoints[] = pointList.toArray(new GeoPoint.GPLatLon[pointList.size()]);
                    switch (zoneType) {
                        case 0: // point radius
                            if (zonePoints.length >= 1) {
                                Geozone zone = new Geozone(zoneID, zoneName);
                                if (zone.setPointRadius(zonePoints, zoneRad)) {
                                    zoneList.add(zone);
                                }
                            }
                            break;
                        case 1: // bounded rectangle
                            if (zonePoints.length >= 2) {
                                Geozone zone = new Geozone(zoneID, zoneName);
                                if (zone.setBoundedRectangle(zonePoints[0], zonePoints[1])) {
                                    zoneList.add(zone);
                                }
                            }
                            break;
                        case 3: // polygon
                            if (zonePoints.length >= 3) {
                                Geozone zone = new Geozone(zoneID, zoneName);
                                if (zone.setPolygon(zonePoints)) {
                                    zoneList.add(zone);
                                }
                            }
                            break;
                        default: // unknown
                            break;
                    }
                }
            }
            
            /* return list of geozones */
            return zoneList;

        } catch (JSON.JSONParsingException jpe) {
            GTClient.PLog.e("GTC", "[srv] Geozones: Unable to parse JSON");
            return null;
        }

    }
    
    // ------------------------------------------------------------------------

    /* (cmd=GetMessage) returns the pending message */
    public static Message getMessage()
    {
        // Fetches the pending message from the command server, sending the arg field empty. A
        // missing MessageID reads as 0 and a missing Text as null. A reply without a GetMessage
        // object returns null.
        GTClient gtc     = GTClient.getInstance();
        Settings settings = gtc.getSettings();

        /* valid server type? */
        if (!settings.isCelltracServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] GetMessage: Not a 'CelltracGTS' server");
            return null;
        }

        /* has login credentials? */
        if (!settings.hasLoginCredentials()) {
            GTClient.PLog.e("GTC", "[srv] GetMessage: Login credential not specified");
            return null;
        }

        /* create GetMessage URL */
        if (!settings.hasServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] GetMessage: No server URL");
            return null;
        }
        StringBuffer aurl  = new StringBuffer();
        Server.AppendArg(aurl, PARM_COMMAND, CTRAC_GetMessage);
        Server.AppendArg(aurl, PARM_COMMAND_ARG, Server.ConcatArgs(""));
        Server.AppendArg(aurl, PARM_RESP, FMT_JSON);
        String  cmdArgStr  = aurl.toString();
        int     timeoutMS  = 6000;
        int     maxRespLen = 100000;
        String  urlStr     = settings.getServerAddress();
        URL     cmdURL     = null;
        try {
            cmdURL = Server.CreateURL(urlStr, true, true, false, cmdArgStr, true);
        } catch (MalformedURLException mue) {
            GTClient.PLog.e("GTC", "[srv] Server version malformed URL: " + urlStr);
            return null;
        }

        /* send command */
        String respStr = Server.SendData_POST(CTRAC_GetMessage, cmdURL, null, timeoutMS, maxRespLen);

        /* parse response */
        // {"success":"OK","GetMessage":{"MessageID":637,"Text":"test message"}}
        try {
            JSON._Object  rootObj  = JSON.parse_Object(respStr);
            
            /* check response */
            String success = rootObj.getStringForName(TAG_success, "");
            if (!success.equalsIgnoreCase("OK")) {
                // error occured
                String emsg = rootObj.getStringForName(TAG_message, "");
                GTClient.PLog.e("GTC", "[srv] GetMessage server error: " + emsg);
                return null;
            }
            
            /* get GetMessage object */
            JSON._Object messageObj = rootObj.getObjectForName(CTRAC_GetMessage, null);
            if (messageObj == null) {
                GTClient.PLog.e("GTC", "[srv] GetMessage is null");
                return null;
            }
            long    msgID = messageObj.getLongForName  (TAG_MessageID, 0L);
            String  msgTxt= messageObj.getStringForName(TAG_Text     , null);
            
            /* return message */
            return new Message(msgID, msgTxt);

        } catch (JSON.JSONParsingException jpe) {
            GTClient.PLog.e("GTC", "[srv] Unable to parse GetMessage JSON");
            return null;
        }

    }
    
    // ------------------------------------------------------------------------

    /* (cmd=SetDeviceName) device-id and description cannot both be blank */
    public static Device setDeviceDescription(String deviceId, String description, StringBuffer errMsg)
    {
        // Sets a device's description on the command server and returns the device as the server
        // reports it afterwards. The call is rejected only when both the id and the description
        // are blank; either one alone is sent.
        GTClient gtc     = GTClient.getInstance();
        Settings settings = gtc.getSettings();

        /* valid description? */
        if (StringTools.isBlank(deviceId) && StringTools.isBlank(description)) {
            GTClient.PLog.e("GTC", "[srv] SetDevName: Description/ShortName blank");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_DeviceNameNotSpecified,"DeviceName not specified")); }
            return null;
        }

        /* valid server type? */
        if (!settings.isCelltracServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] SetDevName: Not a 'CelltracGTS' server");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NotACelltracServer,"Not a Celltrac Server")); }
            return null;
        }

        /* has login credentials? */
        if (!settings.hasLoginCredentials()) {
            GTClient.PLog.e("GTC", "[srv] SetDevName: Login credential not specified");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoLoginCredentials,"No Login Credentials")); }
            return null;
        }

        /* create SetDeviceName URL */
        if (!settings.hasServerAddress()) {
            GTClient.PLog.e("GTC", "[srv] SetDevName: No server URL");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_NoServerURL,"No Server URL")); }
            return null;
        }
        StringBuffer aurl  = new StringBuffer();
        Server.AppendArg(aurl, PARM_COMMAND, CTRAC_SetDeviceName);
        // The arg field is the device id, then the description; for example d1|Truck 7.
        Server.AppendArg(aurl, PARM_COMMAND_ARG, Server.ConcatArgs(deviceId,description));
        Server.AppendArg(aurl, PARM_RESP, FMT_JSON);
        String  cmdArgStr  = aurl.toString();
        int     timeoutMS  = 6000;
        int     maxRespLen = 100000;
        String  urlStr     = settings.getServerAddress();
        URL     cmdURL     = null;
        try {
            cmdURL = Server.CreateURL(urlStr, true, true, false, cmdArgStr, true);
        } catch (MalformedURLException mue) {
            GTClient.PLog.e("GTC", "[srv] Server version malformed URL: " + urlStr);
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_InvalidServerURL,"Invalid Server URL")); }
            return null;
        }

        /* send command */
        String respStr = Server.SendData_POST(CTRAC_SetDeviceName, cmdURL, null, timeoutMS, maxRespLen);

        /* parse response */
        try {
            JSON._Object  rootObj    = JSON.parse_Object(respStr);
            
            /* check response */
            String success = rootObj.getStringForName(TAG_success, "");
            if (!success.equalsIgnoreCase("OK")) {
                // error occured
                String emsg = rootObj.getStringForName(TAG_message, "");
                GTClient.PLog.e("GTC", "[srv] SetDeviceName server error: " + emsg);
                if (errMsg != null) { 
                    errMsg.append(gtc.getL10N(L10N.Server_ServerError,"Server Error: ")+" "+emsg); 
                }
                return null;
            }

            /* get updated status */
            JSON._Array deviceStatusArray = rootObj.getArrayForName(TAG_DeviceStatus, null);
            // The updated device is read from DeviceStatus, or from DeviceList when that array is
            // absent, and only the first element is used. A missing or empty array returns null
            // with the DeviceList Missing text.
            if (deviceStatusArray == null) {
                // fall back to "DeviceList"
                deviceStatusArray = rootObj.getArrayForName(TAG_DeviceList, null);
            }
            if ((deviceStatusArray == null) || (deviceStatusArray.size() < 1)) {
                GTClient.PLog.e("GTC", "[srv] DeviceStatus is missing/empty");
                if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_DeviceListMissing,"DeviceList is Missing/Empty")); }
                return null;
            }
            JSON._Object deviceObj = deviceStatusArray.getObjectValueAt(0, null);
            if (deviceObj == null) {
                GTClient.PLog.e("GTC", "[srv] DeviceStatus is missing/empty");
                if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_DeviceListMissing,"DeviceList is Missing/Empty")); }
                return null;
            } else {
                String  _deviceID   = deviceObj.getStringForName (TAG_DeviceID      , null);
                String  deviceName  = deviceObj.getStringForName (TAG_DeviceName    , null);
                String  shortName   = deviceObj.getStringForName (TAG_ShortName     , null);
                String  uniqueID    = deviceObj.getStringForName (TAG_UniqueID      , null);
                boolean active      = deviceObj.getBooleanForName(TAG_Active        , true);
                String  contactPhon = deviceObj.getStringForName (TAG_ContactPhone  , null);
                long    ageSecs     = deviceObj.getLongForName   (TAG_LastGPSTime   , 0L);
                double  latitude    = deviceObj.getDoubleForName (TAG_LastLatitude  , 0.0);
                double  longitude   = deviceObj.getDoubleForName (TAG_LastLongitude , 0.0);
                double  speedKPH    = deviceObj.getDoubleForName (TAG_LastSpeedKPH  , 0.0);
                double  heading     = deviceObj.getDoubleForName (TAG_LastHeading   , 0.0);
                String  address     = deviceObj.getStringForName (TAG_LastAddress   , null);
                String  pushpin     = deviceObj.getStringForName (TAG_Pushpin       , null);
                boolean isParked    = deviceObj.getBooleanForName(TAG_IsParked      , false);
                double  parkedLat   = deviceObj.getDoubleForName (TAG_ParkedLatitude       , 0.0);
                double  parkedLon   = deviceObj.getDoubleForName (TAG_ParkedLongitude      , 0.0);
                double  parkedRad   = deviceObj.getDoubleForName (TAG_ParkedRadius         , 0.0);
                String  parkedAddr  = deviceObj.getStringForName (TAG_ParkedAddress        , null);
                // The entry must carry a DeviceID. Its other fields take the same defaults as in
                // getDeviceList.
                if (!StringTools.isBlank(_deviceID)) {
                    Device device = new Device(_deviceID);
                    device.setDeviceName(deviceName);
                    device.setShortName(shortName);
                    device.setUniqueID(uniqueID);
                    device.setActive(active);
                    device.setContactPhone(contactPhon);
                    device.setLastGpsTime(ageSecs);
                    device.setLastLatitude(latitude);
                    device.setLastLongitude(longitude);
                    device.setLastSpeedKPH(speedKPH);
                    device.setLastHeading(heading);
                    device.setLastAddress(address);
                    device.setPushpin(pushpin);
                    device.setPark(isParked, parkedLat, parkedLon, parkedRad, parkedAddr);
                    return device;
                } else {
                    GTClient.PLog.e("GTC", "[srv] Unable to read DeviceStatus");
                    if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_UnableToGetDeviceStatus,"Unable to get DeviceStatus")); }
                    return null;
                }
            }
 
        } catch (JSON.JSONParsingException jpe) {
            GTClient.PLog.e("GTC", "[srv] Unable to parse SetDeviceName JSON");
            if (errMsg != null) { errMsg.append(gtc.getL10N(L10N.Server_UnableToParseJSON,"Unable to parse JSON")); }
            return null;
        }

    }

    // ------------------------------------------------------------------------

}
