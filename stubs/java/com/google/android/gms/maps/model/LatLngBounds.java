// Stand-in for Google Play services' LatLngBounds: the south-west and north-east corners enclosing some points
// (no date-line handling).
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) { this.southwest = southwest; this.northeast = northeast; }

    public static final class Builder
    {
        private double s = Double.NaN, w, n, e;
        public Builder include(LatLng p)
        {
            if (Double.isNaN(this.s)) {
                this.s = this.n = p.latitude; this.w = this.e = p.longitude;
            } else {
                this.s = Math.min(this.s, p.latitude);  this.n = Math.max(this.n, p.latitude);
                this.w = Math.min(this.w, p.longitude); this.e = Math.max(this.e, p.longitude);
            }
            return this;
        }
        public LatLngBounds build()
        {
            if (Double.isNaN(this.s)) { throw new IllegalStateException("no included points"); }
            return new LatLngBounds(new LatLng(this.s, this.w), new LatLng(this.n, this.e));
        }
    }
}
