/*
 * Shows the device's recent track on a Google map: an arrow marker for the current fix, a red
 * polyline through recent points, and coloured dot markers for queued events. The activity
 * registers itself with the GTClient singleton as a GeoPointConsumer in onResume and unregisters
 * in onPause. Its callbacks, uiAcquiredGeoPoint and uiEventQueued, read the fix values and post
 * the drawing work to the main looper. onResume rebuilds the map from GTClient's recent points and
 * events before drawing the latest fix. The trackLocation and firstDisplayGP flags, shared with
 * the camera listener, decide whether and how the camera follows each fix, and lastMapZoom keeps
 * the user's zoom through the platform's app.trackMap.zoom setting.
 */
package org.valletia.client.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Vector;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.GeoLatLonTime;
import org.valletia.client.gtc.GeoPoint;
import org.valletia.client.gtc.GeoPointConsumer;
import org.valletia.client.gtc.PlatformInterface;
import org.valletia.client.gtc.Settings;
import org.valletia.client.gtc.StatusCodes;

/**
*** Google Maps location page.
**/

public class MapPage
    extends ActionBarActivity
    implements GeoPointConsumer
{

    // ------------------------------------------------------------------------

    private static final boolean SHOW_MapActionBar = true;

    // ------------------------------------------------------------------------

    private static final double SLOW_SPEED_KPH = 32.18688; // 20mph

    private static final boolean USE_MY_LOCATION_LAYER = false;

    // ------------------------------------------------------------------------

    private static int GetGoogleMapType()
    {
        GTClient gtc = GTClient.getInstance();
        Settings s = gtc.getSettings();
        String mapTypeS = s.getPreferredMapType();
        // Starts at MAP_TYPE_NORMAL, so any stored name other than satellite or hybrid, compared
        // ignoring case, gives the normal road map; the layers dialog writes back only road,
        // satellite or hybrid.
        int mt = GoogleMap.MAP_TYPE_NORMAL;
        if (mapTypeS.equalsIgnoreCase("road")) {
            mt = GoogleMap.MAP_TYPE_NORMAL;
        } else
        if (mapTypeS.equalsIgnoreCase("satellite")) {
            mt = GoogleMap.MAP_TYPE_SATELLITE;
        } else
        if (mapTypeS.equalsIgnoreCase("hybrid")) {
            mt = GoogleMap.MAP_TYPE_HYBRID;
        }
        return mt;
    }

    // ------------------------------------------------------------------------

    private boolean didInitUI = false;

    /**
     * Bound to the main looper in the constructor, so Runnables posted from consumer callbacks run
     * on the UI thread, where the map objects are changed.
     */
    private Handler uiHandler = null;
    private TextView appHeader = null;

    private SupportMapFragment mapFrag = null;
    private GoogleMap          googleMap = null;
    
    /**
     * Single marker for the latest fix, created on the first valid fix and then moved in place;
     * googleMarkerPoly is likewise created once and afterwards only has its points replaced.
     */
    private Marker             googleMarker = null;
    private Polyline           googleMarkerPoly = null;
    private Vector<LatLng>     googleMarkerPolyLL = null;
    
    private Polyline           googleEventRoute = null;
    private Vector<LatLng>     googleEventRouteLL = null;
    /**
     * Dot markers for queued events in the order they were added; the last one is the reference
     * for the movement filter in _uiEventQueued, and onResume removes them all before replaying
     * events.
     */
    private Vector<Marker>     googleTracks = new Vector<Marker>();
    
    private LocationSource     mapLocSource = null;
    
    /**
     * Zero or less means no zoom is known yet, and both camera paths then use 16.
     */
    private float lastMapZoom = 0.0f;
    /**
     * True until the camera has been placed after a resume or an activation; that first placement
     * jumps with moveCamera, and later ones animate.
     */
    private boolean firstDisplayGP = true;
    /**
     * Whether new fixes recentre the camera; the camera listener clears it when the map centre is
     * 200 m or more from the last fix and sets it again when the centre comes back within 200 m.
     */
    private boolean trackLocation = true;
    
    private ImageView btnLayersMenu = null;

    // ------------------------------------------------------------------------
    
    public MapPage()
    {
        super();
        // Built in the constructor, before onCreate, so every later post finds a handler;
        // getMainLooper pins it to the UI thread whatever thread constructs the page.
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    private void _initUI()
    {
        // Repeated calls log and return, so listeners and dialogs are not attached twice.
        if (this.didInitUI) {
            GTClient.PLog.i("GTC", "[map] Map UI already initialized");
            return;
        }
        this.didInitUI = true;
        GTClient gtc         = GTClient.getInstance();
        PlatformInterface pi = gtc.getPlatform();
        Settings s           = gtc.getSettings();

        /* initialize text fields */
        String headerTitle   = pi.getApplicationName() + " " + this.getString(R.string.tm_TrackMap);
        // Tapping the in-page header returns RESULT_OK and closes the page, the same as the back
        // key.
        this.appHeader       = (TextView)this.findViewById(R.id.map_MapHeader);
        if (this.appHeader != null) {
            this.appHeader.setText(headerTitle);
            this.appHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK, (new Intent()));
                    finish();
                }
            });
        }
        if (SHOW_MapActionBar) {
            // Any failure while setting up the action bar is swallowed; the in-page header is
            // hidden only if every step before it succeeded, so otherwise it stays visible.
            try {
                Compat.ShowActionBar(this, headerTitle);
                Compat.GetActionBar(this).setDisplayHomeAsUpEnabled(true);
                Compat.GetActionBar(this).setHomeButtonEnabled(true);
                View headerContent = this.findViewById(R.id.map_MapHeaderContent); // may be null
                if (headerContent != null) {
                    headerContent.setVisibility(View.GONE);
                }
            } catch (Throwable th) {
                // ignore
            }
        }

        /* last map zoom */
        this.lastMapZoom = (float)pi.getDouble("app.trackMap.zoom", 0.0);

        /* google map */
        this.mapFrag    = (SupportMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.tm_TrackMapView);
        // If the fragment or its map is unavailable, googleMap stays null and the later map steps
        // are skipped behind their null checks.
        this.googleMap  = (this.mapFrag != null)? this.mapFrag.getMap() : null;
        if (this.googleMap != null) {
            // The null source never delivers fixes, so the my-location layer enabled in onResume
            // gets no position from it; the current fix is drawn by this page's own marker
            // instead.
            this.mapLocSource = new _GoogleNullLocationSource();
            this.googleMap.setLocationSource(this.mapLocSource);
            this.googleMap.setMapType(MapPage.GetGoogleMapType());
            UiSettings gs = this.googleMap.getUiSettings();
            gs.setCompassEnabled(true);
            gs.setMyLocationButtonEnabled(true);
            gs.setRotateGesturesEnabled(true);
            gs.setScrollGesturesEnabled(true);
            gs.setTiltGesturesEnabled(true);
            gs.setZoomControlsEnabled(true);
            gs.setZoomGesturesEnabled(true);
            // Runs after each camera move, whether from a gesture or from this page's own camera
            // updates.
            this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){
                private GeoPoint lastGP = new GeoPoint();
                public void onCameraChange(CameraPosition camPos) {
                    // Zoom changes are saved at once, so the next visit starts at the same zoom.
                    if (MapPage.this.lastMapZoom != camPos.zoom) {
                        MapPage.this.lastMapZoom = camPos.zoom;
                        pi.setDouble("app.trackMap.zoom", camPos.zoom);
                    }
                    LatLng LL = camPos.target;
                    // track the current location only while the map is centered near it
                    GeoPoint GP = gtc.getLastGeoPoint(this.lastGP);
                    // Example: after the user pans 500 m away from the last fix, tracking stops
                    // and new fixes move the marker but leave the camera; panning back within 200
                    // m resumes following.
                    if (GeoPoint.MetersToPoint(LL.latitude, LL.longitude, GP.getLatitude(), GP.getLongitude()) < 200.0) {
                        if (!MapPage.this.trackLocation) {
                            MapPage.this.trackLocation = true;
                        }
                    } else {
                        if (MapPage.this.trackLocation) {
                            MapPage.this.trackLocation = false;
                        }
                    }
                }
            });
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            // Returning true stops the map's default centring, which has no location from the null
            // source; instead tracking is switched on and the last fix is redrawn, which recentres
            // the camera.
            this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener(){
                public boolean onMyLocationButtonClick() {
                    MapPage.this.trackLocation = true;
                    GeoPoint gp = gtc.getLastGeoPoint(new GeoPoint());
                    MapPage.this._uiAcquiredGeoPoint(
                        gp.getLatitude(), gp.getLongitude(), 
                        gp.getSpeedKPH(), gp.getHeading(), 
                        gp.getIsEnRoute(), gp.getEnRouteStateString(-1L,-1L));
                    // indicate that event has been consumed
                    return true;
                }
            });
        }
        
        /* layers menu */
        this.btnLayersMenu = (ImageView)this.findViewById(R.id.tm_btnLayersMenu);
        // The dialog's checkboxes start from the current settings: road checks Road, satellite
        // checks Satellite, and hybrid or any other name checks both; Traffic mirrors the map's
        // current traffic layer.
        if (this.btnLayersMenu != null) {
            this.btnLayersMenu.setVisibility(View.VISIBLE);
            this.btnLayersMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Compat.CheckBoxItem road = new Compat.CheckBoxItem(getString(R.string.MapLayer_Road),false);
                    Compat.CheckBoxItem sats = new Compat.CheckBoxItem(getString(R.string.MapLayer_Satellite),false);
                    if (s.isPreferredMapType("road")) {
                        road.setChecked(true);
                    } else
                    if (s.isPreferredMapType("satellite")) {
                        sats.setChecked(true);
                    } else {
                        road.setChecked(true);
                        sats.setChecked(true);
                    }
                    Compat.CheckBoxItem traf = new Compat.CheckBoxItem(getString(R.string.MapLayer_Traffic),false);
                    if (MapPage.this.googleMap != null) {
                        traf.setChecked(MapPage.this.googleMap.isTrafficEnabled());
                    }
                    Compat.ShowModalDialog(MapPage.this, 
                        getString(R.string.MapLayer_SelectMapLayers), 
                        null, 
                        new Compat.CheckBoxItem[] { road, sats, traf },
                        new Compat.OnClickListener() {
                            public String getTitle() { return getString(R.string.OK); }
                            public void onClick(DialogInterface dialog, int id) {
                                if (MapPage.this.googleMap != null) {
                                    boolean mtRoad = road.isChecked();
                                    boolean mtSats = sats.isChecked();
                                    // Example: Satellite only gives satellite, both give hybrid,
                                    // and Road only or neither checked give road.
                                    if (mtRoad && mtSats) {
                                        s.setPreferredMapType("hybrid");                                        
                                    } else
                                    if (mtSats) {
                                        s.setPreferredMapType("satellite");
                                    } else {
                                        s.setPreferredMapType("road");
                                    }
                                    // Re-reads the preference just saved, so the map and the
                                    // settings agree on the type.
                                    MapPage.this.googleMap.setMapType(MapPage.GetGoogleMapType());
                                    MapPage.this.googleMap.setTrafficEnabled(traf.isChecked());
                                }
                                dialog.cancel();
                            }
                        },
                        null, null);
                }
            });
        }

        /* color theme */
        this.resetColorTheme();

    }

    public boolean resetColorTheme()
    {
        View pageView = this.findViewById(R.id.layout_MapContent);
        return ColorTheme.ResetPageColors(this, pageView, null, null, null, null);
    }

    // ------------------------------------------------------------------------

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before _initUI, which looks up views and the map fragment by ID.
        this.setContentView(R.layout.gts_mappage);
        this._initUI();
    }

    @Override
    public void onResume() 
    {
        GTClient gtc = GTClient.getInstance();

        /* add us to get status updates */
        gtc.addGeoPointConsumer(this);
        // Each resume starts with tracking on, and the next fix is placed without animation.
        this.firstDisplayGP = true;
        this.trackLocation  = true;

        /* initialize google map */
        if (this.googleMap != null) {

            /* clear current track */
            for (Marker M : this.googleTracks) {
                // Old dot markers leave both the map and the list, so replaying the recent events
                // below does not draw them twice.
                M.remove();
            }
            this.googleTracks.clear();

            /* display recent points */
            Vector<GeoLatLonTime> GPList = gtc.getRecentPoints();
            if (GPList != null) {
                Vector<LatLng> LLList = new Vector<LatLng>();
                // Holds the list's lock while copying, so the loop does not walk the list during a
                // concurrent change.
                synchronized (GPList) {
                    for (GeoLatLonTime GP : GPList) {
                        LLList.add(new LatLng(GP.getLatitude(),GP.getLongitude()));
                    }
                }
                // The polyline is created once per page instance; later calls only swap its point
                // list.
                if (this.googleMarkerPoly == null) {
                    PolylineOptions poly = new PolylineOptions()
                        .color(0xCCFF0000); // semi-transparent red
                    this.googleMarkerPoly = this.googleMap.addPolyline(poly);
                }
                this.googleMarkerPoly.setPoints(LLList);
            }

            /* Display recent events */
            Vector<GeoPoint> EVList = gtc.getRecentEvents();
            if (EVList != null) {
                synchronized (EVList) {
                    for (GeoPoint EV : EVList) {
                        int    statCode = EV.getStatusCode();
                        double latitude = EV.getLatitude();
                        double longitude= EV.getLongitude();
                        double speedKPH = EV.getSpeedKPH();
                        double heading  = EV.getHeading();
                        boolean enRoute = EV.getIsEnRoute();
                        // Replays each recent event through the same method live events use, so
                        // the same movement filter and colours apply.
                        this._uiEventQueued(statCode, latitude, longitude, speedKPH, heading, enRoute);
                    }
                }
            }


            /* set map type and enable myLocation */
            this.googleMap.setMapType(MapPage.GetGoogleMapType());
            // Enables the my-location layer, whose position source is the null source set in
            // _initUI; onPause turns it off again.
            this.googleMap.setMyLocationEnabled(true);

            /* display most recent point */
            GeoPoint gp = gtc.getLastGeoPoint(new GeoPoint());
            // Draws the latest fix directly; an invalid point, as before a first fix, draws
            // nothing.
            this._uiAcquiredGeoPoint(
                gp.getLatitude(), gp.getLongitude(),
                gp.getSpeedKPH(), gp.getHeading(),
                gp.getIsEnRoute(), gp.getEnRouteStateString(-1L, -1L));

        }
        
        /* super */
        super.onResume();

    }

    @Override
    public void onPause() 
    {
        // Unregistering stops further callbacks while the page is paused; onResume registers again
        // and rebuilds the map.
        GTClient gtc = GTClient.getInstance();

        /* remove us from getting status updates */
        gtc.removeGeoPointConsumer(this);

        /* disable myLocation */
        if (this.googleMap != null) {
            this.googleMap.setMyLocationEnabled(false);
        }

        /* super */
        super.onPause();

    }

    @Override
    public void onDestroy() 
    {
        GTClient.PLog.d("GTC", "[map] Destroying Map page ...");

        /* super */
        super.onDestroy();
        
    }
    
    // ------------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back finishes with RESULT_OK and an empty intent, the same result as the header tap;
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(Activity.RESULT_OK, (new Intent()));
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** Callback to handle acquired geo point
    **/
    public void uiAcquiredGeoPoint(GeoPoint gp) 
    {
        // Fixes that are invalid or flagged by accuracy rejection are dropped here, before any UI
        // work is posted.
        if (GeoPoint.isValid(gp) && !gp.isAccuracyRejected()) {
            // Values are read now, on the caller's thread, and captured as finals for the Runnable
            // that runs later on the UI thread.
            final double latitude   = gp.getLatitude();
            final double longitude  = gp.getLongitude();
            final double speedKPH   = gp.getSpeedKPH();
            final double heading    = gp.getHeading();
            final boolean enRoute   = gp.getIsEnRoute();
            final String enRouteS   = gp.getEnRouteStateString(-1L,-1L);
            this.uiHandler.post(new Runnable() {
                public void run() {
                    _uiAcquiredGeoPoint(latitude, longitude, speedKPH, heading, enRoute, enRouteS); 
                }
            });
        }
    }

    private void _uiAcquiredGeoPoint(
        double latitude, double longitude, 
        double speedKPH, double heading,
        boolean enRoute, String enRouteS)
    {
        GTClient gtc = GTClient.getInstance();
        
        /* google map (none drawn for an invalid point, e.g. before the first fix) */
        if ((this.googleMap != null) && GeoPoint.isValid(latitude, longitude)) {
            LatLng newLL = new LatLng(latitude, longitude);

            /* select arrow push pin */
            Pushpin pp;
            // Example: en route at 25 kph is under the 32.18688 kph threshold and gets the yellow
            // arrow, en route at 50 kph gets green, and not en route gets red at any speed.
            if (!enRoute) {
                pp = Pushpin.RED_ARROW50; 
            } else 
            if (speedKPH < MapPage.SLOW_SPEED_KPH) {
                pp = Pushpin.YELLOW_ARROW50; 
            } else {
                pp = Pushpin.GREEN_ARROW50;
            }
            BitmapDescriptor ppIcon = BitmapDescriptorFactory.fromResource(pp.getResourceID());

            /* distance units */
            Settings s = gtc.getSettings();
            String duStr = s.getDistanceUnits();
            // MILES is passed as the default unit for the name lookup.
            GeoPoint.DistanceUnits du = GeoPoint.GetDistanceUnitsForName(duStr, GeoPoint.DistanceUnits.MILES);
            
            /* marker snippet/text display */
            String speedStr = this.getString(R.string.tm_SpeedInfo) + " " + GeoPoint.GetSpeedHeadingString(du,speedKPH,heading,true); // Speed/Heading

            /* current position marker */
            if (this.googleMarker == null) {
                MarkerOptions mOpt = new MarkerOptions()
                    .flat(true);
                mOpt.position(newLL);
                mOpt.icon(ppIcon);
                mOpt.anchor(0.5f,0.5f); // center of icon (vs. pointy end)
                // On creation the heading is applied only when the pushpin allows rotation; the
                // 0.5,0.5 anchor keeps the arrow centred on the point, so rotating it spins it in
                // place.
                if (pp.getRotateOK()) {
                    mOpt.rotation((float)heading); // rotation activated here
                }
                mOpt.title(enRouteS);
                mOpt.snippet(speedStr);
                this.googleMarker = this.googleMap.addMarker(mOpt);
            } else {
                // Later fixes reuse the one marker, updating its position, icon, anchor, rotation
                // and texts in place.
                this.googleMarker.setPosition(newLL);
                this.googleMarker.setIcon(ppIcon);
                this.googleMarker.setAnchor(0.5f,0.5f);
                this.googleMarker.setRotation((float)heading); 
                this.googleMarker.setTitle(enRouteS);
                this.googleMarker.setSnippet(speedStr);
            }

            /* display recent points */
            Vector<GeoLatLonTime> GPList = gtc.getRecentPoints();
            // Rebuilds the whole track line from GTClient's recent points on each fix rather than
            // appending, so the line matches whatever the list holds now.
            if (GPList != null) {
                Vector<LatLng> LLList = new Vector<LatLng>();
                synchronized (GPList) {
                    for (GeoLatLonTime GP : GPList) {
                        LLList.add(new LatLng(GP.getLatitude(),GP.getLongitude()));
                    }
                }
                if (this.googleMarkerPoly == null) {
                    PolylineOptions poly = new PolylineOptions()
                        .color(0xCCFF0000); // semi-transparent red
                    this.googleMarkerPoly = this.googleMap.addPolyline(poly);
                }
                this.googleMarkerPoly.setPoints(LLList);
            }

            /* re-position the map to current position */
            if ((this.googleMap != null) && this.trackLocation) {
                // Example: lastMapZoom 0.0 on a first visit gives zoom 16; after the user zooms to
                // 12.5, the camera listener saves that value and it is reused here.
                float zoom = this.lastMapZoom;
                if (zoom <= 0.0) {
                    zoom = 16.0f;
                }
                CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(newLL, zoom);
                // onResume and activation set firstDisplayGP to true, so the first fix after
                // either jumps and later ones animate.
                if (this.firstDisplayGP) {
                    this.firstDisplayGP = false;
                    this.googleMap.moveCamera(cam);
                } else {
                    this.googleMap.animateCamera(cam);
                }
            }

        }
        
    }
    
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** Callback to handle queued event
    **/
    public void uiEventQueued(GeoPoint gp) 
    {
        // Invalid points are not posted; status code, position, speed, heading and en-route flag
        // are captured now for the UI-thread Runnable.
        if (GeoPoint.isValid(gp)) {
            final int    statCode   = gp.getStatusCode();
            final double latitude   = gp.getLatitude();
            final double longitude  = gp.getLongitude();
            final double speedKPH   = gp.getSpeedKPH();
            final double heading    = gp.getHeading();
            final boolean enRoute   = gp.getIsEnRoute();
            this.uiHandler.post(new Runnable() {
                public void run() {
                    _uiEventQueued(statCode, latitude, longitude, speedKPH, heading, enRoute); 
                }
            });
        }
    }

    private void _uiEventQueued(
        int    statCode,
        double latitude, double longitude, 
        double speedKPH, double heading,
        boolean enRoute)
    {
        GTClient gtc = GTClient.getInstance();
        
        /* google map */
        if (this.googleMap != null) {

            /* last marker */
            int trackSz = this.googleTracks.size();
            // The newest dot marker, or null when there is none; it is the reference point for the
            // movement filter.
            Marker lastMarker = (trackSz > 0)? this.googleTracks.get(trackSz - 1) : null;

            /* should we drop a pushpin? */
            boolean dropPP;
            // Example: with a minimum of 100 m and the last dot 60 m away, a status 61716 event
            // adds no dot, while a valid event with any other status code is always drawn.
            if (!GeoPoint.isValid(latitude, longitude)) {
                // does not have a valid point to display
                dropPP = false;
            } else
            if (statCode != 61716) {
                // always display any other status code if valid
                dropPP = true;
            } else
            if (lastMarker != null) {
                // last marker was valid, only show this point if it moved enough
                LatLng lastLL  = lastMarker.getPosition();
                double lastLat = lastLL.latitude;
                double lastLon = lastLL.longitude;
                double minRadM = gtc.getSettings().getMinimumMovedMeters();
                if (GeoPoint.MetersToPoint(lastLat,lastLon,latitude,longitude) < minRadM) {
                    // did not move enough
                    dropPP = false;
                } else {
                    // moved enough
                    dropPP = true;
                }
            } else {
                // last marker was not valid, drop whatever we have
                dropPP = true;
            }
            
            /* add marker */
            if (dropPP) {

                /* last point */
                if (lastMarker != null) {
                    lastMarker.getPosition();
                }
            
                /* format new position */
                LatLng newLL = new LatLng(latitude, longitude);

                /*  dot pushpins */
                Pushpin pp;
                // Not en route gives red whatever the code; en route, status 61727 gives orange
                // before any speed test, then under 32.18688 kph gives yellow and otherwise green.
                if (!enRoute) {
                    pp = Pushpin.RED_DOT30;
                } else
                if (statCode == 61727) {
                    pp = Pushpin.ORANGE_DOT30;
                } else
                if (speedKPH < MapPage.SLOW_SPEED_KPH) {
                    pp = Pushpin.YELLOW_DOT30;
                } else {
                    pp = Pushpin.GREEN_DOT30;
                }
                BitmapDescriptor ppIcon = BitmapDescriptorFactory.fromResource(pp.getResourceID());
    
                /* add marker */
                MarkerOptions mOpt = new MarkerOptions()
                    .flat(true);
                mOpt.position(newLL);
                mOpt.icon(ppIcon);
                mOpt.anchor(0.5f,0.5f); // center of icon (vs. pointy end)
                // Dot markers always take the heading, whereas the arrow marker checks getRotateOK
                // when it is created; the title is the status code's description.
                mOpt.rotation((float)heading); // rotation is always activated for 'dot' pushpins
                mOpt.title(StatusCodes.getDescription(statCode));
                Marker dotIcon = this.googleMap.addMarker(mOpt);
                // Kept in googleTracks so the next event compares against it and onResume can
                // remove it.
                this.googleTracks.add(dotIcon);

            }

        }

    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    private static class _GoogleMyLocationSource
        implements LocationSource, GeoPointConsumer
    {

        /**
         * Back reference used to read and reset the page's camera flags and to post through its UI
         * handler.
         */
        private MapPage mapPage = null;
        /**
         * Reused for each fix, refilled by getLastGeoPoint and copyFromGeoPoint instead of
         * allocating a new point.
         */
        private GeoPoint lastGP = new GeoPoint();
        /**
         * Non-null only while the map has this source activated; the callbacks use it to tell
         * active from inactive.
         */
        private OnLocationChangedListener gpConsumer = null;

        public _GoogleMyLocationSource(MapPage mp)
        {
            this.mapPage = mp;
        }

        // ------------------------------------------------------------

        public void activate(LocationSource.OnLocationChangedListener myLocConsumer)
        {
            GTClient gtc = GTClient.getInstance();
            // A null listener detaches this source; an activation while already active is ignored,
            // so the consumer is added once.
            if (myLocConsumer == null) {
                GTClient.PLog.i("GTC", "[map] Unable to activate _GoogleMyLocationSource ...");
                gtc.removeGeoPointConsumer(this);
                this.gpConsumer = null;
            } else
            if (this.gpConsumer == null) {
                GTClient.PLog.d("GTC", "[map] Activating _GoogleMyLocationSource ...");
                this.gpConsumer = myLocConsumer;
                gtc.addGeoPointConsumer(this);
                // Activation resets tracking and first display, so the camera jumps to the last
                // known fix pushed right away.
                this.mapPage.firstDisplayGP = true;
                this.mapPage.trackLocation  = true;
                this.uiAcquiredGeoPoint(gtc.getLastGeoPoint(this.lastGP));
            }
        }

        public void deactivate()
        {
            GTClient gtc = GTClient.getInstance();
            gtc.removeGeoPointConsumer(this);
            this.gpConsumer = null;
        }

        // ------------------------------------------------------------
        
        public void uiAcquiredGeoPoint(GeoPoint gp)
        {
            GTClient gtc = GTClient.getInstance();
            // A callback after deactivation unregisters this source instead of posting to a null
            // listener.
            if (this.gpConsumer == null) {
                GTClient.PLog.e("GTC", "[map] uiAcquiredGeoPoint called with inactive GeoPointConsumer");
                gtc.removeGeoPointConsumer(this);
            } else
            if (GeoPoint.isValid(gp)) {
                // The Location is built here on the calling thread; the listener call and the
                // camera move are then posted to the UI thread.
                final Location loc = GPSTracker.createLocationFromGeoPoint(this.lastGP.copyFromGeoPoint(gp));
                this.mapPage.uiHandler.post(new Runnable() {
                    public void run() {
                        _GoogleMyLocationSource.this.gpConsumer.onLocationChanged(loc);
                        // Same camera rule as _uiAcquiredGeoPoint: follow only while tracking, use
                        // zoom 16 when none is saved, jump the first time and animate afterwards.
                        if ((_GoogleMyLocationSource.this.mapPage.googleMap != null) && _GoogleMyLocationSource.this.mapPage.trackLocation) {
                            LatLng LL = new LatLng(loc.getLatitude(),loc.getLongitude());
                            float zoom = _GoogleMyLocationSource.this.mapPage.lastMapZoom;
                            if (zoom <= 0.0) {
                                zoom = 16.0f;
                            }
                            CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(LL, zoom);
                            if (_GoogleMyLocationSource.this.mapPage.firstDisplayGP) {
                                _GoogleMyLocationSource.this.mapPage.firstDisplayGP = false;
                                _GoogleMyLocationSource.this.mapPage.googleMap.moveCamera(cam);
                            } else {
                                _GoogleMyLocationSource.this.mapPage.googleMap.animateCamera(cam);
                            }
                        }
                    }
                });
            }
        }

        public void uiEventQueued(GeoPoint gp)
        {
            GTClient gtc = GTClient.getInstance();
            // Events are not drawn by this source; the only work is unregistering when inactive.
            if (this.gpConsumer == null) {
                GTClient.PLog.e("GTC", "[map] uiAcquiredGeoPoint called with inactive GeoPointConsumer");
                gtc.removeGeoPointConsumer(this);
            } else
            if (GeoPoint.isValid(gp)) {
                // not displayed
            }
       }
   
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    private static class _GoogleNullLocationSource
        implements LocationSource
    {
        /**
         * Installed in _initUI in place of the map's default location provider.
         */
        public _GoogleNullLocationSource()
        {
            // ignore all location options
        }

        /**
         * Never stores the listener, so the map's my-location layer receives no fixes from it.
         */
        public void activate(LocationSource.OnLocationChangedListener myLocConsumer) {
            // ignore all location options
        }

        public void deactivate() {
            // ignore all location options
        }
    }

}
