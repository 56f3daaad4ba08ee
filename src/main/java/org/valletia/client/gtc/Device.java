package org.valletia.client.gtc;

import java.util.Vector;

/**
*** Define an individual tracked device ('Device')
**/

public class Device
    extends DeviceName
{
    
    // ------------------------------------------------------------------------

    private boolean         active          = false; // device active
    private String          contactPhone    = "";    // device phone number

    /**
     * The last* fields have independent setters, and nothing here keeps them consistent, so
     * callers update them as a set.
     */
    private long            lastGpsTime     = 0L;
    private double          lastLatitude    = 0.0;
    private double          lastLongitude   = 0.0;
    private double          lastSpeedKPH    = 0.0;
    private double          lastHeading     = 0.0;
    private String          lastAddress     = "";

    private String          pushpin         = "";    // device pushpin

    private boolean         isParked        = false;
    private double          parkLatitude    = 0.0;
    private double          parkLongitude   = 0.0;
    private double          parkRadiusM     = 0.0;
    private String          parkAddress     = "";

    /**
     * Null until setEvents is called. The Vector is held by reference, so getEvents may return
     * null and changes to it are shared with the caller.
     */
    private Vector<GeoPoint> events         = null;

    // ------------------------------------------------------------------------

    /**
    *** Constructor
    *** @param id The device ID
    **/
    public Device(String id)
    {
        // DeviceName trims the ID. equals is inherited and compares only that ID, so position and
        // park state never affect equality.
        super(id);
        this.active = false;
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the device status
    *** @return True if the device is active, false otherwise
    **/
    public boolean getActive()
    {
        return this.active;
    }

    /**
    *** Gets the device contact phone
    *** @return The device contact phone
    **/
    public String getContactPhone()
    {
        return this.contactPhone;
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the recent events
    *** @return The recent events
    **/
    public Vector<GeoPoint> getEvents()
    {
        return this.events;
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the last known Gps address
    *** @return The last known Gps address
    **/
    public String getLastAddress()
    {
        return this.lastAddress;
    }

    /**
    *** Stores the last Gps GeoPoint in the specified geoPoint instance
    *** @param geoPoint The GeoPoint instance to use
    *** @return The GeoPoint instance
    **/
    public GeoPoint getLastGeoPoint(GeoPoint geoPoint)
    {
        // A null argument is returned as is. Only time, latitude, longitude, speed and heading are
        // copied; the address and other GeoPoint fields keep their prior values.
        if (geoPoint != null) {
            geoPoint.setTimestamp( this.getLastGpsTime()    );
            geoPoint.setLatitude(  this.getLastLatitude()   );
            geoPoint.setLongitude( this.getLastLongitude()  );
            geoPoint.setSpeedKPH(  this.getLastSpeedKPH()   );
            geoPoint.setHeading(   this.getLastHeading()    );
        }
        return geoPoint;
    }

    /**
    *** Gets the last Gps time
    *** @return The last Gps time
    **/
    public long getLastGpsTime()
    {
        return this.lastGpsTime;
    }

    /**
    *** Gets the last Gps heading
    *** @return The last Gps heading
    **/
    public double getLastHeading()
    {
        return this.lastHeading;
    }

    /**
    *** Gets the last Gps latitude
    *** @return The last Gps latitude
    **/
    public double getLastLatitude()
    {
        return this.lastLatitude;
    }

    /**
    *** Gets the last Gps longitude
    *** @return The last Gps longitude
    **/
    public double getLastLongitude()
    {
        return this.lastLongitude;
    }

    /**
    *** Gets the last Gps speed (kph)
    *** @return The last Gps speed (kph)
    **/
    public double getLastSpeedKPH()
    {
        return this.lastSpeedKPH;
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the device parked address
    *** @return The device parked address
    **/
    public String getParkedAddress()
    {
        return this.parkAddress;
    }

    /**
    *** Gets the device parked latitude
    *** @return The device parked latitude
    **/
    public double getParkedLatitude()
    {
        return this.parkLatitude;
    }

    /**
    *** Gets the device parked longitude
    *** @return The device parked longitude
    **/
    public double getParkedLongitude()
    {
        return this.parkLongitude;
    }

    /**
    *** Gets the device parked radius
    *** @return The device parked radius
    **/
    public double getParkedRadiusMeters()
    {
        return this.parkRadiusM;
    }

    // ------------------------------------------------------------------------

    /* device pushpin */
    public String getPushpin()
    {
        return this.pushpin;
    }

    // ------------------------------------------------------------------------

    /* return true if the last latitude/longitude is valid */
    public boolean hasLastGeoPoint()
    {
        // Checks latitude and longitude only; the GPS time is not consulted.
        return GeoPoint.isValid(this.getLastLatitude(), this.getLastLongitude());
    }

    /* return true if parked */
    public boolean isParked()
    {
        return this.isParked;
    }

    // ------------------------------------------------------------------------

    /**
    *** Sets the device active status to be active or inactive
    *** @param active True if this device is active, false otherwise
    **/
    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
    *** Sets the contact phone for this device
    **/
    public void setContactPhone(String ctPhone)
    {
        this.contactPhone = StringTools.trim(ctPhone);
    }

    // ------------------------------------------------------------------------

    /**
    *** Sets the internally stored recent events
    *** @param v The vector of recent events
    **/
    public void setEvents(Vector<GeoPoint> v)
    {
        this.events = v;
    }
  
    // ------------------------------------------------------------------------

    /**
    *** Sets the last known Gps address for this device
    *** @param lastAddr The last known Gps address for this device
    **/
    public void setLastAddress(String lastAddr)
    {
        this.lastAddress = StringTools.trim(lastAddr);
    }

    /**
    *** Sets the last known Gps time for this device
    *** @param lastGpsTime The last known Gps time for this device
    **/
    public void setLastGpsTime(long lastGpsTime)
    {
        this.lastGpsTime = lastGpsTime;
    }

    /**
    *** Sets the last known Gps heading for this device
    *** @param lastHdg The last known Gps heading for this device
    **/
    public void setLastHeading(double lastHdg)
    {
        this.lastHeading = lastHdg;
    }

    /**
    *** Sets the last known Gps latitude for this device
    *** @param lastLatitude The last known Gps latitude for this device
    **/
    public void setLastLatitude(double lastLatitude)
    {
        this.lastLatitude = lastLatitude;
    }

    /**
    *** Sets the last known Gps longitude for this device
    *** @param lastLongitude The last known Gps longitude for this device
    **/
    public void setLastLongitude(double lastLongitude)
    {
        this.lastLongitude = lastLongitude;
    }

    /**
    *** Sets the last known Gps speed for this device
    *** @param lastSpeedKPH The last known Gps speed (kph) for this device
    **/
    public void setLastSpeedKPH(double lastSpeedKPH)
    {
        this.lastSpeedKPH = lastSpeedKPH;
    }

    // ------------------------------------------------------------------------
   
    /**
    *** Sets the device-parked status
    *** @param isParked True if this device is parked
    *** @param lat The parked latitude
    *** @param lon The parked longitude
    *** @param radiusM The parked radius
    *** @param address The parked address 
    **/
    public void setPark(boolean isParked, double lat, double lon, double radiusM, String address)
    {
        this.isParked = isParked;
        // Clearing the park zeroes every park field and ignores lat, lon, radiusM and address, so
        // old park data never outlives the parked state.
        if (this.isParked) {
            this.parkLatitude   = lat;
            this.parkLongitude  = lon;
            this.parkRadiusM    = radiusM;
            this.parkAddress    = StringTools.trim(address);
        } else {
            this.parkLatitude   = 0.0;
            this.parkLongitude  = 0.0;
            this.parkRadiusM    = 0.0;
            this.parkAddress    = "";
        }
    }

    // ------------------------------------------------------------------------
    
    public void setPushpin(String pin)
    {
        // Stored as given, unlike the trimmed text setters, so the value may be null or carry
        // spaces.
        this.pushpin = pin;
    }

    // ------------------------------------------------------------------------

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("ID=").append(this.getDeviceID()).append(" ");
        sb.append("desc=").append(this.getDeviceName()).append(" ");
        sb.append("name=").append(this.getShortName()).append(" ");
        sb.append("GpsTime=").append(this.getLastGpsTime()).append(" ");
        sb.append("Gps=").append(this.getLastLatitude()).append(",").append(this.getLastLongitude()).append(" ");
        sb.append("Speed=").append(this.getLastSpeedKPH()).append(" ");
        // Address, phone and park fields are left out.
        sb.append("Heading=").append(this.getLastHeading());
        return sb.toString();
    }

}
