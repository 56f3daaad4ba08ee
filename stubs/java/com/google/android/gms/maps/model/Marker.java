// Stand-in for Google Play services' Marker: a marker on the stand-in GoogleMap; changes redraw the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker
{
    private final MarkerOptions opt;
    private final List<Marker>  owner;
    private final Runnable      changed;
    private boolean             infoShown = false;

    /*** Made by GoogleMap.addMarker: 'owner' is the map's marker list, 'changed' redraws the map */
    public Marker(MarkerOptions opt, List<Marker> owner, Runnable changed)
    {
        this.opt = opt; this.owner = owner; this.changed = changed;
    }

    public LatLng getPosition()                    { return this.opt.position; }
    public String getTitle()                       { return this.opt.title; }
    public String getSnippet()                     { return this.opt.snippet; }
    public float getRotation()                     { return this.opt.rotation; }
    public boolean isInfoWindowShown()             { return this.infoShown; }
    public void setPosition(LatLng latLng)         { this.opt.position(latLng); this.changed.run(); }
    public void setIcon(BitmapDescriptor icon)     { this.opt.icon(icon); this.changed.run(); }
    public void setAnchor(float u, float v)        { this.opt.anchor(u, v); this.changed.run(); }
    public void setRotation(float rotation)        { this.opt.rotation(rotation); this.changed.run(); }
    public void setTitle(String title)             { this.opt.title(title); this.changed.run(); }
    public void setSnippet(String snippet)         { this.opt.snippet(snippet); this.changed.run(); }
    public void showInfoWindow()                   { this.infoShown = true; this.changed.run(); }
    public void remove()                           { this.owner.remove(this); this.changed.run(); }
}
