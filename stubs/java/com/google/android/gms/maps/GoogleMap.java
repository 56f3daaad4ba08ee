// Stand-in for Google Play services' GoogleMap: no tiles and no Google service. It keeps the markers, polylines,
// camera, map type, traffic flag, location source and listeners that the pages set, and paints the polylines and
// marker positions plainly (Web Mercator around the camera target) on the SupportMapFragment's view.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap
{

    public static final int MAP_TYPE_NORMAL    = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID    = 4;

    public interface OnCameraChangeListener          { void onCameraChange(CameraPosition position); }
    public interface OnMarkerClickListener           { boolean onMarkerClick(Marker marker); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }

    private final List<Marker>   markers    = new ArrayList<Marker>();
    private final List<Polyline> polylines  = new ArrayList<Polyline>();
    private final UiSettings     uiSettings = new UiSettings();
    private final Runnable       redraw     = new Runnable() { public void run() { GoogleMap.this.redraw(); } };
    private CameraPosition       camera     = CameraPosition.fromLatLngZoom(new LatLng(0.0, 0.0), 2f);
    private int                  mapType    = MAP_TYPE_NORMAL;
    private boolean              traffic    = false;
    private boolean              myLocation = false;
    private Location             myFix      = null;
    private LocationSource       locSource  = null;
    private OnCameraChangeListener          cameraListener   = null;
    private OnMarkerClickListener           markerListener   = null; // kept; no taps are simulated
    private OnMyLocationButtonClickListener myLocBtnListener = null; // kept; there is no button
    View view = null; // set by SupportMapFragment

    GoogleMap() {}

    // ------------------------------------------------------------------------

    public void setMapType(int type)                 { this.mapType = type; this.redraw(); }
    public int getMapType()                          { return this.mapType; }
    public void setTrafficEnabled(boolean enabled)   { this.traffic = enabled; }
    public boolean isTrafficEnabled()                { return this.traffic; }
    public UiSettings getUiSettings()                { return this.uiSettings; }
    public CameraPosition getCameraPosition()        { return this.camera; }
    public void setOnCameraChangeListener(OnCameraChangeListener l)                   { this.cameraListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l)                     { this.markerListener = l; }
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener l) { this.myLocBtnListener = l; }

    /*** Stand-in accessor for the test host (not in the Play services API): the markers now on the map */
    public List<Marker> getMarkers()     { return Collections.unmodifiableList(new ArrayList<Marker>(this.markers)); }
    /*** Stand-in accessor for the test host (not in the Play services API): the polylines on the map */
    public List<Polyline> getPolylines() { return Collections.unmodifiableList(new ArrayList<Polyline>(this.polylines)); }

    public Marker addMarker(MarkerOptions options)
    {
        Marker m = new Marker(options, this.markers, this.redraw);
        this.markers.add(m);
        this.redraw();
        return m;
    }

    public Polyline addPolyline(PolylineOptions options)
    {
        Polyline p = new Polyline(options, this.redraw);
        this.polylines.add(p);
        this.redraw();
        return p;
    }

    // ------------------------------------------------------------------------

    /*** Moves at once and tells the camera-change listener */
    public void moveCamera(CameraUpdate update)
    {
        int w = (this.view != null)? this.view.getWidth()  : 0;
        int h = (this.view != null)? this.view.getHeight() : 0;
        this.camera = update.resolve(this.camera, w, h);
        this.redraw();
        if (this.cameraListener != null) {
            this.cameraListener.onCameraChange(this.camera);
        }
    }

    /*** No animation here: same as moveCamera */
    public void animateCamera(CameraUpdate update)
    {
        this.moveCamera(update);
    }

    // ------------------------------------------------------------------------

    /*** The my-location layer activates the location source (and deactivates it when turned off) */
    public void setMyLocationEnabled(boolean enabled)
    {
        if (enabled != this.myLocation) {
            this.myLocation = enabled;
            this.activateSource(enabled);
        }
    }

    public void setLocationSource(LocationSource source)
    {
        if (this.myLocation) { this.activateSource(false); }
        this.locSource = source;
        if (this.myLocation) { this.activateSource(true); }
    }

    private void activateSource(boolean on)
    {
        if (this.locSource == null) {
            // no built-in location provider in the stand-in
        } else
        if (on) {
            this.locSource.activate(new LocationSource.OnLocationChangedListener() {
                public void onLocationChanged(Location loc) { GoogleMap.this.myFix = loc; GoogleMap.this.redraw(); }
            });
        } else {
            this.locSource.deactivate();
        }
    }

    // ------------------------------------------------------------------------

    private void redraw()
    {
        if (this.view != null) { this.view.invalidate(); }
    }

    /*** Web Mercator world fraction (0..1) of a longitude/latitude */
    static double mercX(double lon) { return (lon + 180.0) / 360.0; }
    static double mercY(double lat)
    {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1.0 + s) / (1.0 - s)) / (4.0 * Math.PI);
    }

    private float[] project(LatLng ll, int w, int h)
    {
        double scale = 256.0 * Math.pow(2.0, this.camera.zoom);
        return new float[] {
            (float)((mercX(ll.longitude) - mercX(this.camera.target.longitude)) * scale + w / 2.0),
            (float)((mercY(ll.latitude)  - mercY(this.camera.target.latitude))  * scale + h / 2.0) };
    }

    /*** Light background (greener for satellite/hybrid), polylines in their colour, markers as dark dots */
    void draw(Canvas c, int w, int h)
    {
        c.drawColor((this.mapType == MAP_TYPE_NORMAL)? 0xFFF2EFE9 : 0xFFDCE6D2);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth(4f);
        p.setTextSize(24f);
        for (Polyline pl : this.polylines) {
            p.setColor(pl.getColor());
            float prev[] = null;
            for (LatLng ll : pl.getPoints()) {
                float q[] = this.project(ll, w, h);
                if (prev != null) { c.drawLine(prev[0], prev[1], q[0], q[1], p); }
                prev = q;
            }
        }
        p.setColor(0xFF333333);
        for (Marker m : this.markers) {
            float q[] = this.project(m.getPosition(), w, h);
            c.drawCircle(q[0], q[1], 8f, p);
            if (m.isInfoWindowShown() && (m.getTitle() != null)) { c.drawText(m.getTitle(), q[0] + 12f, q[1] - 12f, p); }
        }
        if (this.myLocation && (this.myFix != null)) {
            p.setColor(0xFF1E88E5);
            float q[] = this.project(new LatLng(this.myFix.getLatitude(), this.myFix.getLongitude()), w, h);
            c.drawCircle(q[0], q[1], 10f, p);
        }
    }

}
