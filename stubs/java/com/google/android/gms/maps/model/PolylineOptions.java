// Stand-in for Google Play services' PolylineOptions: the settings of a polyline to add (only the colour is used).
package com.google.android.gms.maps.model;

public final class PolylineOptions
{
    int color = 0xFF000000;
    public PolylineOptions color(int color) { this.color = color; return this; }
}
