/*
 * Builds an Android settings screen that edits one Settings object, a copy made for the currently
 * active profile, and writes the edits back only when the user saves. onCreate inflates the
 * layout, _initUI finds every row, fills each spinner's adapter from the matching Settings option
 * table and hides rows switched off by the flags, then setDisplayedSettings selects each spinner's
 * current value. The Save button runs saveSettings, which maps each spinner position back to a
 * value through the same table and writes it between propertiesWillChange and propertiesChanged.
 * Back, Home and Cancel leave with RESULT_CANCELED and write nothing.
 */
package org.valletia.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Vector;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.GeoPoint;
import org.valletia.client.gtc.PlatformInterface;
import org.valletia.client.gtc.Server;
import org.valletia.client.gtc.Settings;
import org.valletia.client.gtc.StringTools;
import org.valletia.client.gtc.User;

public class SettingsPage
    extends ActionBarActivity
{
    // ------------------------------------------------------------------------
    
    private static final boolean SHOW_SettingsActionBar     = true;
    /**
     * Compile-time switches. When a flag is true, _initUI wires that row's widget. When it is
     * false, the row is hidden and its field stays null. setDisplayedSettings then skips the
     * field, and saveSettings writes the row's fallback value instead.
     */
    private static final boolean     ALLOW_TimeFormat       = true;
    public  static final boolean     SHOW_NotifyUpdateAvailable = true;
    public  static final boolean     SHOW_GpsUpdateInterval2 = true;
    public  static final boolean     SHOW_GpsAccuracyTimeout = true;
    public  static final boolean     SHOW_AutoStartOnBoot   = true;
    
    /**
     * With these flags false, their spinner fields remain null. Each save therefore stores the
     * hard-coded fallback. For example, ALLOW_LocationProvider false leaves sp_LocationProvider
     * null, so saveSettings sets the location provider to "gps" on every save, whatever was stored
     * before.
     */
    public  static final boolean     SHOW_SaveEventsOnExit  = false;
    private static final boolean     SHOW_ImportSettings    = false;
    private static final boolean       ALLOW_LocationProvider = false;
    public  static final boolean       SHOW_GpsMinimumDistance = false;
    private static final boolean     ALLOW_MobileIDType     = true;
    private static final boolean     ALLOW_DateFormat       = false;
    private static final boolean       ALLOW_ScreenPowerMode  = false;
    public  static final boolean     SHOW_LoginAccountPassword = false;
    
    // ------------------------------------------------------------------------
    
    private Context                 mContext                = this;
    /**
     * Set on the first _initUI call so that a second call only logs and returns. Without it, a
     * repeat call would attach adapters and listeners again and add every label to the color lists
     * a second time.
     */
    private boolean                 didInitUI               = false;
    
    @SuppressWarnings("unused")
    private TextView                appHeader               = null;
    
    /**
     * Working copy for the profile that was active when the page was built. All reads for display
     * and all writes on save go through this object, so nothing reaches the shared
     * Settings.getInstance() values until saveSettings runs.
     */
    private Settings                localSettings           = null;
    
    private Button                  sp_btnImportSettings    = null;

    /**
     * _initUI hides the active-profile and profile-name rows and does not look them up, so these
     * fields stay null. saveSettings therefore takes its else branches and writes an empty active
     * profile and an empty profile name.
     */
    private Spinner                 sp_ActiveProfile        = null;
    private TextView                sp_ProfileName          = null;
    @SuppressWarnings("unused")
    private Spinner                 sp_MobileIDType         = null;
    private TextView                sp_MobileID             = null;
    
    /**
     * At most one of these two is assigned. The spinner is used when Settings supplies a
     * server-address table; otherwise the free-text field is used. Both setDisplayedSettings and
     * saveSettings test the text field first.
     */
    private TextView                sp_ServerURL_text       = null;
    private Spinner                 sp_ServerURL_spin       = null;
    
    private TextView                sp_EMailAddress         = null;
    private TextView                sp_AccountID            = null;
    private TextView                sp_UserID               = null;
    private TextView                sp_Password             = null;
    
    private TextView                sp_PhoneNickname        = null;
    private TextView                sp_PhoneDescription     = null;
    
    /**
     * The odometer is a plain text field, not a spinner. Its value is shown and parsed in the
     * units held by lastDistUnits, and its title gets the unit abbreviation appended.
     */
    private TextView                sp_Odometer             = null;
    private TextView                sp_OdometerTitle        = null;
    
    @SuppressWarnings("unused")
    private Spinner                 sp_ScreenPowerMode      = null;
    @SuppressWarnings("unused")
    private Spinner                 sp_LocationProvider     = null;
    private Spinner                 sp_GpsAccuracyTimeout   = null;
    private Spinner                 sp_GpsUpdateInterval    = null;
    private Spinner                 sp_GpsUpdateInterval2   = null;
    @SuppressWarnings("unused")
    private Spinner                 sp_GpsMinimumDistance   = null;
    private Spinner                 sp_MinimumAccuracy      = null;
    private Spinner                 sp_DistanceToTriggerMotion = null;
    private Spinner                 sp_IntervalWhileMoving  = null;
    private Spinner                 sp_MinimumHeadingChange = null;
    private Spinner                 sp_TimeToFullStop       = null;
    private Spinner                 sp_IntervalWhileStopped = null;
    /**
     * This row is hidden in _initUI without a lookup, so the field stays null and saveSettings
     * stores 0 for the minimum transmit interval.
     */
    private Spinner                 sp_MinimumTransmitInterval = null;

    private Spinner                 sp_DistanceUnits        = null;
    private Spinner                 sp_DistanceToTriggerOdometer = null;

    private Spinner                 sp_LowBatteryThreshold  = null;

    @SuppressWarnings("unused")
    private Spinner                 sp_DateFormat           = null;
    private Spinner                 sp_TimeFormat           = null;

    @SuppressWarnings("unused")
    private Spinner                 sp_SaveEventsOnExit     = null;

    private Spinner                 sp_AutoStartOnBoot      = null;
    
    /**
     * Hidden unconditionally in _initUI and left null, so saveSettings stores "hybrid" as the
     * preferred map type.
     */
    @SuppressWarnings("unused")
    private Spinner                 sp_PreferredMapType     = null;
    
    private Spinner                 sp_ColorTheme           = null;
    
    private Spinner                 sp_NotifyUpdateAvailable = null;
    private Spinner                 sp_ReportErrors         = null;

    private Button                  sp_btnSave              = null;
    private Button                  sp_btnCancel            = null;

    // ------------------------------------------------------------------------
    
    private String                  lastDistUnits           = "miles";
    
    // ------------------------------------------------------------------------

    public SettingsPage()
    {
        super();
        this.mContext = this;
        // The page works on a new Settings built for the profile name the shared instance reports
        // as active. It does not edit the shared instance directly.
        String currProfile = Settings.getInstance().getActiveProfile();
        this.localSettings = new Settings(currProfile);
    }
    
    /**
     * Single access point for the local copy. Every reader and writer on this page uses it, which
     * keeps edits isolated until save.
     */
    private Settings getSettings()
    {
        return this.localSettings;
        // Note: Values should ONLY be updated when leaving Settings Page
    }

    // ------------------------------------------------------------------------
    
    private void setViewVisibility(int id, int vis)
    {
        // Delegates to Compat, which does the lookup and visibility change for a layout id. The
        // View overload below takes an already-found view.
        Compat.setViewVisibility(this, id, vis);
    }
    
    private void setViewVisibility(View view, int vis)
    {
        Compat.setViewVisibility(view, vis);
    }
    
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before _initUI, because every findViewById inside it needs the
        // inflated views. _initUI must run before setDisplayedSettings, because setSelection needs
        // the adapters that _initUI installs.
        this.setContentView(R.layout.gts_settings);
        this._initUI();
        this.setDisplayedSettings();
    }

    @SuppressWarnings("deprecation")
    private void _initUI()
    {
        // Guard against building the UI twice. See didInitUI.
        if (this.didInitUI) {
            GTClient.PLog.i("GTC", "[sp_] Settings UI already initialized");
            return;
        }
        this.didInitUI = true;

        // global objects
        GTClient      gtc      = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        final Settings settings = this.getSettings();
        
        // Records the shared instance's active profile on the local copy before any option tables
        // are read from it.
        settings.setLocalActiveProfile(Settings.getInstance().getActiveProfile());

        // The header text is the platform's application name followed by the page title string.
        // The same text is reused as the action bar title below.
        String appHeaderText = platform.getApplicationName() + " " + this.getString(R.string.sp_title);
        this.appHeader = (TextView)this.findViewById(R.id.sp_SettingsHeader);
        if (this.appHeader != null) {
            this.appHeader.setText(appHeaderText);
            // Tapping the in-page header closes the page with RESULT_OK but does not call
            // saveSettings, so edits are not written.
            this.appHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SettingsPage.this.setResult(Activity.RESULT_OK, new Intent());
                    SettingsPage.this.finish();
                }
            });
        }
        
        if (SHOW_SettingsActionBar) {
            try {
                // Any failure here is swallowed. If ShowActionBar or GetActionBar throws, the line
                // hiding sp_SettingsHeaderContent is skipped, so the in-page header stays visible
                // in place of the action bar.
                Compat.ShowActionBar(this, appHeaderText);
                Compat.GetActionBar(this).setDisplayHomeAsUpEnabled(true);
                Compat.GetActionBar(this).setHomeButtonEnabled(true);
                this.setViewVisibility(R.id.sp_SettingsHeaderContent, View.GONE);
            } catch (Throwable th) {
                // ignore
            }
        }

        // The import-settings and active-profile groups are hidden here no matter what
        // SHOW_ImportSettings says, and their widgets are not looked up.
        this.setViewVisibility(R.id.sp_titleImportSettings      , View.GONE);
        this.setViewVisibility(R.id.sp_ImportSettings_help      , View.GONE);
        this.setViewVisibility(R.id.sp_btnImportSettings        , View.GONE);
        this.setViewVisibility(R.id.sp_sepImportSettings        , View.GONE);

        this.setViewVisibility(R.id.sp_titleActiveProfile, View.GONE);
        this.setViewVisibility(R.id.sp_ActiveProfile_help, View.GONE);
        this.setViewVisibility(R.id.sp_ActiveProfile     , View.GONE);
        
        this.setViewVisibility(R.id.sp_titleProfileName, View.GONE);
        this.setViewVisibility(R.id.sp_ProfileName_help, View.GONE);
        this.setViewVisibility(R.id.sp_ProfileName     , View.GONE);
        this.setViewVisibility(R.id.sp_sepActiveProfile, View.GONE);
        
        this.sp_MobileID = (TextView)this.findViewById(R.id.sp_MobileID);
        // The title is only added to textColorList so that resetColorTheme colors it. The mobile
        // ID value itself is filled by displayMobileID.
        this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleMobileID) );
        
        this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleServerURL) );
        TextView serverURL_help = ((TextView)this.findViewById(R.id.sp_ServerURL_help));
        this.labelColorList.add(serverURL_help);
        // A non-null table means the server must be chosen from a list, so the spinner is shown
        // and the text field hidden. A null table falls through to the free-text field.
        String ServerAddress[][] = settings.getSettings_ServerAddress();
        if (ServerAddress != null) {
            this.sp_ServerURL_spin = (Spinner)this.findViewById(R.id.sp_ServerURL_spin);
            this.setViewVisibility(this.sp_ServerURL_spin, View.VISIBLE);
            this.setViewVisibility(R.id.sp_ServerURL_text, View.GONE);
            if (this.sp_ServerURL_spin != null) {
                // DescArray yields the human-readable labels in table order. Position i in the
                // spinner therefore corresponds to row i of ServerAddress, which saveSettings
                // relies on when it calls ValueAt and DescAt.
                String ServerAddress_desc[] = Settings.DescArray(ServerAddress);
                this.sp_ServerURL_spin.setAdapter(this.createArrayAdapter(ServerAddress_desc));
            }
            // In fixed-only mode the list stays selectable, but the help text is swapped to the
            // sp_ServerURL_helpV string.
            if (settings.fixedServerAddressOnly()) {
                if (serverURL_help != null) {
                    serverURL_help.setText(this.getString(R.string.sp_ServerURL_helpV));
                }
            }
        } else {
            this.sp_ServerURL_text = (TextView)this.findViewById(R.id.sp_ServerURL_text);
            this.setViewVisibility(this.sp_ServerURL_text, View.VISIBLE);
            this.setViewVisibility(R.id.sp_ServerURL_spin, View.GONE);
            // In fixed-only mode the text field becomes non-editable through TYPE_NULL and a
            // disabled background, and the title and help switch to their read-only strings.
            // saveSettings also skips writing the URL in this mode.
            if (settings.fixedServerAddressOnly()) {
                this.sp_ServerURL_text.setInputType(InputType.TYPE_NULL);
                this.sp_ServerURL_text.setBackgroundResource(R.drawable.textback_disabled);
                TextView serverURL_title = ((TextView)this.findViewById(R.id.sp_titleServerURL));
                if (serverURL_title != null) {
                    serverURL_title.setText(this.getString(R.string.sp_ServerURL_RO));
                }
                if (serverURL_help != null) {
                    serverURL_help.setText(this.getString(R.string.sp_ServerURL_helpV));
                }
            } else {
                // a free form text field
                this.sp_ServerURL_text.setInputType(InputType.TYPE_CLASS_TEXT);
                this.sp_ServerURL_text.setBackgroundResource(R.drawable.textback_enabled);
            }
        }

        // The account rows start hidden and empty. setDisplayedSettings shows them only in the
        // Celltrac branch.
        this.showAccountPasswordLogin(false,false);
        // The account, user, password and nickname views are looked up here, hidden or not, so
        // setDisplayedSettings and saveSettings can reach them later. Their titles and help labels
        // join the color lists.
        this.sp_AccountID     = (TextView)this.findViewById(R.id.sp_AccountID);
        this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleAccountID) );
        this.labelColorList.add((TextView)this.findViewById(R.id.sp_AccountID_help) );
        this.sp_UserID        = (TextView)this.findViewById(R.id.sp_UserID);
        this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleUserID) );
        this.labelColorList.add((TextView)this.findViewById(R.id.sp_UserID_help) );
        this.sp_Password      = (TextView)this.findViewById(R.id.sp_Password);
        this.textColorList.add( (TextView)this.findViewById(R.id.sp_titlePassword) );
        this.labelColorList.add((TextView)this.findViewById(R.id.sp_Password_help) );
        this.sp_PhoneNickname = (TextView)this.findViewById(R.id.sp_PhoneNickname);
        this.textColorList.add( (TextView)this.findViewById(R.id.sp_titlePhoneNickname) );
        this.labelColorList.add((TextView)this.findViewById(R.id.sp_PhoneNickname_help) );
        
        if (ALLOW_MobileIDType) {
            
            // When this spinner is present, its listener previews the mobile ID for the selected
            // type straight away. The chosen type is only stored when the user saves.
            this.sp_MobileIDType = (Spinner)this.findViewById(R.id.sp_MobileIDType);
            if (this.sp_MobileIDType != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleMobileIDType) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_MobileIDType_help) );
                String MobileIDType_desc[] = Settings.DescArray(settings.getSettings_MobileIDType());
                this.sp_MobileIDType.setAdapter(this.createArrayAdapter(MobileIDType_desc));
                this.sp_MobileIDType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) { // Spinner
                        // The position is turned back into a type value through the same table
                        // that built the adapter, and displayMobileID renders the ID for that
                        // type. This also fires when setDisplayedSettings sets the initial
                        // selection.
                        int I = sp_MobileIDType.getSelectedItemPosition();
                        String V = Settings.ValueAt(settings.getSettings_MobileIDType(), I);
                        displayMobileID(V,(GTCPlatform)platform,settings);
                    }
                    public void onNothingSelected(AdapterView<?> parentView) { // Spinner
                        // ignore
                    }
                });
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleMobileIDType, View.GONE);
            this.setViewVisibility(R.id.sp_MobileIDType_help, View.GONE);
            this.setViewVisibility(R.id.sp_MobileIDType     , View.GONE);
            
        }

        // Optional rows follow one pattern. When the flag is on, the row is looked up, its labels
        // are registered for theming and the adapter is filled from the option table. When it is
        // off, the title, help and widget are hidden.
        if (ALLOW_ScreenPowerMode) {
            
            this.sp_ScreenPowerMode = (Spinner)this.findViewById(R.id.sp_ScreenPowerMode);
            if (this.sp_ScreenPowerMode != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleScreenPowerMode) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_ScreenPowerMode_help) );
                String ScreenPowerMode_desc[] = Settings.DescArray(settings.getSettings_ScreenPowerMode());
                this.sp_ScreenPowerMode.setAdapter(this.createArrayAdapter(ScreenPowerMode_desc));
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleScreenPowerMode, View.GONE);
            this.setViewVisibility(R.id.sp_ScreenPowerMode_help, View.GONE);
            this.setViewVisibility(R.id.sp_ScreenPowerMode     , View.GONE);
            
        }

        if (ALLOW_LocationProvider) {
            
            this.sp_LocationProvider = (Spinner)this.findViewById(R.id.sp_LocationProvider);
            if (this.sp_LocationProvider != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleLocationProvider) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_LocationProvider_help) );
                String LocationProvider_desc[] = Settings.DescArray(settings.getSettings_LocationProvider());
                this.sp_LocationProvider.setAdapter(this.createArrayAdapter(LocationProvider_desc));
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleLocationProvider, View.GONE);
            this.setViewVisibility(R.id.sp_LocationProvider_help, View.GONE);
            this.setViewVisibility(R.id.sp_LocationProvider     , View.GONE);
            
        }

        if (SHOW_GpsAccuracyTimeout) {
            
            this.sp_GpsAccuracyTimeout = (Spinner)this.findViewById(R.id.sp_GpsAccuracyTimeout);
            if (this.sp_GpsAccuracyTimeout != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleGpsAccuracyTimeout) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_GpsAccuracyTimeout_help) );
                String GpsAccuracyTimeout_desc[] = Settings.DescArray(settings.getSettings_GpsAccuracyTimeout());
                this.sp_GpsAccuracyTimeout.setAdapter(this.createArrayAdapter(GpsAccuracyTimeout_desc));
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleGpsAccuracyTimeout, View.GONE);
            this.setViewVisibility(R.id.sp_GpsAccuracyTimeout_help, View.GONE);
            this.setViewVisibility(R.id.sp_GpsAccuracyTimeout     , View.GONE);
            
        }

        // The update interval row has no flag and is wired whenever the layout contains it. A
        // missing view leaves the field null, and save then falls back to
        // Settings.DFLT_gpsUpdateInterval.
        this.sp_GpsUpdateInterval = (Spinner)this.findViewById(R.id.sp_GpsUpdateInterval);
        if (this.sp_GpsUpdateInterval != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleGpsUpdateInterval) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_GpsUpdateInterval_help) );
            String GpsUpdateInterval_desc[] = Settings.DescArray(settings.getSettings_GpsUpdateInterval());
            this.sp_GpsUpdateInterval.setAdapter(this.createArrayAdapter(GpsUpdateInterval_desc));
        }

        if (SHOW_GpsUpdateInterval2) {
            
            this.sp_GpsUpdateInterval2 = (Spinner)this.findViewById(R.id.sp_GpsUpdateInterval2);
            if (this.sp_GpsUpdateInterval2 != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleGpsUpdateInterval2) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_GpsUpdateInterval2_help) );
                String GpsUpdateInterval2_desc[] = Settings.DescArray(settings.getSettings_GpsUpdateInterval2());
                this.sp_GpsUpdateInterval2.setAdapter(this.createArrayAdapter(GpsUpdateInterval2_desc));
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleGpsUpdateInterval2, View.GONE);
            this.setViewVisibility(R.id.sp_GpsUpdateInterval2_help, View.GONE);
            this.setViewVisibility(R.id.sp_GpsUpdateInterval2     , View.GONE);

        }

        if (SHOW_GpsMinimumDistance) {
            
            this.sp_GpsMinimumDistance = (Spinner)this.findViewById(R.id.sp_GpsMinimumDistance);
            if (this.sp_GpsMinimumDistance != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleGpsMinimumDistance) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_GpsMinimumDistance_help) );
                String GpsMinimumDistance_desc[] = Settings.DescArray(settings.getSettings_GpsMinimumDistance());
                this.sp_GpsMinimumDistance.setAdapter(this.createArrayAdapter(GpsMinimumDistance_desc));
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleGpsMinimumDistance, View.GONE);
            this.setViewVisibility(R.id.sp_GpsMinimumDistance_help, View.GONE);
            this.setViewVisibility(R.id.sp_GpsMinimumDistance     , View.GONE);
            
        }
        
        this.sp_MinimumAccuracy = (Spinner)this.findViewById(R.id.sp_MinimumAccuracy);
        if (this.sp_MinimumAccuracy != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleMinimumAccuracy) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_MinimumAccuracy_help) );
            String MinimumAccuracy_desc[] = Settings.DescArray(settings.getSettings_MinimumAccuracy());
            this.sp_MinimumAccuracy.setAdapter(this.createArrayAdapter(MinimumAccuracy_desc));
        }
        
        this.sp_DistanceToTriggerMotion = (Spinner)this.findViewById(R.id.sp_DistanceToTriggerMotion);
        if (this.sp_DistanceToTriggerMotion != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleDistanceToTriggerMotion) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_DistanceToTriggerMotion_help) );
            // This row's widget name differs from its data: "distance to trigger motion" reads the
            // MinimumMovedMeters table. setDisplayedSettings and saveSettings must use the same
            // table, or positions will map to the wrong values.
            String DistanceToTriggerMotion_desc[] = Settings.DescArray(settings.getSettings_MinimumMovedMeters());
            this.sp_DistanceToTriggerMotion.setAdapter(this.createArrayAdapter(DistanceToTriggerMotion_desc));
        }
        
        this.sp_IntervalWhileMoving = (Spinner)this.findViewById(R.id.sp_IntervalWhileMoving);
        if (this.sp_IntervalWhileMoving != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleIntervalWhileMoving) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_IntervalWhileMoving_help) );
            String IntervalWhileMoving_desc[] = Settings.DescArray(settings.getSettings_MovingInterval());
            this.sp_IntervalWhileMoving.setAdapter(this.createArrayAdapter(IntervalWhileMoving_desc));
        }
        
        this.sp_MinimumHeadingChange = (Spinner)this.findViewById(R.id.sp_MinimumHeadingChange);
        if (this.sp_MinimumHeadingChange != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleMinimumHeadingChange) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_MinimumHeadingChange_help) );
            String MinimumHeadingChange_desc[] = Settings.DescArray(settings.getSettings_MinimumHeadingChange());
            this.sp_MinimumHeadingChange.setAdapter(this.createArrayAdapter(MinimumHeadingChange_desc));
        }
        
        this.sp_TimeToFullStop = (Spinner)this.findViewById(R.id.sp_TimeToFullStop);
        if (this.sp_TimeToFullStop != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleTimeToFullStop) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_TimeToFullStop_help) );
            String TimeToFullStop_desc[] = Settings.DescArray(settings.getSettings_TimeToFullStop());
            this.sp_TimeToFullStop.setAdapter(this.createArrayAdapter(TimeToFullStop_desc));
        }
        
        this.sp_IntervalWhileStopped = (Spinner)this.findViewById(R.id.sp_IntervalWhileStopped);
        if (this.sp_IntervalWhileStopped != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleIntervalWhileStopped) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_IntervalWhileStopped_help) );
            // "Interval while stopped" is backed by the DormantInterval table and setters, the
            // same pairing that setDisplayedSettings and saveSettings use.
            String IntervalWhileStopped_desc[] = Settings.DescArray(settings.getSettings_DormantInterval());
            this.sp_IntervalWhileStopped.setAdapter(this.createArrayAdapter(IntervalWhileStopped_desc));
        }

        // The minimum transmit interval row is hidden and not looked up, so
        // sp_MinimumTransmitInterval stays null.
        this.setViewVisibility(R.id.sp_titleMinimumTransmitInterval, View.GONE);
        this.setViewVisibility(R.id.sp_MinimumTransmitInterval_help, View.GONE);
        this.setViewVisibility(R.id.sp_MinimumTransmitInterval     , View.GONE);
        
        this.sp_DistanceUnits = (Spinner)this.findViewById(R.id.sp_DistanceUnits);
        if (this.sp_DistanceUnits != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleDistanceUnits) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_DistanceUnits_help) );
            String DistanceUnits_desc[] = Settings.DescArray(settings.getSettings_DistanceUnits());
            this.sp_DistanceUnits.setAdapter(this.createArrayAdapter(DistanceUnits_desc));
        }
        
        // The odometer title view is kept in a field because setDisplayedSettings rewrites it with
        // a unit suffix.
        this.sp_Odometer = (TextView)this.findViewById(R.id.sp_Odometer);
        this.sp_OdometerTitle = (TextView)this.findViewById(R.id.sp_titleOdometer);
        this.textColorList.add( this.sp_OdometerTitle );
        this.labelColorList.add((TextView)this.findViewById(R.id.sp_Odometer_help) );
 
        this.sp_DistanceToTriggerOdometer = (Spinner)this.findViewById(R.id.sp_DistanceToTriggerOdometer);
        if (this.sp_DistanceToTriggerOdometer != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleDistanceToTriggerOdometer) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_DistanceToTriggerOdometer_help) );
            String DistanceToTriggerOdometer_desc[] = Settings.DescArray(settings.getSettings_OdometerMovedMeters());
            this.sp_DistanceToTriggerOdometer.setAdapter(this.createArrayAdapter(DistanceToTriggerOdometer_desc));
        }

        this.sp_LowBatteryThreshold = (Spinner)this.findViewById(R.id.sp_LowBatteryThreshold);
        if (this.sp_LowBatteryThreshold != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleLowBatteryThreshold) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_LowBatteryThreshold_help) );
            String LowBatteryThreshold_desc[] = Settings.DescArray(settings.getSettings_LowBatteryThreshold());
            this.sp_LowBatteryThreshold.setAdapter(this.createArrayAdapter(LowBatteryThreshold_desc));
        }
        
        if (ALLOW_DateFormat) {
            
            this.sp_DateFormat = (Spinner)this.findViewById(R.id.sp_DateFormat);
            if (this.sp_DateFormat != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleDateFormat) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_DateFormat_help) );
                String DateFormat_desc[] = Settings.DescArray(settings.getSettings_DateFormat());
                this.sp_DateFormat.setAdapter(this.createArrayAdapter(DateFormat_desc));
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleDateFormat, View.GONE);
            this.setViewVisibility(R.id.sp_DateFormat_help, View.GONE);
            this.setViewVisibility(R.id.sp_DateFormat     , View.GONE);
            
        }
        
        if (ALLOW_TimeFormat) {
            
            this.sp_TimeFormat = (Spinner)this.findViewById(R.id.sp_TimeFormat);
            if (this.sp_TimeFormat != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleTimeFormat) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_TimeFormat_help) );
                String TimeFormat_desc[] = Settings.DescArray(settings.getSettings_TimeFormat());
                this.sp_TimeFormat.setAdapter(this.createArrayAdapter(TimeFormat_desc));
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleTimeFormat, View.GONE);
            this.setViewVisibility(R.id.sp_TimeFormat_help, View.GONE);
            this.setViewVisibility(R.id.sp_TimeFormat     , View.GONE);
            
        }

        // The map type row is always hidden, so sp_PreferredMapType is never assigned and its
        // fallback is used on save.
        this.setViewVisibility(R.id.sp_titlePreferredMapType, View.GONE);
        this.setViewVisibility(R.id.sp_PreferredMapType_help, View.GONE);
        this.setViewVisibility(R.id.sp_PreferredMapType     , View.GONE);
        
        if (SHOW_SaveEventsOnExit) {
            
            this.sp_SaveEventsOnExit = (Spinner)this.findViewById(R.id.sp_SaveEventsOnExit);
            if (this.sp_SaveEventsOnExit != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleSaveEventsOnExit) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_SaveEventsOnExit_help) );
                String SaveEventsOnExit_desc[] = Settings.DescArray(settings.getSettings_SaveEventsOnExit());
                this.sp_SaveEventsOnExit.setAdapter(this.createArrayAdapter(SaveEventsOnExit_desc));
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleSaveEventsOnExit, View.GONE);
            this.setViewVisibility(R.id.sp_SaveEventsOnExit_help, View.GONE);
            this.setViewVisibility(R.id.sp_SaveEventsOnExit     , View.GONE);
            
        }

        if (SHOW_AutoStartOnBoot) {
            
            this.sp_AutoStartOnBoot = (Spinner)this.findViewById(R.id.sp_AutoStartOnBoot);
            if (this.sp_AutoStartOnBoot != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleAutoStartOnBoot) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_AutoStartOnBoot_help) );
                String AutoStartOnBoot_desc[] = Settings.DescArray(settings.getSettings_AutoStartOnBoot());
                this.sp_AutoStartOnBoot.setAdapter(this.createArrayAdapter(AutoStartOnBoot_desc));
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleAutoStartOnBoot, View.GONE);
            this.setViewVisibility(R.id.sp_AutoStartOnBoot_help, View.GONE);
            this.setViewVisibility(R.id.sp_AutoStartOnBoot     , View.GONE);
            
        }
        
        this.sp_ColorTheme = (Spinner)this.findViewById(R.id.sp_ColorTheme);
        if (this.sp_ColorTheme != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleColorTheme) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_ColorTheme_help) );
            String ColorTheme_desc[] = Settings.DescArray(settings.getSettings_ColorTheme());
            this.sp_ColorTheme.setAdapter(this.createArrayAdapter(ColorTheme_desc));
        }
        
        if (SHOW_NotifyUpdateAvailable) {
            
            this.sp_NotifyUpdateAvailable = (Spinner)this.findViewById(R.id.sp_NotifyUpdateAvailable);
            if (this.sp_NotifyUpdateAvailable != null) {
                this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleNotifyUpdateAvailable) );
                this.labelColorList.add((TextView)this.findViewById(R.id.sp_NotifyUpdateAvailable_help) );
                String NotifyUpdateAvailable_desc[] = Settings.DescArray(settings.getSettings_NotifyUpdateAvailable());
                this.sp_NotifyUpdateAvailable.setAdapter(this.createArrayAdapter(NotifyUpdateAvailable_desc));
            }
            
        } else {
            
            this.setViewVisibility(R.id.sp_titleNotifyUpdateAvailable, View.GONE);
            this.setViewVisibility(R.id.sp_NotifyUpdateAvailable_help, View.GONE);
            this.setViewVisibility(R.id.sp_NotifyUpdateAvailable     , View.GONE);

        }

        this.sp_ReportErrors = (Spinner)this.findViewById(R.id.sp_ReportErrors);
        if (this.sp_ReportErrors != null) {
            this.textColorList.add( (TextView)this.findViewById(R.id.sp_titleReportErrors) );
            this.labelColorList.add((TextView)this.findViewById(R.id.sp_ReportErrors_help) );
            String ReportErrors_desc[] = Settings.DescArray(settings.getSettings_ReportErrors());
            this.sp_ReportErrors.setAdapter(this.createArrayAdapter(ReportErrors_desc));
        }

        this.sp_btnSave = (Button)this.findViewById(R.id.sp_btnSave);
        this.btnColorList.add(this.sp_btnSave);
        // Save writes the local copy through saveSettings first, then returns RESULT_OK to the
        // caller and closes the page.
        this.sp_btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSettings();
                GTClient.PLog.w("GTC", "[sp_] Settings saved");
                SettingsPage.this.setResult(Activity.RESULT_OK, new Intent());
                SettingsPage.this.finish();
            }
        });

        this.sp_btnCancel = (Button)this.findViewById(R.id.sp_btnCancel);
        this.btnColorList.add(this.sp_btnCancel);
        // Cancel leaves without touching Settings. Edits made on the page only live in the widgets
        // and are discarded.
        this.sp_btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsPage.this.setResult(Activity.RESULT_CANCELED, new Intent());
                SettingsPage.this.finish();
            }
        });

        // Runs last, after every title, help label and button has been added to the three color
        // lists, so all of them get themed in one pass.
        this.resetColorTheme();

    }

    /**
     * Produces the displayed mobile ID for a given type value. "android" and "device" (any letter
     * case) pick the matching platform ID; any other type yields a blank one.
     */
    private void displayMobileID(String V, GTCPlatform gtcPlat, Settings settings)
    {
        String MID = "";
        String UID;
        if (V.equalsIgnoreCase("android")) {
            UID = gtcPlat.getPlatformAndroidID();
        } else 
        if (V.equalsIgnoreCase("device")) {
            UID = gtcPlat.getPlatformDeviceID();
        } else {
            UID = "";
        }
        // The default ID from the platform is fetched up front and used only when the
        // type-specific ID is blank.
        String dftMID = gtcPlat.getMobileID(settings);
        if (!StringTools.isBlank(UID)) {
            // A non-blank platform ID is passed through applyMobileIDProfile together with the
            // active profile, and the result is shown without a marker.
            MID = gtcPlat.applyMobileIDProfile(UID, settings.getActiveProfile());
        } else 
        if (!StringTools.isBlank(dftMID)) {
            // The trailing "  *" marks a fallback value. For example, type "device" with a blank
            // device ID and a default of "123" shows "123  *". If both are blank, the
            // sp_NotAvailable string is shown between asterisks.
            MID = dftMID + "  *";
        } else {
            MID = "* " + this.getString(R.string.sp_NotAvailable) + " *";
        }
        this.sp_MobileID.setText(MID);
    }
    
    /**
     * Every spinner on the page uses this adapter, with the R.layout.spinner item view and the
     * R.layout.spinner_dropdown_item drop-down view. The array order defines the position-to-value
     * mapping used on save.
     */
    private ArrayAdapter<String> createArrayAdapter(String S[])
    {
        ArrayAdapter<String> AA = new ArrayAdapter<String>(this, R.layout.spinner, S);
        AA.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return AA;
    }
    
    private void showAccountPasswordLogin(boolean show, boolean alsoNickname)
    {
        // The account, user and password rows follow show alone. The nickname row needs both
        // flags. For example, (true, false) shows the three login rows but hides the nickname.
        int    vis = show?                         View.VISIBLE : View.GONE;
        int phVis  = (show && alsoNickname)? View.VISIBLE : View.GONE;

        this.setViewVisibility(R.id.sp_titleAccountID, vis);
        this.setViewVisibility(R.id.sp_AccountID_help,vis);
        View accountIDView = this.findViewById(R.id.sp_AccountID);
        if (accountIDView != null) {
            // Hiding a row also empties its text, so rows that are shown again start blank until
            // setDisplayedSettings fills them.
            if (!show && (accountIDView instanceof TextView)) { ((TextView)accountIDView).setText(""); }
            accountIDView.setVisibility(vis);
        }
        
        this.setViewVisibility(R.id.sp_titleUserID, vis);
        this.setViewVisibility(R.id.sp_UserID_help, vis);
        View userIDView = this.findViewById(R.id.sp_UserID);
        if (userIDView != null) {
            if (!show && (userIDView instanceof TextView)) { ((TextView)userIDView).setText(""); }
            userIDView.setVisibility(vis);
        }

        this.setViewVisibility(R.id.sp_titlePassword, vis);
        this.setViewVisibility(R.id.sp_Password_help, vis);
        View passwdView = this.findViewById(R.id.sp_Password);
        if (passwdView != null) {
            if (!show && (passwdView instanceof TextView)) { ((TextView)passwdView).setText(""); }
            passwdView.setVisibility(vis);
        }
        
        this.setViewVisibility(R.id.sp_titlePhoneNickname, phVis);
        this.setViewVisibility(R.id.sp_PhoneNickname_help, phVis);
        View phNicknameView = this.findViewById(R.id.sp_PhoneNickname);
        if (phNicknameView != null) {
            if (!show && (phNicknameView instanceof TextView)) { ((TextView)phNicknameView).setText(""); }
            phNicknameView.setVisibility(phVis);
        }

        // -- the phone description view is not looked up
        View phDescView = null;
        if (phDescView != null) {
            if (!show && (phDescView instanceof TextView)) { ((TextView)phDescView).setText(""); }
            phDescView.setVisibility(phVis);
        }
        
    }
    
    // ------------------------------------------------------------------------
    
    private Vector<TextView>  labelColorList  = new Vector<TextView>();
    /**
     * Collected during _initUI: help labels, row titles and buttons. ColorTheme.ResetPageColors
     * receives all three lists, so a new row must be added here to pick up the theme colors.
     */
    private Vector<TextView>  textColorList   = new Vector<TextView>();
    private Vector<Button>    btnColorList    = new Vector<Button>();
    
    /**
     * Passes the page background, the content view and the three collected lists to ColorTheme.
     * Its return value is passed straight back to the caller.
     */
    public boolean resetColorTheme()
    {
        View pageView   = this.findViewById(R.id.sp_backgroundView);
        View lightView  = this.findViewById(R.id.sp_SettingsContent);
        return ColorTheme.ResetPageColors(this, pageView, lightView, this.labelColorList, this.textColorList, this.btnColorList);
    }

    // ------------------------------------------------------------------------

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Copies values from the local Settings into the widgets, skipping any widget whose field is
     * null. Everything runs inside one try block that swallows any Throwable. A failure partway
     * through leaves the later widgets at whatever they showed before.
     */
    public void setDisplayedSettings()
    {

        // -- global objects
        GTClient gtc                = GTClient.getInstance();
        PlatformInterface platform  = gtc.getPlatform();
        Settings settings           = this.getSettings();
        // A second Settings for the empty profile name. It serves only as the source of the server
        // address when the current profile has none.
        Settings dftProfSettings    = new Settings(""); // the empty profile
        
        // -- set Settings UI values
        try {
            
            if (this.sp_ActiveProfile != null) {
                String actProf = settings.getActiveProfile();
                int pos = Settings.IndexOf(settings.getSettings_ActiveProfile(), actProf);
                this.sp_ActiveProfile.setSelection(pos);
            }
    
            if (this.sp_ProfileName != null) {
                String NM = settings.getProfileName();
                this.sp_ProfileName.setText(NM);
            }
    
            // The mobile ID type is read once and used both to select the spinner and to render
            // the ID text, so the two agree on first display.
            String mobIDType = settings.getMobileIDType();
            if (this.sp_MobileIDType != null) {
                int pos = Settings.IndexOf(settings.getSettings_MobileIDType(), mobIDType);
                this.sp_MobileIDType.setSelection(pos);
            }
            if (this.sp_MobileID != null) {
                this.displayMobileID(mobIDType, (GTCPlatform)platform, settings);
            }
    
            // The active account ID from GTClient can override the stored login account in the
            // account block below.
            String accountID  = gtc.getAccountID();
            gtc.getDeviceID();
    
            // Server Address
            String servURL = settings.getServerAddress();
            // A blank address in a non-default profile is replaced by the default profile's
            // address. A blank address in the default profile is shown as blank.
            if (StringTools.isBlank(servURL) && !settings.isDefaultProfile()) {
                // current profile contains no ServerAddress, use default profile URL
                servURL = dftProfSettings.getServerAddress();
            }
            if (this.sp_ServerURL_text != null) {
                this.sp_ServerURL_text.setText(servURL);
            } else
            if (this.sp_ServerURL_spin != null) {
                // The spinner is positioned by looking the URL up in the same table that built its
                // adapter.
                int pos = Settings.IndexOf(settings.getSettings_ServerAddress(), servURL);
                this.sp_ServerURL_spin.setSelection(pos);
            }
            
            if (this.sp_AccountID != null) {
            
                // Account rows are shown and filled only when isCelltracServerAddress() reports
                // true for the current address. Otherwise showAccountPasswordLogin(false, false)
                // hides and blanks them.
                boolean appCfgAccount = settings.isCelltracServerAddress();
                if (appCfgAccount) {
                    // CelltracNet account
                    this.showAccountPasswordLogin(true, settings.isCelltracServerAddress());
                    String loginAcctID          = settings.getLoginAccount();
                    String loginUserID          = settings.getLoginUser();
                    String loginPassword        = settings.getLoginPassword();
                    String loginDeviceNickname  = settings.getDeviceNickname();
                    String loginDeviceDesc      = settings.getDeviceDescription();
                    // Active AccountID takes precedence over preferred AccountID
                    if (!StringTools.isBlank(accountID) && !loginAcctID.equalsIgnoreCase(accountID)) {
                        // When GTClient has a non-blank active account that differs, ignoring
                        // case, from the stored login account, the active one is shown and the
                        // user and password are blanked. For example, a stored "acme" with an
                        // active "demo" shows "demo" with empty user and password fields.
                        loginAcctID     = accountID;
                        loginUserID     = "";
                        loginPassword   = "";
                    }
                    this.sp_AccountID.setText(loginAcctID);
                    if (this.sp_UserID != null) {
                        this.sp_UserID.setText(loginUserID);
                    }
                    if (this.sp_Password != null) {
                        this.sp_Password.setText(loginPassword);
                    }
                    if (this.sp_PhoneNickname != null) {
                        this.sp_PhoneNickname.setText(loginDeviceNickname);
                    }
                    if (this.sp_PhoneDescription != null) {
                        this.sp_PhoneDescription.setText(loginDeviceDesc);
                    }
                } else {
                    // non-CelltracNet account
                    this.showAccountPasswordLogin(false, false);
                }

            }
    
            // Each spinner below repeats one step: read the current value, find its index in the
            // option table with Settings.IndexOf, and select that index. Numeric values are looked
            // up as long or double and text values as strings.
            if (this.sp_ScreenPowerMode != null) {
                String screenPowerMode = settings.getScreenPowerMode();
                int pos = Settings.IndexOf(settings.getSettings_ScreenPowerMode(), screenPowerMode);
                this.sp_ScreenPowerMode.setSelection(pos);
            }
    
            if (this.sp_LocationProvider != null) {
                String locProv = settings.getLocationProvider();
                int pos = Settings.IndexOf(settings.getSettings_LocationProvider(), locProv);
                this.sp_LocationProvider.setSelection(pos);
            }
    
            if (this.sp_GpsAccuracyTimeout != null) {
                long gpsAcc = settings.getGpsAccuracyTimeout(); // seconds
                int pos = Settings.IndexOf(settings.getSettings_GpsAccuracyTimeout(), gpsAcc);
                this.sp_GpsAccuracyTimeout.setSelection(pos);
            }
    
            if (this.sp_GpsUpdateInterval != null) {
                long gpsInt = settings.getGpsUpdateInterval(); // seconds
                int pos = Settings.IndexOf(settings.getSettings_GpsUpdateInterval(), gpsInt);
                this.sp_GpsUpdateInterval.setSelection(pos);
            }
    
            if (this.sp_GpsUpdateInterval2 != null) {
                long gpsInt2 = settings.getGpsUpdateInterval2(); // seconds
                int pos = Settings.IndexOf(settings.getSettings_GpsUpdateInterval2(), gpsInt2);
                this.sp_GpsUpdateInterval2.setSelection(pos);
            }
    
            if (this.sp_GpsMinimumDistance != null) {
                double minDist = settings.getGpsMinimumDistance(); // minimum moved meters
                int pos = Settings.IndexOf(settings.getSettings_GpsMinimumDistance(), minDist);
                this.sp_GpsMinimumDistance.setSelection(pos);
            }
    
            if (this.sp_MinimumAccuracy != null) {
                double minAccKM = settings.getMinimumAccuracy(); // minimum accuracy
                int pos = Settings.IndexOf(settings.getSettings_MinimumAccuracy(), minAccKM);
                this.sp_MinimumAccuracy.setSelection(pos);
            }
    
            if (this.sp_DistanceToTriggerMotion != null) {
                double minDist = settings.getMinimumMovedMeters(); // minimum moved meters
                int pos = Settings.IndexOf(settings.getSettings_MinimumMovedMeters(), minDist);
                this.sp_DistanceToTriggerMotion.setSelection(pos);
            }
    
            if (this.sp_IntervalWhileMoving != null) {
                long movingInterval = settings.getMovingInterval(); // seconds
                int pos = Settings.IndexOf(settings.getSettings_MovingInterval(), movingInterval);
                this.sp_IntervalWhileMoving.setSelection(pos);
            }
    
            if (this.sp_MinimumHeadingChange != null) {
                double minHeadingChg = settings.getMinimumHeadingChange();
                int pos = Settings.IndexOf(settings.getSettings_MinimumHeadingChange(), minHeadingChg);
                this.sp_MinimumHeadingChange.setSelection(pos);
            }
    
            if (this.sp_TimeToFullStop != null) {
                long fullStop = settings.getTimeToFullStop(); // seconds
                int pos = Settings.IndexOf(settings.getSettings_TimeToFullStop(), fullStop);
                this.sp_TimeToFullStop.setSelection(pos);
            }
    
            if (this.sp_IntervalWhileStopped != null) {
                long dormantInt = settings.getDormantInterval(); // seconds
                int pos = Settings.IndexOf(settings.getSettings_DormantInterval(), dormantInt);
                this.sp_IntervalWhileStopped.setSelection(pos);
            }
            
            if (this.sp_MinimumTransmitInterval != null) {
                long txInt = settings.getMinimumTransmitInterval(); // seconds
                int pos = Settings.IndexOf(settings.getSettings_MinimumTransmitInterval(), txInt);
                this.sp_MinimumTransmitInterval.setSelection(pos);
            }
    
            // Captured before the odometer is formatted, so the number shown and the units later
            // used by saveSettings to convert it back are the same.
            this.lastDistUnits = settings.getDistanceUnits();
            if (this.sp_DistanceUnits != null) {
                int pos = Settings.IndexOf(settings.getSettings_DistanceUnits(), this.lastDistUnits);
                this.sp_DistanceUnits.setSelection(pos);
            }
    
            if (this.sp_Odometer != null) {
                double odom      = settings.getLastOdometerKM();
                // A units name GeoPoint does not recognize falls back to MILES. The stored
                // kilometres are converted to those units and formatted with a precision argument
                // of 1.
                GeoPoint.DistanceUnits du = GeoPoint.GetDistanceUnitsForName(this.lastDistUnits, GeoPoint.DistanceUnits.MILES);
                String  odomS    = StringTools.formatDouble(du.convertFromKM(odom),1);
                this.sp_Odometer.setText(odomS);
                if (this.sp_OdometerTitle != null) {
                    String odomTitle = this.getString(R.string.sp_Odometer);
                    // The title becomes the sp_Odometer string followed by the unit abbreviation
                    // in parentheses, so the user can see which units the number is in.
                    this.sp_OdometerTitle.setText(odomTitle + " (" + du.toDistanceAbbr() + ")");
                }
            }
    
            if (this.sp_DistanceToTriggerOdometer != null) {
                double minDist = settings.getOdometerMovedMeters(); // minimum moved meters
                int pos = Settings.IndexOf(settings.getSettings_OdometerMovedMeters(), minDist);
                this.sp_DistanceToTriggerOdometer.setSelection(pos);
            }
    
            if (this.sp_LowBatteryThreshold != null) {
                double lowBat = settings.getLowBatteryThreshold();
                int pos = Settings.IndexOf(settings.getSettings_LowBatteryThreshold(), lowBat);
                this.sp_LowBatteryThreshold.setSelection(pos);
            }
    
            if (this.sp_DateFormat != null) {
                String dateFormat = settings.getDateFormat();
                int pos = Settings.IndexOf(settings.getSettings_DateFormat(), dateFormat);
                this.sp_DateFormat.setSelection(pos);
            }
    
            if (this.sp_TimeFormat != null) {
                String timeFormat = settings.getTimeFormat();
                int pos = Settings.IndexOf(settings.getSettings_TimeFormat(), timeFormat);
                this.sp_TimeFormat.setSelection(pos);
            }
    
            if (this.sp_PreferredMapType != null) {
                String mapType = settings.getPreferredMapType();
                int pos = Settings.IndexOf(settings.getSettings_PreferredMapType(), mapType);
                this.sp_PreferredMapType.setSelection(pos);
            }
    
            if (this.sp_SaveEventsOnExit != null) {
                // Boolean settings are converted with String.valueOf, so true is looked up as
                // "true" in a table of string values.
                String saveOnExit = String.valueOf(settings.getSaveEventsOnExit());
                int pos = Settings.IndexOf(settings.getSettings_SaveEventsOnExit(), saveOnExit);
                this.sp_SaveEventsOnExit.setSelection(pos);
            }
    
            if (this.sp_AutoStartOnBoot != null) {
                String autoStartOnBoot = String.valueOf(settings.getAutoStartOnBoot());
                int pos = Settings.IndexOf(settings.getSettings_AutoStartOnBoot(), autoStartOnBoot);
                this.sp_AutoStartOnBoot.setSelection(pos);
            }
    
            if (this.sp_NotifyUpdateAvailable != null) {
                String notifyUpdate = settings.getNotifyUpdateAvailable();
                int pos = Settings.IndexOf(settings.getSettings_NotifyUpdateAvailable(), notifyUpdate);
                this.sp_NotifyUpdateAvailable.setSelection(pos);
            }
    
            if (this.sp_ReportErrors != null) {
                String reportErrors = String.valueOf(settings.getReportErrors());
                int pos = Settings.IndexOf(settings.getSettings_ReportErrors(), reportErrors);
                this.sp_ReportErrors.setSelection(pos);
            }
            
            if (this.sp_ColorTheme != null) {
                String colorTheme = settings.getColorTheme();
                int pos = Settings.IndexOf(settings.getSettings_ColorTheme(), colorTheme);
                this.sp_ColorTheme.setSelection(pos);
            }
            
        } catch (Throwable th) {
            // ignore
        }
        
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Reads every widget back into the local Settings, falling back to a fixed value or a DFLT_
     * constant when a widget is absent or its value fails the check. All writes happen between
     * propertiesWillChange and propertiesChanged, so a new setting should be added inside that
     * span. The odometer goes to GTClient and not to Settings.
     */
    private void saveSettings()
    {

        // -- global objects
        GTClient gtc = GTClient.getInstance();
        gtc.getPlatform();
        Settings settings = this.getSettings();
        
        // -- save Settings UI values
        settings.propertiesWillChange();

        // server address
        if (this.sp_ServerURL_text != null) {
            // In fixed-only mode, or when the field is disabled, the stored address is kept.
            // Otherwise the typed text becomes both the address and its description.
            if (this.sp_ServerURL_text.isEnabled() && !settings.fixedServerAddressOnly()) {
                String servURL = this.sp_ServerURL_text.getText().toString();
                settings.setServerAddress(servURL);
                settings.setServerDescription(servURL);
            }
        } else
        if (this.sp_ServerURL_spin != null) {
            String L[][] = settings.getSettings_ServerAddress();
            int I = this.sp_ServerURL_spin.getSelectedItemPosition();
            // The selected position is turned back into a URL with ValueAt on the same table used
            // for the labels. A URL that containsServerAddress does not accept is logged and
            // replaced by the default address and the "Default" description.
            String servURL = Settings.ValueAt(L, I);
            if (settings.containsServerAddress(servURL)) {
                String D = Settings.DescAt(L, I);
                settings.setServerAddress(servURL);
                // A blank description from the table falls back to the URL itself.
                settings.setServerDescription(StringTools.blankDefault(D,servURL));
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid ServerAddress: " + servURL);
                settings.setServerAddress(settings.getDefaultServerAddress());
                settings.setServerDescription(this.getString(R.string.Default));
            }
        } else {
            // With neither server widget present, the default server address is written.
            settings.setServerAddress(settings.getDefaultServerAddress());
            settings.setServerDescription(this.getString(R.string.Default));
        }

        // account login credentials
        boolean appCfgAccount = settings.isCelltracServerAddress();
        // Away from a Celltrac server, a save blanks the login account, user, password, nickname
        // and description.
        if (this.sp_AccountID != null && appCfgAccount) {
            // Credentials are taken from the fields only when the address just saved counts as
            // that server type. The check runs after the server address has been written, so a
            // newly chosen address decides it.
            String loginAcct = this.sp_AccountID.getText().toString();
            settings.setLoginAccount(loginAcct);
            if (this.sp_UserID != null) {
                String loginUser = this.sp_UserID.getText().toString();
                settings.setLoginUser(loginUser);
            }
            if (this.sp_Password != null) {
                String loginPass = this.sp_Password.getText().toString();
                settings.setLoginPassword(loginPass);
            }
            if (this.sp_PhoneNickname != null) {
                String nickname = this.sp_PhoneNickname.getText().toString();
                settings.setDeviceNickname(nickname);
            }
            if (this.sp_PhoneDescription != null) {
                String desc = this.sp_PhoneDescription.getText().toString();
                settings.setDeviceDescription(desc);
            }
        } else {
            // Any other address blanks all five login values, even if the fields held text.
            settings.setLoginAccount("");
            settings.setLoginUser("");
            settings.setLoginPassword("");
            settings.setDeviceNickname("");
            settings.setDeviceDescription("");
        }

        if (this.sp_ActiveProfile != null) {
            // The selected profile is accepted only if it appears in ABSM_activeProfile; otherwise
            // the empty profile is written. With the profile rows hidden, this field is null and
            // the else branch writes "".
            int I = this.sp_ActiveProfile.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_ActiveProfile(), I);
            if (StringTools.contains(Settings.ABSM_activeProfile, S)) {
                settings.setActiveProfile(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid ActiveProfile: " + S);
                settings.setActiveProfile("");
            }
        } else {
            settings.setActiveProfile("");
        }
        if (this.sp_ProfileName != null) {
            String name = this.sp_ProfileName.getText().toString();
            settings.setProfileName(name);
        } else {
            settings.setProfileName("");
        }
        
        // Text-valued spinners are validated against their ABSM_ list before storing. A value not
        // in the list is logged and replaced by a fixed fallback, here "device".
        if (this.sp_MobileIDType != null) {
            int I = this.sp_MobileIDType.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_MobileIDType(), I);
            if (StringTools.contains(Settings.ABSM_mobileIDType, S)) {
                settings.setMobileIDType(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid MobileIDType: " + S);
                settings.setMobileIDType("device");
            }
        } else {
            settings.setMobileIDType("device");
        }
        
        if (this.sp_ScreenPowerMode != null) {
            int I = this.sp_ScreenPowerMode.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_ScreenPowerMode(), I);
            if (StringTools.contains(Settings.ABSM_screenPowerMode, S)) {
                settings.setScreenPowerMode(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid ScreenPowerMode: " + S);
                settings.setScreenPowerMode("cpu");
            }
        } else {
            settings.setScreenPowerMode("cpu");
        }

        if (this.sp_LocationProvider != null) {
            int I = this.sp_LocationProvider.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_LocationProvider(), I);
            if (StringTools.contains(Settings.ABSM_locationProvider, S)) {
                settings.setLocationProvider(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid LocationProvider: " + S);
                settings.setLocationProvider("gps");
            }
        } else {
            settings.setLocationProvider("gps");
        }

        if (this.sp_GpsAccuracyTimeout != null) {
            int I = this.sp_GpsAccuracyTimeout.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_GpsAccuracyTimeout(), I);
            // Numeric spinners parse the table value with 0 as the fallback argument and accept
            // any result that is zero or more. Only a negative result goes to the error branch and
            // the DFLT_ constant.
            long L = StringTools.parseLong(V,0L);
            if (L >= 0L) {
                settings.setGpsAccuracyTimeout(L);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid GpsAccuracyTimeout: " + L);
                settings.setGpsAccuracyTimeout(Settings.DFLT_gpsAccuracyTimeout);
            }
        } else {
            settings.setGpsAccuracyTimeout(Settings.DFLT_gpsAccuracyTimeout);
        }

        if (this.sp_GpsUpdateInterval != null) {
            int I = this.sp_GpsUpdateInterval.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_GpsUpdateInterval(), I);
            long L = StringTools.parseLong(V,0L);
            if (L >= 0L) {
                settings.setGpsUpdateInterval(L);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid GpsUpdateInterval: " + L);
                settings.setGpsUpdateInterval(Settings.DFLT_gpsUpdateInterval);
            }
        } else {
            settings.setGpsUpdateInterval(Settings.DFLT_gpsUpdateInterval);
        }

        if (this.sp_GpsUpdateInterval2 != null) {
            int I = this.sp_GpsUpdateInterval2.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_GpsUpdateInterval2(), I);
            long L = StringTools.parseLong(V,0L);
            if (L >= 0L) {
                settings.setGpsUpdateInterval2(L);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid GpsUpdateInterval2: " + L);
                // The second update interval falls back to 0 rather than to a DFLT_ constant, both
                // on a negative value and when the row is absent.
                settings.setGpsUpdateInterval2(0L);
            }
        } else {
            settings.setGpsUpdateInterval2(0L);
        }

        if (this.sp_GpsMinimumDistance != null) {
            int I = this.sp_GpsMinimumDistance.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_GpsMinimumDistance(), I);
            double D = StringTools.parseDouble(V,0.0);
            if (D >= 0.0) {
                settings.setGpsMinimumDistance(D);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid GpsMinimumDistance: " + D);
                settings.setGpsMinimumDistance(0.0);
            }
        } else {
            settings.setGpsMinimumDistance(0.0);
        }

        if (this.sp_MinimumAccuracy != null) {
            int I = this.sp_MinimumAccuracy.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_MinimumAccuracy(), I);
            double D = StringTools.parseDouble(V,0.0);
            if (D >= 0.0) {
                settings.setMinimumAccuracy(D);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid MinimumAccuracy: " + D);
                // The minimum accuracy fallback comes from a method on the Settings instance
                // rather than from a static DFLT_ constant.
                settings.setMinimumAccuracy(settings.getMinimumAccuracy_default());
            }
        } else {
            settings.setMinimumAccuracy(settings.getMinimumAccuracy_default());
        }

        if (this.sp_DistanceToTriggerMotion != null) {
            int I = this.sp_DistanceToTriggerMotion.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_MinimumMovedMeters(), I);
            double D = StringTools.parseDouble(V,0.0);
            if (D >= 0.0) {
                settings.setMinimumMovedMeters(D);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid MinimumMovedMeters: " + D);
                settings.setMinimumMovedMeters(Settings.DFLT_minimumMovedMeters);
            }
        } else {
            settings.setMinimumMovedMeters(Settings.DFLT_minimumMovedMeters);
        }

        if (this.sp_IntervalWhileMoving != null) {
            int I = this.sp_IntervalWhileMoving.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_MovingInterval(), I);
            long L = StringTools.parseLong(V,0L);
            if (L >= 0L) {
                settings.setMovingInterval(L);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid MovingInterval: " + L);
                settings.setMovingInterval(Settings.DFLT_movingInterval);
            }
        } else {
            settings.setMovingInterval(Settings.DFLT_movingInterval);
        }

        if (this.sp_MinimumHeadingChange != null) {
            int I = this.sp_MinimumHeadingChange.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_MinimumHeadingChange(), I);
            double D = StringTools.parseDouble(V,0.0);
            if (D >= 0.0) {
                settings.setMinimumHeadingChange(D);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid MinimumHeadingChange: " + D);
                settings.setMinimumHeadingChange(Settings.DFLT_minimumHeadingChange);
            }
        } else {
            settings.setMinimumHeadingChange(Settings.DFLT_minimumHeadingChange);
        }

        if (this.sp_TimeToFullStop != null) {
            int I = this.sp_TimeToFullStop.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_TimeToFullStop(), I);
            long L = StringTools.parseLong(V,0L);
            if (L >= 0L) {
                settings.setTimeToFullStop(L);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid TimeToFullStop: " + L);
                settings.setTimeToFullStop(Settings.DFLT_timeToFullStop);
            }
        } else {
            settings.setTimeToFullStop(Settings.DFLT_timeToFullStop);
        }

        if (this.sp_IntervalWhileStopped != null) {
            int I = this.sp_IntervalWhileStopped.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_DormantInterval(), I);
            long L = StringTools.parseLong(V,0L);
            if (L >= 0L) {
                settings.setDormantInterval(L);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid DormantInterval: " + L);
                settings.setDormantInterval(Settings.DFLT_dormantInterval);
            }
        } else {
            settings.setDormantInterval(Settings.DFLT_dormantInterval);
        }

        if (this.sp_MinimumTransmitInterval != null) {
            int I = this.sp_MinimumTransmitInterval.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_MinimumTransmitInterval(), I);
            long L = StringTools.parseLong(V,0L);
            if (L >= 0L) {
                settings.setMinimumTransmitInterval(L);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid MinimumTransmitInterval: " + L);
                settings.setMinimumTransmitInterval(0L);
            }
        } else {
            settings.setMinimumTransmitInterval(0L);
        }

        if (this.sp_DistanceUnits != null) {
            int I = this.sp_DistanceUnits.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_DistanceUnits(), I);
            // The distance units must appear in ABSM_distanceUnits; otherwise "miles" is stored.
            // This does not affect the odometer conversion below, which uses lastDistUnits.
            if (StringTools.contains(Settings.ABSM_distanceUnits, S)) {
                settings.setDistanceUnits(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid DistanceUnits: " + S);
                settings.setDistanceUnits("miles");
            }
        } else {
            settings.setDistanceUnits("miles");
        }

        if (this.sp_Odometer != null) {
            String V = this.sp_Odometer.getText().toString();
            // The -1.0 fallback sends unparsable text to the error branch. For example, typing
            // "abc" parses to -1.0, is logged, and resets the odometer to 0 km. A valid entry is
            // converted to kilometres and handed to GTClient.
            double D = StringTools.parseDouble(V,-1.0);
            if (D >= 0.0) {
                // The units are those the odometer was displayed in, so "10" shown as miles is
                // read back as 10 miles even if the units spinner was changed before saving.
                GeoPoint.DistanceUnits du = GeoPoint.GetDistanceUnitsForName(this.lastDistUnits, GeoPoint.DistanceUnits.MILES);
                double km = du.convertToKM(D);
                gtc.setOdometerKM(km);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid Odometer: " + D);
                gtc.setOdometerKM(0.0);
            }
        } else {
            gtc.setOdometerKM(0.0);
        }

        if (this.sp_DistanceToTriggerOdometer != null) {
            int I = this.sp_DistanceToTriggerOdometer.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_OdometerMovedMeters(), I);
            double D = StringTools.parseDouble(V,0.0);
            if (D >= 0.0) {
                settings.setOdometerMovedMeters(D);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid OdometerMovedMeters: " + D);
                settings.setOdometerMovedMeters(Settings.DFLT_odometerMovedMeters);
            }
        } else {
            settings.setOdometerMovedMeters(Settings.DFLT_odometerMovedMeters);
        }

        if (this.sp_LowBatteryThreshold != null) {
            int I = this.sp_LowBatteryThreshold.getSelectedItemPosition();
            String V = Settings.ValueAt(settings.getSettings_LowBatteryThreshold(), I);
            double B = StringTools.parseDouble(V,0.0);
            if (B >= 0.0) {
                settings.setLowBatteryThreshold(B);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid LowBatteryThreshold: " + B);
                settings.setLowBatteryThreshold(0.0);
            }
        } else {
            settings.setLowBatteryThreshold(0.0);
        }

        if (this.sp_DateFormat != null) {
            int I = this.sp_DateFormat.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_DateFormat(), I);
            if (StringTools.contains(Settings.ABSM_dateFormat, S)) {
                settings.setDateFormat(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid DateFormat: " + S);
                settings.setDateFormat("");
            }
        } else {
            settings.setDateFormat("");
        }

        if (this.sp_TimeFormat != null) {
            int I = this.sp_TimeFormat.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_TimeFormat(), I);
            if (StringTools.contains(Settings.ABSM_timeFormat, S)) {
                settings.setTimeFormat(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid TimeFormat: " + S);
                settings.setTimeFormat("h:mm:ss aa");
            }
        } else {
            settings.setTimeFormat("h:mm:ss aa");
        }

        if (this.sp_PreferredMapType != null) {
            int I = this.sp_PreferredMapType.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_PreferredMapType(), I);
            if (StringTools.contains(Settings.ABSM_preferredMapType, S)) {
                settings.setPreferredMapType(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid PreferredMapType: " + S);
                settings.setPreferredMapType("hybrid");
            }
        } else {
            settings.setPreferredMapType("hybrid");
        }

        if (this.sp_SaveEventsOnExit != null) {
            int I = this.sp_SaveEventsOnExit.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_SaveEventsOnExit(), I);
            // The string value is stored directly if it is in ABSM_saveEventsOnExit; otherwise
            // Settings.DFLT_saveEventsOnExit is used.
            if (StringTools.contains(Settings.ABSM_saveEventsOnExit, S)) {
                settings.setSaveEventsOnExit(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid SaveEventsOnExit: " + S);
                settings.setSaveEventsOnExit(Settings.DFLT_saveEventsOnExit);
            }
        } else {
            settings.setSaveEventsOnExit(Settings.DFLT_saveEventsOnExit);
        }

        if (this.sp_AutoStartOnBoot != null) {
            int I = this.sp_AutoStartOnBoot.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_AutoStartOnBoot(), I);
            if (StringTools.contains(Settings.ABSM_autoStartOnBoot, S)) {
                settings.setAutoStartOnBoot(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid AutoStartOnBoot: " + S);
                // Valid values go through the String setter, while both fallbacks call the boolean
                // overload with false.
                settings.setAutoStartOnBoot(false);
            }
        } else {
            settings.setAutoStartOnBoot(false);
        }

        if (this.sp_NotifyUpdateAvailable != null) {
            int I = this.sp_NotifyUpdateAvailable.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_NotifyUpdateAvailable(), I);
            if (StringTools.contains(Settings.ABSM_notifyUpdateAvailable, S)) {
                settings.setNotifyUpdateAvailable(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid NotifyUpdateAvailable: " + S);
                settings.setNotifyUpdateAvailable("about");
            }
        } else {
            settings.setNotifyUpdateAvailable("about");
        }

        if (this.sp_ReportErrors != null) {
            int I = this.sp_ReportErrors.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_ReportErrors(), I);
            if (StringTools.contains(Settings.ABSM_reportErrors, S)) {
                settings.setReportErrors(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid ReportErrors: " + S);
                // Report-errors falls back to true both for an unlisted value and when the row is
                // absent.
                settings.setReportErrors(true);
            }
        } else {
            settings.setReportErrors(true);
        }

        if (this.sp_ColorTheme != null) {
            int I = this.sp_ColorTheme.getSelectedItemPosition();
            String S = Settings.ValueAt(settings.getSettings_ColorTheme(), I);
            if (StringTools.contains(Settings.ABSM_colorTheme, S)) {
                settings.setColorTheme(S);
            } else {
                GTClient.PLog.e("GTC", "[sp_] Invalid ColorTheme: " + S);
                settings.setColorTheme("default");
            }
        } else {
            settings.setColorTheme("default");
        }

        // -- properties changed
        settings.propertiesChanged();

        // -- load server account info
        boolean AppCfgCelltracAccount = settings.isCelltracServerAddress();
        // After the properties are committed, a "GetUser" server command is queued when the
        // address is of that server type and login credentials are present. GTClient's user is
        // cleared first, before the command is queued.
        if (AppCfgCelltracAccount && settings.hasLoginCredentials()) {
            gtc.setUser(null);
            gtc.addServerCommand("GetUser", null, new Server.CommandCallback() { 
                public void commandDone(String cmd, String arg[], Object result) {
                    // The callback tells a returned User apart from a String error message.
                    if (result instanceof User) {
                        // User was returned
                        User userAck = (User)result;
                    } else
                    if (result instanceof String) {
                        // error response
                        String errMsg = (String)result;
                    }
                }
            });
        }
        
    }
    
    // ------------------------------------------------------------------------
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int itemID = item.getItemId();
        
        // The action bar Home button goes through the same exit prompt as the Back key instead of
        // closing straight away.
        switch (itemID) {
            case android.R.id.home:
                this._askExitSettings();
                return true;
        }
        
        return super.onOptionsItemSelected(item);
        
    }

    // ------------------------------------------------------------------------
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        switch (keyCode) {
            
            // Back is consumed here and opens the exit prompt. Other keys go to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                this._askExitSettings();
                return true;
                
        }
        
        return super.onKeyDown(keyCode, event);
    }

    // ------------------------------------------------------------------------
    
    private void _askExitSettings()
    {

        // The exit prompt has a positive "exit" button and a negative "stay" button. Choosing exit
        // leaves without saving, just as Cancel does.
        Compat.ShowModalDialog(this.mContext,
            this.getString(R.string.sp_ExitSettings),
            this.getString(R.string.sp_ExitSettings_wouldYouLikeTo),
            new Compat.OnClickListener() { // POS
                public String getTitle() {
                    return SettingsPage.this.getString(R.string.sp_ExitSettings_exit);
                }
                public void onClick(DialogInterface dialog, int item) {
                    // Exit returns RESULT_CANCELED and finishes without calling saveSettings, so
                    // pending edits are dropped.
                    SettingsPage.this.setResult(Activity.RESULT_CANCELED, new Intent());
                    SettingsPage.this.finish();
                }
            },
            null,
            new Compat.OnClickListener() { // NEG
                public String getTitle() {
                    return SettingsPage.this.getString(R.string.sp_ExitSettings_stay);
                }
                public void onClick(DialogInterface dialog, int item) {
                    // Stay only dismisses the dialog and leaves the page and its unsaved edits as
                    // they are.
                    dialog.cancel();
                }
            }
        );
        
    }
    
    // ------------------------------------------------------------------------
    
}
