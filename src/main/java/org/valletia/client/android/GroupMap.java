/*
 * Shows a Google map of a chosen device group or single device, with a spinner for picking which
 * one to show. onCreate reads the page type from the launching intent and builds the UI once.
 * onResume queues a "GetUser" server command; its callback fills the spinner and calls
 * _updateSelectedMap. _updateSelectedMap also runs when the spinner selection changes or the
 * my-location button is pressed, and queues a device-list or device-status command. The result of
 * that command is passed on the main thread to _updateDeviceList, which redraws the markers and
 * path and fits the camera to them. The camera zoom and center, and the last chosen group or
 * device, are kept in platform preferences so later runs can restore them.
 */
package org.valletia.client.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.DateTime;
import org.valletia.client.gtc.Device;
import org.valletia.client.gtc.DeviceGroup;
import org.valletia.client.gtc.DeviceName;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.GeoPoint;
import org.valletia.client.gtc.PlatformInterface;
import org.valletia.client.gtc.Server;
import org.valletia.client.gtc.Settings;
import org.valletia.client.gtc.StatusCodes;
import org.valletia.client.gtc.StringTools;
import org.valletia.client.gtc.User;

/**
*** Server group map page.
**/

public class GroupMap
    extends ActionBarActivity
{

   // ------------------------------------------------------------------------
   // ------------------------------------------------------------------------

    public  static final String  MAPPAGE_TYPE             = "MapPageType";
    /**
     * Accepted values of the MAPPAGE_TYPE extra, compared ignoring case in onCreate; any other
     * value, or no extras at all, lists both groups and devices.
     */
    public  static final String  MAPPAGE_GroupMap         = "GroupMap";
    public  static final String  MAPPAGE_DeviceMap        = "DeviceMap";

    /**
     * When true, _initUI tries to put the page title in the action bar and hide the in-page header
     * content.
     */
    private static final boolean SHOW_MapActionBar        = true;

    /**
     * When false, _initUI gives the map a location source that never reports a fix.
     */
    private static final boolean USE_MY_LOCATION_LAYER    = false;
    /**
     * Speeds up to and including this limit get yellow markers in a single-device path, and faster
     * speeds get green ones.
     */
    private static final double  SLOW_SPEED_KPH           = 32.18688; // 20 mph

   // ------------------------------------------------------------------------

    private boolean     addDeviceList     = true;
    /**
     * Together with addDeviceList, this is set in onCreate from the page type and picks the title
     * and the spinner contents.
     */
    private boolean     addDeviceGroups   = true;
    /**
     * Set on the first _initUI call so that later calls return early and listeners are not
     * registered twice.
     */
    private boolean     didInitUI         = false;

    // ------------------------------------------------------------------------

    private Handler     uiHandler         = null;
    /**
     * Created on the main looper in the constructor; server callbacks post their UI work through
     * it.
     */
    private TextView    appHeader         = null;
    /**
     * Created lazily on the first map update and then reused: it is shown for each server request,
     * dismissed when the result is drawn, and dismissed again in onDestroy.
     */
    private AlertDialog loadingDialog     = null;

    // ------------------------------------------------------------------------

    private Spinner     groupSelect       = null;
    /**
     * Holds the spinner entries in display order, as DeviceGroup or DeviceName objects, so a
     * spinner position indexes directly into this list.
     */
    private Vector<Object> devGroupList   = null;
    /**
     * The selected DeviceGroup or DeviceName; it is null until the spinner list is built, and
     * _updateSelectedMap does nothing while it is null.
     */
    private Object      lastSelectedDGN   = null;

    // ------------------------------------------------------------------------

    private static int GetGoogleMapType()
    {
        // Any preferred type other than road, satellite or hybrid, compared ignoring case, falls
        // back to the normal road map.
        int mapTypeId = GoogleMap.MAP_TYPE_NORMAL;
        Settings settings = GTClient.getInstance().getSettings();
        String mapTypeS = settings.getPreferredMapType();
        if (mapTypeS.equalsIgnoreCase("road")) {
            mapTypeId = GoogleMap.MAP_TYPE_NORMAL;
        } else
        if (mapTypeS.equalsIgnoreCase("satellite")) {
            mapTypeId = GoogleMap.MAP_TYPE_SATELLITE;
        } else
        if (mapTypeS.equalsIgnoreCase("hybrid")) {
            mapTypeId = GoogleMap.MAP_TYPE_HYBRID;
        }
        return mapTypeId;
    }

   // ------------------------------------------------------------------------

    private  Vector<Marker> devPushpins = new Vector<Marker>();
    /**
     * Created by the first single-device result and reused after that; each redraw replaces its
     * points instead of adding a new polyline.
     */
    private  Polyline       devMarkerPoly = null;
    private  SupportMapFragment mapFrag = null;
    private  GoogleMap      googleMap   = null;
    // Map width/height
    private  int            mapWidth    = 0;
    /**
     * Read from the map fragment's view in _initUI and used only to work out the camera padding;
     * it stays 0 if the fragment is absent.
     */
    private  int            mapHeight   = 0;

    // ------------------------------------------------------------------------

    private static class _GoogleNullLocationSource
        implements LocationSource
    {
        /**
         * Neither method keeps the listener, so the map never gets a location fix through this
         * source.
         */
        public void activate(OnLocationChangedListener myLocConsumer) { 
            // unused null location source
        }
        public void deactivate() { 
            // unused null location source
        }
    }

    /**
     * Held in a field only when USE_MY_LOCATION_LAYER is false, and set as the map's source in
     * _initUI.
     */
    private LocationSource mapLocSource = null;
    /**
     * Parses the "lat,lon" text that the camera listener saves, for example "51.5,-0.12"; a blank
     * string, fewer than two fields, or a pair that GeoPoint rejects gives null, and a field that
     * fails to parse is read as 0.0.
     */
    private static LatLng ParseLatLng(String latLonS)
    {
        LatLng latLng = null;
        if (!StringTools.isBlank(latLonS)) {
            // latitude,longitude
            String LL[] = latLonS.split(",");
            if (LL.length >= 2) {
                double lat = StringTools.parseDouble(LL[0], 0.0);
                double lon = StringTools.parseDouble(LL[1], 0.0);
                if (GeoPoint.isValid(lat,lon)) {
                    latLng = new LatLng(lat, lon);
                }
            }
        }
        return latLng;
    }
    
    /**
     * Loaded from preferences in _initUI, then updated and saved again by the camera-change
     * listener.
     */
    private float  lastMapZoom = 0f;
    private LatLng lastMapLL   = null;

    // ------------------------------------------------------------------------

    private ImageView btnLayersMenu = null;

    // ------------------------------------------------------------------------

    public GroupMap()
    {
        super();
        // The main looper is used so that posted work always runs on the UI thread, whichever
        // thread the server callbacks arrive on.
        this.uiHandler    = new Handler(Looper.getMainLooper());
        this.addDeviceGroups = true;
        this.addDeviceList   = true;
    }
    
   // ------------------------------------------------------------------------
   // Initialize UI

    private void _initUI()
    {

        /* already initialized? */
        if (this.didInitUI) {
            // A second call returns here, so the listeners and the saved camera position are
            // applied only once for each activity instance.
            GTClient.PLog.i("GTC","[grp] GroupMap UI already initialized");
            return;
        }
        this.didInitUI = true;
        
        /* init */
        GTClient gtc = GTClient.getInstance();
        final PlatformInterface platform = gtc.getPlatform();
        final Settings settings = gtc.getSettings();

        /* title */
        StringBuffer titleSB = new StringBuffer();
        titleSB.append(platform.getApplicationName());
        titleSB.append(" ");
        // The title suffix depends on the two flags: device-only gives the device map title,
        // group-only the group map title, both the combined title, and neither the plain map
        // title.
        if (this.addDeviceList && !this.addDeviceGroups) {
            titleSB.append(this.getString(R.string.gm_DeviceMap));
        } else
        if (!this.addDeviceList && this.addDeviceGroups) {
            titleSB.append(this.getString(R.string.gm_GroupMap));
        } else
        if (this.addDeviceList && this.addDeviceGroups) {
            titleSB.append(this.getString(R.string.gm_DeviceGroupMap));
        } else {
            titleSB.append(this.getString(R.string.gm_Map));
        }
        final String headerTitle = titleSB.toString();

        /* header */
        this.appHeader = (TextView)this.findViewById(R.id.gm_GroupMapHeader);
        if (this.appHeader != null) {
            this.appHeader.setText(headerTitle);
            // Tapping the header ends the page with RESULT_OK, just as the back key does.
            this.appHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GroupMap.this.setResult(RESULT_OK, new Intent());
                    GroupMap.this.finish();
                }
            });
        }
        
        /* action bar */
        if (SHOW_MapActionBar) {
            // If any step here throws, the steps after it are skipped, so the in-page header
            // content stays visible.
            try {
                Compat.ShowActionBar(this, headerTitle);
                Compat.GetActionBar(this).setDisplayHomeAsUpEnabled(true);
                Compat.GetActionBar(this).setHomeButtonEnabled(true);
                // remove other content
                View headerContent = this.findViewById(R.id.gm_GroupMapHeaderContent);
                if (headerContent != null) {
                    headerContent.setVisibility(View.GONE);
                }
            } catch (Throwable th) {
                // ignore
            }
        }

        /* group? */
        this.groupSelect = (Spinner)this.findViewById(R.id.gm_DeviceGroupSelector);
        // The spinner is found without a null check, so the layout must contain
        // gm_DeviceGroupSelector.
        this.groupSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if ((GroupMap.this.devGroupList != null) && (groupSelect != null)) {
                    // The selected position is read from the spinner itself and must index into
                    // devGroupList, which is built in the same order as the adapter's names.
                    int selIdx = groupSelect.getSelectedItemPosition();
                    if ((selIdx >= 0) && (selIdx < GroupMap.this.devGroupList.size())) {
                        GroupMap.this.lastSelectedDGN = GroupMap.this.devGroupList.get(selIdx);
                        if (GroupMap.this.lastSelectedDGN instanceof DeviceGroup) {
                            DeviceGroup DG = (DeviceGroup)GroupMap.this.lastSelectedDGN;
                            // The chosen ID is saved so that the next _updateDeviceGroupSelection
                            // selects the same group or device again.
                            platform.setString("app.groupMap.groupID", DG.getGroupID());
                        } else
                        if (GroupMap.this.lastSelectedDGN instanceof DeviceName) {
                            DeviceName DN = (DeviceName)GroupMap.this.lastSelectedDGN;
                            platform.setString("app.groupMap.deviceID", DN.getDeviceID());
                        }
                        GroupMap.this._updateSelectedMap();
                    } else
                    if (!GroupMap.this.devGroupList.isEmpty()) {
                        // An out-of-range position falls back to the first entry, but no ID is
                        // saved in that case.
                        GroupMap.this.lastSelectedDGN = GroupMap.this.devGroupList.get(0); // first in list
                        GroupMap.this._updateSelectedMap();
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parentView) {
                //
            }
        });

        /* saved zoom/location */
        this.lastMapZoom = (float)platform.getDouble( "app.groupMap.zoom"     , 0.0);
        // A missing or unparsable location gives null, and the camera is then left where the map
        // starts.
        this.lastMapLL   = ParseLatLng(platform.getString("app.groupMap.location", null));

        /* MapFragment */
        this.mapFrag = (SupportMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.gm_GroupMapView);
        if (this.mapFrag != null) {
            // getMap may give null, so all map setup sits under this check and later code tests
            // googleMap before using it.
            this.googleMap = this.mapFrag.getMap();
            if (this.googleMap != null) {
                // null location source
                if (!USE_MY_LOCATION_LAYER) {
                    // Installing the null source means the my-location layer turned on in onResume
                    // gets no position from this page.
                    this.mapLocSource = new _GoogleNullLocationSource();
                    this.googleMap.setLocationSource(this.mapLocSource);
                }
                // map type
                this.googleMap.setMapType(GetGoogleMapType());
                // UI settings
                UiSettings gs = this.googleMap.getUiSettings();
                gs.setCompassEnabled(true);
                gs.setMyLocationButtonEnabled(true); // current location button
                gs.setRotateGesturesEnabled(true);
                gs.setScrollGesturesEnabled(true);
                gs.setTiltGesturesEnabled(true);
                gs.setZoomControlsEnabled(true);
                gs.setZoomGesturesEnabled(true);
                // detect zoom/center change (save prefs)
                this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    private GeoPoint lastGP = new GeoPoint();
                    public void onCameraChange(CameraPosition camPos) {
                        // The zoom is saved only when it changes, but the center is saved on every
                        // camera change, as "lat,lon" text that ParseLatLng reads back.
                        if (GroupMap.this.lastMapZoom != camPos.zoom) {
                            GroupMap.this.lastMapZoom = camPos.zoom;
                            platform.setDouble("app.groupMap.zoom", (double)camPos.zoom);
                        }
                        GroupMap.this.lastMapLL = camPos.target;
                        String pos = GroupMap.this.lastMapLL.latitude + "," + GroupMap.this.lastMapLL.longitude;
                        platform.setString("app.groupMap.location", pos);
                    }
                });
                // My-Location button should set map to center of device map
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(true); // current location button
                // Instead of moving to the device's own location, the button fetches and fits the
                // current selection again.
                this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    public boolean onMyLocationButtonClick() {
                        // return true  suppresses the default action (move view to current location)
                        // return false does not suppress the default action
                        GroupMap.this._updateSelectedMap();
                        // Returning true stops the map's default move to the current location.
                        return true;
                    }
                });
                // position map to saved zoom/center
                if (this.lastMapLL != null) {
                    // A saved center is applied at the saved zoom; a failure here is ignored and
                    // leaves the default camera.
                    try {
                        CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(this.lastMapLL, this.lastMapZoom);
                        this.googleMap.moveCamera(cam);
                    } catch (Throwable th) {
                        // ignore
                    }
                }
                // markers
                this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    // Returning false keeps the map's default marker behaviour, so tapping a
                    // marker shows its title and snippet.
                    public boolean onMarkerClick(Marker marker) {
                        // return 'true' if click is consumed
                        return false;
                    }
                });
            }
            View mapView = this.mapFrag.getView(); // get/save size here
            // These are read during onCreate, before layout has run, so the values may be 0; the
            // padding code clamps the result to at least 70 pixels.
            this.mapWidth  = mapView.getMeasuredWidth();
            this.mapHeight = mapView.getMeasuredHeight();
            GTClient.PLog.i("GTC","[grp] Map size: "+this.mapWidth+"/"+this.mapHeight);
        }

        /* "Layers" menu button */
        this.btnLayersMenu = (ImageView)this.findViewById(R.id.gm_btnLayersMenu);
        if (this.btnLayersMenu != null) {
            this.btnLayersMenu.setVisibility(View.VISIBLE);
            this.btnLayersMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Layers menu
                    Compat.CheckBoxItem road = new Compat.CheckBoxItem(getString(R.string.MapLayer_Road),false);
                    Compat.CheckBoxItem sats = new Compat.CheckBoxItem(getString(R.string.MapLayer_Satellite),false);
                    // The checkboxes reflect the preferred type: road checks only Road, satellite
                    // checks only Satellite, and hybrid or any other value checks both.
                    if (settings.isPreferredMapType("road")) {
                        road.setChecked(true);
                    } else
                    if (settings.isPreferredMapType("satellite")) {
                        sats.setChecked(true);
                    } else {
                        road.setChecked(true);
                        sats.setChecked(true);
                    }
                    Compat.CheckBoxItem traf = new Compat.CheckBoxItem(getString(R.string.MapLayer_Traffic),false);
                    if (GroupMap.this.googleMap != null) {
                        traf.setChecked(GroupMap.this.googleMap.isTrafficEnabled());
                    }
                    // Only the OK button is wired, and it applies the checked layers to the map
                    // and the settings.
                    Compat.ShowModalDialog(
                        GroupMap.this,
                        getString(R.string.MapLayer_SelectMapLayers),
                        null,
                        new Compat.CheckBoxItem[] { road, sats, traf},
                        new Compat.OnClickListener() {
                            public String getTitle() { 
                                return GroupMap.this.getString(R.string.OK); 
                            }
                            public void onClick(DialogInterface dialog, int which) {
                                if (GroupMap.this.googleMap != null) {
                                    boolean mtRoad = road.isChecked();
                                    boolean mtSats = sats.isChecked();
                                    // Both boxes checked saves hybrid and only Satellite saves
                                    // satellite; only Road, or neither box, saves road.
                                    if (mtRoad && mtSats) {
                                        settings.setPreferredMapType("hybrid");
                                    } else
                                    if (mtSats) {
                                        settings.setPreferredMapType("satellite");
                                    } else {
                                        settings.setPreferredMapType("road");
                                    }
                                    GroupMap.this.googleMap.setMapType(GroupMap.GetGoogleMapType());
                                    GroupMap.this.googleMap.setTrafficEnabled(traf.isChecked());
                                }
                                // The dialog is closed even when no map exists, in which case no
                                // setting is changed.
                                dialog.cancel();
                            }
                        },
                        null,
                        null);
                }
            });
        }

        /* set color theme */
        this.resetColorTheme();

    }

    public boolean resetColorTheme()
    {
        // Only the selector content view is recolored; the other lists are passed as null.
        View pageView = this.findViewById(R.id.gm_GroupSelectorContent);
        return ColorTheme.ResetPageColors(
            this,
            pageView, // PageContent
            null,
            null, // labelList
            null, // textList
            null // btnList
        );
    }
    
   // ------------------------------------------------------------------------

    private void _updateSelectedMap()
    {
        GTClient gtc = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        // The selection is read once, so a spinner change during the request does not change which
        // branch runs.
        Object DGN = this.lastSelectedDGN;
        if (DGN == null) {
            return;
        } else
        if (DGN instanceof DeviceGroup) {
            // display pushpins for known devices
            // as a convenience, request server for device list in requested group
            final DeviceGroup DG = (DeviceGroup)DGN;
            final String grpID = DG.getGroupID();
            // The loading dialog is built once and shown for each request in both branches.
            if (this.loadingDialog == null) {
                this.loadingDialog = Compat.ShowProcessDialog(
                    this,
                    this.getString(R.string.gm_LoadingDevicesTitle),
                    this.getString(R.string.gm_LoadingDevicesMessage)
                );
            }
            this.loadingDialog.show();
            String devListArgs[] = new String[] { grpID };
            // The reply to this queued command is drawn by _updateDeviceList, which gets the group
            // ID and the raw result.
            gtc.addServerCommand("GetDevList", devListArgs, new Server.CommandCallback() {
                public void commandDone(String cmd, final String[] args, final Object result) {
                    // Posting to uiHandler keeps the marker, camera and dialog calls on the main
                    // thread.
                    GroupMap.this.uiHandler.post(new Runnable() {
                        public void run() {
                            GroupMap.this._updateDeviceList(grpID, result);
                            GroupMap.this.loadingDialog.dismiss();
                        }
                    });
                }
            });
        } else
        if (DGN instanceof DeviceName) {
            // display pushpins for last known position
            // as a convenience, request server for latest EventData
            int limit = Server.DEFAULT_EVENT_LIMIT;
            final DeviceName DN = (DeviceName)DGN;
            final String devID = DN.getDeviceID();
            if (this.loadingDialog == null) {
                this.loadingDialog = Compat.ShowProcessDialog(
                    this,
                    this.getString(R.string.gm_LoadingDevicesTitle),
                    this.getString(R.string.gm_LoadingDevicesMessage)
                );
            }
            this.loadingDialog.show();
            // The event limit is Server.DEFAULT_EVENT_LIMIT; the last two arguments are passed as
            // null.
            String devStatArgs[] = new String[] { devID, String.valueOf(limit), null, null };
            gtc.addServerCommand("GetDevStat", devStatArgs, new Server.CommandCallback() {
                public void commandDone(String cmd, String[] args, final Object result) {
                    GroupMap.this.uiHandler.post(new Runnable() {
                        public void run() {
                            GroupMap.this._updateDeviceList(devID, result);
                            GroupMap.this.loadingDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Redraws the map from a server result: a Device gives its event path, a Vector of Device
     * gives one marker per device with a valid last position, and a String draws nothing.
     * groupOrDeviceID is not read in the body.
     */
    private void _updateDeviceList(String groupOrDeviceID, Object result)
    {
        GTClient gtc = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        Settings settings = gtc.getSettings();

        // clear existing pushpin
        for (Marker M : this.devPushpins) {
            M.remove();
        }
        // The old markers are removed from the map first, so switching the selection never stacks
        // markers from an earlier result.
        this.devPushpins.clear();
        // The polyline is kept but its points are cleared; it is refilled only when the new result
        // is a single Device.
        if (this.devMarkerPoly != null) {
            this.devMarkerPoly.setPoints(new Vector<LatLng>());
        }

        /* nothing? */
        if (result instanceof String) {
            // message
            String msg = (String)result;
        } else {
            /* pushpins */
            int iconNdx = 2;
            // Collects only the points that the camera should frame: the recent cluster for one
            // device, or every plotted device for a group.
            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            // The current GPS time, taken once, is used to decide which devices in a group list
            // are recent enough to get an arrow.
            long nowGpsSec = gtc.getGpsCurrentTimeSec();
            if (result instanceof Device) {
                Device D = (Device)result;
                Vector<GeoPoint> events = D.getEvents();
                // A device with no events but a known last position is drawn as a one-point path,
                // so it still gets a marker.
                if (((events == null) || (events.size() <= 0)) && D.hasLastGeoPoint()) {
                    // if no events, create dummy event list with last event
                    events = new Vector<GeoPoint>();
                    events.add(D.getLastGeoPoint(new GeoPoint()));
                }
                if (events != null) {
                    // draw path
                    Vector<LatLng> LLList = new Vector<LatLng>();
                    for (GeoPoint GP : events) {
                        LLList.add(new LatLng(GP.getLatitude(),GP.getLongitude()));
                    }
                    // The polyline is created on the first single-device result and reused after
                    // that.
                    if (this.devMarkerPoly == null) {
                        PolylineOptions poly = new PolylineOptions().color(0xCCFF0000);
                        this.devMarkerPoly = this.googleMap.addPolyline(poly);
                    }
                    this.devMarkerPoly.setPoints(LLList);
                    // if there are points, determine "cluster" of recent points
                    if (LLList.size() > 0) {
                        // For example, with events A, B and C, where C is last, B is 1 km from C
                        // and A is 10 km from C, the bounds hold C and B. The walk stops at A, so
                        // points before A are left out even if they are near C.
                        final double maxRad = 3.218688; // 2 miles
                        LatLng lastLL   = LLList.get(LLList.size() - 1);
                        double lastLat  = lastLL.latitude;
                        double lastLon  = lastLL.longitude;
                        boundBuilder.include(lastLL);
                        // The walk runs backward from the second-to-last point, so only the
                        // trailing run of points within range is framed.
                        for (int z = LLList.size()-2; z >= 0; --z) {
                            LatLng LL = LLList.get(z);
                            double lat  = LL.latitude;
                            double lon  = LL.longitude;
                            double km   = GeoPoint.KilometersToPoint(lastLat, lastLon, lat, lon);
                            if (km > maxRad) {
                                break;
                            }
                            boundBuilder.include(LL);
                        }
                    }
                    // draw pushpins
                    int lastPP = events.size() - 1;
                    Marker markerIcon = null;
                    for (int e = 0; e < events.size(); e++) {
                        GeoPoint GP = events.get(e);
                        boolean isLast = (e == lastPP);
                        LatLng ppLL = new LatLng(GP.getLatitude(),GP.getLongitude());
                        long   gpsTime = GP.getTimestamp();
                        int    statCode= GP.getStatusCode();
                        double speedKPH= GP.getSpeedKPH();
                        double heading = GP.getHeading();
                        Pushpin pp;
                        // Speeds below 2 km/h are red; for example 10 km/h is yellow because it is
                        // not above SLOW_SPEED_KPH, and 50 km/h is green.
                        if (speedKPH < 2.0) {
                            pp = isLast? Pushpin.RED_ARROW50 : Pushpin.RED_DOT20;
                        } else
                        if (speedKPH <= GroupMap.SLOW_SPEED_KPH) {
                            pp = isLast? Pushpin.YELLOW_ARROW50 : Pushpin.YELLOW_DOT20;
                        } else {
                            pp = isLast? Pushpin.GREEN_ARROW50 : Pushpin.GREEN_DOT20;
                        }
                        // The icon is loaded from the pushpin's resource ID, and it is centered on
                        // the point by the anchor below.
                        BitmapDescriptor ppIcon = BitmapDescriptorFactory.fromResource(pp.getResourceID());
                        MarkerOptions mOpt = new MarkerOptions().flat(true);
                        mOpt.position(ppLL);
                        mOpt.icon(ppIcon);
                        mOpt.anchor(0.5f, 0.5f); // center of icon
                        if (pp.getRotateOK()) {
                            // only arrows can be rotated to a heading direction
                            mOpt.rotation((float)heading);
                        }
                        // title/snippet of marker when marker is clicked
                        mOpt.title(StatusCodes.getDescription(statCode)); // title when marker clicked
                        // Date/Time
                        TimeZone tmz = settings.getTimeZone(TimeZone.getDefault());
                        DateTime nowDT = new DateTime(tmz);
                        DateTime   dt = new DateTime(tmz,gpsTime);
                        String dateFmt = settings.getDateFormat();
                        // The date is shown only when a date format is configured or the event
                        // falls on a different day than now; otherwise the trimmed format is the
                        // time format alone.
                        if (StringTools.isBlank(dateFmt) && (nowDT.getDayNumber() != dt.getDayNumber())) {
                            dateFmt = "yyyy/MM/dd"; // default for different day
                        }
                        String timeFmt = settings.getTimeFormat();
                        // Trimming removes the space left over when the date format is blank.
                        mOpt.snippet(dt.format(StringTools.trim(dateFmt + " " + timeFmt))); // snippet when marker clicked
                        // add marker
                        markerIcon = this.googleMap.addMarker(mOpt);
                        this.devPushpins.add(markerIcon);
                    }
                    // markerIcon holds the marker for the last list entry, so the info window
                    // opens on the final event.
                    if (markerIcon != null) {
                        // open the info-window of the last pushpin
                        markerIcon.showInfoWindow();
                    }
                }
            } else
            if (result instanceof Vector) {
                // The unchecked cast relies on the GetDevList reply being a Vector whose elements
                // are all Device.
                for (Iterator<Device> i = ((Vector<Device>)result).iterator(); i.hasNext();) {
                    Device D = i.next();
                    double lat = D.getLastLatitude();
                    double lon = D.getLastLongitude();
                    if (GeoPoint.isValid(lat,lon)) {
                        LatLng ppLL = new LatLng(lat,lon);
                        String devID = D.getDeviceID();
                        String devName = D.getDeviceName();
                        String devNick = D.getShortName();
                        long   gpsTime = D.getLastGpsTime();
                        double speedKPH= D.getLastSpeedKPH();
                        double heading = D.getLastHeading();
                        String pushpin = D.getPushpin();
                        // Arrow icons are used only when the device is moving and its last GPS
                        // time is within 1200 seconds of the current GPS time. Otherwise a dot
                        // icon is used.
                        boolean arrow  = (speedKPH > 0.0) && (Math.abs(nowGpsSec - gpsTime) < 1200L);
                        // iconNdx starts at 2 and goes up by one for each device plotted, so the
                        // devices get successive index-based defaults (2, 3, 4, ...); devices with
                        // invalid positions do not use up an index.
                        Pushpin ppDft = Pushpin.GetPushpinForIndex(iconNdx++, arrow, true);
                        // This index-based choice is passed along with the device's own pushpin
                        // name.
                        Pushpin pp    = Pushpin.GetPushpinForName(pushpin, arrow, ppDft);
                        BitmapDescriptor ppIcon = BitmapDescriptorFactory.fromResource(pp.getResourceID());
                        MarkerOptions mOpt = new MarkerOptions().flat(true);
                        mOpt.position(ppLL);
                        mOpt.icon(ppIcon);
                        mOpt.anchor(0.5f, 0.5f); // center of icon
                        if (pp.getRotateOK()) {
                            // only arrows can be rotated to a heading direction
                            mOpt.rotation((float)heading);
                        }
                        // The marker title is the short name, or the device ID when the short name
                        // is blank.
                        mOpt.title(StringTools.blankDefault(devNick,devID));
                        // snippet of marker shown when marker is clicked
                        if (gpsTime > 0L) {
                            // Date/Time
                            TimeZone tmz = settings.getTimeZone(TimeZone.getDefault());
                            // A device with no GPS time (0) gets no snippet; otherwise the date is
                            // handled the same way as in the single-device path.
                            DateTime nowDT = new DateTime(tmz);
                            DateTime   dt = new DateTime(tmz,gpsTime);
                            String dateFmt = settings.getDateFormat();
                            if (StringTools.isBlank(dateFmt) && (nowDT.getDayNumber() != dt.getDayNumber())) {
                                dateFmt = "yyyy/MM/dd"; // default for different day
                            }
                            String timeFmt = settings.getTimeFormat();
                            mOpt.snippet(dt.format(StringTools.trim(dateFmt + " " + timeFmt))); // snippet when marker clicked
                        }
                        Marker dotIcon = this.googleMap.addMarker(mOpt);
                        this.devPushpins.add(dotIcon);
                        boundBuilder.include(ppLL);
                    }
                }
            }
            // Building bounds with no points throws, so this runs only when markers were added,
            // and the try block also catches camera failures.
            if (!this.devPushpins.isEmpty()) {
                // show all pushpins
                try {
                    // build new bounds
                    LatLngBounds bounds = boundBuilder.build();
                    // Zoom/Pan map (with 10% padding)
                    int padding = (this.mapWidth * 10) / 100; // 10%
                    // For example, a 1080-pixel-wide map gives 108 pixels of padding, while a
                    // 600-pixel or unmeasured (0) width is raised to 70.
                    if (padding < 70) { padding = 70; } // min 70-pixel padding
                    // animateCamera moves smoothly to frame the bounds inside the padding.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    this.googleMap.animateCamera(cu);
                } catch (Throwable th) {
                    // ignore
                }
            }
        }
    }

   // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The page type comes from the launching intent's extras; without extras both groups and
        // devices are listed.
        Bundle extras = this.getIntent().getExtras(); // Activity
        if (extras != null) {
            // The value is trimmed before comparing, and the two known values are compared
            // ignoring case.
            String mpt = StringTools.trim(extras.getString(MAPPAGE_TYPE));
            if (mpt.equalsIgnoreCase(MAPPAGE_GroupMap)) {
                this.addDeviceGroups = true;
                this.addDeviceList   = false;
            } else
            if (mpt.equalsIgnoreCase(MAPPAGE_DeviceMap)) {
                this.addDeviceGroups = false;
                this.addDeviceList   = true;
            } else {
                this.addDeviceGroups = true;
                this.addDeviceList   = true;
            }
        } else {
            this.addDeviceGroups = true;
            this.addDeviceList   = true;
        }
        // The content view must be set before _initUI, because _initUI looks up views and the map
        // fragment by ID.
        this.setContentView(R.layout.gts_groupmap);
        this._initUI();
    }

    // ------------------------------------------------------------------------

    private void _updateDeviceGroupSelection()
    {

        /* init */
        GTClient gtc = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        Settings settings = gtc.getSettings();
        // A null user means authentication failed; the page then shows a dialog whose button ends
        // the activity.
        User user = gtc.getUser();
        // user will be null if authentication has failed
        if (user == null) {
            // The error message depends on whether the configured server address is a Celltrac
            // address.
            boolean isCtrac = settings.isCelltracServerAddress();
            String title = GroupMap.this.getString(R.string.gm_AuthenticationErrorTitle);
            Compat.ShowModalDialog(
                this,
                title,
                isCtrac?
                    GroupMap.this.getString(R.string.gm_AuthenticationErrorMessageCtrac) :
                    GroupMap.this.getString(R.string.gm_AuthenticationErrorMessageEvents),
                new Compat.OnClickListener() {
                    public String getTitle() { 
                        return GroupMap.this.getString(R.string.gm_AuthenticationErrorOK); 
                    }
                    public void onClick(DialogInterface dialog, int which) {
                        // exit activity
                        GroupMap.this.setResult(RESULT_OK, new Intent());
                        GroupMap.this.finish();
                    }
                },
                null,
                null
            );
            return;
        }

        /* init */
        Vector<String> groupNames    = new Vector<String>();
        // The list and the selection are rebuilt from scratch each time, so entries from an
        // earlier user are dropped.
        this.devGroupList            = new Vector<Object>();
        boolean addDG = this.addDeviceGroups;
        // Devices are listed only when the page allows them and the user has a device list.
        boolean addDL = this.addDeviceList && user.hasDeviceList();
        int selNdx = -1;
        this.lastSelectedDGN = null;

        /* add groups */
        if (addDG) {
            // add group(s)
            String grpID = StringTools.trim(platform.getString("app.groupMap.groupID",""));
            Vector<DeviceGroup> grpList = user.getDeviceGroups();       // may be null
            // The Group and Device prefixes are added only when both kinds are listed, so the
            // spinner shows which kind each entry is.
            String grpPfx = addDL? (this.getString(R.string.gm_Prefix_Group) + ": ") : "";
            if (grpList != null) {
                for (DeviceGroup DG : grpList) {
                    String id = DG.getGroupID();
                    String name = grpPfx + DG.getGroupName();
                    // Only the first match is selected, and groups are added before devices, so a
                    // saved group wins over a saved device.
                    if ((selNdx < 0) && grpID.equalsIgnoreCase(id)) {
                        this.lastSelectedDGN = DG;
                        selNdx = groupNames.size();
                    }
                    groupNames.add(name);
                    this.devGroupList.add(DG);
                }
            } else {
                // Without a server group list, one synthetic "all" group is offered, and it is
                // selected when the saved group ID is "all".
                String id = "all";
                String name = grpPfx + this.getString(R.string.gm_GroupID_All);
                DeviceGroup DG = new DeviceGroup(id,name);
                if ((selNdx < 0) && grpID.equalsIgnoreCase(id)) {
                    this.lastSelectedDGN = DG;
                    selNdx = groupNames.size();
                }
                groupNames.add(name);
                this.devGroupList.add(DG);
            }
        }

        /* add devices */
        if (addDL) {
            // add device(s)
            String devID = StringTools.trim(platform.getString("app.groupMap.deviceID",""));
            Vector<? extends DeviceName> devList = user.getDeviceList(); // may be null
            // The device prefix is added only when groups are listed as well.
            String devPfx = addDG? (this.getString(R.string.gm_Prefix_Device) + ": ") : "";
            if (devList != null) {
                for (DeviceName DN : devList) {
                    String id = DN.getDeviceID();
                    String name = devPfx + DN.getDeviceName();
                    if ((selNdx < 0) && devID.equalsIgnoreCase(id)) {
                        this.lastSelectedDGN = DN;
                        selNdx = groupNames.size();
                    }
                    groupNames.add(name);
                    this.devGroupList.add(DN);
                }
            }
        }

        /* "none" selected? */
        if ((selNdx < 0) && !this.devGroupList.isEmpty()) {
            // select first in list
            selNdx = 0;
            // When nothing matched the saved IDs, the first entry is selected; if the list is
            // empty, the selection stays null and no map update happens.
            this.lastSelectedDGN = this.devGroupList.get(selNdx);
        }

        /* set Adapter */
        ArrayAdapter<String> AA = new ArrayAdapter<String>(
            this,
            R.layout.spinner,
            groupNames.toArray(new String[groupNames.size()]));
        AA.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // The adapter is filled from groupNames in the same order as devGroupList, so spinner
        // positions match list indexes.
        this.groupSelect.setAdapter(AA);
        // The selection is set only when an entry exists; the map is then updated directly from
        // lastSelectedDGN.
        if (selNdx >= 0) {
            this.groupSelect.setSelection(selNdx);
        }

        /* map list */
        this._updateSelectedMap();

    }

    public void updateDeviceGroupSelection()
    {
        // Posted through uiHandler so the spinner can be rebuilt safely from a server callback.
        this.uiHandler.post(new Runnable() {
            public void run() {
                GroupMap.this._updateDeviceGroupSelection();
            }
        });
    }

   // ------------------------------------------------------------------------

    @Override
    public void onResume()
    {
        GTClient gtc = GTClient.getInstance();
        // map type
        if (this.googleMap != null) {
            // The map type is applied again because it may have changed in settings since the page
            // was last shown.
            this.googleMap.setMapType(GetGoogleMapType());
            this.googleMap.setMyLocationEnabled(true); // "my location" layer
        }
        // Each resume asks the server for the user again and rebuilds the spinner and map from the
        // reply.
        gtc.addServerCommand("GetUser", null, new Server.CommandCallback() {
            public void commandDone(String cmd, String[] args, Object result) { 
                GroupMap.this.updateDeviceGroupSelection();
            }
        });
        super.onResume();
    }

    @Override
    public void onPause()
    {
        GTClient gtc = GTClient.getInstance();
        if (this.googleMap != null) {
            // The my-location layer is on only while the page is in the foreground, matching the
            // call in onResume.
            this.googleMap.setMyLocationEnabled(false); // "my location" layer
        }
        super.onPause();
    }

    @Override
    public void onDestroy() 
    {
        GTClient.PLog.d("GTC","[grp] Destroying GroupMap page ...");
        // The dialog may still be showing if a request was pending when the page closed.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------------
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        // Back ends the page with RESULT_OK, and it reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_OK, new Intent());
            this.finish();
        } else {
            // perform default action
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    // ------------------------------------------------------------------------

};
