// Stand-in for the remote tracking server ("ctrac"/GTS server, plus the outside app-version and
// error-report hosts) that org.valletia.client.gtc.Server/EventHandler/GTClient talk to.
// It answers the client's requests on 127.0.0.1 (version, mobile-ID and update checks, events, commands) from its
// own data file (stubs/server-data.txt) and from the events it has received, kept in memory.
package org.valletia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.valletia.client.gtc.Base64;
import org.valletia.client.gtc.GeoPoint;

public class TrackServer
    implements HttpHandler
{

    // ------------------------------------------------------------------------

    public static final String DEFAULT_DATA_FILE = "stubs/server-data.txt";

    /** One received event, as the server stored it */
    public static class Event
    {
        public final long   timestamp;  // epoch seconds
        public final int    statusCode;
        public final double latitude, longitude, speedKPH, heading, altitude;
        public Event(long ts, int code, double lat, double lon, double kph, double head, double alt) {
            this.timestamp = ts; this.statusCode = code; this.latitude = lat; this.longitude = lon;
            this.speedKPH = kph; this.heading = head; this.altitude = alt;
        }
    }

    /** One error report (cmd=CGTSErr): its request parameters and its body text */
    public static class ErrorReport
    {
        public final Map<String,String> params;
        public final String             text;
        ErrorReport(Map<String,String> params, String text) { this.params = params; this.text = text; }
    }

    private static class Account
    {
        String id, name, timeZone; LocalDate expires;
        Map<String,String[]> users   = new LinkedHashMap<String,String[]>();   // userID -> {name, password}
        Map<String,String>   groups  = new LinkedHashMap<String,String>();     // groupID -> name
        Map<String,Device>   devices = new LinkedHashMap<String,Device>();
        Map<String,String>   codes   = new LinkedHashMap<String,String>();     // status code -> description
        List<String[]>       zones   = new ArrayList<String[]>();              // {id, name, type, radius, points}
        Map<String,String>   messages= new LinkedHashMap<String,String>();     // id -> text (not yet acked)
        boolean expired() { return LocalDate.now(ZoneOffset.UTC).isAfter(this.expires); }
    }

    private static class Device
    {
        Account account; String id, name, shortName, mobileID, groups, pushpin; boolean active;
        List<Event> events = new ArrayList<Event>();
    }

    // ------------------------------------------------------------------------

    private int                         reqPort;
    private HttpServer                  http     = null;
    private ExecutorService             pool     = null;
    private String                      version  = "ctrac-1.0.0";
    private String                      newestApp= "";
    private Map<String,Account>         accounts = new TreeMap<String,Account>(String.CASE_INSENSITIVE_ORDER);
    private Map<String,Device>          byMobile = new TreeMap<String,Device>(String.CASE_INSENSITIVE_ORDER);
    private Map<String,Map<String,String>> configs = new LinkedHashMap<String,Map<String,String>>(); // PIN -> properties
    private Map<String,List<String>>    themes   = new LinkedHashMap<String,List<String>>();         // PIN -> theme JSON
    private List<ErrorReport>           reports  = new ArrayList<ErrorReport>();
    private Map<String,String>          devNames = new LinkedHashMap<String,String>();
    private Map<String,String>          acks     = new LinkedHashMap<String,String>();
    private List<Map<String,String>>    requests = new ArrayList<Map<String,String>>();

    /** Loads the data file; 'port' 0 means any free port (see getPort after start) */
    public TrackServer(int port, File dataFile)
        throws IOException
    {
        this.reqPort = port;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) { continue; }
            String f[] = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) { f[i] = f[i].trim(); }
            Account a = (f.length > 1)? this.accounts.get(f[1]) : null;
            switch (f[0]) {
                case "version": this.version   = f[1]; break;
                case "newapp" : this.newestApp = f[1]; break;
                case "account":
                    a = new Account(); a.id = f[1]; a.name = f[2]; a.expires = LocalDate.parse(f[3]); a.timeZone = f[4];
                    this.accounts.put(a.id, a);
                    break;
                case "user"   : a.users.put(f[2], new String[] { f[3], f[4] }); break;
                case "group"  : a.groups.put(f[2], f[3]); break;
                case "code"   : a.codes.put(f[2], f[3]); break;
                case "zone"   : a.zones.add(new String[] { f[2], f[3], f[4], f[5], f[6] }); break;
                case "message": a.messages.put(f[2], f[3]); break;
                case "device" :
                    Device d = new Device(); d.account = a; d.id = f[2]; d.name = f[3]; d.shortName = f[4];
                    d.mobileID = f[5]; d.active = Boolean.parseBoolean(f[6]); d.groups = "," + f[7] + ","; d.pushpin = f[8];
                    a.devices.put(d.id, d);
                    this.byMobile.put(d.mobileID, d);
                    break;
                case "config" :
                    if (!this.configs.containsKey(f[1])) { this.configs.put(f[1], new LinkedHashMap<String,String>()); }
                    this.configs.get(f[1]).put(f[2], f[3]);
                    break;
                case "theme"  :
                    StringBuilder t = new StringBuilder("{\"Name\":").append(q(f[2])).append(",\"Description\":").append(q(f[3]));
                    for (int i = 4; i < f.length; i++) { // Set=background1,background2,textForeground[,labelForeground]
                        String c[] = f[i].substring(f[i].indexOf('=') + 1).split(",");
                        t.append(",").append(q(f[i].substring(0, f[i].indexOf('='))));
                        t.append(":{\"BackgroundGradient\":[").append(q(c[0])).append(",").append(q(c[1])).append("]");
                        t.append(",\"TextForeground\":").append(q(c[2]));
                        if (c.length > 3) { t.append(",\"LabelForeground\":").append(q(c[3])); }
                        t.append("}");
                    }
                    if (!this.themes.containsKey(f[1])) { this.themes.put(f[1], new ArrayList<String>()); }
                    this.themes.get(f[1]).add(t.append("}").toString());
                    break;
                default: throw new IOException("Unknown record: " + line);
            }
        }
    }

    // ------------------------------------------------------------------------

    /** Starts listening on 127.0.0.1 (again on the same port after a stop) */
    public TrackServer start()
        throws IOException
    {
        if (this.http != null) { return this; }
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", this.reqPort), 0);
        this.pool = Executors.newCachedThreadPool(r -> { Thread th = new Thread(r, "TrackServer"); th.setDaemon(true); return th; });
        this.http.setExecutor(this.pool);
        this.http.createContext("/", this);
        this.http.start();
        return this;
    }

    public void stop()
    {
        if (this.http != null) { this.reqPort = this.getPort(); this.http.stop(0); this.pool.shutdownNow(); this.http = null; }
    }

    public int getPort()
    {
        return (this.http != null)? this.http.getAddress().getPort() : this.reqPort;
    }

    /** The serverAddress the client is given: http://127.0.0.1:<port>/ctrac */
    public String getURL()
    {
        return "http://127.0.0.1:" + this.getPort() + "/ctrac";
    }

    // ------------------------------------------------------------------------
    // what tests read

    /** Events received for a device, by mobile ID or device ID, oldest first */
    public synchronized List<Event> getEvents(String id)
    {
        Device d = this.byMobile.get(id);
        for (Account a : this.accounts.values()) {
            if ((d == null) && a.devices.containsKey(id)) { d = a.devices.get(id); }
        }
        return (d != null)? new ArrayList<Event>(d.events) : Collections.<Event>emptyList();
    }

    public synchronized List<ErrorReport> getErrorReports()
    {
        return new ArrayList<ErrorReport>(this.reports);
    }

    /** deviceID -> name set by SetDeviceName */
    public synchronized Map<String,String> getDeviceNames()
    {
        return new LinkedHashMap<String,String>(this.devNames);
    }

    /** messageID -> response given by AckMessage */
    public synchronized Map<String,String> getMessageAcks()
    {
        return new LinkedHashMap<String,String>(this.acks);
    }

    /** Each request's parameters (x= decoded), plus "@method", "@host" and "@path" */
    public synchronized List<Map<String,String>> getRequests()
    {
        return new ArrayList<Map<String,String>>(this.requests);
    }

    // ------------------------------------------------------------------------
    // HTTP

    public void handle(HttpExchange ex)
        throws IOException
    {
        String reply;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte b[] = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) { bo.write(b, 0, n); }
            URI uri = ex.getRequestURI();
            Map<String,String> q = parseQuery(uri.getRawQuery());
            if (q.containsKey("x")) { q.putAll(parseQuery(decodeRTP(q.remove("x")))); }
            q.put("@method", ex.getRequestMethod());
            q.put("@host", (uri.getHost() != null)? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", ""));
            q.put("@path", uri.getPath());
            synchronized (this) {
                this.requests.add(q);
                reply = this.dispatch(uri.getPath(), q, new String(bo.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Throwable th) {
            reply = "ERROR:internal:";
        }
        byte data[] = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.startsWith("{")? "application/json" : "text/plain");
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private String dispatch(String path, Map<String,String> q, String body)
    {
        if (path.endsWith("/events/dev.json")) {
            return this.eventsJson(q);
        }
        String cmd = q.get("cmd");
        if (cmd == null) {
            if (!body.trim().isEmpty()) {       // POST: one GeoPoint.toString() line per event
                String err = this.checkDevice(q.get("id"));
                if (err != null) { return err; }
                int n = 0;
                for (String line : body.split("\n")) {
                    if (line.trim().isEmpty()) { continue; }
                    GeoPoint gp = new GeoPoint();
                    gp.parseFromString(line.trim(), true);
                    this.byMobile.get(q.get("id")).events.add(new Event(gp.getTimestamp(), gp.getStatusCode(),
                        gp.getLatitude(), gp.getLongitude(), gp.getSpeedKPH(), gp.getHeading(), gp.getAltitude()));
                    n++;
                }
                return "OK:events:ec=" + n;
            } else
            if (q.containsKey("code")) {        // GET: one event
                String err = this.checkDevice(q.get("id"));
                if (err != null) { return err; }
                this.byMobile.get(q.get("id")).events.add(q.containsKey("gprmc")? parseGPRMC(q) : new Event(
                    (long)num(q.get("time")), parseCode(q.get("code")), num(q.get("lat")), num(q.get("lon")),
                    num(q.get("speed")), num(q.get("head")), num(q.get("alt"))));
                return "OK:events:ec=1";
            }
            return "ERROR:command:";
        }
        switch (cmd) {
            case "version":
                return "OK:version:" + this.version;
            case "id":                          // a known, active device is found even if its account has expired
                String err = this.checkDevice(q.get("id"));
                err = "ERROR:expired:".equals(err)? null : err;
                Device dev = this.byMobile.get(nz(q.get("id")));
                return (err != null)? err : ("OK:id:;a=" + dev.account.id + " d=" + dev.id);
            case "newvers":
                return "OK:newvers:newapp=" + this.newestApp;
            case "CGTSErr":
                this.reports.add(new ErrorReport(q, body));
                return "OK::";
            case "CustomConfig":
                return this.customConfig(q);
            case "User": case "DeviceGroups": case "DeviceList": case "DeviceStatus": case "Geozones":
            case "GetMessage": case "AckMessage": case "SetDeviceName":
                return this.command(cmd, q);
            default:
                return "ERROR:command:";
        }
    }

    /** null if the mobile ID may send events, else the error reply */
    private String checkDevice(String mobileID)
    {
        Device d = (mobileID != null)? this.byMobile.get(mobileID) : null;
        if (d == null) {
            return "ERROR:id:";
        } else
        if (!d.active) {
            return "ERROR:auth:";
        } else
        if (d.account.expired()) {
            return "ERROR:expired:";
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // JSON commands

    private static String error(String msg)
    {
        return "{\"success\":\"ERROR\",\"message\":" + q(msg) + "}";
    }

    private String customConfig(Map<String,String> q)
    {
        String pin = q.containsKey("pin")? q.get("pin") : nz(q.get("arg"));
        Map<String,String> props = this.configs.get(pin);
        if (props == null) {
            return error("Invalid PIN");
        }
        StringBuilder sb = new StringBuilder("{\"success\":\"OK\",\"CustomConfig\":{\"Properties\":{");
        String sep = "";
        for (Map.Entry<String,String> p : props.entrySet()) {
            sb.append(sep).append(q(p.getKey())).append(":").append(q(p.getValue().replace("{url}", this.getURL())));
            sep = ",";
        }
        sb.append("},\"ColorThemes\":[");
        List<String> t = this.themes.get(pin);
        if (t != null) { sb.append(String.join(",", t)); }
        return sb.append("]}}").toString();
    }

    private String command(String cmd, Map<String,String> q)
    {
        Account a = this.accounts.get(nz(q.get("a")));
        String userID = nz(q.get("u")).isEmpty()? "admin" : q.get("u");
        String user[] = (a != null)? a.users.get(userID) : null;
        if ((user == null) || !user[1].equals(nz(q.get("p")))) {
            return error("Invalid login");
        } else
        if (a.expired()) {
            return error("Account expired");
        }
        String arg[] = nz(q.get("arg")).split("\\|", -1);
        StringBuilder sb = new StringBuilder("{\"success\":\"OK\"");
        switch (cmd) {
            case "User":
                sb.append(",\"User\":{\"AccountID\":").append(q(a.id)).append(",\"AccountName\":").append(q(a.name));
                sb.append(",\"UserID\":").append(q(userID)).append(",\"UserName\":").append(q(user[0]));
                sb.append(",\"TimeZone\":").append(q(a.timeZone)).append(",\"SpeedUnits\":0,\"DistanceUnits\":0,\"LatLonFormat\":0");
                this.groupsJson(sb, a);
                sb.append(",\"DeviceList\":[");
                String sep = "";
                for (Device d : a.devices.values()) {
                    sb.append(sep).append("{\"DeviceID\":").append(q(d.id)).append(",\"DeviceName\":").append(q(d.name));
                    sb.append(",\"ShortName\":").append(q(d.shortName)).append(",\"UniqueID\":").append(q(d.mobileID)).append("}");
                    sep = ",";
                }
                sb.append("],\"ImpromptuStatusCodes\":[");
                sep = "";
                for (Map.Entry<String,String> c : a.codes.entrySet()) {
                    sb.append(sep).append("{\"Code\":").append(c.getKey()).append(",\"Description\":").append(q(c.getValue())).append("}");
                    sep = ",";
                }
                return sb.append("]}}").toString();
            case "DeviceGroups":
                this.groupsJson(sb, a);
                return sb.append("}").toString();
            case "DeviceList":
                if (!arg[0].equalsIgnoreCase("all") && !a.groups.containsKey(arg[0])) {
                    return error("Unknown group: " + arg[0]);
                }
                sb.append(",\"DeviceList\":[");
                sep = "";
                for (Device d : a.devices.values()) {
                    if (arg[0].equalsIgnoreCase("all") || d.groups.contains("," + arg[0] + ",")) {
                        sb.append(sep).append(deviceJson(d, -1));
                        sep = ",";
                    }
                }
                return sb.append("]}").toString();
            case "DeviceStatus":
            case "SetDeviceName":
                Device d = arg[0].isEmpty()? this.byMobile.get(nz(q.get("id"))) : a.devices.get(arg[0]);
                if ((d == null) || (d.account != a)) {
                    return error("Unknown device: " + arg[0]);
                }
                if (cmd.equals("SetDeviceName") && (arg.length > 1) && !arg[1].isEmpty()) {
                    d.name = arg[1];
                    this.devNames.put(d.id, d.name);
                }
                int limit = (cmd.equals("DeviceStatus") && (arg.length > 1) && !arg[1].isEmpty())? Integer.parseInt(arg[1]) : 20;
                return sb.append(",\"DeviceStatus\":[").append(deviceJson(d, cmd.equals("DeviceStatus")? limit : -1)).append("]}").toString();
            case "Geozones":
                sb.append(",\"Geozones\":[");
                sep = "";
                for (String z[] : a.zones) {
                    sb.append(sep).append("{\"ZoneID\":").append(q(z[0])).append(",\"ZoneName\":").append(q(z[1]));
                    sb.append(",\"ZoneType\":").append(z[2]).append(",\"ZoneRadius\":").append(z[3]).append(",\"ZonePoints\":[");
                    String ps = "";
                    for (String p : z[4].split(";")) { sb.append(ps).append("[").append(p).append("]"); ps = ","; }
                    sb.append("]}");
                    sep = ",";
                }
                return sb.append("]}").toString();
            case "GetMessage":
                if (a.messages.isEmpty()) {
                    return error("No message");
                }
                Map.Entry<String,String> m = a.messages.entrySet().iterator().next();
                return sb.append(",\"GetMessage\":{\"MessageID\":").append(m.getKey()).append(",\"Text\":").append(q(m.getValue())).append("}}").toString();
            default: // AckMessage
                if (a.messages.remove(arg[0]) == null) {
                    return error("Unknown message: " + arg[0]);
                }
                this.acks.put(arg[0], (arg.length > 1)? arg[1] : "");
                return sb.append("}").toString();
        }
    }

    private void groupsJson(StringBuilder sb, Account a)
    {
        sb.append(",\"DeviceGroups\":[");
        String sep = "";
        for (Map.Entry<String,String> g : a.groups.entrySet()) {
            sb.append(sep).append("{\"GroupID\":").append(q(g.getKey())).append(",\"GroupName\":").append(q(g.getValue())).append("}");
            sep = ",";
        }
        sb.append("]");
    }

    /** A DeviceList/DeviceStatus element; 'limit' >= 0 adds the newest 'limit' events, oldest first */
    private static String deviceJson(Device d, int limit)
    {
        Event e = d.events.isEmpty()? null : d.events.get(d.events.size() - 1);
        StringBuilder sb = new StringBuilder("{\"DeviceID\":").append(q(d.id));
        sb.append(",\"DeviceName\":").append(q(d.name)).append(",\"ShortName\":").append(q(d.shortName));
        sb.append(",\"UniqueID\":").append(q(d.mobileID)).append(",\"Active\":").append(d.active);
        sb.append(",\"Pushpin\":").append(q(d.pushpin)).append(",\"IsParked\":false");
        if (e != null) {
            sb.append(",\"LastGPSTime\":").append(e.timestamp).append(",\"LastLatitude\":").append(fmt(e.latitude, 5));
            sb.append(",\"LastLongitude\":").append(fmt(e.longitude, 5)).append(",\"LastSpeedKPH\":").append(fmt(e.speedKPH, 1));
            sb.append(",\"LastHeading\":").append(fmt(e.heading, 1));
        }
        if (limit >= 0) {
            sb.append(",\"Events\":[");
            String sep = "";
            for (Event v : d.events.subList(Math.max(0, d.events.size() - limit), d.events.size())) {
                sb.append(sep).append("{\"Timestamp\":").append(v.timestamp).append(",\"StatusCode\":").append(v.statusCode);
                sb.append(",\"Latitude\":").append(fmt(v.latitude, 5)).append(",\"Longitude\":").append(fmt(v.longitude, 5));
                sb.append(",\"SpeedKPH\":").append(fmt(v.speedKPH, 1)).append(",\"Heading\":").append(fmt(v.heading, 1));
                sb.append(",\"Altitude\":").append(fmt(v.altitude, 1)).append("}");
                sep = ",";
            }
            sb.append("]");
        }
        return sb.append("}").toString();
    }

    /** GET /events/dev.json?a=&u=&p=[&d=<device>&l=<limit>|&g=all&l=1] */
    private String eventsJson(Map<String,String> q)
    {
        Account a = this.accounts.get(nz(q.get("a")));
        String user[] = (a != null)? a.users.get(nz(q.get("u")).isEmpty()? "admin" : q.get("u")) : null;
        if ((user == null) || !user[1].equals(nz(q.get("p")))) {
            return error("Invalid login");
        } else
        if (a.expired()) {
            return error("Account expired");
        }
        String devID = nz(q.get("d"));
        if (!devID.isEmpty() && !a.devices.containsKey(devID)) {
            return error("Unknown device: " + devID);
        }
        int limit = nz(q.get("l")).isEmpty()? 1 : Integer.parseInt(q.get("l"));
        StringBuilder sb = new StringBuilder("{\"Account\":").append(q(a.id)).append(",\"Account_desc\":").append(q(a.name));
        sb.append(",\"TimeZone\":").append(q(a.timeZone)).append(",\"DeviceList\":[");
        String sep = "";
        for (Device d : a.devices.values()) {
            if (!devID.isEmpty() && !devID.equals(d.id)) { continue; }
            sb.append(sep).append("{\"Device\":").append(q(d.id)).append(",\"Device_desc\":").append(q(d.name)).append(",\"EventData\":[");
            String es = "";
            int first = Math.max(0, d.events.size() - limit);
            for (int i = first; i < d.events.size(); i++) {
                Event v = d.events.get(i);
                sb.append(es).append("{\"Index\":").append(i - first).append(",\"Timestamp\":").append(v.timestamp);
                sb.append(",\"StatusCode\":").append(v.statusCode).append(",\"GPSPoint_lat\":").append(fmt(v.latitude, 5));
                sb.append(",\"GPSPoint_lon\":").append(fmt(v.longitude, 5)).append(",\"Speed_kph\":").append(fmt(v.speedKPH, 1));
                sb.append(",\"Heading\":").append(fmt(v.heading, 1)).append(",\"Altitude_meter\":").append(fmt(v.altitude, 1)).append("}");
                es = ",";
            }
            sb.append("]}");
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    // ------------------------------------------------------------------------
    // decoding

    /** x= value: undoes Server.EncodeString (random byte, chained XOR, XOR checksum, shuffled Base64) */
    private static final String RTP_ALPHA = shuffledAlphabet();

    /** Server.ShuffleAlphabet(0x00007FFFFFFFFFFDL, Base64.Base64HttpAlpha): Fisher-Yates with java.util.Random */
    private static String shuffledAlphabet()
    {
        char alpha[] = new char[Base64.Base64Alphabet.length];
        System.arraycopy(Base64.Base64HttpAlpha, 0, alpha, 0, alpha.length);
        Random rnd = new Random(0x00007FFFFFFFFFFDL);
        for (int i = alpha.length - 1; i > 0; i--) {
            int s = rnd.nextInt(i + 1);
            char t = alpha[i]; alpha[i] = alpha[s]; alpha[s] = t;
        }
        return new String(alpha);
    }

    static String decodeRTP(String x)
        throws IOException
    {
        ByteArrayOutputStream y = new ByteArrayOutputStream();
        int bits = 0, nbits = 0;
        for (char ch : x.toCharArray()) {
            int v = RTP_ALPHA.indexOf(ch);
            if (v < 0) { continue; }                    // pad or unknown character
            bits = (bits << 6) | v; nbits += 6;
            if (nbits >= 8) { nbits -= 8; y.write((bits >> nbits) & 0xFF); }
        }
        byte b[] = y.toByteArray();
        if (b.length < 2) { throw new IOException("Short x="); }
        byte p[] = new byte[b.length - 2];
        int xor = b[0] & 0xFF;
        for (int i = 1; i < b.length - 1; i++) {
            p[i - 1] = (byte)(b[i] ^ b[i - 1]);
            xor ^= ((p[i - 1] & 0xFF) + i);
        }
        if ((xor & 0xFF) != (b[b.length - 1] & 0xFF)) { throw new IOException("Bad x= checksum"); }
        return new String(p, StandardCharsets.UTF_8);
    }

    private static Map<String,String> parseQuery(String query)
        throws IOException
    {
        Map<String,String> m = new LinkedHashMap<String,String>();
        if (query != null) {
            for (String kv : query.split("&")) {
                int e = kv.indexOf('=');
                if (kv.isEmpty()) { continue; }
                m.put(URLDecoder.decode((e < 0)? kv : kv.substring(0, e), "UTF-8"), (e < 0)? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        }
        return m;
    }

    /** status code as "0xF010" (hex) or decimal */
    private static int parseCode(String s)
    {
        s = nz(s);
        return s.toLowerCase().startsWith("0x")? Integer.parseInt(s.substring(2), 16) : s.matches("\\d+")? Integer.parseInt(s) : Integer.parseInt(s, 16);
    }

    /** gprmc=$GPRMC,hhmmss,A,ddmm.mmmm,N,dddmm.mmmm,W,knots,course,ddmmyy,... */
    private static Event parseGPRMC(Map<String,String> q)
    {
        String f[] = q.get("gprmc").split(",");
        String t = f[1], dt = f[9];
        int yy = Integer.parseInt(dt.substring(4, 6));
        long ts = LocalDateTime.of(((yy < 80)? 2000 : 1900) + yy, Integer.parseInt(dt.substring(2, 4)), Integer.parseInt(dt.substring(0, 2)),
            Integer.parseInt(t.substring(0, 2)), Integer.parseInt(t.substring(2, 4)), Integer.parseInt(t.substring(4, 6))).toEpochSecond(ZoneOffset.UTC);
        return new Event(ts, parseCode(q.get("code")), nmea(f[3], f[4]), nmea(f[5], f[6]), num(f[7]) * 1.852, num(f[8]), num(q.get("alt")));
    }

    private static double nmea(String v, String hemi)
    {
        double d = num(v), deg = Math.floor(d / 100.0), r = deg + ((d - (deg * 100.0)) / 60.0);
        return (hemi.equals("S") || hemi.equals("W"))? -r : r;
    }

    private static double num(String s)
    {
        return nz(s).isEmpty()? 0.0 : Double.parseDouble(s.trim());
    }

    private static String nz(String s)
    {
        return (s != null)? s.trim() : "";
    }

    private static String fmt(double d, int dec)
    {
        return String.format(Locale.US, "%." + dec + "f", d);
    }

    /** JSON string */
    private static String q(String s)
    {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : nz(s).toCharArray()) {
            if ((c == '"') || (c == '\\')) { sb.append('\\').append(c); }
            else if (c < 0x20) { sb.append(String.format("\\u%04x", (int)c)); }
            else { sb.append(c); }
        }
        return sb.append("\"").toString();
    }

    // ------------------------------------------------------------------------

    /** TrackServer [port [dataFile]]: runs until the process is stopped */
    public static void main(String args[])
        throws IOException
    {
        int port = (args.length > 0)? Integer.parseInt(args[0]) : 0;
        File data = new File((args.length > 1)? args[1] : DEFAULT_DATA_FILE);
        TrackServer srv = new TrackServer(port, data).start();
        System.out.println("TrackServer listening on " + srv.getURL() + " (data " + data + ")");
    }

}
