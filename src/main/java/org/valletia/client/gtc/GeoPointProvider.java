/*
 * Declares fetching a GeoPoint, or waiting up to maxTimeMS for the next one, plus reading and
 * setting GPS suspension.
 */
package org.valletia.client.gtc;

/**
*** GeoPointProvider
**/

public interface GeoPointProvider
{
    
    public GeoPoint getGeoPoint(GeoPoint prevGP);

    public GeoPoint waitForNextGeoPoint(GeoPoint prevGP, long maxTimeMS);
    
    public boolean isGpsSuspended();

    public void setGpsSuspended(boolean suspend);
    
}
