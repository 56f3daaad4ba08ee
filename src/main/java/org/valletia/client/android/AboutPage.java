package org.valletia.client.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.TimeZone;
import java.util.Vector;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.DateTime;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.PlatformInterface;
import org.valletia.client.gtc.Settings;
import org.valletia.client.gtc.StringTools;

public class AboutPage
    extends ActionBarActivity
{
    
    // ------------------------------------------------------------------------
    
    private static final boolean SHOW_AboutActionBar = true;
    /**
     * When true, the contact row becomes an underlined, clickable link that opens the email
     * chooser; when false, that row is hidden.
     */
    private static final boolean SHOW_EMAIL_BUTTON = true;
    
    /* bundle keys */
    public  static final String BUNDLE_menuSelected         = "menuSelected";
    
    // ------------------------------------------------------------------------

    private Context      mContext               = this;
    /**
     * Guards _initUI so its body runs at most once per instance; a second run would add the same
     * views to the color lists again and attach duplicate listeners.
     */
    private boolean      didInitUI              = false;

    /**
     * Each view field stays null when the layout lacks its id, and every section of _initUI skips
     * its row in that case.
     */
    private TextView     appHeader              = null;
    private TextView     trialExpires           = null;
    private TextView     appVersion             = null;
    private TextView     newVersion             = null;
    private TextView     gtcVersion             = null;
    private TextView     launchTime             = null;
    private TextView     vendorPackage          = null;
    private TextView     serverVersion          = null;
    private TextView     profileName            = null;
    private TextView     mobileID               = null;
    private TextView     uniqueID               = null;
    private TextView     acctDevID              = null;
    private TextView     battery                = null;
    private TextView     gpsState               = null;
    private TextView     netConnected           = null;
    private TextView     autoStartOnBoot        = null;
    private TextView     contactEmail           = null;
    private TextView     copyright              = null;
    private TextView     homeURL                = null;
    private Button       btnOK                  = null;

    private Vector<Button>   btnColorList       = new Vector<Button>();
    private Vector<TextView> textColorList      = new Vector<TextView>();
    private Vector<TextView> labelColorList     = new Vector<TextView>();
    
    // ------------------------------------------------------------------------
    
    public AboutPage() 
    {
        super();
        // mContext is this activity; it is the Context used to start the email chooser, the dialog
        // and the MainPage GPS and network checks.
        mContext = this;
    }
    
    // ------------------------------------------------------------------------

    private void _startEmailClient()
    {
        // The recipient is the platform's company email and the subject is the application name,
        // with an empty body.
        GTClient gtc = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        try {
            String to[]   = new String[] { platform.getCompanyEmail() };
            String subj   = platform.getApplicationName();
            Intent email = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
            // The message/rfc822 type narrows the chooser to apps that handle email-style
            // messages.
            email.setType("message/rfc822");
            email.putExtra(android.content.Intent.EXTRA_EMAIL  , to);
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);
            email.putExtra(android.content.Intent.EXTRA_TEXT   , "");
            String chooserTitle = this.getString(R.string.ap_ChooseEmailClient); // "Choose Email Client"
            mContext.startActivity(Intent.createChooser(email, chooserTitle));
        } catch (ActivityNotFoundException ex) {
            // When no app can take the intent, the failure is only logged and the user gets no
            // on-screen notice.
            GTClient.PLog.e("GTC", "[abo] No Email client found");
        }
    }

    // ------------------------------------------------------------------------

    private void _initUI(boolean isMenuSelected)
    {
        // Returns early on repeat calls, as described at didInitUI.
        if (didInitUI) {
            GTClient.PLog.i("GTC", "[abo] About UI already initialized");
            return;
        } else {
            didInitUI = true;
        }
        GTClient gtc = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        Settings settings = gtc.getSettings();
        
        /* "Application Information"/"Version" */
        String headerTitle = platform.getApplicationName() + " " + this.getString(R.string.ap_title);
        appHeader = (TextView)this.findViewById(R.id.ap_AboutHeader);
        if (appHeader != null) {
            appHeader.setText(headerTitle);
            // Tapping the in-page header closes the page the same way as the OK button.
            appHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK, new Intent());
                    AboutPage.this.finish();
                }
            });
        }
        if (SHOW_AboutActionBar) {
            // Any failure while setting up the action bar is swallowed; if it throws before the
            // header content is hidden, the in-page header stays visible as a fallback, so the
            // title is not lost.
            try {
                // show action bar with home button
                Compat.ShowActionBar(this, headerTitle);
                Compat.GetActionBar(this).setDisplayHomeAsUpEnabled(true);
                Compat.GetActionBar(this).setHomeButtonEnabled(true);
                // hide page header content
                View headerContent = this.findViewById(R.id.ap_AboutHeaderContent);
                if (headerContent != null) {
                    headerContent.setVisibility(View.GONE);
                }
            } catch (Throwable t) {
                // ignore
            }
        }

        /* hide "Trial Expires"/"?" */
        trialExpires = null;
        // The trial-expiry row is always hidden, whatever the layout holds.
        View rowTrialExp = this.findViewById(R.id.ap_rowTrialExpires);
        if (rowTrialExp != null) {
            rowTrialExp.setVisibility(View.GONE);
        }

        /* "Application Version"/"x.x" */
        appVersion = (TextView)this.findViewById(R.id.ap_AppVersion);
        // Each shown row follows one pattern: the value view goes into textColorList and its title
        // label into labelColorList, so both are recolored by resetColorTheme.
        if (appVersion != null) {
            textColorList.add(appVersion);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleAppVersion));
            appVersion.setText(platform.getApplicationVersion());
        }

        /* "New Version Available"/"?" */
        newVersion = (TextView)this.findViewById(R.id.ap_NewVersion);
        // The new-version row is shown only when its view exists and the client reports a newer
        // version; in every other case the whole row is hidden.
        if ((newVersion != null) && gtc.isNewerAppVersionAvailable()) {
            // display newer version available
            textColorList.add(newVersion);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleNewVersion));
            newVersion.setText(gtc.getNewestAppVersion());
        } else {
            View rowNewVersion = this.findViewById(R.id.ap_rowNewVersion);
            if (rowNewVersion != null) {
                rowNewVersion.setVisibility(View.GONE);
            }
        }

        /* "Client Version"/"x.x" */
        gtcVersion = (TextView)this.findViewById(R.id.ap_GTCVersion);
        if (gtcVersion != null) {
            textColorList.add(gtcVersion);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleGTCVersion));
            gtcVersion.setText(platform.getGTClientVersion());
        }

        /* "Mobile ID"/"?" */
        mobileID = (TextView)this.findViewById(R.id.ap_MobileID);
        if (mobileID != null) {
            textColorList.add(mobileID);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleMobileID));
            mobileID.setText(platform.getMobileID(settings));
        }

        /* "Unique ID"/"?" */
        uniqueID = (TextView)this.findViewById(R.id.ap_UniqueID);
        if (uniqueID != null) {
            textColorList.add(uniqueID);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleUniqueID));
            // The unique ID is the mobile ID with a prefix picked by server type, e.g. mobile ID
            // "abc123" gives "ct_abc123" for a Celltrac server address and "gprmc_abc123"
            // otherwise.
            String mobID = platform.getMobileID(settings);
            String prefix = settings.isCelltracServerAddress()? "ct_" : "gprmc_";
            uniqueID.setText(prefix + mobID);
        }

        /* "Launch Time"/"?" */
        launchTime = (TextView)this.findViewById(R.id.ap_LaunchTime);
        if (launchTime != null) {
            textColorList.add(launchTime);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleLaunchTime));
            // The launch time is held in milliseconds and divided by 1000 to get the seconds that
            // DateTime takes.
            long ts = MainPage.GetMainPageContext().getLaunchTimeMS() / 1000L;
            TimeZone tmz = settings.getTimeZone(TimeZone.getDefault()); // MUST be non-null
            String timeFmt = settings.getTimeFormat();
            String dateFmt = settings.getDateFormat();
            // A blank date format falls back to "yyyy/MM/dd"; the trim then drops the joining
            // space when the time format is empty, e.g. "yyyy/MM/dd" + " " + "" becomes
            // "yyyy/MM/dd".
            if (StringTools.isBlank(dateFmt)) { dateFmt = "yyyy/MM/dd"; }
            String dtFmt = (dateFmt + " " + timeFmt).trim();
            DateTime dt = new DateTime(tmz, ts);
            launchTime.setText(dt.format(dtFmt));
        }

        /* "Vendor"/"?" */
        vendorPackage = (TextView)this.findViewById(R.id.ap_Vendor);
        if (vendorPackage != null) {
            textColorList.add(vendorPackage);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleVendor));
            // The installer package name stays null when the lookup throws or the installer is
            // unknown; either way the row shows "?".
            String vendPkgName = null;
            try {
                PackageManager pm = this.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), 0);
                vendPkgName = pm.getInstallerPackageName(ai.packageName); // can return null
            } catch (Throwable t) {/*ignore*/}
            if (!StringTools.isBlank(vendPkgName)) {
                vendorPackage.setText(vendPkgName);
            } else {
                // unknown installed package name
                vendorPackage.setText("?");
            }
        }

        /* "Server Version"/"?" */
        serverVersion = (TextView)this.findViewById(R.id.ap_ServerVersion);
        if (serverVersion != null) {
            textColorList.add(serverVersion);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleServerVersion));
            // A blank server version, for instance before the server has reported one, is shown as
            // the localized not-available text.
            String servVers = gtc.getServerVersion();
            if (StringTools.isBlank(servVers)) {
                servVers = this.getString(R.string.ap_NotAvailable);
            }
            serverVersion.setText(servVers);
        }

        /* hide "Profile Name"/"?" */
        View rowProfile = this.findViewById(R.id.ap_rowProfile);
        // The profile and device-ID rows are always hidden.
        if (rowProfile != null) {
            rowProfile.setVisibility(View.GONE);
        }
        
        /* hide "Device ID"/"?" */
        View rowDeviceID = this.findViewById(R.id.ap_rowDeviceID);
        if (rowDeviceID != null) {
            rowDeviceID.setVisibility(View.GONE);
        }

        /* "Battery"/"?" */
        battery = (TextView)this.findViewById(R.id.ap_Battery);
        if (battery != null) {
            textColorList.add(battery);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleBattery));
            StringBuffer sb = new StringBuffer();
            // battery level
            double batteryLevel = MainPage.GetMainPageContext().getBatteryLevel();
            // The level is a fraction, and a negative value means it is unknown and is skipped;
            // e.g. 0.87 becomes Math.round(87.0) = 87 and appends "87%  ".
            if (batteryLevel >= 0.0) {
                sb.append(Math.round(batteryLevel * 100.0) + "%  ");
            }
            // battery temperature (-9999.0 when unavailable)
            double batteryTempC = MainPage.GetMainPageContext().getBatteryTemperature();
            if (batteryTempC != MainPage.INVALID_TEMP_C) {
                // Celsius to Fahrenheit: 30°C gives 32 + (9 × 30) / 5 = 86°F, so the text reads
                // "87%  (30°C / 86°F)" when both values are known.
                double batteryTempF = 32.0 + ((9.0 * batteryTempC) / 5.0);
                String batteryTempCStr = StringTools.formatDouble(batteryTempC, 0);
                String batteryTempFStr = StringTools.formatDouble(batteryTempF, 0);
                sb.append("(");
                sb.append(batteryTempCStr).append("\u00B0C");  // "\u00B0C" or "°C"
                sb.append(" / ");
                sb.append(batteryTempFStr).append("\u00B0F");  // "\u00B0F" or "°F"
                sb.append(")");
            }
            // final display
            if (sb.length() > 0) {
                // The trim removes the trailing spaces left by the level when no temperature
                // follows, e.g. "87%"; with neither value known the row shows "?".
                battery.setText(sb.toString().trim());
            } else {
                battery.setText("?");
            }
        }

        /* "GPS State"/"?" */
        gpsState = (TextView)this.findViewById(R.id.ap_GpsState);
        if (gpsState != null) {
            textColorList.add(gpsState);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleGpsState));
            boolean gpsEnab = MainPage.IsGpsEnabled(mContext);
            boolean gpsSusp = platform.isGpsSuspended();
            StringBuffer gpsSB = new StringBuffer();
            // Disabled is checked first, so the suspended flag only matters while GPS is enabled.
            if (!gpsEnab) {
                // "Disabled"
                gpsSB.append(this.getString(R.string.ap_GpsDisabled));
            } else
            if (gpsSusp) {
                // "Suspended"
                gpsSB.append(this.getString(R.string.ap_GpsSuspended));
            } else {
                // "Resumed"
                gpsSB.append(this.getString(R.string.ap_GpsResumed));
            }
            gpsState.setText(gpsSB.toString());
        }

        /* "Network Connected"/"?" */
        netConnected = (TextView)this.findViewById(R.id.ap_NetworkConnected);
        if (netConnected != null) {
            textColorList.add(netConnected);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleNetworkConnected));
            boolean netEnab = MainPage.IsNetworkConnected(mContext);
            // The network state is read once here; like every other row, it is not refreshed
            // later.
            netConnected.setText(netEnab? this.getString(R.string.ap_NetConnected) : this.getString(R.string.ap_NetNotConnected));
        }

        /* "AutoStartOnBoot" */
        autoStartOnBoot = (TextView)this.findViewById(R.id.ap_AutoStartOnBoot);
        if (autoStartOnBoot != null) {
            textColorList.add(autoStartOnBoot);
            labelColorList.add((TextView)this.findViewById(R.id.ap_titleAutoStartOnBoot));
            // The row shows the stored auto-start setting, not whether a start on boot actually
            // happened.
            boolean autoStart = settings.getAutoStartOnBoot();
            autoStartOnBoot.setText(autoStart? this.getString(R.string.Enabled) : this.getString(R.string.Disabled));
        }

        /* "OK" button */
        btnOK = (Button)this.findViewById(R.id.ap_btnOK);
        // The OK button is the only entry in the button color list, and it closes the page with
        // RESULT_OK.
        if (btnOK != null) {
            btnColorList.add(btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK, new Intent());
                    AboutPage.this.finish();
                }
            });
        }

        /* "EMail" */
        contactEmail = (TextView)this.findViewById(R.id.ap_ContactEmail);
        if (contactEmail != null) {
            if (SHOW_EMAIL_BUTTON) {
                // The link text joins the localized "EMail" label with the platform's company
                // name.
                String txt = this.getString(R.string.ap_EMail) + " " + platform.getCompanyName();
                contactEmail.setText(txt);
                contactEmail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                contactEmail.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        _startEmailClient();
                    }
                });
            } else {
                contactEmail.setVisibility(View.GONE);
            }
        }

        /* "Copyright" */
        copyright = (TextView)this.findViewById(R.id.ap_Copyright);
        labelColorList.add(copyright); // allows resetting color
        if (copyright != null) {
            copyright.setText(platform.getCopyright());
            copyright.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    _startEmailClient();
                }
            });
        }

        /* "HomeURL" (TODO) */
        homeURL = null;
        if (homeURL != null) {
            homeURL.setText(platform.getCompanyWebsite());
        }

        /* color reset */
        this.resetColorTheme();

    }
    
    // ------------------------------------------------------------------------

    /** Resets the page colors to those based on the current ColorTheme */
    public boolean resetColorTheme()
    {
        // Returns whatever ColorTheme.ResetPageColors returns; _initUI calls it last so that every
        // collected view is already in the lists.
        View pageView = this.findViewById(R.id.ap_backgroundView);
        return ColorTheme.ResetPageColors(this, pageView, null, labelColorList, textColorList, btnColorList);
    }
    
    // ------------------------------------------------------------------------

    /** 
    *** Called when the activity is first created. 
    **/
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // The layout must be set before _initUI, because every findViewById there depends on it.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gts_aboutus);

        /* parse arguments */
        boolean isMenuSelected = false;
        // The flag defaults to false when the intent has no extras, lacks the key, or throws while
        // being read.
        try {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                isMenuSelected = extras.getBoolean(BUNDLE_menuSelected, false);
            } else {
                isMenuSelected = false;
            }
        } catch (Throwable t) {
            isMenuSelected = false;
        }

        /* init UI */
        this._initUI(isMenuSelected);
        
    }

    @Override
    public void onResume() 
    {
        // No values are reloaded on resume, so the page keeps showing the state from when it was
        // created.
        super.onResume();
        // UI components already initialized by "_initUI" above.
    }

    @Override
    public void onDestroy()
    {
        GTClient.PLog.d("GTC", "[abo] Destroying About page ...");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back is consumed (returns true) and closes the page with RESULT_OK, like the OK button;
        // every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(Activity.RESULT_OK, new Intent());
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // ---------------------------------------

    private void _askToExitAbout()
    {
        // Event sending is suspended before the dialog appears, and only the Cancel button resumes
        // it.
        final GTClient gtc = GTClient.getInstance();

        /* prevent events from being sent while asking user */
        gtc.setSuspended(true);
        
        /* dialog message */
        String message = this.getString(R.string.ExitApp_wouldYouLikeTo);
        // The discard warning is appended only when the client still holds unsent events.
        if (gtc.hasUnsentEvents()) {
            message += " ";
            message += this.getString(R.string.ExitApp_discardEvents);
        }
        
        /* alert dialog */
        Compat.ShowModalDialog(
            mContext, 
            this.getString(R.string.ExitApp_title), 
            message, // wouldYouLikeTo...
            new Compat.OnClickListener() {
                // Each Compat.OnClickListener supplies its own button label through getTitle.
                public String getTitle() { 
                    return AboutPage.this.getString(R.string.ExitApp_exitButton); 
                }
                // Choosing Exit finishes with the exit-app result code but leaves the client
                // suspended; only the Cancel path calls setSuspended(false).
                public void onClick(DialogInterface dialog, int id) {
                    AboutPage.this.setResult(821, new Intent()); // exit-app result code
                    AboutPage.this.finish();
                }
            }, 
            null,
            new Compat.OnClickListener() {
                public String getTitle() { 
                    return AboutPage.this.getString(R.string.ExitApp_cancelButton); 
                }
                public void onClick(DialogInterface dialog, int id) {
                    // Resuming before cancelling the dialog means events flow again as soon as the
                    // user stays on the page.
                    gtc.setSuspended(false); // resume sending events
                    dialog.cancel();         // cancel dialog
                }
            }
            );
        
    }
    
}
