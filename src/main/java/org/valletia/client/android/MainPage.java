/*
 * Runs the main tracking screen of an Android client: it builds the UI, wires buttons and a
 * navigation drawer, and forwards user actions such as sending a status event, suspending GPS,
 * importing settings and exiting to the shared GTClient singleton. Background work reports back
 * through the public ui* methods, which hand display work to the main thread through a Handler.
 * Those methods drop or stash updates while the page is hidden, tracked by the volatile
 * mainPageDisplayed flag. Lifecycle order matters: onCreate builds the UI, onResume runs the
 * license or settings-import gate, and only after the license is accepted does _postStartup start
 * the client threads. onDestroy tears everything down and ends the process.
 */
package org.valletia.client.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.TimeZone;
import java.util.Vector;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.DateTime;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.GeoPoint;
import org.valletia.client.gtc.JSON;
import org.valletia.client.gtc.L10N;
import org.valletia.client.gtc.PlatformInterface;
import org.valletia.client.gtc.Server;
import org.valletia.client.gtc.Settings;
import org.valletia.client.gtc.StatusCodes;
import org.valletia.client.gtc.StringTools;

/**
 * Single activity that owns the client's visible state. A static reference to the live instance
 * lets other code reach it through GetMainPageContext.
 */
public class MainPage
    extends ActionBarActivity
{

    // ------------------------------------------------------------------------
    
    public  static boolean IsNetworkConnected(Context ctx)
    {
        // Reports false on a null context, a missing ConnectivityManager, no active network, or
        // any exception thrown while querying, so callers never see an exception from this check.
        boolean avail = false;
        if (ctx != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = (cm != null)? cm.getActiveNetworkInfo() : null;
                // A network counts only if it is both available and connected. One that is
                // available but still connecting returns false.
                avail = (ni != null) && ni.isAvailable() && ni.isConnected();
            } catch (Throwable t) {
                // ignore
            }
        }
        return avail;
    }

    /**
     * Delegates to GPSTracker so the provider check is done in one place for this page and the
     * tracker.
     */
    public  static boolean IsGpsEnabled(Context ctx)
    {
        return GPSTracker.IsGpsEnabled(ctx);
    }
    
    /**
     * Like IsGpsEnabled, delegates to GPSTracker. Note that it is not the same check as
     * IsNetworkConnected, which looks at data connectivity rather than the location provider.
     */
    public  static boolean IsNetworkEnabled(Context ctx)
    {
        return GPSTracker.IsNetworkEnabled(ctx);
    }
    
    // ------------------------------------------------------------------------
    
    public static void interceptContextClassLoader(String markerEstimator)
    {
    }

    // ------------------------------------------------------------------------
    
    private static MainPage AppMainPage = null;
    
    /**
     * Returns the activity stored by onCreate. It is null before the first onCreate and again
     * after onDestroy, so callers must null-check.
     */
    public  static MainPage GetMainPageContext()
    {
        return AppMainPage;
    }
    
    // ------------------------------------------------------------------------
    
    private Context     mContext        = this;
    
    // ------------------------------------------------------------------------
    
    /* menu option */
    public  static final int    MENU_IMPORT_SETTINGS            = 100;
    
    /**
     * Request codes passed to startActivityForResult. onActivityResult branches on the result code
     * the child activity returns, not on these values.
     */
    public  static final int    REQUEST_LICENSE                 = 1;    // LicensePage
    public  static final int    REQUEST_ABOUT                   = 2;    // AboutPage
    public  static final int    REQUEST_MAP                     = 3;    // map
    public  static final int    REQUEST_SETTINGS                = 4;    // SettingsPage
    public  static final int    REQUEST_HELP                    = 5;    // HelpPage
    
    // ------------------------------------------------------------------------
    
    private Menu                    mainMenu                    = null;
    
    // ------------------------------------------------------------------------
    
    private Vector<DrawerItem>      drawerMenu                  = null;
    /**
     * Drawer views are looked up inside a try block in _initUI. If that setup throws partway, some
     * of these can stay null, which is why later uses check drawerLayout first.
     */
    private DrawerLayout            drawerLayout                = null;
    private ListView                drawerList                  = null;
    private ActionBarDrawerToggle   drawerToggle                = null;
    
    // ------------------------------------------------------------------------

    /* "initUI" complete? */
    private boolean             didInitUI                       = false;
    
    /* "_postStartup" complete? */
    private boolean             didPostUI                       = false;
    
    /* License agreeement accepted? */
    private boolean             licenseAgree                    = false;
    
    /* main looper (UI) handler for posting */
    private Handler             uiHandler                       = null;
    
    /* application launch time */
    private long                launchTimeMS                    = 0L;
    
    /* auto start on phone booting up? */
    private boolean             autoStartOnBoot                 = false;
    
    // ------------------------------------------------------------------------
    // Google Ads
    
    private AdView              google_AdView                   = null;
    /**
     * Both fields are written only by the ad listener: the load time comes from the platform's
     * elapsed-time clock, and the error count resets to zero on each successful load.
     */
    private long                google_lastAdTimeMS             = 0L;
    private long                google_errorCount               = 0L;

    // ------------------------------------------------------------------------
    // wake-lock
    
    private volatile boolean        mainPageDisplayed           = false;
    /**
     * wakeLockType holds the PowerManager level of the held lock, or -1 when none is held.
     * setWakeLockState compares it to decide whether the lock must be replaced.
     */
    private PowerManager.WakeLock   wakeLock                    = null;
    private int                     wakeLockType                = -1;
    
    // ------------------------------------------------------------------------
    // vibrate
    
    public  static final long   MINIMUM_VIBRATE_DELAY           = 120000L; // 2 minutes

    private boolean             didInitVibrate                  = false;
    private Vibrator            vibrateService                  = null;
    private long                lastVibrateTimeMS               = 0L;

    // ------------------------------------------------------------------------
    // Accelerometer
    
    public  static final boolean ACCELEROMETER                  = false;
    public  static final boolean ACCELEROMETER_TRIGGER          = true;
    
    private SensorEventListener sensorListener                  = null;
    private SensorManager       sensorMgr                       = null;
    private Sensor              accSensor                       = null;
    
    // ------------------------------------------------------------------------
    // Battery status
    
    private BroadcastReceiver   batteryReceiver                 = null;
    /**
     * Holds the sticky battery intent returned by registerReceiver, so the last known battery
     * state is available right after registration.
     */
    private Intent              batteryStatus                   = null;
    private boolean             batteryCharging                 = false;
    /**
     * A fraction from 0.0 to 1.0, or -1.0 when the broadcast lacked a usable level or scale.
     * _checkLowBatteryAlert does nothing while it is negative.
     */
    private double              batteryLevel                    = -1.0; // 0.0-1.0
    public  static final double INVALID_TEMP_C                  = -9999.0;
    /**
     * Degrees Celsius, or INVALID_TEMP_C when the broadcast gave no usable temperature.
     */
    private double              batteryTempC                    = INVALID_TEMP_C; // degC
    
    /**
     * Zero means no low-battery alert is active. A positive value is the elapsed time of the first
     * alert in the current low period.
     */
    private long                lastBatteryAlertTime            = 0L;
    
    // ------------------------------------------------------------------------
    // network status
    
    private BroadcastReceiver   netChangeReceiver               = null;
    private Intent              netChangeStatus                 = null;
    /**
     * Last connectivity state seen by the network receiver, so a broadcast that repeats the same
     * state does nothing.
     */
    private boolean             lastNetConnected                = false; // by default
    
    // ------------------------------------------------------------------------
    // UI controls
    
    /* GPS related */
    private TextView            valGpsTime                      = null;
    private TextView            valLatLon                       = null;
    private TextView            valNumSats                      = null;
    private TextView            valAccuracy                     = null;
    private TextView            valSpeedHead                    = null;
    private TextView            valAltitude                     = null;
    
    /* Odometer/Trip related */
    private TextView            valOdometer                     = null;
    private TextView            valTripmeter                    = null;
    private ImageView           btnClearTrip                    = null;
    private TextView            valTripState                    = null;

    /* Last queued event */
    private TextView            valLastEvent                    = null;
    private TextView            valEventStatus                  = null;
    
    /* GPS/control related */
    private ToggleButton        btnGpsToggle                    = null;
    private Button              btnSetStopped                   = null;
    private Button              btnFlushQueue                   = null;
    
    /* Error message */
    private TextView            valErrorMsg                     = null;
    /**
     * Volatile because uiErrorMessage may run off the UI thread. While the page is hidden the
     * latest code and message are kept here, and onResume replays them.
     */
    private volatile int        lastErrorCode                   = 0;
    private volatile String     lastErrorMsg                    = "";
    
    /* different notifications */
    @SuppressWarnings("unused")
    private boolean             showingExpire                   = false;
    private boolean             showingMobileID                 = false;
    /**
     * Seconds on the platform elapsed clock when the mobile-ID dialog was last shown. It
     * rate-limits that dialog to once every 20 minutes.
     */
    private long                lastMobileIDDialog              = 0L;
    
    /* Status Code to send */
    private Spinner             valStatusCode                   = null;
    private EditText            valMessage                      = null;
    private ImageView           btnClearMsg                     = null;
    private Button              btnSendEvent                    = null;
    /**
     * Scratch point that createImpromptuEvent clears and refills on every call instead of
     * allocating a new GeoPoint.
     */
    private GeoPoint            sendGeoPoint                    = new GeoPoint();
    /**
     * Elapsed milliseconds and status code of the last impromptu event actually queued by the send
     * button. Together they debounce repeated taps.
     */
    private long                lastImpromptuTime               = 0L;
    private int                 lastImpromptuCode               = 0;

    /* Settings drawer menu */
    private ImageView           btnSettingsMenu                 = null;

    /* network/GPS settings alert */
    private boolean             showingSettingsAlert            = false;
    
    /* exit dialog */
    private boolean             showingExitDialog               = false;
    
    /* import configuration dialog */
    private String              lastImportConfigURL             = null;
    /**
     * Last URL and PIN the user entered are kept for pre-filling the import dialog.
     * importingConfig blocks a second request until the server callback clears it.
     */
    private String              lastImportConfigPIN             = null;
    private boolean             importingConfig                 = false;
    /**
     * Progress dialog created once on first import and then shown and dismissed again for each
     * later import.
     */
    private AlertDialog         importConfigDialog              = null;
    
    // ------------------------------------------------------------------------
    
    private Vector<Button>      btnColorList                    = new Vector<Button>();
    /**
     * Views registered while _initUI links the UI, so resetColorTheme can recolor buttons, values
     * and labels in one call to ColorTheme.ResetPageColors.
     */
    private Vector<TextView>    textColorList                   = new Vector<TextView>();
    private Vector<TextView>    labelColorList                  = new Vector<TextView>();
    
    // ------------------------------------------------------------------------
    
    public MainPage()
    {
        // The Handler is bound to the main looper here, so anything posted later through
        // postToUiThread runs on the UI thread whatever thread posts it. The launch time uses the
        // wall clock, not the elapsed clock used elsewhere.
        this.mContext       = this;
        this.uiHandler      = new Handler(Looper.getMainLooper());
        this.launchTimeMS   = DateTime.getSystemCurrentTimeMillis();
    }

    /**
     * Wall-clock milliseconds captured when the activity object was constructed.
     */
    public long getLaunchTimeMS()
    {
        return this.launchTimeMS;
    }
    
    // ------------------------------------------------------------------------
    
    private ArrayAdapter<String> createArrayAdapter(String items[])
    {
        // Uses the app's own spinner layouts for both the closed view and the drop-down, so
        // spinner items pick up the app's styling.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }

    /**
     * Builds the page once. It must run after setContentView, since every view is found by id, and
     * before onResume relies on the registered receivers and the color lists.
     */
    private void _initUI()
    {
    
        /* UI already initialized? */
        if (this.didInitUI) {
            // A second call returns at once, so receivers and listeners are never registered
            // twice.
            GTClient.PLog.i("GTC", "[app] Main UI already initialized");
            return;
        }
        
        /* initialize UI */
        this.didInitUI = true;
        // The platform wrapper is captured by the send-button and ad-listener closures below,
        // which use it for elapsed-time readings.
        final PlatformInterface     platform    = new GTCPlatform(this);
        final GTClient              gtc         = GTClient.getInstance();
        final Settings              settings    = gtc.getSettings();
        // Selects the active settings profile with an empty name before any setting is read for
        // the UI.
        settings.setActiveProfile("");
        
        /* App Version */
        String appVerStr = platform.getApplicationName() + " v" + platform.getApplicationVersion();
        
        /* set drawer menu */
        try {
            // The whole drawer setup sits in one try block, so a missing view or action bar only
            // prints a stack trace and the rest of the page still initializes.
            this.drawerMenu     = this._createDrawerMenu();
            this.drawerLayout   = (DrawerLayout)this.findViewById(R.id.mp_drawer_layout);
            this.drawerList     = (ListView)this.findViewById(R.id.mp_drawer_list);
            Context themeCtx;
            try {
                // Uses the action bar's themed context so drawer rows match the action bar theme,
                // falling back to the activity itself when no action bar is available.
                themeCtx = Compat.GetActionBar(this).getThemedContext();
            } catch (Throwable t) {
                themeCtx = this;
            }
            this.drawerList.setAdapter(new ArrayAdapter<DrawerItem>(themeCtx, R.layout.gts_navdrawer_item, this.drawerMenu));
            this.drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override 
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Maps the tapped row back to its DrawerItem and routes its menu id through
                    // _onOptionsItemSelected, so drawer entries and options-menu entries behave
                    // the same.
                    DrawerItem dm = (DrawerItem)MainPage.this.drawerList.getItemAtPosition(position);
                    MainPage.this.drawerList.setItemChecked(position, true);
                    MainPage.this.drawerLayout.closeDrawer(MainPage.this.drawerList);
                    MainPage.this._onOptionsItemSelected(dm.getItemId());
                }
            });
            // The toggle ties the action-bar home icon to the drawer. onPostCreate and
            // onConfigurationChanged keep it in sync.
            this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.drawable.ic_drawer, R.string.Open, R.string.Close) {
                @Override
                public void onDrawerClosed(View view) {
                }
                @Override
                public void onDrawerOpened(View drawerView) {
                    // Opening the drawer closes any open options menu, and onMenuOpened closes the
                    // drawer when the options menu opens, so the two never show together.
                    try { // not supported on all menus
                        MainPage.this.closeOptionsMenu();
                    } catch (Throwable t) {}
                }
            };
            this.drawerLayout.setDrawerListener(this.drawerToggle);
            Compat.GetActionBar(this).setDisplayHomeAsUpEnabled(true);
            Compat.GetActionBar(this).setHomeButtonEnabled(true);
            Compat.GetActionBar(this).setTitle(appVerStr);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        
        /* app launch count */
        long LC = platform.getLong("app.launchCount", 0L) + 1L;
        // Persists a running launch counter. For example, a stored 4 is read, logged as launch #5,
        // and saved back as 5.
        platform.setLong("app.launchCount", LC);

        /* app title and version */
        final String appName = platform.getApplicationName();
        final String appVers = platform.getApplicationVersion();
        String verStr = appName + " v" + appVers;
        GTClient.PLog.i("GTC", "[app] App Version (#" + LC + "): " + verStr);

        /* link UI elements */
        this.valGpsTime     = (TextView)this.findViewById(R.id.mp_GpsTime);             this.textColorList.add(this.valGpsTime);
        // Each value field goes into textColorList and each matching title into labelColorList,
        // pairing them for the color theme.
        this.labelColorList.add((TextView)this.findViewById(R.id.mp_titleGpsTime));
        this.valLatLon      = (TextView)this.findViewById(R.id.mp_LatLon);              this.textColorList.add(this.valLatLon);
        this.labelColorList.add((TextView)this.findViewById(R.id.mp_titleLatLon));
        this.valNumSats     = (TextView)this.findViewById(R.id.mp_NumSatellites);       this.textColorList.add(this.valNumSats);
        this.labelColorList.add((TextView)this.findViewById(R.id.mp_titleNumSatellites));
        this.valAccuracy    = (TextView)this.findViewById(R.id.mp_Accuracy);            this.textColorList.add(this.valAccuracy);
        this.labelColorList.add((TextView)this.findViewById(R.id.mp_titleAccuracy));
        this.valSpeedHead   = (TextView)this.findViewById(R.id.mp_SpeedHeading);        this.textColorList.add(this.valSpeedHead);
        this.labelColorList.add((TextView)this.findViewById(R.id.mp_titleSpeedHeading));
        this.valAltitude    = (TextView)this.findViewById(R.id.mp_Altitude);            this.textColorList.add(this.valAltitude);
        this.labelColorList.add((TextView)this.findViewById(R.id.mp_titleAltitude));

        this.valOdometer    = (TextView)this.findViewById(R.id.mp_Odometer);            this.textColorList.add(this.valOdometer);
        this.labelColorList.add((TextView)this.findViewById(R.id.mp_titleOdometer));
        // The trip rows and the set-stopped and flush buttons exist in the layout but are hidden
        // with GONE. They take no space, and their fields are never linked.
        View rowTripDistance = this.findViewById(R.id.rowTripDistance);                             // visibility disabled for default build
        if (rowTripDistance != null) { rowTripDistance.setVisibility(View.GONE); }

        View rowTrip        = this.findViewById(R.id.rowTripState);                     // visibility disabled for default build
        if (rowTrip != null) { rowTrip.setVisibility(View.GONE); }
        
        this.valLastEvent   = (TextView)this.findViewById(R.id.mp_LastEvent);           this.textColorList.add(this.valLastEvent);
        this.labelColorList.add((TextView)this.findViewById(R.id.mp_titleLastEvent));
        this.valEventStatus = (TextView)this.findViewById(R.id.mp_EventStatus);         this.textColorList.add(this.valEventStatus);
        this.labelColorList.add((TextView)this.findViewById(R.id.mp_titleEventStatus));

        this.btnGpsToggle = (ToggleButton)this.findViewById(R.id.btnGpsToggle);
        if (this.btnGpsToggle != null) {
            // The toggle shows "checked" when GPS is running, so it is set to the opposite of the
            // platform's suspended flag.
            boolean gpsSusp = platform.isGpsSuspended();
            this.btnGpsToggle.setChecked(!gpsSusp);
            this.btnGpsToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's new checked state has already flipped when onClick runs, so
                    // checked means the user asked to resume GPS.
                    if (MainPage.this.btnGpsToggle.isChecked()) {
                        MainPage.this.setGpsSuspended(false);
                    } else {
                        MainPage.this.setGpsSuspended(true);
                    }
                }
            });
            // Sets the "on" label to include the current update interval before the page is first
            // shown.
            this.resetGpsOnButtonText();
        }

        View btnSetStop = this.findViewById(R.id.mp_btnSetStopped);                     // visibility disabled for default build
        if (btnSetStop != null) { btnSetStop.setVisibility(View.GONE); }
        
        View btnFlushQue = this.findViewById(R.id.mp_btnFlushQueue);                    // visibility disabled for default build
        if (btnFlushQue != null) { btnFlushQue.setVisibility(View.GONE); }
        
        this.valErrorMsg  = (TextView)this.findViewById(R.id.mp_ErrorMessage);
        
        this.valStatusCode = (Spinner)this.findViewById(R.id.mp_StatusCode);
        this.labelColorList.add((TextView)this.findViewById(R.id.mp_titleStatusCode));
        if (this.valStatusCode != null) {
            // Spinner positions match the indexes used by getImpromptuStatusCodeAt, so the
            // selected position maps directly to a status code in the click handler.
            String scDesc[] = gtc.getSettings().getImpromptuStatusCodeDescriptions();
            this.valStatusCode.setAdapter(this.createArrayAdapter(scDesc));
        }
        
        View rowMsg = this.findViewById(R.id.rowMessage);                               // visibility disabled for default build
        if (rowMsg != null) { rowMsg.setVisibility(View.GONE); }
        
        this.btnSendEvent = (Button)this.findViewById(R.id.mp_btnSendEvent); 
        // The listener is attached only if both the button and the spinner exist, because the
        // handler reads the spinner's selection.
        if ((this.btnSendEvent != null) && (this.valStatusCode != null)) {
            this.btnColorList.add(this.btnSendEvent);
            this.btnSendEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GTClient gtc = GTClient.getInstance();
                    // A code of zero or less for the selected position means no valid code, and
                    // the tap is only logged.
                    int scIndx = MainPage.this.valStatusCode.getSelectedItemPosition();
                    int scCode = gtc.getSettings().getImpromptuStatusCodeAt(scIndx);
                    if (scCode <= 0) {
                        GTClient.PLog.w("GTC", "[app] Invalid status code, event ignored.");
                    } else {
                        long nowTimeMS = platform.getElapsedTimeMillis();
                        long deltaMS   = nowTimeMS - MainPage.this.lastImpromptuTime;
                        // Debounce: any tap within 1 s is ignored, and the same code again needs
                        // more than 4 s. For example, code A at 0 ms is sent, A at 2500 ms is
                        // dropped, B at 3000 ms is sent, and A at 7100 ms is sent.
                        if (deltaMS > 1000L) { // must be at least 1sec since last impromptu time
                            if ((scCode != MainPage.this.lastImpromptuCode) || (deltaMS > 4000L)) {
                                String msg = (MainPage.this.valMessage != null)? MainPage.this.valMessage.getText().toString().trim() : "";
                                // The optional message is trimmed and cut to its first 120
                                // characters before it goes into the event.
                                String evMsg = (msg.length() > 120)? msg.substring(0,120) : msg;
                                GeoPoint evGP = MainPage.this.createImpromptuEvent(scCode, evMsg);
                                gtc.addEvent(evGP);
                                // The event is queued and an immediate transmit is requested,
                                // rather than waiting for the next scheduled send.
                                gtc.setSendNow();
                                // The debounce state is updated only when an event was actually
                                // queued, so ignored taps do not push the window forward.
                                MainPage.this.lastImpromptuCode = scCode;
                                MainPage.this.lastImpromptuTime = nowTimeMS;
                            }
                        }
                    }
                }
            });
        }
        
        this.btnSettingsMenu = (ImageView)this.findViewById(R.id.mp_btnSettingsMenu);
        if (this.btnSettingsMenu != null) {
            this.btnSettingsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // show settings menu (drawer/options)
                    if (MainPage.this.drawerLayout != null) {
                        // If the drawer layout was not found, the settings button opens the
                        // options menu instead, which carries the same entries.
                        MainPage.this.drawerLayout.openDrawer(MainPage.this.drawerList);
                    } else {
                        MainPage.this.openOptionsMenu();
                    }
                }
            });
        }
        
        /* Google Ad */
        View googleAdContent = this.findViewById(R.id.mp_GoogleAdContent);
        if (googleAdContent != null) {
            // Makes the ad container visible before the ad view inside it is configured.
            googleAdContent.setVisibility(View.VISIBLE);
        }

        this.google_AdView = (AdView)this.findViewById(R.id.google_AdView);
        if (this.google_AdView != null) {

            try {
                this.google_AdView.setAdListener(new AdListener() {
                    @SuppressWarnings("unused")
                    public void onAdOpened() {
                    }
                    @Override
                    public void onAdLoaded() {
                        // A successful load records when it happened on the elapsed clock and
                        // clears the failure streak.
                        MainPage.this.google_lastAdTimeMS = platform.getElapsedTimeMillis();
                        MainPage.this.google_errorCount   = 0L;
                        GTClient.PLog.d("GTC", "[app] AdView/AdRequest ad loaded ...");
                    }
                    @Override
                    public void onAdFailedToLoad(int errCode) {
                        // Every failure increments the streak. Only network errors are also
                        // logged.
                        MainPage.this.google_errorCount++;
                        if (errCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                            GTClient.PLog.e("GTC", "[app] AdView/AdRequest network error");
                        }
                    }
                });
            } catch (Throwable t) {
                // setListener failed
            }
            
            try {
                // Requests the first ad. Any exception is logged and the page continues without
                // ads.
                AdRequest adReq = new AdRequest.Builder().build();
                this.google_AdView.loadAd(adReq);
            } catch (Throwable t) {
                GTClient.PLog.e("GTC", "[app] Unable to display Googls Ads");
            }
            
        }

        /* initialize colors */
        ColorTheme.InitDefaultColorThemes();
        // Must follow InitDefaultColorThemes, so the page is colored from the default themes.
        // Imported themes are applied later through ColorTheme.InitColorThemes.
        this.resetColorTheme();
        
        /* reset messages */
        this.uiAcquiredGeoPoint((GeoPoint)null);

        /* battery status handler */
        try {
            // Records charging state, charge fraction and temperature from each battery broadcast,
            // and runs the low-battery check whenever a valid level arrives.
            this.batteryReceiver = new BroadcastReceiver() {
                @Override 
                public void onReceive(Context c, Intent i) {
                    int battStat = i.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // Both "charging" and "full" count as charging. Every other status, including
                    // unknown, counts as not charging.
                    if (battStat == BatteryManager.BATTERY_STATUS_CHARGING) {
                        MainPage.this.batteryCharging = true;
                    } else
                    if (battStat == BatteryManager.BATTERY_STATUS_FULL) {
                        MainPage.this.batteryCharging = true;
                    } else {
                        MainPage.this.batteryCharging = false;
                    }
                    int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);  // battery level
                    int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, -1);  // range of battery level
                    // The level is scaled by the reported range. For example, level 45 with scale
                    // 100 gives 0.45. A missing level or a scale of zero or less stores -1.0 and
                    // skips the low-battery check.
                    if ((level >= 0) && (scale > 0)) {
                        MainPage.this.batteryLevel = (double)level / (double)scale;
                        MainPage.this._checkLowBatteryAlert();
                    } else {
                        MainPage.this.batteryLevel = -1.0;
                    }
                    // The temperature extra is in tenths of a degree, so 285 becomes 28.5 °C. Any
                    // negative reading, including the -9999 default for a missing extra, is stored
                    // as INVALID_TEMP_C.
                    int tempTenthsC = i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -9999); // tenths of degC
                    if (tempTenthsC >= 0) {
                        MainPage.this.batteryTempC = tempTenthsC / 10.0;
                    } else {
                        MainPage.this.batteryTempC  = INVALID_TEMP_C;
                    }
                }
            };
            // Registration returns the current sticky broadcast, kept in batteryStatus. The
            // receiver may also be called right away with that state.
            this.batteryStatus = this.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Throwable t) {
            GTClient.PLog.e("GTC", "[app] Unable to get BatteryStatus");
        }
        
        /* network status handler */
        this.lastNetConnected = IsNetworkConnected(this.mContext);
        // The baseline is read before registering, so the first broadcast is compared with the
        // real current state. Only a change from disconnected to connected notifies GTClient.
        try {
            this.netChangeReceiver = new BroadcastReceiver() {
                @Override 
                public void onReceive(Context c, Intent i) {
                    boolean isConn = IsNetworkConnected(c);
                    // Broadcasts that repeat the last state are ignored, and losing the connection
                    // only updates the stored state.
                    if (MainPage.this.lastNetConnected != isConn) {
                        MainPage.this.lastNetConnected = isConn;
                        if (isConn) {
                            GTClient gtc = GTClient.getInstance();
                            gtc.onNetworkConnected();
                        }
                    }
                }
            };
            // The receivers registered here are unregistered in onDestroy.
            this.netChangeStatus = this.registerReceiver(this.netChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Throwable t) {
            GTClient.PLog.e("GTC", "[app] Unable to monitor network change");
        }
        
        /* initial license agreement state */
        this.licenseAgree = false;

    }

    /**
     * Starts the client's worker threads. It runs only once the license has been accepted, whether
     * through onResume, onActivityResult or auto-start in onCreate. If network or GPS is missing,
     * it then offers the settings alert.
     */
    private void _postStartup()
    {
        final GTClient gtc = GTClient.getInstance();
        gtc.getSettings();
        this.didPostUI = true;
        // didPostUI is set before the threads are started.
        gtc.startThreads();
        
        /* check settings */
        boolean hasNet = MainPage.IsNetworkConnected(this.mContext);
        boolean hasGPS = MainPage.IsGpsEnabled(this.mContext);
        // The alert is checked only when something is missing. checkNetworkGpsAlert also decides,
        // from the configured location provider, whether a dialog is needed at all.
        if (!hasNet || !hasGPS) {
            this.checkNetworkGpsAlert();
        }
    }
    
    // ------------------------------------------------------------------------

    private Vector<DrawerItem> _createDrawerMenu()
    {
        // Drawer entries reuse the options-menu resource ids, so _onOptionsItemSelected serves
        // both. The order added here is the order shown in the drawer.
        Vector<DrawerItem> drawerMenu = new Vector<DrawerItem>();
        drawerMenu.add(new DrawerItem(R.id.menu_settings, this.getString(R.string.menu_settings))); // Settings
        drawerMenu.add(new DrawerItem(R.id.menu_about   , this.getString(R.string.menu_about))   ); // About
        drawerMenu.add(new DrawerItem(R.id.menu_help    , this.getString(R.string.menu_help))    ); // Help
        drawerMenu.add(new DrawerItem(R.id.menu_license , this.getString(R.string.menu_license))); // License
        drawerMenu.add(new DrawerItem(R.id.menu_exit    , this.getString(R.string.menu_exit))    ); // Exit
        return drawerMenu;
    }

    // ------------------------------------------------------------------------

    public boolean resetColorTheme()
    {
        // Colors the whole drawer layout and the registered views. The result is returned to the
        // caller unchanged.
        View pageView = this.findViewById(R.id.mp_drawer_layout);
        return ColorTheme.ResetPageColors(this, pageView, null, this.labelColorList, this.textColorList, this.btnColorList);
    }

    // ------------------------------------------------------------------------

    public void _checkLowBatteryAlert()
    {
        // Called from the battery receiver on each valid level. It raises a notification while the
        // level is at or below the configured threshold, sends a one-time event per low period,
        // and clears both once the level recovers.
        double battLevelCurr = this.getBatteryLevel();
        
        if (battLevelCurr >= 0.0) {
        
            GTClient          gtc       = GTClient.getInstance();
            PlatformInterface platform  = gtc.getPlatform();
            Settings          settings  = gtc.getSettings();
            
            double battLevelThresh = settings.getLowBatteryThreshold();
            // A threshold of zero or less disables the check. For example, with threshold 0.15 a
            // level of 0.12 alerts and a level of 0.20 counts as recovered.
            if ((battLevelThresh > 0.0) && (battLevelCurr <= battLevelThresh)) {
                
                /* notify user of low battery */
                boolean sendNotify   = true;
                
                /* send event notification to server? */
                boolean sendEvent    = true;
                
                /* suspend GPS when low battery? */
                boolean suspendGPS   = false;
                
                /* first alert since battery level was last OK */
                boolean firstAlert   = (this.lastBatteryAlertTime <= 0L);
                
                /* display notification */
                if (sendNotify) {
                    // Text is the localized label plus a rounded percentage, so 0.124 shows as
                    // "12%". Only the first alert of a low period plays a sound, and later updates
                    // reuse the same notification id silently.
                    StringBuffer sb = new StringBuffer();
                    sb.append(this.getString(R.string.mp_LowBatteryLevel)).append(": ");
                    sb.append(Math.round((100.0 * battLevelCurr))).append("%");
                    Compat.SetNotification(this, Constants.NOTIFICATION_ID_Battery, sb.toString(), firstAlert? Compat.SOUND_NOTIFICATION : Compat.SOUND_NONE);
                }
                
                /* one-time events/alerts */
                if (firstAlert) {

                    // send low-battery event
                    if (sendEvent) {
                        // Queues an impromptu event with status code 64784 and no message, once
                        // per low period.
                        GeoPoint ev = this.createImpromptuEvent(64784, null);
                        gtc.addEvent(ev);
                    }
                    
                    // suspend GPS to save battery
                    if (suspendGPS) {
                        this.setGpsSuspended(true);
                    }

                    // reset time of low battery alert
                    // A nonzero time marks this low period as already alerted. The low-battery
                    // event is then sent only once until the level recovers.
                    this.lastBatteryAlertTime = platform.getElapsedTimeMillis();
                    
                }
                
            } else {
                // Leaving the low range after an alert resets the marker and removes the
                // notification, so the next drop starts a new period with sound and a new event.
                if (this.lastBatteryAlertTime > 0L) {
                    // reset last battery alert time
                    this.lastBatteryAlertTime = 0L;
                    Compat.CancelNotification(Constants.NOTIFICATION_ID_Battery);
                }
            }
            
        }
    }
    
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters here: the content view must be set before _initUI, the uncaught-exception
        // hook is installed after the UI exists, and the boot auto-start path may run _postStartup
        // before onResume is ever called.
        GTClient.PLog.d("GTC", "[app] onCreate MainPage ...");
        
        /* super */
        super.onCreate(savedInstanceState);
        
        /* application context */
        AppMainPage = this;
        
        /* is application auto-start on boot? */
        this.autoStartOnBoot = false; // default
        // Auto-start is enabled only by an "autoStartOnBoot" extra equal to "true", ignoring case
        // and surrounding spaces.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String autoStartStr = StringTools.trim(extras.getString("autoStartOnBoot"));
            if (autoStartStr.equalsIgnoreCase("true")) {
                this.autoStartOnBoot = true;
            }
        }
        
        /* check persistent menu available */
        try {
            this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
        } catch (Throwable e) {
        }

        /* content view */
        this.setContentView(R.layout.gts_mainpage);

        /* initialize view */
        this._initUI();
        
        /* enable drawer menu */
        Compat.setViewVisibility(this, R.id.mp_drawer_layout, View.VISIBLE);

        /* post UI starup? (if auto started on boot, perform now) */
        final GTClient gtc = GTClient.getInstance();
        final PlatformInterface platform = gtc.getPlatform();
        final Settings settings = gtc.getSettings();
        // The previous default handler is captured first, so the new handler can pass the crash on
        // to it after its own cleanup.
        final Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable th) {
                // On any uncaught exception: clear notifications, try to shut the client down, try
                // to report the error with the OS release, and then chain to the previous handler.
                // Each step has its own catch so one failure does not skip the next.
                GTClient.PLog.d("GTC", "[app] Uncaught Exception detected: " + th);
                Compat.CancelAllNotifications();
                try {
                    gtc.shutdown();
                } catch (Throwable t) {
                    GTClient.PLog.d("GTC", "[app] Unable to cleanly shutdown GTClient: " + t);
                    t.printStackTrace();
                }
                try {
                    String osVers = "Android " + Build.VERSION.RELEASE;
                    gtc.reportError(osVers, "Uncaught Exception ("+osVers+")", th);
                } catch (Throwable t) {
                    GTClient.PLog.d("GTC", "[app] Unable to report error: " + t);
                    t.printStackTrace();
                }
                ueh.uncaughtException(thread, th);
            }
        });
        
        /* reset wake lock state */
        this.resetWakeLockState();
        
        /* auto started on boot */
        // occurs before "onResume" has been called
        if (this.autoStartOnBoot) {
            // Boot auto-start happens only when the license agreement is already saved. Setting
            // licenseAgree keeps the next onResume from showing the license page again, and
            // moveTaskToBack keeps the app running in the background.
            if (settings.getLicenseAgree()) { // only auto-start if license has been agreed
                // jump straight to the "post-startup" methods
                this.licenseAgree = true;
                this._postStartup();
                this.moveTaskToBack(true);
            }
        }

    }
    
    // ------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        
        // The menu is kept in mainMenu so _uiErrorMessage can later change item visibility. The
        // three map entries are removed from the inflated menu for this page.
        this.mainMenu = menu;
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.gts_mainpage, this.mainMenu);

        // map items are not used on this page
        this.mainMenu.removeItem(R.id.menu_track_map);
        this.mainMenu.removeItem(R.id.menu_device_map);
        this.mainMenu.removeItem(R.id.menu_group_map);
        
        return super.onCreateOptionsMenu(this.mainMenu);
        
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }
    
    // ------------------------------------------------------------------------

    /* When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) 
    {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state once the
        // activity has been created.
        if (this.drawerToggle != null) {
            this.drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (this.drawerToggle != null) {
            // Forwards configuration changes so the drawer toggle can update its indicator.
            this.drawerToggle.onConfigurationChanged(newConfig);
        }
    }
    
    // ------------------------------------------------------------------------

    @Override
    public void onResume()
    {
        // Marks the page as displayed and replays the last stored error. It then runs exactly one
        // startup gate: settings import if required, otherwise the license check, which ends in
        // _postStartup.
        super.onResume();
        
        /* refresh the displayed state */
        final GTClient          gtc         = GTClient.getInstance();
        final PlatformInterface platform    = gtc.getPlatform();
        final Settings          settings    = gtc.getSettings();

        /* main page display */
        this.mainPageDisplayed = true;

        /* init acquired GeoPoint */
        gtc.initAcquiredGeoPoint();
        // These init calls come after mainPageDisplayed is set. Any ui* updates they trigger are
        // therefore posted to the screen instead of being dropped.
        gtc.initOdometerChanged();
        gtc.initEventQueued();
        gtc.initEventCounts();
        
        /* UI last error message */
        this.uiErrorMessage(this.lastErrorCode, this.lastErrorMsg);
        
        /* resume Google-Ad */
        if (this.google_AdView != null) {
            // A failure to resume the ad is logged and does not stop the rest of onResume.
            try {
                this.google_AdView.resume();
            } catch (Throwable th) {
                GTClient.PLog.e("GTC", "[app] Error resuming Google Ads [" + th + "]");
            }
        }
        
        /* import settings */
        boolean importSettingsRequired = settings.isSettingsImportRequired();
        // Import comes first: the server thread is started so the import command can be processed,
        // and the license check is skipped on this pass.
        if (importSettingsRequired) {
            gtc.startServerThread();
            this._importSettings(true); // may exit if user cancels
        }
        
        /* show license page (or post-startup) */
        if (!importSettingsRequired) {
            if (!this.licenseAgree) {
                if (!settings.getLicenseAgree()) {
                    // ask user to accept license
                    this._showLicensePage("New License", false);
                } else
                if (platform.getBoolean("app.showLicense", true)) {
                    // Three cases: no saved agreement shows the page as "New License"; a saved
                    // agreement still shows it while the "app.showLicense" preference is true (its
                    // default); otherwise startup proceeds directly.
                    this._showLicensePage("License", false);
                } else {
                    this.licenseAgree = true;
                    this._postStartup();
                }
            }
        }

        /* hide soft-keyboard */
        this.hideKeyboard();
        
    }
    
    @Override
    public void onPause()
    {
        // android life-cycle, called BEFORE next activity "onResume()"
        
        /* main page no longer displayed */
        this.mainPageDisplayed = false;
        
        /* Google-Ad pause */
        if (this.google_AdView != null) {
            // The ad is paused before the superclass pause. mainPageDisplayed is cleared first, so
            // background updates stop being posted.
            this.google_AdView.pause();
        }
        
        /* superclass */
        super.onPause();
        
    }
    
    // ------------------------------------------------------------------------

    private void _showLicensePage(String msg, boolean menuSel)
    {
        // The "menuSelected" extra tells the license page whether it was opened from the menu
        // (true) or as the startup gate (false).
        GTClient.PLog.i("GTC", "[app] Showing License [" + msg + "] ...");
        Bundle bundle = new Bundle();                       // See "LicensePage.java" and "AboutPage.java" invoked
        bundle.putBoolean("menuSelected", menuSel);
        Intent licensePage = new Intent(this.mContext, LicensePage.class);
        licensePage.putExtras(bundle);
        this.startActivityForResult(licensePage, REQUEST_LICENSE);
    }
    
    // ------------------------------------------------------------------------

    // invoked when an activity started with "startActivityForResult(...)" returns
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        // Dispatches on the result code only, so any child activity can ask for an import or an
        // exit. A license result of 811 means accepted and 821 means declined.
        final GTClient          gtc         = GTClient.getInstance();
        final PlatformInterface platform    = gtc.getPlatform();
        final Settings          settings    = gtc.getSettings();

        if (resultCode == Constants.RESULT_IMPORT_SETTINGS) {
            // IMPORT_SETTINGS
            this._importSettings(false);
        } else
        if (resultCode == 811) {
            // license accepted
            this.licenseAgree = true;
            // Accepting persists the agreement and sets "app.showLicense" to false, so later
            // launches go straight to _postStartup.
            settings.setLicenseAgree(true);
            platform.setBoolean("app.showLicense", false);
            this._postStartup();
        } else
        if (resultCode == 821) {
            // license declined
            settings.setLicenseAgree(false);
            // Declining clears the saved agreement and shuts the app down. A leaving license page
            // cannot return to a running client without agreement.
            int saveMode = settings.getSaveEventsOnExit();
            this._exitApp(null, ExitMode.SHUTDOWN);
        } else {
            if (resultCode == Constants.RESULT_EXIT) {
                // EXIT APPLICATION
                int saveMode = settings.getSaveEventsOnExit();
                // An exit result shuts down without saving, the same as the exit dialog's main
                // button.
                this._exitApp(null, ExitMode.SHUTDOWN);
            }
            /* hide soft-keyboard */
            this.hideKeyboard();
        }

    }

    // 'true'  - menu is opened
    // 'false' - menu is not opened
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        /* close drawer menu */
        if (this.drawerLayout != null) {
            // Opening the options menu closes the drawer, the reverse of the drawer's
            // onDrawerOpened handler.
            this.drawerLayout.closeDrawer(this.drawerList);
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * The drawer toggle gets the first chance at the home icon, then the shared id handler, and
     * only ids that neither handles reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // If the item is using "Home" or "Up" navigation, applies to the drawer icon item
        if ((this.drawerToggle != null) && this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        
        // handle the rest of the menu options
        if (this._onOptionsItemSelected(item.getItemId())) {
            return true;
        }
        
        // unhandled
        return super.onOptionsItemSelected(item);
        
    }
    
    private boolean _onOptionsItemSelected(int id)
    {
        // handle the rest of the menu options
        String opt = "?";
        // Unknown ids leave handled false, so onOptionsItemSelected passes them to the superclass.
        boolean handled = false;
        
        // Any exception while starting a child activity is logged with the option name. An Exit
        // failure is logged as "?" because that case does not set opt.
        try {
            switch (id) {
                case R.id.menu_settings:
                    // SETTINGS
                    opt = "Settings";
                    Intent sets = new Intent(this.mContext, SettingsPage.class);
                    this.startActivityForResult(sets, REQUEST_SETTINGS);
                    handled = true;
                    break;
                case R.id.menu_about:
                    // ABOUT
                    opt = "About";
                    Intent about = new Intent(this.mContext, AboutPage.class);
                    Bundle bundle = new Bundle();                       // See "LicensePage.java" and "AboutPage.java" invoked
                    bundle.putBoolean("menuSelected", true);
                    about.putExtras(bundle);
                    this.startActivityForResult(about, REQUEST_ABOUT);
                    handled = true;
                    break;
                case R.id.menu_help:
                    // HELP
                    opt = "Help";
                    Intent help = new Intent(this.mContext, HelpPage.class);
                    this.startActivityForResult(help, REQUEST_HELP);
                    handled = true;
                    break;
                case R.id.menu_license:
                    // LICENSE
                    opt = "License";
                    this._showLicensePage("Menu", true);
                    handled = true;
                    break;
                case R.id.menu_exit:
                    // EXIT
                    this._askToExitApp();
                    handled = true;
                    break;
            }
        } catch (Throwable t) {
            GTClient.PLog.e("GTC", "[app] Unable to display menu option: " + opt);
        }
        
        return handled;
        
    }
    
    // ------------------------------------------------------------------------

    private void _importSettings(final boolean onStartup)
    {
        // First stage of an import: asks for the config URL and PIN in a modal dialog. On OK it
        // calls the three-argument overload, which sends the request.
        final GTClient gtc = GTClient.getInstance();
        final Settings settings = gtc.getSettings();

        /* prevent multiple imports */
        if (this.importingConfig) {
            GTClient.PLog.w("GTC", "[app] Already updating server config");
            // If a request is already in progress, the existing progress dialog is shown again
            // instead of asking for new input.
            if (this.importConfigDialog != null) {
                this.importConfigDialog.show();
            }
            return;
        }
        
        /* launch dialog to get config URL/PIN */
        try {
            String ccTitle    = this.getString(R.string.psd_ImportTitle);
            String ccMessage  = this.getString(R.string.psd_PleaseEnterInfo);
            // At startup, when import is mandatory, the message is prefixed with the "required"
            // notice.
            if (onStartup && settings.isSettingsImportRequired()) {
                ccMessage = this.getString(R.string.psd_IsRequired) + "\n" + ccMessage;
            }
            View ccLayout   = this.getLayoutInflater().inflate(R.layout.dialog_propserver, null);
            final TextView ccURL_tv = (TextView)ccLayout.findViewById(R.id.psd_ConfigURL);
            final TextView ccPIN_tv = (TextView)ccLayout.findViewById(R.id.psd_ConfigPIN);
            // The last URL is pre-filled when present, and the last PIN only together with it.
            if (!StringTools.isBlank(this.lastImportConfigURL)) {
                if (ccURL_tv != null) {
                    ccURL_tv.setText(this.lastImportConfigURL);
                    if (!StringTools.isBlank(this.lastImportConfigPIN)) {
                        if (ccPIN_tv != null) {
                            ccPIN_tv.setText(this.lastImportConfigPIN);
                        }
                    }
                }
            }
            // OK reads both fields and starts the request. The dialog is cancelled even if
            // starting the request throws.
            Compat.ShowModalDialog(this.mContext, ccTitle, ccMessage, ccLayout, new Compat.OnClickListener() {
                @Override
                public String getTitle() {
                    return MainPage.this.getString(R.string.mp_OK);
                }
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        String ccURL = ccURL_tv.getText().toString();
                        String ccPIN = ccPIN_tv.getText().toString();
                        MainPage.this._importSettings(onStartup, ccURL, ccPIN);
                    } catch (Throwable t) {
                        GTClient.PLog.e("GTC", "[app] Unable to update Vendor Configuration: " + t);
                    }
                    dialog.cancel();
                }
            }, null, new Compat.OnClickListener() {
                @Override
                public String getTitle() {
                    return (onStartup? MainPage.this.getString(R.string.mp_Exit) : MainPage.this.getString(R.string.mp_Cancel));
                }
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // At startup the negative button is labelled Exit and shuts the app down,
                    // because the page cannot run without imported settings. Otherwise it only
                    // cancels.
                    if (onStartup) {
                        MainPage.this._exitApp(null, ExitMode.SHUTDOWN);
                    } else {
                        dialog.cancel();
                    }
                }
            });
        } catch (Throwable t) {
            GTClient.PLog.e("GTC", "[app] Unable to display Configuration dialog: " + t);
        }

    }

    /**
     * Second stage: shows a progress dialog and queues a "CustomConfig" server command with the
     * trimmed URL and PIN. The callback applies any color themes and properties from the returned
     * JSON object and reports the result on the UI thread.
     */
    private void _importSettings(final boolean onStartup, final String ccURL, final String ccPIN)
    {
    
        /* prevent multiple imports */
        if (this.importingConfig) {
            GTClient.PLog.w("GTC", "[app] Already updating server config");
            return;
        }
        
        /* show 'waiting' dialog */
        if (this.importConfigDialog == null) {
            // The progress dialog is created on the first import and reused by later ones.
            this.importConfigDialog = Compat.ShowProcessDialog(this, this.getString(R.string.psd_ImportTitle), this.getString(R.string.psd_WaitWhileVendorIsContactd));
        }
        this.importConfigDialog.show();
        // The flag is set before the command is queued and cleared only in the posted UI runnable,
        // so both import paths refuse to start another import until the result arrives.
        this.importingConfig = true;
        
        /* send request */
        final GTClient gtc = GTClient.getInstance();
        final Settings settings = gtc.getSettings();
        // A JSON object as the result means success. Any other result is a failure, and a String
        // result becomes the error text shown to the user.
        gtc.addServerCommand("CustomConfig", new String[] { StringTools.trim(ccURL), StringTools.trim(ccPIN) }, new Server.CommandCallback() {
            @SuppressWarnings("unused")
            public void commandDone(String name, String args[], Object result) {
                boolean success = false;
                String errMsg = "?";
                if (result instanceof JSON._Object) {
                    success = true;
                    JSON._Object ccObj = (JSON._Object)result;
                    // remember the last successfully imported URL
                    MainPage.this.lastImportConfigURL = ccURL;
                    // Set ColorThemes
                    JSON._Array ctArr = ccObj.getArrayForName(Server.TAG_ColorThemes, null);
                    // Color themes and properties are each applied only when their key is present,
                    // so a reply may update either one, both or neither.
                    if (ctArr != null) {
                        GTClient.PLog.i("GTC", "[app] Setting ColorThemes from CustomConfig JSON ...");
                        ColorTheme.InitColorThemes(ctArr);
                    }
                    // Set Properties
                    JSON._Object propObj = ccObj.getObjectForName(Server.TAG_Properties, null);
                    if (propObj != null) {
                        GTClient.PLog.i("GTC", "[app] Setting Properties from CustomConfig JSON ...");
                        settings.setProperties(propObj);
                    }
                } else {
                    GTClient.PLog.w("GTC", "[app] CustomConfig service not found!");
                    if (result instanceof String) {
                        errMsg = (String)result;
                    }
                }
                final boolean ccSuccess = success;
                final String ccErrMsg = errMsg;
                // Dismissing the dialog, clearing the flag and showing the result all happen
                // inside a runnable posted to the UI thread, whatever thread runs the callback.
                MainPage.this.postToUiThread(new Runnable() { 
                    @Override
                    public void run() {
                        MainPage.this.importConfigDialog.dismiss();
                        MainPage.this.importingConfig = false;
                        MainPage.this._importSettings_result(onStartup, ccSuccess, ccErrMsg);
                    }
                });
            }
        });
        GTClient.PLog.i("GTC", "[app] Added ImportSettings command ...");

    }

    private void _importSettings_result(boolean onStartup, boolean success, String errMsg)
    {
        
        /* responses */
        String ttl, msg;
        // Success and failure titles share the import title. A non-blank error is added on its own
        // line in brackets.
        if (success) {
            ttl = this.getString(R.string.psd_Success) + " " + this.getString(R.string.psd_ImportTitle);
            msg = this.getString(R.string.psd_ConfigSuccess);
        } else {
            ttl = this.getString(R.string.psd_Error) + " " + this.getString(R.string.psd_ImportTitle);
            msg = this.getString(R.string.psd_ConfigFailed);
            if (!StringTools.isBlank(errMsg)) {
                msg += "\n[" + errMsg + "]";
            }
        }
        
        /* response dialog */
        final Runnable restart = new Runnable() {
            @Override
            public void run() {
                // After a startup import, confirming the result dialog starts a fresh MainPage
                // activity through the UI thread. An import from the menu only shows the dialog.
                MainPage.this.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent mp = new Intent(MainPage.this.mContext, MainPage.class);
                        MainPage.this.startActivity(mp);
                    }
                });
            }
        };
        if (onStartup) {
            Compat.ShowOkDialog(this.mContext, ttl, msg, restart);
        } else {
            Compat.ShowOkDialog(this.mContext, ttl, msg);
        }
        
    }

    // ------------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // The back key opens the exit confirmation instead of the default back behavior. Every
        // other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this._askToExitApp();
                handled = true;
                break;
            default:
                // invoke the default key handler
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    // ------------------------------------------------------------------------

    private void _askToExitApp()
    {
        // Flushes pending events and suspends sending, then shows a confirmation. Exit shuts the
        // app down, and cancel must resume sending, since suspension is set before the dialog
        // appears.
        final GTClient gtc = GTClient.getInstance();
        final Settings settings = gtc.getSettings();

        /* exit dialog already open? */
        if (this.showingExitDialog) {
            return;
        } else {
            // The flag keeps a second back press from stacking another dialog. Each button handler
            // clears it.
            this.showingExitDialog = true;
        }
        
        // send transmit events (ignore errors)
        gtc.setSendNow();
        // Sleeps 300 ms after requesting an immediate send and before suspending sending, on the
        // calling thread. Any interruption is ignored.
        try { Thread.sleep(300L); } catch (Throwable t) {}

        // suspend sending events
        gtc.setSuspended(true);

        // check to see if there are cached events
        boolean hasUnsentEvents = gtc.hasUnsentEvents();
        int saveEventsInd = settings.getSaveEventsOnExit();

        // build dialog
        String title          = this.getString(R.string.ExitApp_title);
        String message        = this.getString(R.string.ExitApp_areYouSure);
        boolean askToSaveEvents = false;
        // When events are still queued, the message adds a warning that they will be discarded.
        if (hasUnsentEvents) {
            message += " ";
            // warn of destructive exit
            askToSaveEvents = false;
            message += this.getString(R.string.ExitApp_discardEvents);
        }
        
        // positive button
        Compat.OnClickListener posBtn = new Compat.OnClickListener() {
            public String getTitle() {
                return MainPage.this.getString(R.string.ExitApp_exitButton);
            }
            public void onClick(DialogInterface dialog, int id) {
                // exit without saving events
                MainPage.this.showingExitDialog = false;
                MainPage.this._exitApp(null, ExitMode.SHUTDOWN);
            }
        };
        
        // neutral button
        Compat.OnClickListener neuBtn = new Compat.OnClickListener() {
            public String getTitle() {
                return MainPage.this.getString(R.string.ExitApp_saveExitButton);
            }
            public void onClick(DialogInterface dialog, int id) {
                // exit and save events
                MainPage.this.showingExitDialog = false;
                MainPage.this._exitApp(null, ExitMode.SAVE_SHUTDOWN);
            }
        };
        
        // negative button
        Compat.OnClickListener negBtn = new Compat.OnClickListener() {
            public String getTitle() {
                return MainPage.this.getString(R.string.ExitApp_cancelButton);
            }
            public void onClick(DialogInterface dialog, int id) {
                // do not exit
                MainPage.this.showingExitDialog = false;
                // Cancelling undoes the suspension set before the dialog, so tracking resumes
                // sending.
                gtc.setSuspended(false);
                dialog.cancel();
            }
        };
        
        // create/show dialog
        Compat.ShowModalDialog(this.mContext, title, message,
            posBtn,
            askToSaveEvents? neuBtn : null,
            negBtn);
            
    }

    /**
     * Shuts the platform down only if it is not already shut down. Repeated calls, such as from
     * _exitApp and then onDestroy, release the wake lock and cancel notifications just once.
     */
    private void _shutDown(boolean saveEvents)
    {
        final GTClient gtc = GTClient.getInstance();
        final PlatformInterface platform = gtc.getPlatform();
        if (!platform.isShutdown()) {
            platform.shutdown();
            this.setWakeLockState(false); // release any wakelock
            Compat.CancelAllNotifications(); // shutdown any active notifications
        }
    }

    /**
     * LEAVE_RUNNING opens another screen without shutting down. SAVE_SHUTDOWN and SHUTDOWN both
     * shut down, and only SAVE_SHUTDOWN reports saveEvents as true.
     */
    private enum ExitMode {
        LEAVE_RUNNING,
        SAVE_SHUTDOWN,
        SHUTDOWN;
        public boolean shutdown() {
            return this.equals(SAVE_SHUTDOWN) || this.equals(SHUTDOWN);
        }
        public boolean saveEvents() {
            return this.equals(SAVE_SHUTDOWN);
        }
    }
    
    /**
     * Optionally shuts down, then starts an activity for the given action, or the home screen when
     * the action is blank. The activity finishes only for shutdown modes. A null mode counts as
     * shutdown without saving.
     */
    private void _exitApp(String action, ExitMode exitMode)
    {
        GTClient.PLog.w("GTC", "[app] Exiting Application ...");
        
        /* shutdown platform */
        boolean shutdown = (exitMode == null)? true : exitMode.shutdown();
        if (shutdown) {
            boolean save = (exitMode == null)? false : exitMode.saveEvents();
            this._shutDown(save);
        }

        /* send intent to this application */
        String intentCat = null;
        if (StringTools.isBlank(action)) {
            /* default action definition */
            action    = Intent.ACTION_MAIN;
            intentCat = Intent.CATEGORY_HOME;
        }
        boolean handled = false;
        try {
            Intent i = new Intent(action);
            if (!StringTools.isBlank(intentCat)) { i.addCategory(intentCat); }
            // NEW_TASK lets the target, such as a system settings screen, start in its own task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(i); 
            handled = true;
        } catch (ActivityNotFoundException anfe) {
            handled = false;
        }
        // If no activity handles the requested action, it falls back to the home screen, so the
        // user always leaves this page.
        if (!handled) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            this.startActivity(i);
        }
        
        /* finish this application */
        if (shutdown) {
            // LEAVE_RUNNING keeps the activity alive, so returning from the settings screen
            // resumes this page.
            this.finish();
        }
        
    }
    
    @Override
    public void onDestroy()
    {
        // Runs teardown in order: clear the static reference, destroy the ad, unregister both
        // receivers, shut down, wait for worker threads, then end the process.
        final GTClient gtc = GTClient.getInstance();
        final Settings settings = gtc.getSettings();

        // if we get here, we are exiting the application
        GTClient.PLog.i("GTC", "[app] Destroying Main page ...");
        AppMainPage = null;
        
        // Google ad stopped
        if (this.google_AdView != null) {
            this.google_AdView.destroy();
        }

        // battery notifications stopped
        if (this.batteryReceiver != null) {
            try {
                this.unregisterReceiver(this.batteryReceiver);
            } catch (Throwable t) {
                // ignore
            }
        }
        
        // network status handler
        if (this.netChangeReceiver != null) {
            try {
                this.unregisterReceiver(this.netChangeReceiver);
            } catch (Throwable t) {
                // ignore
            }
        }
        
        // shutdown platform
        int saveMode = settings.getSaveEventsOnExit();
        // Any nonzero save-on-exit setting counts as "save".
        boolean save = (saveMode != 0);
        this._shutDown(save);
        
        // wait for threads to stop
        boolean threadsStopped = gtc.joinThreads(2000L);
        // Waits up to 2000 ms for the client threads. Either way the process is ended below.
        if (threadsStopped) {
            GTClient.PLog.i("GTC", "[app] Threads are stopped");
        } else {
            GTClient.PLog.e("GTC", "[app] Threads still active!!");
        }
        
        /* superclass */
        super.onDestroy();
        
        /* kill the process */
        // This a brute-force way to stop active services.
        android.os.Process.killProcess(android.os.Process.myPid());
        
    }

    // ------------------------------------------------------------------------

    public void resetGpsOnButtonText()
    {
        
        // Builds the "on" label with the update interval rounded to whole seconds. For example,
        // 45400 ms gives (45400+500)/1000 = 45 s. Values of 120 s or more show whole minutes, so
        // 150000 ms gives 150 s, and 150/60 = 2 min after integer division.
        if (this.btnGpsToggle != null) {
            final GTClient          gtc      = GTClient.getInstance();
            final PlatformInterface platform = gtc.getPlatform();
            
            long gpsIntSec = (platform.getGeoPointUpdateIntervalMS() + 500L) / 1000L;
            StringBuffer sb = new StringBuffer();
            sb.append(this.getString(R.string.mp_GpsOn)).append("\n");
            sb.append("(");
            if (gpsIntSec < 120L) {
                // less than 2 minutes
                sb.append(gpsIntSec).append(" ").append(this.getString(R.string.mp_SecondAbbrev));
            } else {
                // at least 2 minutes
                sb.append(gpsIntSec / 60L).append(" ").append(this.getString(R.string.mp_MinuteAbbrev));
            }
            sb.append(")");
            // The "on" text is always updated. The visible text is set directly only while
            // checked, since the toggle shows its "on" text only in that state.
            this.btnGpsToggle.setTextOn(sb.toString());
            if (this.btnGpsToggle.isChecked()) {
                this.btnGpsToggle.setText(sb.toString());
            }
        }
        
    }
    
    /**
     * Suspending forces a stop, queues and sends a status 64840 event, stops location collection,
     * releases the wake lock and refreshes the display. Resuming restarts collection, queues a
     * status 64842 event and takes the wake lock again.
     */
    public void setGpsSuspended(boolean suspend)
    {
        final GTClient          gtc      = GTClient.getInstance();
        final PlatformInterface platform = gtc.getPlatform();
        if (suspend) {
            gtc.setForceStop(true);
            // The event is built before the platform is suspended, so createImpromptuEvent still
            // takes the last GPS position rather than only the time.
            GeoPoint evGP = this.createImpromptuEvent(64840, null); // GPS suspended event
            evGP.setIsEnRoute(false);
            gtc.addEvent(evGP);
            gtc.setSendNow(); // send
            platform.setGpsSuspended(true); // stop collection of GeoPoint(s)
            if (this.btnSetStopped != null) {
                this.btnSetStopped.setEnabled(false);
            }
            this.setWakeLockState(false);
            this.uiAcquiredGeoPoint((GeoPoint)null);
        } else {
            // On resume the platform is restarted before the event is queued. The send button is
            // disabled here and re-enabled later by _uiEventCounts when no impromptu event is
            // pending.
            platform.setGpsSuspended(false);
            // no impromptu events can be sent
            if (this.btnSendEvent != null) {
                this.btnSendEvent.setEnabled(false);    // impromptu buttons disabled
            }
            // GPS resumed event
            gtc.addEvent(64842, false);
            if (this.btnSetStopped != null) {
                this.btnSetStopped.setEnabled(gtc.getIsEnRoute());
            }
            // The wake lock type follows the current screen power setting, as chosen in
            // setWakeLockState.
            this.setWakeLockState(true);
            this.uiAcquiredGeoPoint((GeoPoint)null);
        }
    }
    
    /**
    *** Sets up a GeoPoint with the current GPS coordinate (or only the current
    *** time if GPS is suspended)
    **/
    private GeoPoint createImpromptuEvent(int sc, String msg)
    {
        // With GPS active the event carries the last fix, restamped to the current GPS time, with
        // its age recorded. For example, a fix at 970 s and a current time of 1000 s gives
        // timestamp 1000 and age 30. While suspended, only the timestamp is set.
        GTClient gtc = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();        
        GeoPoint evGP = this.sendGeoPoint.clear();
        if (!platform.isGpsSuspended()) {
            gtc.getLastGeoPoint(evGP);
            long evTS  = gtc.getGpsCurrentTimeSec();
            long evAge = evTS - evGP.getTimestamp();
            evGP.setTimestamp(evTS); // current time
            evGP.setGpsAge(evAge);
        } else {
            long evTS  = gtc.getGpsCurrentTimeSec();
            evGP.setTimestamp(evTS); // current time
        }
        evGP.setStatusCode(sc); // impromptu status code
        evGP.setMessage(msg);
        return evGP;
    }

    // ------------------------------------------------------------------------

    /**
    *** Vibration is disabled in this build (no-op)
    *** @param duraMS  The duration of the vibration, in milliseconds
    **/
    public void vibrate(int duraMS)
    {
    }

    // ------------------------------------------------------------------------

    public boolean checkNetworkGpsAlert()
    {
        // Shows at most one settings prompt, chosen from the configured location provider and the
        // current network and GPS state. It returns true only when a dialog was shown.
        final GTClient gtc = GTClient.getInstance();
        final Settings settings = gtc.getSettings();

        /* alert settings */
        boolean setNET  = settings.isLocationProvider("network");
        boolean setGPS  = settings.isLocationProvider("gps");
        boolean setANY  = settings.isLocationProvider("any");
        boolean hasNET  = MainPage.IsNetworkConnected(this.mContext);
        boolean hasGPS  = MainPage.IsGpsEnabled(this.mContext);
        
        /* alert message */
        String title, message, btnSett, btnCont, action;
        // Conditions are checked in priority order: "any" with both missing, then "gps" without
        // GPS, then "network" without connectivity. For example, provider "gps" with GPS off but
        // network on opens the GPS dialog.
        if (setANY && !hasGPS && !hasNET) {
            title    = this.getString(R.string.NetGPS_titleNetGPS);
            message  = this.getString(R.string.NetGPS_enableNetGPS);
            btnSett  = this.getString(R.string.NetGPS_settingsButton);
            btnCont  = this.getString(R.string.NetGPS_continueButton);
            action   = "android.settings.SETTINGS";
        } else
        if (setGPS && !hasGPS) {
            title    = this.getString(R.string.NetGPS_titleGPS);
            message  = this.getString(R.string.NetGPS_enableGPS);
            btnSett  = this.getString(R.string.NetGPS_settingsButton);
            btnCont  = this.getString(R.string.NetGPS_continueButton);
            action   = "android.settings.LOCATION_SOURCE_SETTINGS";
        } else
        if (setNET && !hasNET) {
            title    = this.getString(R.string.NetGPS_titleNetwork);
            message  = this.getString(R.string.NetGPS_enableNetwork);
            btnSett  = this.getString(R.string.NetGPS_settingsButton);
            btnCont  = this.getString(R.string.NetGPS_continueButton);
            action   = "android.settings.WIRELESS_SETTINGS";
        } else {
            return false;
        }
    
        /* already showing? */
        if (this.showingSettingsAlert) {
            return false; // already showing
        } else {
            // The open-dialog guard comes after the condition check, so a call while a dialog is
            // already open returns false without changing anything.
            this.showingSettingsAlert = true;
        }
        this.vibrate(200);
        final String settTitle = btnSett;
        final String settAction = action;
        final String contTitle = btnCont;
        Compat.ShowModalDialog(this.mContext, title, message, 
            new Compat.OnClickListener() {
                public String getTitle() {
                    return settTitle;
                }
                public void onClick(DialogInterface dialog, int id) {
                    MainPage.this.showingSettingsAlert = false;
                    // The settings button opens the matching system settings screen through
                    // _exitApp with LEAVE_RUNNING, so the client keeps running and this page is
                    // not finished.
                    MainPage.this._exitApp(settAction, ExitMode.LEAVE_RUNNING);
                }
            },
            null,
            new Compat.OnClickListener() {
                public String getTitle() {
                    return contTitle;
                }
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    MainPage.this.showingSettingsAlert = false;
                }
            });

        return true;
        
    }

    // ------------------------------------------------------------------------

    /**
    *** Hides the soft keyboard
    **/
    public void hideKeyboard() 
    {
        try {
            // Sets the window's soft-input mode to always hidden. A failure is only logged.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Throwable t) {
            GTClient.PLog.i("GTC", "[app] Error hiding keyboard");
        }
    }

    // ------------------------------------------------------------------------
    
    private void setWakeLockState(boolean aquireLock)
    {
        // Acquiring picks the lock level from the screen power setting, with CPU-only as the
        // default. An existing lock is kept if its type matches and replaced if it differs, so
        // repeated calls never hold two locks. Releasing drops any held lock and resets its type
        // to -1.
        if (aquireLock) {
            final GTClient gtc = GTClient.getInstance();
            final Settings settings = gtc.getSettings();

            /* wake lock type */
            int lockType;
            // "cpu" and unknown modes keep only the CPU awake, "dim" keeps the screen on but
            // dimmed, and "bright" keeps it fully lit.
            if (settings.isScreenPowerMode("cpu")) {
                lockType = PowerManager.PARTIAL_WAKE_LOCK; // CPU on, screen/keyboard off
            } else
            if (settings.isScreenPowerMode("dim")) {
                lockType = PowerManager.SCREEN_DIM_WAKE_LOCK;
            } else
            if (settings.isScreenPowerMode("bright")) {
                lockType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
            } else {
                lockType = PowerManager.PARTIAL_WAKE_LOCK;
            }

            /* cleanup */
            if ((this.wakeLock != null) && (lockType != this.wakeLockType)) {
                // A lock of a different type is released before the new one is acquired below.
                this.wakeLock.release();
                this.wakeLock = null;
            }
            
            /* acquire */
            if (this.wakeLock == null) {
                PowerManager pm = (PowerManager)this.mContext.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // The lock is created and acquired, and its type is recorded only when a
                    // PowerManager exists. Otherwise no lock is held and the error is logged.
                    this.wakeLock = pm.newWakeLock(lockType, "GTC");
                    this.wakeLock.acquire();
                    this.wakeLockType = lockType;
                } else {
                    GTClient.PLog.e("GTC", "[app] PowerManager is null");
                }
            }
        
        } else {
            if (this.wakeLock != null) {
                this.wakeLock.release();
                this.wakeLock = null;
                this.wakeLockType = -1;
            }
        }
    }

    /**
     * Holds a wake lock exactly while GPS is not suspended. onCreate calls it so the lock matches
     * the saved suspend state.
     */
    public void resetWakeLockState()
    {
        final GTClient          gtc      = GTClient.getInstance();
        final PlatformInterface platform = gtc.getPlatform();     
        boolean gpsSusp = platform.isGpsSuspended();
        this.setWakeLockState( !gpsSusp );
    }
    
    // ------------------------------------------------------------------------
    
    public boolean isBatteryCharging()
    {
        // The battery getters return the last values written by the battery receiver.
        return this.batteryCharging;
    }
    
    public double getBatteryLevel()
    {
        // -1.0 until a broadcast gives a valid level and scale.
        return this.batteryLevel;
    }
    
    public double getBatteryTemperature()
    {
        // INVALID_TEMP_C when no usable temperature has been received.
        return this.batteryTempC;
    }
    
    // ------------------------------------------------------------------------

    public boolean isLooperThread()
    {
        // Compares the current thread with the main looper's thread, which tells callers whether
        // they may touch views directly.
        Thread currThrd = Thread.currentThread();
        Thread mainThrd = Looper.getMainLooper().getThread();
        return (currThrd == mainThrd);
    }

    public boolean postToUiThread(Runnable runnable)
    {
        // A null runnable returns false without posting. Otherwise it returns the Handler's post
        // result.
        return (runnable != null)? this.uiHandler.post(runnable) : false;
    }
    
    public boolean uiPostDelayed(Runnable runnable, long delayMS)
    {
        if (runnable != null) {
            // Zero or negative delays are raised to 1 ms, so the runnable always goes through the
            // queue instead of being rejected.
            if (delayMS <= 0L) { delayMS = 1L; }
            return this.uiHandler.postDelayed(runnable, delayMS);
        } else {
            return false;
        }
    }
    
    public void uiRemovePost(Runnable runnable)
    {
        // A null runnable is ignored, and errors while removing are swallowed.
        if (runnable != null) {
            try {
                this.uiHandler.removeCallbacks(runnable);
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * Formats a location fix for display and updates the GPS-fix error state. For a null fix it
     * shows the last network-provider location when one exists, otherwise the default "suspended"
     * or "no fix" text.
     */
    public void uiAcquiredGeoPoint(GeoPoint gp)
    {
        final GTClient          gtc      = GTClient.getInstance();
        final PlatformInterface platform = gtc.getPlatform();
        final Settings          settings = gtc.getSettings();

        /* if null, use the last known network location (rather than showing blank) */
        if (gp == null) {
            // Only a network-provider fallback is used. A last fix from GPS is not shown here when
            // the new point is null.
            GeoPoint lastGP = platform.getGeoPoint(new GeoPoint());
            if (lastGP.isProviderNetwork()) {
                gp = lastGP; 
            }
        }

        /* display units */
        String duStr = settings.getDistanceUnits();
        // Distance units come from settings, defaulting to miles when the name is not recognized.
        GeoPoint.DistanceUnits du = GeoPoint.GetDistanceUnitsForName(duStr, GeoPoint.DistanceUnits.MILES);
        
        /* default message */
        String dftVal;
        if (platform.isGpsSuspended()) {
            dftVal = this.getString(R.string.GpsSuspended);
        } else {
            dftVal = this.getString(R.string.GpsFixNotAvailable);
        }
        
        /* fix time */
        String fixTimeStr = dftVal;
        if (gp != null) {
            TimeZone tmz     = settings.getTimeZone(TimeZone.getDefault());
            String timeFmt   = settings.getTimeFormat();
            String dateFmt   = settings.getDateFormat();
            String dtFmt     = timeFmt + " " + dateFmt;
            // The timestamp uses the configured time zone (the device default if none) with time
            // before date, and is lowercased for display.
            fixTimeStr       = gp.getTimestampString(tmz, dtFmt).toLowerCase();
        }
        
        /* lat/lon */
        String latLonStr = dftVal;
        if (gp != null) {
            // Latitude and longitude are shown to 3 decimal places, separated by "/".
            latLonStr = gp.getLatitudeLongitudeString(3, "/");
        }

        /* num sats */
        String numSats = "";
        if (gp != null)  {
            numSats = String.valueOf(gp.getSatelliteCount());
        }

        /* accuracy */
        String accurStr = "";
        if (gp != null) {
            accurStr = gp.getAccuracyString(du);
        }

        /* speed/direction */
        String spdDirStr = "";
        if (gp != null) {
            spdDirStr = gp.getSpeedHeadingString(du, false);
        }
        
        /* altitude */
        String altStr = "";
        if (gp != null) {
            altStr = gp.getAltitudeString(du);
        }
        
        /* provider */
        if (gp != null) {
            // The provider is shown after the coordinates: "[N]" for network, "[7]" for a GPS fix
            // with 7 satellites, or "[7?]" for an unknown provider with a count. The separate
            // satellite field is then blanked.
            if (gp.isProviderNetwork()) {
                latLonStr += "  [N]";
                numSats = "";
            } else
            if (gp.isProviderGPS()) {
                latLonStr += "  [" + numSats + "]";
                numSats = "";
            } else {
                if (!StringTools.isBlank(numSats)) {
                    latLonStr += "  [" + numSats + "?]";
                    numSats = "";
                }
            }
        }
        
        /* update if main page is displayed */
        if (this.mainPageDisplayed) {
            // Formatting above always runs, but the views are updated only while the page is
            // shown.
            this.uiAcquiredGeoPoint(fixTimeStr, latLonStr, numSats, accurStr, spdDirStr, altStr);
        }
        
        /* post error if no GeoPoint */
        boolean gpsErr = gtc.isLastErrorCode(PlatformInterface.ERRMSG_GpsFixNotAvailable); // no GPS fix
        // The GPS-fix error is raised or cleared only on a change: raised for a null point when
        // not already set, cleared for a valid point when it is set. This avoids repeated error
        // messages.
        if (gp == null) {
            // new 'gp' is null
            if (!gpsErr) {
                gtc.uiErrorMessage(PlatformInterface.ERRMSG_GpsFixNotAvailable, 
                                   gtc.getL10N(L10N.ErrMsg_GpsFixNotAvailable, "GPS fix not available"));
            }
        } else 
        if (gpsErr) {
            // new 'gp' is valid
            gtc.uiClearError(PlatformInterface.ERRMSG_GpsFixNotAvailable);
        }
        
    }

    public void uiAcquiredGeoPoint(final String fixTimeStr,
        final String latLonStr, final String numSats, final String accurStr,
        final String spdDirStr, final String altStr)
    {
        // May be called from any thread. Values are posted to the UI thread and dropped while the
        // page is hidden, since onResume refreshes the display through the client.
        if (this.mainPageDisplayed) {
            this.postToUiThread(new Runnable() {
                public void run() {
                    MainPage.this._uiAcquiredGeoPoint(
                        fixTimeStr, latLonStr, numSats,
                        accurStr, spdDirStr, altStr);
                }
            });
        }
    }

    /**
     * Runs on the UI thread. It writes the formatted strings into the views and brings the GPS
     * toggle in line with the platform's suspended flag.
     */
    private void _uiAcquiredGeoPoint(String fixTimeStr,
        String latLonStr, String numSats, String accurStr,
        String spdDirStr, String altStr)
    {
        final GTClient          gtc      = GTClient.getInstance();
        final PlatformInterface platform = gtc.getPlatform();

        /* default message */
        String dftVal;
        boolean gpsSusp = platform.isGpsSuspended();
        if (gpsSusp) {
            dftVal = this.getString(R.string.GpsSuspended);
        } else {
            dftVal = this.getString(R.string.GpsFixNotAvailable);
        }
        
        /* display */
        if (this.valGpsTime  != null) { this.valGpsTime.setText( StringTools.blankDefault(fixTimeStr, dftVal) ); }
        // Blank fix time or coordinates fall back to the "suspended" or "no fix" text. The other
        // fields stay empty when blank.
        if (this.valLatLon   != null) { this.valLatLon.setText(  StringTools.blankDefault(latLonStr, dftVal) ); }
        if (this.valNumSats  != null) { this.valNumSats.setText( StringTools.blankDefault(numSats,   "")     ); }
        if (this.valAccuracy != null) { this.valAccuracy.setText(StringTools.blankDefault(accurStr,  "")     ); }
        if (this.valSpeedHead!= null) { this.valSpeedHead.setText(StringTools.blankDefault(spdDirStr, "")    ); }
        if (this.valAltitude != null) { this.valAltitude.setText(StringTools.blankDefault(altStr,    "")     ); }
        
        /* GPS stop/resume */
        if ((this.btnGpsToggle != null) && (this.btnGpsToggle.isChecked() != !gpsSusp)) {
            // setChecked does not call the toggle's OnClickListener, so syncing the button here
            // does not suspend or resume GPS again.
            this.btnGpsToggle.setChecked( !gpsSusp );
        }

    }

    // ------------------------------------------------------------------------

    public void uiOdometerChanged(final double odoKM, final double tripKM)
    {
        // Odometer updates are dropped while the page is hidden, like the other ui* updates.
        if (this.mainPageDisplayed) {
            this.postToUiThread(new Runnable() {
                public void run() {
                    MainPage.this._uiOdometerChanged(odoKM, tripKM);
                }
            });
        }
    }

    private void _uiOdometerChanged(double odomKM, double tripKM)
    {
        final GTClient  gtc      = GTClient.getInstance();
        final Settings  settings = gtc.getSettings();

        /* display units */
        String duStr = settings.getDistanceUnits();
        GeoPoint.DistanceUnits du = GeoPoint.GetDistanceUnitsForName(duStr, GeoPoint.DistanceUnits.MILES);

        /* display odometer */
        if (this.valOdometer != null) {
            // Both distances arrive in kilometers and are formatted in the configured units, with
            // miles as the fallback.
            String odomStr = GeoPoint.getOdometerString(du, odomKM);
            this.valOdometer.setText(odomStr);
        }
        if (this.valTripmeter  != null) {
            String tripStr = GeoPoint.getOdometerString(du, tripKM);
            this.valTripmeter.setText(tripStr);
        }

    }

    // ------------------------------------------------------------------------

    public void uiEventQueued(final GeoPoint evGP)
    {
        // Event fields are read on the caller's thread and only the copied values go to the UI
        // runnable, so the GeoPoint is not read later on another thread.
        final int scCode = evGP.getStatusCode();

        if (this.mainPageDisplayed) {
            final String scDesc   = StatusCodes.getDescription(scCode);
            final double latitude = evGP.getLatitude();
            final double longitude= evGP.getLongitude();
            final double speedKPH = evGP.getSpeedKPH();
            final double heading  = evGP.getHeading();
            final boolean enRoute = evGP.getIsEnRoute();
            final String tripStr  = evGP.getEnRouteStateString(-1L,-1L);
            this.postToUiThread(new Runnable() {
                public void run() {
                    MainPage.this._uiEventQueued(latitude, longitude, speedKPH, heading, tripStr, scDesc, enRoute);
                }
            });
        }
        
        // Status codes 61713 and 61715 restart GPS tracking on the UI thread even while the page
        // is hidden. This relies on the platform being a GTCPlatform.
        if ((scCode == 61713) ||
            (scCode == 61715) ) {
            // restart GPS tracking
            this.postToUiThread(new Runnable() {
                public void run() {
                    GTClient gtc = GTClient.getInstance();
                    GTCPlatform platform = (GTCPlatform)gtc.getPlatform();
                    platform.restartGPSTracking();
                }
            });
        }
        
    }

    private void _uiEventQueued(double latitude, double longitude, 
                                double speedKPH, double heading, 
                                String tripStr, String scDesc, boolean enRoute)
    {

        /* trip state */
        if (this.valTripState != null) {
            // Trip state is shown blank when the event has none, and the last-event field shows
            // the status description.
            this.valTripState.setText( StringTools.blankDefault(tripStr, "") );
        }

        /* last event */
        if (this.valLastEvent != null) {
            this.valLastEvent.setText(scDesc);
        }
        if (this.btnSetStopped != null) {
            this.btnSetStopped.setEnabled(enRoute);
        }

    }

    // ------------------------------------------------------------------------

    public void uiEventCounts(final int pendingCount, final int sentCount)
    {
        // Counts are posted for display only while the page is shown.
        if (this.mainPageDisplayed) {
            this.postToUiThread(new Runnable() {
                public void run() {
                    MainPage.this._uiEventCounts(pendingCount, sentCount);
                }
            });
        }
    }

    private void _uiEventCounts(int pendingCount, int sentCount)
    {
        final GTClient gtc      = GTClient.getInstance();
        final Settings settings = gtc.getSettings();

        /* event status line */
        if (this.valEventStatus != null) {
            // The line reads like "Queue: 3  Sent: 12", with both labels taken from resources.
            String evStr = this.getString(R.string.mp_Queue) + ": " + pendingCount + "  " +
                           this.getString(R.string.mp_Sent) + ": " + sentCount;
            this.valEventStatus.setText(evStr);
        }
        
        /* flush queue button */
        if (this.btnFlushQueue != null) {
            // - shown only when a minimum transmit interval is set
            // - enabled only when there are pending events
            boolean showFlush = (settings.getMinimumTransmitInterval() > 0L);
            if (showFlush) {
                if (this.btnFlushQueue.getVisibility() != View.VISIBLE) {
                    this.btnFlushQueue.setVisibility(View.VISIBLE);
                }
                boolean hasPending = (pendingCount > 0);
                if (this.btnFlushQueue.isEnabled() != hasPending) {
                    this.btnFlushQueue.setEnabled(hasPending);
                }
            } else {
                if (this.btnFlushQueue.getVisibility() != View.GONE) {
                    this.btnFlushQueue.setVisibility(View.GONE);
                }
            }
        }
        
        /* impromptu event button */
        if (this.btnSendEvent != null) {
            // disabled while an impromptu event is still pending
            boolean hasPendingImpromptu = gtc.hasImpromptuStatusCode();
            // The send button is enabled only when the client reports no pending impromptu status
            // code. It is updated only on a change.
            if (this.btnSendEvent.isEnabled() != !hasPendingImpromptu) {
                this.btnSendEvent.setEnabled(!hasPendingImpromptu);
            }
        }

    }

    // ------------------------------------------------------------------------

    public void uiErrorMessage(final int errCode, final String errMsg)
    {
        // When hidden, the error is stored instead of posted, and onResume replays it. Only the
        // latest code and message are kept.
        if (this.mainPageDisplayed) {
            this.postToUiThread(new Runnable() {
                public void run() {
                    MainPage.this._uiErrorMessage(errCode, errMsg);
                }
            });
        } else {
            this.lastErrorCode = errCode;
            this.lastErrorMsg  = errMsg;
        }
    }

    /**
     * Runs on the UI thread. A settings-update code refreshes the controls that depend on
     * settings. Any other code may show an update dialog and then becomes the displayed error,
     * subject to the GPS-fix rule and the mobile-ID dialog limit.
     */
    private void _uiErrorMessage(int errCode, String errMsg)
    {
        final GTClient          gtc      = GTClient.getInstance();
        final Settings          settings = gtc.getSettings();
        final PlatformInterface platform = gtc.getPlatform();
        
        // The message is recorded and logged before deciding whether it is displayed. Success
        // codes log at info level, others as warnings.
        this.lastErrorMsg = errMsg;
        if (!StringTools.isBlank(errMsg)) {
            if (PlatformInterface.IsSuccess(errCode)) { 
                GTClient.PLog.i("GTC", "[app] Message: " + errMsg); 
            } else { 
                GTClient.PLog.w("GTC", "[app] Error Message: " + errMsg); 
            }
        }

        // After a settings update, the status-code spinner is rebuilt from the new descriptions,
        // and the flush button and map items are shown or hidden to match.
        if (errCode == PlatformInterface.ERRMSG_UpdServerVersion) {
            // settings were updated
            if (this.valStatusCode != null) {
                String scDesc[] = settings.getImpromptuStatusCodeDescriptions();
                this.valStatusCode.setAdapter(this.createArrayAdapter(scDesc));
            }
            if (this.btnFlushQueue != null) {
                boolean showFlush = (settings.getMinimumTransmitInterval() > 0L);
                if (showFlush) {
                    if (this.btnFlushQueue.getVisibility() != View.VISIBLE) {
                        this.btnFlushQueue.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (this.btnFlushQueue.getVisibility() != View.GONE) {
                        this.btnFlushQueue.setVisibility(View.GONE);
                    }
                }
            }
            if (this.mainMenu != null) {
                MenuItem deviceMap = this.mainMenu.findItem(R.id.menu_device_map);
                if (deviceMap != null) {
                    deviceMap.setVisible(settings.isCelltracServerAddress()); // enabled if Celltrac URL
                }
                MenuItem groupMap = this.mainMenu.findItem(R.id.menu_group_map);
                if (groupMap != null) {
                    groupMap.setVisible(settings.isCelltracServerAddress()); // enabled if Celltrac URL
                }
            }
        } else
        {
            // new version available
            if ((errCode == PlatformInterface.ERRMSG_NewUpdateAvailable) && settings.isNotifyUpdateAvailable_dialog()) {
                // The update dialog appears only if the settings ask for dialog notification, and
                // it names the newest version reported by the client.
                String diagMsg = this.getString(R.string.mp_NewUpdateAvailable) + ":\n" + 
                    platform.getApplicationName() + " v" + gtc.getNewestAppVersion();
                Compat.ShowModalDialog(this.mContext, this.getString(R.string.mp_UpdateAvailable), diagMsg, 
                    null,
                    new Compat.OnClickListener() {
                        public String getTitle() {
                            return MainPage.this.getString(R.string.mp_OK);
                        }
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    },
                    null);
            }
            // a missing GPS fix is only displayed if it does not replace another error
            if ((errCode != PlatformInterface.ERRMSG_GpsFixNotAvailable) ||
                (PlatformInterface.IsSuccess(this.lastErrorCode) && !platform.isGpsSuspended())) {
                // A "no GPS fix" message does not replace a stored error: it is shown only when
                // the stored code is a success and GPS is not suspended. Every other code always
                // replaces the display.
                this.lastErrorCode = errCode;
                if (errCode == 0) {
                    // Code 0 clears the line with a single space instead of an empty string.
                    this.valErrorMsg.setText(" "); // TextView can't be empty string
                } else
                if (PlatformInterface.IsSuccess(errCode)) {
                    this.valErrorMsg.setText(errMsg);
                } else {
                    this.valErrorMsg.setText(errMsg);
                    if (PlatformInterface.IsNotify(errCode)) {
                        this.vibrate(80);
                    }
                }
                // mobile id not found
                if ((errCode == PlatformInterface.ERRMSG_MobileIDNotFound) && !this.showingMobileID) {
                    // The mobile-ID dialog is rate-limited to one per 1200 seconds on the elapsed
                    // clock, and never while one is already open.
                    long nowSec = platform.getElapsedTimeMillis() / 1000L;
                    if ((nowSec - this.lastMobileIDDialog) > 20L*60L) {
                        String mobID = platform.getMobileID(settings);
                        // The ID shown for the user to add on the server takes a "ct_" or "gprmc_"
                        // prefix, depending on the configured server address check.
                        String uniqID = (settings.isCelltracServerAddress()? "ct_" : "gprmc_") + mobID;
                        this.showingMobileID   = true;
                        this.lastMobileIDDialog = nowSec;
                        Compat.ShowModalDialog(this.mContext, 
                            this.getString(R.string.mp_MobileIDNotFound), 
                            this.getString(R.string.mp_AddUniqueIDToServer) + "\n  " + uniqID, 
                            null,
                            new Compat.OnClickListener() {
                                public String getTitle() {
                                    return MainPage.this.getString(R.string.mp_OK);
                                }
                                public void onClick(DialogInterface dialog, int id) {
                                    MainPage.this.showingMobileID = false;
                                    dialog.cancel();
                                }
                            },
                            null);
                    }
                }
            }
        }
        
    }

    // ------------------------------------------------------------------------

    public void uiInfoMessage(final String infoMsg)
    {
        // Unlike errors, info messages sent while the page is hidden are simply dropped.
        if (this.mainPageDisplayed) {
            this.postToUiThread(new Runnable() {
                public void run() {
                    MainPage.this._uiInfoMessage(infoMsg);
                }
            });
        }
    }

    private void _uiInfoMessage(String infoMsg)
    {
        // Info text shares the error line. It does not change lastErrorCode, so a later clear
        // still compares against the last error.
        this.valErrorMsg.setText(infoMsg);
    }

    // ------------------------------------------------------------------------

    public void uiClearError(final int errCode)
    {
        // When hidden, the stored error is reset whatever code was passed, so onResume shows an
        // empty line.
        if (this.mainPageDisplayed) {
            this.postToUiThread(new Runnable() {
                public void run() {
                    MainPage.this._uiClearError(errCode);
                }
            });
        } else {
            this.lastErrorCode = 0;
            this.lastErrorMsg  = "";
        }
    }

    public void uiClearError()
    {
        // Code 0 means clear any error.
        this.uiClearError(0);
    }

    private void _uiClearError(int errCode)
    {
        // A nonzero code clears only if it equals the displayed code. For example, clearing the
        // GPS-fix error leaves a different network error in place.
        boolean clear = false;
        if (errCode == 0) {
            clear = true;
        } else 
        if (errCode == this.lastErrorCode) {
            clear = true;
        }
        if (clear) {
            // Clearing goes through _uiErrorMessage with code 0, which sets lastErrorCode to 0 and
            // shows a single space.
            this._uiErrorMessage(0, "");
        }
    }

    // ------------------------------------------------------------------------

    public static class DrawerItem
    {
        /**
         * Drawer row that pairs a menu resource id with its label. The id is sent to
         * _onOptionsItemSelected when the row is tapped.
         */
        private int id          = 0;
        private String desc     = "";
        public DrawerItem(int id, String desc) {
            this.id   = id;
            this.desc = desc;
        }
        public int getItemId() {
            return this.id;
        }
        /**
         * The drawer's ArrayAdapter shows each item's toString, so this returns the label text.
         */
        public String toString() {
            return this.desc;
        }
    }

    // ------------------------------------------------------------------------

}
