package org.valletia.client.gtc;

import java.util.TimeZone;

/**
*** A GPS fix / event: location, time (held in milliseconds), status code and fix details.
*** toString() and parseFromString(s,true) are the one-line event format used by EventQueue:
*** space-separated "key=value" fields; numbers never contain spaces, and the text fields
*** (provider, message) are percent-encoded (UTF-8), so no field can contain a space or newline.
**/
public class GeoPoint
    implements GeoLatLonTime
{

    // ------------------------------------------------------------------------

    private static final double EARTH_RADIUS_KM = 6371.0088;
    private static final double KM_PER_MILE     = 1.609344;
    private static final double KM_PER_NM       = 1.852;
    private static final double FEET_PER_METER  = 3.28084;

    // ------------------------------------------------------------------------

    /**
    *** Handler which adds custom (user-defined) fields to a new GeoPoint
    **/
    public interface CustomFieldHandler
    {
        public void addCustomFields(GeoPoint gp);
    }

    // ------------------------------------------------------------------------

    /**
    *** A simple latitude/longitude pair
    **/
    public static class GPLatLon
        implements GeoLatLon
    {
        private double latitude  = 0.0;
        private double longitude = 0.0;
        public GPLatLon(double lat, double lon) {
            this.latitude  = lat;
            this.longitude = lon;
        }
        public GPLatLon(GeoLatLon gp) {
            this((gp != null)? gp.getLatitude() : 0.0, (gp != null)? gp.getLongitude() : 0.0);
        }
        public double getLatitude() {
            return this.latitude;
        }
        public double getLongitude() {
            return this.longitude;
        }
        public boolean isValid() {
            return GeoPoint.isValid(this.latitude, this.longitude);
        }
        public String toString() {
            return StringTools.formatDouble(this.latitude,5) + "/" + StringTools.formatDouble(this.longitude,5);
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Display distance units
    **/
    public enum DistanceUnits {
        MILES, KM, NM;
        /* kilometers to these units */
        public double convertFromKM(double km) {
            switch (this) {
                case MILES: return km / KM_PER_MILE;
                case NM   : return km / KM_PER_NM;
                default   : return km;
            }
        }
        /* these units to kilometers */
        public double convertToKM(double dist) {
            switch (this) {
                case MILES: return dist * KM_PER_MILE;
                case NM   : return dist * KM_PER_NM;
                default   : return dist;
            }
        }
        /* distance abbreviation (mi, km, nm) */
        public String toDistanceAbbr() {
            switch (this) {
                case MILES: return _L10N(L10N.GeoPoint_miles, "mi");
                case NM   : return _L10N(L10N.GeoPoint_nm   , "nm");
                default   : return _L10N(L10N.GeoPoint_km   , "km");
            }
        }
        /* speed abbreviation (mph, km/h, knots) */
        private String _toSpeedAbbr() {
            switch (this) {
                case MILES: return _L10N(L10N.GeoPoint_milesPerHour, "mph");
                case NM   : return _L10N(L10N.GeoPoint_nautPerHour , "knots");
                default   : return _L10N(L10N.GeoPoint_kmPerHour   , "km/h");
            }
        }
    }

    /**
    *** Gets the DistanceUnits for the name "miles", "km" or "nm" (case ignored), or 'dft'
    **/
    public static DistanceUnits GetDistanceUnitsForName(String name, DistanceUnits dft)
    {
        for (DistanceUnits du : DistanceUnits.values()) {
            if (du.name().equalsIgnoreCase(StringTools.trim(name))) {
                return du;
            }
        }
        return dft;
    }

    // ------------------------------------------------------------------------

    /* localized text (the default when no GTClient exists yet) */
    private static String _L10N(String key, String dft)
    {
        return GTClient.isInitialized()? GTClient.getInstance().getL10N(key, dft) : dft;
    }

    /**
    *** Returns true: battery level and odometer are included in the GET transport
    **/
    public static boolean GetIncludeExtra()
    {
        return true;
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns true if the lat/lon is within range and not (0,0)
    **/
    public static boolean isValid(double lat, double lon)
    {
        return (lat >= -90.0) && (lat <= 90.0) && (lon >= -180.0) && (lon <= 180.0) && ((lat != 0.0) || (lon != 0.0));
    }

    /**
    *** Returns true if the point is non-null and valid
    **/
    public static boolean isValid(GeoLatLon gp)
    {
        return (gp != null) && gp.isValid();
    }

    /**
    *** Returns true if both points have the same lat/lon
    **/
    public static boolean equalsLatLon(GeoLatLon a, GeoLatLon b)
    {
        return (a != null) && (b != null) && (a.getLatitude() == b.getLatitude()) && (a.getLongitude() == b.getLongitude());
    }

    /**
    *** Great-circle distance in kilometers (haversine)
    **/
    public static double KilometersToPoint(double lat1, double lon1, double lat2, double lon2)
    {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a    = Math.sin(dLat/2.0) * Math.sin(dLat/2.0) +
                      Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon/2.0) * Math.sin(dLon/2.0);
        return EARTH_RADIUS_KM * 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
    }

    /**
    *** Great-circle distance in meters
    **/
    public static double MetersToPoint(double lat1, double lon1, double lat2, double lon2)
    {
        return GeoPoint.KilometersToPoint(lat1, lon1, lat2, lon2) * 1000.0;
    }

    /**
    *** Great-circle distance in meters
    **/
    public static double MetersToPoint(GeoLatLon a, GeoLatLon b)
    {
        return GeoPoint.MetersToPoint(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    // ------------------------------------------------------------------------

    /**
    *** Odometer text in the given units, e.g. "1234.5 mi" (input in kilometers)
    **/
    public static String getOdometerString(DistanceUnits units, double km)
    {
        DistanceUnits du = (units != null)? units : DistanceUnits.MILES;
        return StringTools.formatDouble(du.convertFromKM(km),1) + " " + du.toDistanceAbbr();
    }

    /**
    *** Trip meter text in the given units (same form as the odometer)
    **/
    public static String getTripmeterString(DistanceUnits units, double km)
    {
        return GeoPoint.getOdometerString(units, km);
    }

    /**
    *** Speed and compass heading text, e.g. "42 mph NE" (full heading names if 'fullHeading')
    **/
    public static String GetSpeedHeadingString(DistanceUnits units, double speedKPH, double heading, boolean fullHeading)
    {
        DistanceUnits du = (units != null)? units : DistanceUnits.MILES;
        StringBuffer sb = new StringBuffer();
        sb.append(StringTools.formatDouble(du.convertFromKM((speedKPH >= 0.0)? speedKPH : 0.0),0));
        sb.append(" ").append(du._toSpeedAbbr());
        if ((speedKPH > 0.0) && (heading >= 0.0)) {
            int ndx = (int)Math.round(heading / 45.0) % 8;
            switch (ndx) {
                case 0 : sb.append(" ").append(fullHeading? _L10N(L10N.GeoPoint_North     ,"North"     ) : _L10N(L10N.GeoPoint_N ,"N" )); break;
                case 1 : sb.append(" ").append(fullHeading? _L10N(L10N.GeoPoint_North_East,"North East") : _L10N(L10N.GeoPoint_NE,"NE")); break;
                case 2 : sb.append(" ").append(fullHeading? _L10N(L10N.GeoPoint_East      ,"East"      ) : _L10N(L10N.GeoPoint_E ,"E" )); break;
                case 3 : sb.append(" ").append(fullHeading? _L10N(L10N.GeoPoint_South_East,"South East") : _L10N(L10N.GeoPoint_SE,"SE")); break;
                case 4 : sb.append(" ").append(fullHeading? _L10N(L10N.GeoPoint_South     ,"South"     ) : _L10N(L10N.GeoPoint_S ,"S" )); break;
                case 5 : sb.append(" ").append(fullHeading? _L10N(L10N.GeoPoint_South_West,"South West") : _L10N(L10N.GeoPoint_SW,"SW")); break;
                case 6 : sb.append(" ").append(fullHeading? _L10N(L10N.GeoPoint_West      ,"West"      ) : _L10N(L10N.GeoPoint_W ,"W" )); break;
                default: sb.append(" ").append(fullHeading? _L10N(L10N.GeoPoint_North_West,"North West") : _L10N(L10N.GeoPoint_NW,"NW")); break;
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------

    private double  latitude        = 0.0;
    private double  longitude       = 0.0;
    private long    timestampMS     = 0L;
    private int     statusCode      = 0;
    private long    sequence        = -1L;
    private double  speedKPH        = -1.0;
    private double  heading         = -1.0;
    private double  altitude        = 0.0;
    private double  accuracyM       = 0.0;
    private double  HDOP            = 0.0;
    private int     satCount        = 0;
    private String  provider        = null;
    private double  batteryLevel    = Constants.INVALID_BATTERY_LEVEL;
    private double  batteryTempC    = Constants.INVALID_BATTERY_TEMPC;
    private double  odometerKM      = 0.0;
    private double  tripmeterKM     = 0.0;
    private long    gpsAge          = 0L;
    private boolean isEnRoute       = false;
    private boolean accuracyRejected= false;
    private boolean simulated       = false;
    private String  message         = null;

    /**
    *** Constructor: an empty, invalid point
    **/
    public GeoPoint()
    {
        super();
    }

    /**
    *** Copy constructor
    **/
    public GeoPoint(GeoPoint other)
    {
        this();
        this.copyFromGeoPoint(other);
    }

    /**
    *** Copies every field of 'gp' into this point (a null 'gp' clears this point)
    *** @return This GeoPoint
    **/
    public GeoPoint copyFromGeoPoint(GeoPoint gp)
    {
        if (gp == null) {
            return this.clear();
        }
        this.latitude         = gp.latitude;
        this.longitude        = gp.longitude;
        this.timestampMS      = gp.timestampMS;
        this.statusCode       = gp.statusCode;
        this.sequence         = gp.sequence;
        this.speedKPH         = gp.speedKPH;
        this.heading          = gp.heading;
        this.altitude         = gp.altitude;
        this.accuracyM        = gp.accuracyM;
        this.HDOP             = gp.HDOP;
        this.satCount         = gp.satCount;
        this.provider         = gp.provider;
        this.batteryLevel     = gp.batteryLevel;
        this.batteryTempC     = gp.batteryTempC;
        this.odometerKM       = gp.odometerKM;
        this.tripmeterKM      = gp.tripmeterKM;
        this.gpsAge           = gp.gpsAge;
        this.isEnRoute        = gp.isEnRoute;
        this.accuracyRejected = gp.accuracyRejected;
        this.simulated        = gp.simulated;
        this.message          = gp.message;
        return this;
    }

    /**
    *** Resets every field to the new GeoPoint() state
    *** @return This GeoPoint
    **/
    public GeoPoint clear()
    {
        return this.copyFromGeoPoint(new GeoPoint());
    }

    // ------------------------------------------------------------------------

    public double getLatitude()
    {
        return this.latitude;
    }

    public void setLatitude(double lat)
    {
        this.latitude = lat;
    }

    public double getLongitude()
    {
        return this.longitude;
    }

    public void setLongitude(double lon)
    {
        this.longitude = lon;
    }

    public void setLatitudeLongitude(double lat, double lon)
    {
        this.latitude  = lat;
        this.longitude = lon;
    }

    /**
    *** Returns true if the lat/lon is valid (the timestamp is not checked)
    **/
    public boolean isValid()
    {
        return GeoPoint.isValid(this.latitude, this.longitude);
    }

    public String getLatitudeString(int dec)
    {
        return StringTools.formatDouble(this.latitude, dec);
    }

    public String getLongitudeString(int dec)
    {
        return StringTools.formatDouble(this.longitude, dec);
    }

    public String getLatitudeLongitudeString(int dec)
    {
        return this.getLatitudeLongitudeString(dec, "/");
    }

    public String getLatitudeLongitudeString(int dec, String sep)
    {
        return this.getLatitudeString(dec) + sep + this.getLongitudeString(dec);
    }

    /**
    *** Plain lat/lon text ("lat,lon", 5 decimals) for the app-version check. The arguments are
    *** not used (no obfuscation is applied).
    **/
    public String getEncodedLatitudeLongitude(int type, long key)
    {
        return this.getLatitudeLongitudeString(5, ",");
    }

    /**
    *** Great-circle distance in meters to the point
    **/
    public double metersToPoint(GeoLatLon gp)
    {
        return GeoPoint.MetersToPoint(this, gp);
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the fix timestamp in seconds
    **/
    public long getTimestamp()
    {
        return this.timestampMS / 1000L;
    }

    /**
    *** Sets the fix timestamp in seconds
    **/
    public void setTimestamp(long sec)
    {
        this.timestampMS = sec * 1000L;
    }

    public long getTimestampMS()
    {
        return this.timestampMS;
    }

    public void setTimestampMS(long ms)
    {
        this.timestampMS = ms;
    }

    public boolean hasTimestamp()
    {
        return (this.timestampMS > 0L);
    }

    /**
    *** Timestamp text in the DateTime default format ("" when there is no timestamp)
    **/
    public String getTimestampString(TimeZone tz)
    {
        return this.getTimestampString(tz, DateTime.getDateFormat());
    }

    /**
    *** Timestamp text in the given SimpleDateFormat pattern ("" when there is no timestamp)
    **/
    public String getTimestampString(TimeZone tz, String fmt)
    {
        return this.hasTimestamp()? new DateTime(tz, this.getTimestamp()).format(fmt) : "";
    }

    public void setGpsAge(long sec)
    {
        this.gpsAge = sec;
    }

    // ------------------------------------------------------------------------

    public int getStatusCode()
    {
        return this.statusCode;
    }

    public void setStatusCode(int code)
    {
        this.statusCode = code;
    }

    /**
    *** Status code as "0x" plus 4 uppercase hex digits, e.g. "0xF111"
    **/
    public String getStatusCodeHex()
    {
        return "0x" + StringTools.toHexString(this.statusCode, 16);
    }

    public long getSequence()
    {
        return this.sequence;
    }

    public void setSequence(long seq)
    {
        this.sequence = seq;
    }

    public boolean hasSequence()
    {
        return (this.sequence >= 0L);
    }

    // ------------------------------------------------------------------------

    public double getSpeedKPH()
    {
        return this.speedKPH;
    }

    public void setSpeedKPH(double kph)
    {
        this.speedKPH = kph;
    }

    /**
    *** Returns true if the speed is defined (not negative)
    **/
    public boolean hasSpeedKPH()
    {
        return (this.speedKPH >= 0.0);
    }

    public double getHeading()
    {
        return this.heading;
    }

    public void setHeading(double deg)
    {
        this.heading = deg;
    }

    /**
    *** Returns true if the heading is defined (not negative)
    **/
    public boolean hasHeading()
    {
        return (this.heading >= 0.0);
    }

    /**
    *** Fills the speed and/or heading not yet defined from the previous point
    *** (distance / elapsed time, and the bearing from 'prev' to this point)
    **/
    public void calculateSpeedHeadingFromPoint(GeoPoint prev)
    {
        if (!GeoPoint.isValid(prev) || !this.isValid()) {
            return;
        }
        double meters = this.metersToPoint(prev);
        if (!this.hasSpeedKPH()) {
            long deltaMS = this.timestampMS - prev.timestampMS;
            if (deltaMS > 0L) {
                this.speedKPH = (meters / 1000.0) / ((double)deltaMS / 3600000.0);
            }
        }
        if (!this.hasHeading()) {
            if (meters > 0.0) {
                double lat1 = Math.toRadians(prev.latitude), lat2 = Math.toRadians(this.latitude);
                double dLon = Math.toRadians(this.longitude - prev.longitude);
                double y    = Math.sin(dLon) * Math.cos(lat2);
                double x    = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
                this.heading = (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
            } else {
                this.heading = prev.hasHeading()? prev.heading : 0.0;
            }
        }
    }

    /**
    *** Speed and compass heading text in the given units
    **/
    public String getSpeedHeadingString(DistanceUnits units, boolean fullHeading)
    {
        return GeoPoint.GetSpeedHeadingString(units, this.speedKPH, this.heading, fullHeading);
    }

    // ------------------------------------------------------------------------

    public double getAltitude()
    {
        return this.altitude;
    }

    public void setAltitude(double meters)
    {
        this.altitude = meters;
    }

    /**
    *** Returns true if an altitude is set (Android reports 0.0 for "no altitude")
    **/
    public boolean hasAltitude()
    {
        return (this.altitude != 0.0);
    }

    /**
    *** Altitude text: feet for MILES, meters otherwise ("" when there is no altitude)
    **/
    public String getAltitudeString(DistanceUnits units)
    {
        if (!this.hasAltitude()) {
            return "";
        }
        return GeoPoint._smallDistanceString(units, this.altitude);
    }

    /* meters as feet (MILES) or meters, e.g. "98 ft" */
    private static String _smallDistanceString(DistanceUnits units, double meters)
    {
        if ((units == null) || (units == DistanceUnits.MILES)) {
            return StringTools.formatDouble(meters * FEET_PER_METER,0) + " " + _L10N(L10N.GeoPoint_feet, "ft");
        } else {
            return StringTools.formatDouble(meters,0) + " " + _L10N(L10N.GeoPoint_meters, "m");
        }
    }

    // ------------------------------------------------------------------------

    public double getAccuracyMeters()
    {
        return this.accuracyM;
    }

    public void setAccuracyMeters(double meters)
    {
        this.accuracyM = meters;
    }

    public boolean hasAccuracyMeters()
    {
        return (this.accuracyM > 0.0);
    }

    public double getHDOP()
    {
        return this.HDOP;
    }

    public boolean hasHDOP()
    {
        return (this.HDOP > 0.0);
    }

    public boolean isAccuracyRejected()
    {
        return this.accuracyRejected;
    }

    public void setAccuracyRejected(boolean rejected)
    {
        this.accuracyRejected = rejected;
    }

    /**
    *** Accuracy text with a quality word, e.g. "16 ft (excellent)" ("" when there is no accuracy)
    **/
    public String getAccuracyString(DistanceUnits units)
    {
        if (!this.hasAccuracyMeters()) {
            return "";
        }
        double m = this.accuracyM;
        String q;
        if (this.accuracyRejected) { q = _L10N(L10N.GeoPoint_rejected    , "rejected"    ); } else
        if (m <=    5.0)           { q = _L10N(L10N.GeoPoint_ideal       , "ideal"       ); } else
        if (m <=   10.0)           { q = _L10N(L10N.GeoPoint_excellent   , "excellent"   ); } else
        if (m <=   20.0)           { q = _L10N(L10N.GeoPoint_good        , "good"        ); } else
        if (m <=   50.0)           { q = _L10N(L10N.GeoPoint_moderate    , "moderate"    ); } else
        if (m <=  100.0)           { q = _L10N(L10N.GeoPoint_fair        , "fair"        ); } else
        if (m <= 1000.0)           { q = _L10N(L10N.GeoPoint_poor        , "poor"        ); } else
                                   { q = _L10N(L10N.GeoPoint_insufficient, "insufficient"); }
        return GeoPoint._smallDistanceString(units, m) + " (" + q + ")";
    }

    public int getSatelliteCount()
    {
        return this.satCount;
    }

    public void setSatelliteCount(int count)
    {
        this.satCount = count;
    }

    public boolean hasSatelliteCount()
    {
        return (this.satCount > 0);
    }

    // ------------------------------------------------------------------------

    public String getProvider()
    {
        return this.provider;
    }

    public void setProvider(String prov)
    {
        this.provider = prov;
    }

    public boolean isProviderGPS()
    {
        return "gps".equalsIgnoreCase(StringTools.trim(this.provider));
    }

    public boolean isProviderNetwork()
    {
        return "network".equalsIgnoreCase(StringTools.trim(this.provider));
    }

    // ------------------------------------------------------------------------

    public boolean getIsEnRoute()
    {
        return this.isEnRoute;
    }

    public void setIsEnRoute(boolean enRoute)
    {
        this.isEnRoute = enRoute;
    }

    /**
    *** Trip state text: "En Route" / "Stopped" ("Initialization" for an invalid point). When both
    *** times (seconds) are given (not negative), the time since 'sinceTime' is appended.
    **/
    public String getEnRouteStateString(long sinceTime, long nowTime)
    {
        String s;
        if (!this.isValid()) {
            s = _L10N(L10N.GeoPoint_initialization, "Initialization");
        } else
        if (this.isEnRoute) {
            s = _L10N(L10N.GeoPoint_enRoute, "En Route");
        } else {
            s = _L10N(L10N.GeoPoint_stopped, "Stopped");
        }
        if ((sinceTime >= 0L) && (nowTime >= sinceTime)) {
            long sec = nowTime - sinceTime;
            s += (sec >= 60L)?
                (" (" + (sec / 60L) + " " + _L10N(L10N.GeoPoint_minutes, "minutes") + ")") :
                (" (" + sec + " " + _L10N(L10N.GeoPoint_seconds, "seconds") + ")");
        }
        return s;
    }

    // ------------------------------------------------------------------------

    public double getOdometerKM()
    {
        return this.odometerKM;
    }

    public void setOdometerKM(double km)
    {
        this.odometerKM = km;
    }

    public boolean hasOdometerKM()
    {
        return (this.odometerKM > 0.0);
    }

    public void setTripmeterKM(double km)
    {
        this.tripmeterKM = km;
    }

    // ------------------------------------------------------------------------

    /**
    *** Battery level as a fraction 0..1 (Constants.INVALID_BATTERY_LEVEL when unknown)
    **/
    public double getBatteryLevel()
    {
        return this.batteryLevel;
    }

    public void setBatteryLevel(double level)
    {
        this.batteryLevel = level;
    }

    public boolean hasBatteryLevel()
    {
        return (this.batteryLevel >= 0.0);
    }

    public void setBatteryTemperature(double tempC)
    {
        this.batteryTempC = tempC;
    }

    public boolean hasBatteryTemperature()
    {
        return (this.batteryTempC != Constants.INVALID_BATTERY_TEMPC);
    }

    // ------------------------------------------------------------------------

    public void setMessage(String msg)
    {
        this.message = msg;
    }

    public boolean isSimulated()
    {
        return this.simulated;
    }

    // ------------------------------------------------------------------------

    /**
    *** NMEA-0183 $GPRMC sentence (with checksum)
    **/
    public String toGPRMC()
    {
        DateTime dt = new DateTime(DateTime.GMT, this.getTimestamp());
        StringBuffer sb = new StringBuffer("$GPRMC,");
        sb.append(dt.format("HHmmss")).append(",");
        sb.append(this.isValid()? "A" : "V").append(",");
        sb.append(_nmeaDegrees(Math.abs(this.latitude), 2)).append(",").append((this.latitude < 0.0)? "S" : "N").append(",");
        sb.append(_nmeaDegrees(Math.abs(this.longitude),3)).append(",").append((this.longitude < 0.0)? "W" : "E").append(",");
        sb.append(StringTools.formatDouble(this.hasSpeedKPH()? (this.speedKPH / KM_PER_NM) : 0.0, 1)).append(",");
        sb.append(StringTools.formatDouble(this.hasHeading()? this.heading : 0.0, 1)).append(",");
        sb.append(dt.format("ddMMyy")).append(",,");
        int cs = 0;
        for (int i = 1; i < sb.length(); i++) {
            cs ^= sb.charAt(i);
        }
        return sb.append("*").append(StringTools.toHexString(cs, 8)).toString();
    }

    /* degrees as NMEA "dddmm.mmmm" with 'degDigits' degree digits */
    private static String _nmeaDegrees(double deg, int degDigits)
    {
        long   minX = Math.round(deg * 600000.0); // ten-thousandths of minutes
        String d    = String.valueOf(minX / 600000L);
        String m    = StringTools.formatDouble((double)(minX % 600000L) / 10000.0, 4);
        while (d.length() < degDigits) { d = "0" + d; }
        return d + ((m.length() < 7)? ("0" + m) : m);
    }

    // ------------------------------------------------------------------------

    /**
    *** The one-line event format (see the class comment), e.g.
    *** "ts=1718000000500 code=0xF111 lat=37.12345 lon=-121.54321 ... msg=Hello%20there"
    **/
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("ts="   ).append(this.timestampMS);
        sb.append(" code=").append(this.getStatusCodeHex());
        sb.append(" lat=" ).append(this.latitude);
        sb.append(" lon=" ).append(this.longitude);
        sb.append(" seq=" ).append(this.sequence);
        sb.append(" spd=" ).append(this.speedKPH);
        sb.append(" hdg=" ).append(this.heading);
        sb.append(" alt=" ).append(this.altitude);
        sb.append(" acc=" ).append(this.accuracyM);
        sb.append(" hdop=").append(this.HDOP);
        sb.append(" sat=" ).append(this.satCount);
        sb.append(" batt=").append(this.batteryLevel);
        sb.append(" btmp=").append(this.batteryTempC);
        sb.append(" odom=").append(this.odometerKM);
        sb.append(" trip=").append(this.tripmeterKM);
        sb.append(" age=" ).append(this.gpsAge);
        sb.append(" route=").append(this.isEnRoute);
        sb.append(" rej=" ).append(this.accuracyRejected);
        sb.append(" sim=" ).append(this.simulated);
        if (this.provider != null) { sb.append(" prov=").append(StringTools.encodeUrlText(this.provider)); }
        if (this.message  != null) { sb.append(" msg=" ).append(StringTools.encodeUrlText(this.message )); }
        return sb.toString();
    }

    /**
    *** Parses the one-line event format written by toString(). Unknown keys are ignored, and
    *** unparseable values give the field's default.
    *** @param s      The event line
    *** @param clear  True to clear this point first
    *** @return This GeoPoint
    **/
    public GeoPoint parseFromString(String s, boolean clear)
    {
        if (clear) {
            this.clear();
        }
        GeoPoint d = new GeoPoint(); // defaults
        String fld[] = StringTools.trim(s).split("\\s+");
        for (int i = 0; i < fld.length; i++) {
            int p = fld[i].indexOf("=");
            if (p <= 0) { continue; }
            String k = fld[i].substring(0,p), v = fld[i].substring(p+1);
            if (k.equals("ts"   )) { this.timestampMS      = StringTools.parseLong(v, d.timestampMS);     } else
            if (k.equals("code" )) { this.statusCode       = StringTools.parseInt(v, d.statusCode);       } else
            if (k.equals("lat"  )) { this.latitude         = StringTools.parseDouble(v, d.latitude);      } else
            if (k.equals("lon"  )) { this.longitude        = StringTools.parseDouble(v, d.longitude);     } else
            if (k.equals("seq"  )) { this.sequence         = StringTools.parseLong(v, d.sequence);        } else
            if (k.equals("spd"  )) { this.speedKPH         = StringTools.parseDouble(v, d.speedKPH);      } else
            if (k.equals("hdg"  )) { this.heading          = StringTools.parseDouble(v, d.heading);       } else
            if (k.equals("alt"  )) { this.altitude         = StringTools.parseDouble(v, d.altitude);      } else
            if (k.equals("acc"  )) { this.accuracyM        = StringTools.parseDouble(v, d.accuracyM);     } else
            if (k.equals("hdop" )) { this.HDOP             = StringTools.parseDouble(v, d.HDOP);          } else
            if (k.equals("sat"  )) { this.satCount         = StringTools.parseInt(v, d.satCount);         } else
            if (k.equals("batt" )) { this.batteryLevel     = StringTools.parseDouble(v, d.batteryLevel);  } else
            if (k.equals("btmp" )) { this.batteryTempC     = StringTools.parseDouble(v, d.batteryTempC);  } else
            if (k.equals("odom" )) { this.odometerKM       = StringTools.parseDouble(v, d.odometerKM);    } else
            if (k.equals("trip" )) { this.tripmeterKM      = StringTools.parseDouble(v, d.tripmeterKM);   } else
            if (k.equals("age"  )) { this.gpsAge           = StringTools.parseLong(v, d.gpsAge);          } else
            if (k.equals("route")) { this.isEnRoute        = StringTools.parseBoolean(v, d.isEnRoute);    } else
            if (k.equals("rej"  )) { this.accuracyRejected = StringTools.parseBoolean(v, d.accuracyRejected); } else
            if (k.equals("sim"  )) { this.simulated        = StringTools.parseBoolean(v, d.simulated);    } else
            if (k.equals("prov" )) { this.provider         = _decode(v);                                  } else
            if (k.equals("msg"  )) { this.message          = _decode(v);                                  }
        }
        return this;
    }

    /* decodes percent-encoded text */
    private static String _decode(String v)
    {
        try {
            return java.net.URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) { // UnsupportedEncodingException, IllegalArgumentException
            return v;
        }
    }

    // ------------------------------------------------------------------------

}
