// Stand-in for Google Play services' LocationSource: the interface a page implements to feed the map's
// my-location layer.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource
{
    public interface OnLocationChangedListener { void onLocationChanged(Location location); }
    void activate(OnLocationChangedListener listener);
    void deactivate();
}
