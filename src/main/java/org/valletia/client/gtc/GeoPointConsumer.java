/*
 * Declares two callbacks, each handed a GeoPoint: one for acquired points, one for queued points.
 */
package org.valletia.client.gtc;

/**
*** GeoPointConsumer
**/

public interface GeoPointConsumer
{

    public void uiAcquiredGeoPoint(GeoPoint gp);
    public void uiEventQueued(GeoPoint gp);

}
