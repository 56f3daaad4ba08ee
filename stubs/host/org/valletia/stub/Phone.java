// Stand-in for the phone and its user: runs the app under its host, Robolectric, the way a phone runs it
// (launcher activity, manifest permissions granted as at install, activity stack with results, the
// started service, GPS fixes through Robolectric's LocationManager) and plays a small script of what
// the user and the GPS receiver do. Started by the README's start command; the tests drive it too.
package org.valletia.stub;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

import org.valletia.client.android.GPSService;
import org.valletia.stub.server.TrackServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone
{

    /** As a device treats a targetSdk 22 app, its GpsStatus listener is accepted and told of the satellites
     *  used in each fix (robolectric.properties names this shadow) */
    @Implements(LocationManager.class)
    public static class GpsStatusLocationManager extends ShadowLocationManager
    {
        private final List<android.location.GpsStatus.Listener> gpsListeners = new ArrayList<>();
        private android.location.GnssStatus gnssStatus = new android.location.GnssStatus.Builder().build();
        @Implementation protected boolean addGpsStatusListener(android.location.GpsStatus.Listener l) { this.gpsListeners.add(l); return true; }
        @Implementation protected void removeGpsStatusListener(android.location.GpsStatus.Listener l) { this.gpsListeners.remove(l); }
        @Implementation protected android.location.GpsStatus getGpsStatus(android.location.GpsStatus s) { return android.location.GpsStatus.create(this.gnssStatus, 0); }
        /** The receiver reports a satellite status of 'used' satellites used in the fix */
        public void satellites(int used)
        {
            android.location.GnssStatus.Builder b = new android.location.GnssStatus.Builder();
            for (int i = 1; i <= used; i++) { b.addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, i, 30f, 45f, 90f, true, true, true, false, 0f, false, 0f); }
            this.gnssStatus = b.build();
            for (android.location.GpsStatus.Listener l : new ArrayList<>(this.gpsListeners)) { l.onGpsStatusChanged(android.location.GpsStatus.GPS_EVENT_SATELLITE_STATUS); }
        }
    }

    public  static TrackServer  server;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<Integer> requests = new ArrayList<>();
    private ServiceController<GPSService> service;
    private boolean serviceUp;
    private Application app;

    /** Plays the script named by -Dscript (the README's start command) */
    @Test
    public void run() throws Exception
    {
        String script = System.getProperty("script", "stubs/example.phone");
        File data = (System.getProperty("data") != null)? new File(System.getProperty("data")) : null;
        File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        if (data != null && data.isDirectory()) { this.copyPrefs(data, prefs); }   // the phone's storage, before the app reads it
        for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) { continue; }
            System.out.println("> " + line);
            System.out.println(this.play(line.replace("${port}", String.valueOf(server == null? 0 : server.getPort()))));
        }
        if (data != null && prefs.isDirectory()) {
            for (File f : prefs.listFiles()) {   // the app's pending apply() writes reach the file first
                if (f.getName().endsWith(".xml")) { RuntimeEnvironment.getApplication().getSharedPreferences(f.getName().replace(".xml", ""), 0).edit().commit(); }
            }
            this.copyPrefs(prefs, data);
            System.out.println("(phone data saved to " + data + ")");
        }
    }

    /** Copies the stored preference files from one folder to another */
    private void copyPrefs(File from, File to) throws java.io.IOException
    {
        to.mkdirs();
        for (File f : from.listFiles()) {
            if (f.getName().endsWith(".xml")) { Files.copy(f.toPath(), new File(to, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
        }
    }

    /** Plays one script command, returns what it shows */
    public String play(String line) throws Exception
    {
        String a[] = line.split("\\s+", 3), w = a[0], x = (a.length > 1)? a[1] : "", y = (a.length > 2)? a[2] : "";
        switch (w) {
            case "start"  : this.start(); break;
            case "tap"    : this.tap(line.substring(4).trim()); break;
            case "type"   : this.type(x, y); break;
            case "pick"   : this.pick(x, y); break;
            case "back"   : this.back(); break;
            case "drawer" : this.drawer(line.substring(7).trim()); break;
            case "menu"   : shadowOf(this.top()).clickMenuItem(this.id(x)); break;
            case "open"   : this.open(x, y); break;
            case "result" : this.top().setResult(Integer.parseInt(x)); this.top().finish(); break;
            case "fix"    : { String v[] = line.substring(4).trim().split("\\s+"); double d[] = new double[6];
                              for (int i = 0; i < 6; i++) { d[i] = (i < v.length)? Double.parseDouble(v[i]) : (i == 5)? 5.0 : 0.0; }
                              this.fix(d[0], d[1], d[2], d[3], d[4], d[5]); break; }
            case "wait"   : this.waitSec(Double.parseDouble(x)); break;
            case "shot"   : this.shot(x); break;
            case "battery": this.battery(Integer.parseInt(x)); break;
            case "net"    : this.network(x.equals("on")); break;
            case "gps"    : shadowOf(this.lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, x.equals("on")); break;
            case "crash"  : { Thread th = new Thread(() -> { throw new IllegalStateException("crash (script)"); }, "crash"); th.start(); th.join(); break; }
            case "boot"   : if (this.app == null) { this.start(false); }   // a phone booting with the app installed, not launched
                            this.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(this.app.getPackageName())); break;
            case "texts"  : return this.texts();
            default       : throw new IllegalArgumentException("unknown command: " + line);
        }
        this.idle();
        return "";
    }

    // ------------------------------------------------------------------------

    /** Starts the server stand-in (once), installs the app as a phone would, launches the launcher activity */
    public Phone start() throws Exception
    {
        return this.start(true);
    }

    /** As start(), but launches nothing unless launch (a phone that boots with the app installed) */
    public Phone start(boolean launch) throws Exception
    {
        if (server == null) {
            server = new TrackServer(Integer.getInteger("port", 0), new File(System.getProperty("serverData", "stubs/server-data.txt")));
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");   // the fixed outside hosts reach the stand-in
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        this.app = RuntimeEnvironment.getApplication();
        if (android.os.SystemClock.elapsedRealtime() < 3600000L) {    // a phone that has been up an hour since its boot
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1L));
        }
        if (Boolean.getBoolean("log")) { ShadowLog.stream = System.out; }
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {   // as the Android runtime's own handler
            Thread.setDefaultUncaughtExceptionHandler((th, ex) -> System.out.println("(app crashed: " + ex + ")"));
        }
        shadowOf((TelephonyManager)this.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(System.getProperty("imei", "353918050000001"));
        String perms[] = this.app.getPackageManager().getPackageInfo(this.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(this.app).grantPermissions(perms);
        shadowOf(this.lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(this.lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        this.service = Robolectric.buildService(GPSService.class);
        shadowOf(this.app).setComponentNameAndServiceForBindService(new ComponentName(this.app, GPSService.class), this.service.get().onBind(null));
        if (launch && this.stack.isEmpty()) {
            this.push(this.app.getPackageManager().getLaunchIntentForPackage(this.app.getPackageName()), -1);
        }
        this.idle();
        return this;
    }

    /** The activity on top, or null once the app has exited */
    public Activity top()
    {
        return this.stack.isEmpty()? null : this.stack.peek().get();
    }

    /** The running GPSService, or null */
    public GPSService service()
    {
        return this.serviceUp? this.service.get() : null;
    }

    private LocationManager lm()
    {
        return (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private int id(String name)
    {
        return this.app.getResources().getIdentifier(name, "id", this.app.getPackageName());
    }

    private void push(Intent intent, int reqCode) throws Exception
    {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!this.stack.isEmpty()) { this.stack.peek().pause(); }
        this.stack.push(Robolectric.buildActivity(cls, intent).setup());
        this.requests.add(0, reqCode);
        if (this.stack.size() > 1) { ((ActivityController<?>)this.stack.toArray()[1]).stop(); }
    }

    /** Turns the main looper, starts what the app started, closes what it finished */
    public void idle() throws Exception
    {
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent svc = shadowOf(this.app).getNextStartedService();
            if (svc != null && svc.getComponent() != null && svc.getComponent().getClassName().equals(GPSService.class.getName())) {
                if (!this.serviceUp) { this.service.create(); this.serviceUp = true; }
                this.service.startCommand(0, 1);
                busy = true;
            }
            if (shadowOf(this.app).getNextStoppedService() != null && this.serviceUp) {
                this.service.destroy();
                this.serviceUp = false;
                busy = true;
            }
            Intent next = shadowOf(this.app).getNextStartedActivity();
            if (next != null) {
                ShadowActivity.IntentForResult ifr = (this.top() != null)? shadowOf(this.top()).getNextStartedActivityForResult() : null;
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(this.app.getPackageName())) {
                    if (this.top() == null || !next.getComponent().getClassName().equals(this.top().getClass().getName()) || ifr != null) {
                        this.push(next, (ifr != null)? ifr.requestCode : -1);
                    }
                } else {
                    System.out.println("(intent " + next.getAction() + " " + next.getData() + ")");
                }
                busy = true;
            }
            Activity top = this.top();
            if (top != null && top.isFinishing()) {
                ActivityController<? extends Activity> done = this.stack.pop();
                int reqCode = this.requests.remove(0);
                done.pause();
                if (!this.stack.isEmpty()) {
                    if (reqCode >= 0) {
                        ReflectionHelpers.callInstanceMethod(Activity.class, this.top(), "onActivityResult",
                            ClassParameter.from(int.class, reqCode), ClassParameter.from(int.class, shadowOf(top).getResultCode()),
                            ClassParameter.from(Intent.class, shadowOf(top).getResultIntent()));
                    }
                    if (!this.top().isFinishing()) { this.stack.peek().restart().resume(); }   // as Android: one that finished in onActivityResult is not resumed
                } else {
                    System.out.println("(app exited)");
                }
                done.stop().destroy();
                busy = true;
            }
        }
    }

    /** Waits in real time for the app's threads, turning the main looper and moving its clock by the same time, however busy the machine */
    public void waitSec(double sec) throws Exception
    {
        for (long ms = Math.round(sec * 1000.0); ms > 0L; ms -= 100L) {
            Thread.sleep(Math.min(ms, 100L));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(ms, 100L)));
            this.idle();
        }
    }

    // ------------------------------------------------------------------------

    /** The window the user sees: the showing dialog, else the top activity's */
    private View window()
    {
        Dialog d = this.dialog();
        return (d != null)? d.getWindow().getDecorView() : this.top().getWindow().getDecorView();
    }

    /** The latest dialog if showing and of the top activity (one of an activity below shows when that returns) */
    private Dialog dialog()
    {
        Dialog d = ShadowDialog.getLatestDialog();
        Context c = (d != null && d.isShowing())? d.getContext() : null;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) { c = ((ContextWrapper)c).getBaseContext(); }
        return (c != null && c == this.top())? d : null;
    }

    /** A view by id name or text; with clickable, only a clickable view by text (a dialog's "Exit" button, not its "Exit" title) */
    private View find(View v, String what, boolean clickable)
    {
        if (v.getVisibility() != View.VISIBLE) { return null; }
        if (v.getId() > 0 && what.equals(this.nameOf(v))) { return v; }
        if (v instanceof TextView && (!clickable || v.isClickable()) && what.equalsIgnoreCase(((TextView)v).getText().toString().trim())) { return v; }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
                View f = this.find(((ViewGroup)v).getChildAt(i), what, clickable);
                if (f != null) { return f; }
            }
        }
        return null;
    }

    private String nameOf(View v)
    {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Throwable th) { return ""; }
    }

    /** Taps a view by its id name or its text (a button, a list row, a menu row) */
    public void tap(String what) throws Exception
    {
        View v = this.find(this.window(), what, true);
        if (v == null) { v = this.find(this.window(), what, false); }
        if (v == null) { throw new IllegalStateException("no view '" + what + "' shown"); }
        for (View c = v; c.getParent() instanceof View; c = (View)c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>)c.getParent();
                int pos = av.getPositionForView(c);
                av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
                this.idle();
                return;
            }
        }
        v.performClick();
        this.idle();
    }

    public void type(String idName, String text)
    {
        ((EditText)this.window().findViewById(this.id(idName))).setText(text);
    }

    /** Picks a spinner item by its text or position */
    public void pick(String idName, String item)
    {
        Spinner sp = (Spinner)this.window().findViewById(this.id(idName));
        for (int i = 0; i < sp.getCount(); i++) {
            if (String.valueOf(sp.getItemAtPosition(i)).equals(item) || String.valueOf(i).equals(item)) {
                sp.setSelection(i);
                return;
            }
        }
        throw new IllegalStateException("no item '" + item + "' in " + idName);
    }

    /** Picks a drawer item by its text */
    public void drawer(String item) throws Exception
    {
        AdapterView<?> list = (AdapterView<?>)this.top().findViewById(this.id("mp_drawer_list"));
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).equalsIgnoreCase(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, (ViewGroup)list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new IllegalStateException("no drawer item '" + item + "'");
    }

    /** The Back key, to the showing dialog or the top activity */
    public void back() throws Exception
    {
        Dialog d = this.dialog();
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            KeyEvent ke = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (d != null) { d.dispatchKeyEvent(ke); } else { this.top().dispatchKeyEvent(ke); }
        }
    }

    /** Opens an activity of the app by an Intent, extras as key=value */
    public void open(String activity, String extras) throws Exception
    {
        Intent intent = new Intent(this.app, Class.forName("org.valletia.client.android." + activity));
        for (String kv : extras.split("\\s+")) {
            if (kv.contains("=")) { intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1)); }
        }
        this.push(intent, -1);
    }

    // ------------------------------------------------------------------------

    /** A fix from the GPS receiver: degrees, km/h, degrees, meters, meters */
    public void fix(double lat, double lon, double kph, double heading, double alt, double acc)
    {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setSpeed((float)(kph / 3.6));
        loc.setBearing((float)heading);
        loc.setAltitude(alt);
        loc.setAccuracy((float)acc);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 7);
        loc.setExtras(extras);
        ((GpsStatusLocationManager)shadowOf(this.lm())).satellites(7);
        shadowOf(this.lm()).simulateLocation(loc);
    }

    /** The battery broadcast, at the given percent */
    public void battery(int pct)
    {
        Intent bi = new Intent(Intent.ACTION_BATTERY_CHANGED);
        bi.putExtra(BatteryManager.EXTRA_LEVEL, pct);
        bi.putExtra(BatteryManager.EXTRA_SCALE, 100);
        bi.putExtra(BatteryManager.EXTRA_TEMPERATURE, 280);
        this.app.sendStickyBroadcast(bi);
    }

    /** The network goes away or comes back (while it is away, the stand-in is out of reach) */
    public void network(boolean on)
        throws java.io.IOException
    {
        if (server != null) { if (on) { server.start(); } else { server.stop(); } }
        ConnectivityManager cm = (ConnectivityManager)this.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, on? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
        this.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // ------------------------------------------------------------------------

    /** Saves a PNG of the screen: the top activity, with a showing dialog drawn over it */
    public void shot(String name) throws Exception
    {
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        View views[] = { this.top().getWindow().getDecorView(), this.window() };
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            if (i == 1 && v == views[0]) { break; }
            int ws = View.MeasureSpec.makeMeasureSpec(i == 0? 480 : 440, View.MeasureSpec.EXACTLY);
            int hs = View.MeasureSpec.makeMeasureSpec(800, i == 0? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
            v.measure(ws, hs);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            canvas.save();
            canvas.translate(i == 0? 0 : 20, i == 0? 0 : (800 - v.getMeasuredHeight()) / 2);
            v.draw(canvas);
            canvas.restore();
        }
        File f = new File("target/phone", name.endsWith(".png")? name : name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("(screen saved to " + f + ")");
    }

    /** The texts on the screen, "id: text" a line */
    public String texts()
    {
        StringBuilder sb = new StringBuilder();
        if (this.top() == null) { return "(app exited)"; }
        sb.append("[").append(this.top().getClass().getSimpleName()).append("] ").append(this.top().getTitle()).append("\n");
        this.texts(this.window(), sb);
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb)
    {
        if (v.getVisibility() != View.VISIBLE) { return; }
        if (v instanceof TextView && !(v instanceof EditText && ((TextView)v).getText().length() == 0) && ((TextView)v).getText().toString().trim().length() > 0) {
            sb.append(this.nameOf(v)).append(": ").append(((TextView)v).getText().toString().replace('\n', ' ')).append("\n");
        } else
        if (v instanceof WebView && shadowOf((WebView)v).getLastLoadDataWithBaseURL() != null) {
            String html = shadowOf((WebView)v).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            sb.append(this.nameOf(v)).append(": ").append(html.substring(0, Math.min(300, html.length()))).append("\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) { this.texts(((ViewGroup)v).getChildAt(i), sb); }
        }
    }

}
