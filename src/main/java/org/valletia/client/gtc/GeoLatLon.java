package org.valletia.client.gtc;

/**
*** GeoLatLon interface
**/

public interface GeoLatLon
{

    // ------------------------------------------------------------------------
    
    /**
    *** Gets the latitude of this GeoPoint
    **/
    public double getLatitude();

    /**
    *** Gets the longitude of this GeoPoint
    **/
    public double getLongitude();

    /**
    *** Returns true if this GeoPoint is valid
    **/
    public boolean isValid();

    // ------------------------------------------------------------------------

}
