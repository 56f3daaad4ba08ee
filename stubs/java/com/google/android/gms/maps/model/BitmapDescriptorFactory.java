// Stand-in for Google Play services' BitmapDescriptorFactory: decodes a drawable resource (the pushpin PNGs) as a
// Bitmap. As in Play services it works once a map has been loaded (SupportMapFragment.onAttach initializes it).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory
{
    private static Context context = null;

    private BitmapDescriptorFactory() {}

    /*** Stand-in only (Play services does this inside its maps module): called by SupportMapFragment */
    public static void initialize(Context ctx) { context = ctx.getApplicationContext(); }

    public static BitmapDescriptor fromResource(int resourceId)
    {
        if (context == null) { throw new IllegalStateException("BitmapDescriptorFactory is not initialized"); }
        return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
