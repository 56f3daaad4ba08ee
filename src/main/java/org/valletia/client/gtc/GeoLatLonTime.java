package org.valletia.client.gtc;

/**
*** GeoLatLonTime interface
**/

public interface GeoLatLonTime
    extends GeoLatLon
{
    // ------------------------------------------------------------------------

    /**
    *** Gets the GPS fix timestamp
    **/
    public long getTimestamp();

    // ------------------------------------------------------------------------

}
