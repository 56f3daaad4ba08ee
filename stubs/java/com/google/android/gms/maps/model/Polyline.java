// Stand-in for Google Play services' Polyline: a line on the stand-in GoogleMap; changes redraw the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline
{
    private final int      color;
    private final Runnable changed;
    private List<LatLng>   points = new ArrayList<LatLng>();

    /*** Made by GoogleMap.addPolyline: 'changed' redraws the map */
    public Polyline(PolylineOptions opt, Runnable changed) { this.color = opt.color; this.changed = changed; }

    public int getColor()                      { return this.color; }
    public List<LatLng> getPoints()            { return new ArrayList<LatLng>(this.points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<LatLng>(points); this.changed.run(); }
}
