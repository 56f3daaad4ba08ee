// Stand-in for Google Play services' MarkerOptions: the settings of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    LatLng           position = null;
    BitmapDescriptor icon     = null;
    float            anchorU  = 0.5f, anchorV = 1f;
    float            rotation = 0f;
    boolean          flat     = false;
    String           title    = null;
    String           snippet  = null;

    public MarkerOptions position(LatLng latLng)       { this.position = latLng; return this; }
    public MarkerOptions icon(BitmapDescriptor icon)   { this.icon = icon; return this; }
    public MarkerOptions anchor(float u, float v)      { this.anchorU = u; this.anchorV = v; return this; }
    public MarkerOptions rotation(float rotation)      { this.rotation = rotation; return this; }
    public MarkerOptions flat(boolean flat)            { this.flat = flat; return this; }
    public MarkerOptions title(String title)           { this.title = title; return this; }
    public MarkerOptions snippet(String snippet)       { this.snippet = snippet; return this; }
}
