// Stand-in for Google Play services' UiSettings: the stand-in map has no controls or gestures, so the settings
// are accepted and have no effect.
package com.google.android.gms.maps;

public final class UiSettings
{
    UiSettings() {}
    public void setCompassEnabled(boolean enabled)          {}
    public void setMyLocationButtonEnabled(boolean enabled) {}
    public void setRotateGesturesEnabled(boolean enabled)   {}
    public void setScrollGesturesEnabled(boolean enabled)   {}
    public void setTiltGesturesEnabled(boolean enabled)     {}
    public void setZoomControlsEnabled(boolean enabled)     {}
    public void setZoomGesturesEnabled(boolean enabled)     {}
}
