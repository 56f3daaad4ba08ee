// Stand-in for Google Play services' CameraUpdate: a target and zoom, or bounds to fit with a padding (pixels).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate
{
    private final LatLng       target;
    private final float        zoom;
    private final LatLngBounds bounds;
    private final int          padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding)
    {
        this.target = target; this.zoom = zoom; this.bounds = bounds; this.padding = padding;
    }

    /*** The camera after this update on a w x h pixel map (bounds need a laid-out map, as in Play services) */
    CameraPosition resolve(CameraPosition now, int w, int h)
    {
        if (this.bounds == null) {
            return CameraPosition.fromLatLngZoom(this.target, this.zoom);
        }
        if ((w <= 0) || (h <= 0)) {
            throw new IllegalStateException("newLatLngBounds: map size can't be 0 (no layout yet)");
        }
        LatLng sw = this.bounds.southwest, ne = this.bounds.northeast;
        double dx = Math.abs(GoogleMap.mercX(ne.longitude) - GoogleMap.mercX(sw.longitude));
        double dy = Math.abs(GoogleMap.mercY(sw.latitude)  - GoogleMap.mercY(ne.latitude));
        double fit = Math.min(Math.max(1, w - 2 * this.padding) / (256.0 * dx), Math.max(1, h - 2 * this.padding) / (256.0 * dy));
        float z = (float)Math.max(0.0, Math.min(21.0, Math.log(fit) / Math.log(2.0))); // one point: max zoom 21
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2.0, (sw.longitude + ne.longitude) / 2.0);
        return CameraPosition.fromLatLngZoom(center, z);
    }
}
