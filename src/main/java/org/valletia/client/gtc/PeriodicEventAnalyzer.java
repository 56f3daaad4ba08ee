package org.valletia.client.gtc;

/**
 * Turns a stream of GPS points into status events and keeps the trip, odometer and geozone state
 * between points. Two monitors guard it: 'this' guards the analysis state, and 'lastGeoPoint'
 * guards the last point. Wherever both are held, 'this' is taken first; taking them in the reverse
 * order elsewhere could deadlock.
 */
public class PeriodicEventAnalyzer
{
    /**
     * When false, a point that is en route but not moving far enough makes _checkNextGeoPoint
     * return early once the moving interval has elapsed. That early return also skips the dormant
     * check for that point.
     */
    public static boolean SAVE_MOTION_STOP_PENDING_EVENT        = false;

    // ------------------------------------------------------------------------
    
    private boolean                    isEnRoute                = false;
    /**
     * A value of 0 means no stop timer is running. Any positive value is the time of the last
     * significant move, and a forced stop uses 1 here.
     */
    private long                       lastEnRouteTime          = 0L;
    /**
     * Set by forceTripStop and consumed by the next _checkNextGeoPoint call.
     */
    private boolean                    forceStop                = false;
    
    private GeoPoint                   lastGeoPoint             = new GeoPoint();
    private GeoPoint                   eventGeoPoint            = new GeoPoint();
    
    /**
     * A value of zero or less means no impromptu code is pending.
     */
    private int                        impromptuStatusCode      = -1;
    
    private double                     odometerKM               = 0.0;
    private GeoPoint                   lastOdomPoint            = new GeoPoint(); // last point odometer was updated at
    private double                     tripmeterKM              = 0.0;
    private boolean                    odometerChanged          = false;
    
    private Geozone                    geozone                  = null;
    private int                        geozoneCode              = 0;

    // ------------------------------------------------------------------------

    public PeriodicEventAnalyzer()
    {
        // Restores the persisted odometer so readings continue across restarts.
        this.restoreOdometer();
    }

    // ------------------------------------------------------------------------
    
    /**
    *** Returns the delta (shortest distance between two headings, or directions: 0 to 180) 
    *** of the specified headings.<br>
    *** For example, if the current heading is 270 degrees (west), and
    *** the specified new geopoint is moving at a heading of 90 degrees (east), 
    *** then the delta will be 180 degrees (since moving from 270 to 90 must go 
    *** through 0 and/or 360, 180 degrees is the shortest distance between both headings).
    *** @param heading1  The first heading
    *** @param heading2  The second heading
    *** @return The delta in degrees between the two specified headings.
    **/
    private static double GetDeltaHeading(double heading1, double heading2)
    {
        // Example: headings 350 and 10 give a diff of 340, which becomes 360 - 340 = 20. Headings
        // 720 and 0 reduce to 0 by the modulo.
        double diff = Math.abs(heading1 - heading2);
        if (diff >= 360.0) {
            diff %= 360.0;
        }
        if (diff > 180.0) {
            diff = 360.0 - diff;
        }
        return diff;
    }
    
    /**
    *** Returns the delta (shortest distance between two headings, or directions: 0 to 180) 
    *** of the headings of the specified points.<br>
    *** For example, if the current heading is 270 degrees (west), and
    *** the specified new geopoint is moving at a heading of 90 degrees (east), 
    *** then the delta will be 180 degrees (since moving from 270 to 90 must go 
    *** through 0 and/or 360, 180 degrees is the shortest distance between both headings).
    *** @param gp1  The first GeoPoint
    *** @param gp2  The second GeoPoint
    *** @return The delta in degrees of the heading between the two specified points,
    ***         or 0 if either point is null.
    **/
    private static double GetDeltaHeading(GeoPoint gp1, GeoPoint gp2)
    {
        if (gp1 != null) {
            if (gp2 != null) {
                return GetDeltaHeading(gp1.getHeading(), gp2.getHeading());
            }
        }
        return 0.0;
    }
    
    // ------------------------------------------------------------------------
    // Odometer
    
    /**
    *** Updates the odometer and tripmeter from the last saved point, to 
    *** the specified new point.  If 'OdometerMovedMeters' is zero, or if the
    *** new point cannot be calculated to have moved at least the minimum number
    *** of specified minimum meters, then no changes will be made,
    *** and false is returned.
    *** @param newPt  The new point
    *** @return True if the odometer was updated.  False if it was not.
    **/
    private boolean _accumOdometerKM(GeoPoint newPt) 
    {

        /* threshold */
        double threshold = GTClient.getInstance().getSettings().getOdometerMovedMeters();
        // A threshold of zero or less disables distance accumulation here entirely.
        if (threshold <= 0.0) {
            // odometer disabled
            return false;
        }

        /* calculate distance */
        if (GeoPoint.isValid(newPt)) {
            // we have a new GeoPoint
            if (!GeoPoint.isValid(this.lastOdomPoint)) {
                // the last known point is not valid (first point through here)
                this._setLastOdometerKM(this.odometerKM, newPt); // save point
                // The first valid point only seeds the reference point and adds no distance.
                newPt.setOdometerKM(this.odometerKM);
                newPt.setTripmeterKM(this.tripmeterKM);
                return true;
            } else {
                // last known point is valid
                double deltaMeters = this.lastOdomPoint.metersToPoint(newPt);
                // Below the threshold the reference point stays put, so short steps still add up.
                // Example: with a 50 m threshold and 20 m steps in a straight line, the third step
                // is 60 m from the reference and is counted.
                if (deltaMeters >= threshold) {
                    // update odometer
                    double deltaKM = deltaMeters / 1000.0;
                    this.odometerKM += deltaKM;
                    this.odometerChanged = true;
                    this._setLastOdometerKM(this.odometerKM, newPt); // save point
                    newPt.setOdometerKM(this.odometerKM);
                    this.tripmeterKM += deltaKM;
                    this.odometerChanged = true;
                    newPt.setTripmeterKM(this.tripmeterKM);
                    return true;
                }
            }
        }

        // update not made
        return false;

    }
  
    // ------------------------------------------------------------------------
    // Add event

    /**
    *** Adds the specified event.
    *** Adding an event can change any of the trip or odometer states
    *** @param handler  The add event call-back
    *** @param geoPt    The geopoint at which the event as added
    *** @param gpsEvt   An event status code
    *** @return True if the event was successfully added.
    **/
    private boolean _addEvent(EventHandler handler, GeoPoint geoPt, int gpsEvt)
    {
        
        /* current odometer */
        double currentOdom = this._getOdometerKM();
        GTClient.getInstance();

        /* update odometer */
        if (GeoPoint.isValid(geoPt)) {

            /* obtain current "odom" point and coordinates */
            double lat = geoPt.getLatitude();
            double lon = geoPt.getLongitude();

            /* update odometer */
            if (GeoPoint.isValid(this.lastOdomPoint)) {
                // Unlike _accumOdometerKM, any positive distance counts here, because an event
                // point is always measured.
                double deltaMeters = this.lastOdomPoint.metersToPoint(geoPt);
                if (deltaMeters > 0.0) {
                    double deltaKM = deltaMeters / 1000.0;
                    // This also moves the reference point to this point and persists it.
                    this._setOdometerKM(currentOdom + deltaKM, lat, lon);
                    currentOdom = this._getOdometerKM();
                    this.tripmeterKM += deltaKM;
                    this.odometerChanged = true;
                }
            } else {
                // With no reference point yet, this one is stored without adding distance.
                this._setLastOdometerKM(currentOdom, geoPt);
            }

        }

        /* final odometer */
        if (geoPt != null) {
            geoPt.setOdometerKM(currentOdom);
        }
        
        /* add event */
        this.eventGeoPoint.copyFromGeoPoint(geoPt);
        this.eventGeoPoint.setStatusCode(gpsEvt);
        this.eventGeoPoint.setOdometerKM(currentOdom);
        // With a null handler the state is still updated and true is still returned.
        if (handler != null) {
            handler.addEvent(this.eventGeoPoint);
        }
        return true;
        
    }

    // ------------------------------------------------------------------------
    // Check next GeoPoint

    /**
    *** Compares the specified new point to the last active point (event point???),
    *** and changes the tripmeter state if needed.  If it is determined that the 
    *** specified point should be added, then an event is added (referenced by the 
    *** internal 'eventGeoPoint').
    *** @param geoPt    The new potential active geopoint
    *** @param handler  The call-back event handler
    *** @return True if an event was added
    **/
    private boolean _checkNextGeoPoint(GeoPoint geoPt, EventHandler handler)
    {
        Settings gtSettings = GTClient.getInstance().getSettings();
        boolean added = false;
        // Cleared on every check, so hasOdometerChanged reports only changes since this check
        // began (or later setters).
        this.odometerChanged = false;

        /* invalid specified point */
        if (geoPt == null) {
            GTClient.PLog.e("GTC", "[pea] ERROR: Null GeoPoint");
            // Status 0 marks "no event for this point". The event point's location and time are
            // kept as the reference.
            this.eventGeoPoint.setStatusCode(0);
            return false;
        } else
        if (!geoPt.isValid()) {
            this.eventGeoPoint.setStatusCode(0);
            return false;
        } else
        if (!geoPt.hasTimestamp()) {
            GTClient.PLog.e("GTC", "[pea] ERROR: Invalid new GeoPoint timestamp");
            this.eventGeoPoint.setStatusCode(0);
            return false;
        }
        
        /* set odometer */
        geoPt.setOdometerKM(this.odometerKM);
        geoPt.setTripmeterKM(this.tripmeterKM);
        geoPt.setIsEnRoute(this.isEnRoute);

        /* no last odometer point */
        if (!GeoPoint.isValid(this.lastOdomPoint)) {
            this._setLastOdometerKM(this.odometerKM, geoPt);
        }

        /* add impromptu event */
        if (this.impromptuStatusCode > 0) {
            // This does not count as 'added'. Because _addEvent copies this point into
            // eventGeoPoint, the time and distance measured further below become zero for this
            // call.
            this._addEvent(handler, geoPt, this.impromptuStatusCode);
            this.impromptuStatusCode = -1;
        }
        
        /* no last point (initial event, does not count as 'added') */
        if (!this.eventGeoPoint.isValid() || !this.eventGeoPoint.hasTimestamp()) {
            this.isEnRoute = false;
            geoPt.setIsEnRoute(this.isEnRoute);
            this._addEvent(handler, geoPt, 61456);
        }
        
        /* geozone update? */
        if (this.geozone != null) {
            // At most one geozone transition happens per point. After a departure, arrival at
            // another zone is detected on the next point.
            if (!this.geozone.containsPoint(geoPt)) {
                this.geozone = null;
                this._addEvent(handler, geoPt, 62080); // geozone departure
                added = true;
            }
        } else {
            Geozone gz = Geozone.FindGeozone(geoPt);
            if (gz != null) {
                this.geozone = gz;
                this._addEvent(handler, geoPt, 62064); // geozone arrival
                added = true;
            }
        }

        /* interval settings */
        double motionSignificantHeadingChange   = gtSettings.getMinimumHeadingChange();
        double motionSignificantDistanceMeters  = gtSettings.getMinimumMovedMeters();
        long   movingTimerIntervalSec           = gtSettings.getMovingInterval();
        long   dormantTimerIntervalSec          = gtSettings.getDormantInterval();
        long   motionInactiveWaitIntervalSec    = gtSettings.getTimeToFullStop();
        
        /* timer event/time delta */
        long lastEventTime = eventGeoPoint.getTimestamp();   // last event time
        long eventTime = geoPt.getTimestamp();               // this event time
        // Measured from the last event in seconds. If any event was already added during this
        // call, both this and the distance below are zero, so only the stop and timer branches can
        // fire.
        long eventTimeDiff = eventTime - lastEventTime;      // number of seconds since last event
        
        /* distance from last to this event */
        double distanceMetersDiff = this.eventGeoPoint.metersToPoint(geoPt);
        
        /* if force stop is true, but we're not EnRoute, then we've already stopped - reset 'forceStop' */
        if (this.forceStop && !this.isEnRoute) {
            // Nothing is pending once the trip has already stopped.
            this.forceStop = false; // reset 'forceStop'
        }

        /* significant change in location */
        if (!this.forceStop && (distanceMetersDiff > motionSignificantDistanceMeters)) {
            // The stop timer always counts from the last significant move.
            this.lastEnRouteTime = geoPt.getTimestamp(); // non-zero
            if (!this.isEnRoute) {
                this.isEnRoute = true;
                geoPt.setIsEnRoute(this.isEnRoute);
                this._addEvent(handler, geoPt, 61713); // motion start
                added = true;
            } else 
            if (eventTimeDiff >= movingTimerIntervalSec) {
                if (!added) {
                    this._addEvent(handler, geoPt, 61714); // in motion
                    added = true;
                }
            } else 
            if ((motionSignificantHeadingChange > 0.0) && 
                (geoPt.getSpeedKPH() != 0.0) && // heading changes are ignored while stopped
                (GetDeltaHeading(this.eventGeoPoint, geoPt) >= motionSignificantHeadingChange)) {
                if (!added) {
                    this._addEvent(handler, geoPt, 61727); // heading change
                    added = true;
                }
            } else {
                /* check odometer */
                this._accumOdometerKM(geoPt);
                if (!added) {
                    this.eventGeoPoint.setStatusCode(0);
                }
            }
        } else {

            /* process order important here */
            if (this.forceStop) {
                // try to set last time low enough to force a motion-stop event
                this.lastEnRouteTime = 1L;
                this.forceStop = false; // reset 'forceStop'
            }

            /* if were enroute */
            if (this.isEnRoute) {
                // Example: with a time to full stop of 180 s and the last significant move at
                // t=1000, the stop is reported at the first point with t >= 1180.
                if ((this.lastEnRouteTime > 0L) && ((geoPt.getTimestamp() - this.lastEnRouteTime) >= motionInactiveWaitIntervalSec)) {
                    this.lastEnRouteTime = 0L; // reset
                    this.isEnRoute = false;
                    geoPt.setIsEnRoute(this.isEnRoute);
                    this._addEvent(handler, geoPt, 61715); // motion stop
                    added = true;
                } else
                if (eventTimeDiff >= movingTimerIntervalSec) {
                    // With this false, the early return leaves eventGeoPoint's status from the
                    // previous check.
                    if (SAVE_MOTION_STOP_PENDING_EVENT) {
                        this._addEvent(handler, geoPt, 61725); // motion stop pending
                        added = true;
                    } else {
                        // wait for the actual 'Motion Stop' event
                        return false; 
                    }
                }
            }

            /* following events can all be ignored if point is being processed     */
            /* ** NOTE: "added" status can still be modified by code above!!! ** ***/

            if ((dormantTimerIntervalSec > 0L) && (eventTimeDiff >= dormantTimerIntervalSec)) {
                if (!added) {
                    this._addEvent(handler, geoPt, 61716); // dormant
                    added = true;
                }
            } else {
                if (!added) {
                    this.eventGeoPoint.setStatusCode(0);
                }
            }

        }
        
        /* return status */
        return added;
        
    }

    // ------------------------------------------------------------------------
    // Odometer
    
    /**
    *** Gets the current odometer
    *** @return The current odometer value
    **/
    private double _getOdometerKM()
    {
        return this.odometerKM;
    }

    // ------------------------------------------------------------------------
    // Tripmeter

    /**
    *** Gets the current tripmeter
    *** @return The current tripmeter value
    **/
    private double _getTripmeterKM()
    {
        return this.tripmeterKM;
    }

    // ------------------------------------------------------------------------
    // Last Odometer GeoPoint

    /** 
    *** Sets the last odometer GeoPoint to the specified point coordinates
    *** @param odom    The current odometer
    *** @param lat     Latitude of last odometer point
    *** @param lon     Longitude of last odometer point
    **/
    private void _setLastOdometerKM(double odom, double lat, double lon)
    {
        Settings config = GTClient.getInstance().getSettings();
        // Values are compared in whole meters so tiny float changes are not persisted. Example:
        // 12.3451 km and 12.3454 km both round to 12345 m.
        long lastOdom    = Math.round(this.lastOdomPoint.getOdometerKM() * 1000.0); // odometer *inside* last odometer point
        long updatedOdom = Math.round(odom * 1000.0); // meters instead of kilometers
        String changed = "";
        
        /* update odometer */
        if (lastOdom != updatedOdom) {
            // odometer changed (ie, no longer 0) 
            this.lastOdomPoint.setOdometerKM(odom);
            config.setLastOdometerKM(odom);
            changed = "km";
        }
        
        /* set lat/lon */
        if (GeoPoint.isValid(lat,lon)) {
            this.lastOdomPoint.setLatitudeLongitude(lat,lon);
            config.setLastOdometerPoint(lat,lon);
            changed += (StringTools.isBlank(changed)? "" : "/") + "pt";
        }
        
        /* log odometer update */
        if (!StringTools.isBlank(changed)) {
            GTClient.PLog.d("GTC", "[pia] Odometer update [" + changed + "]: " + updatedOdom + "m  " + this.lastOdomPoint.getLatitudeLongitudeString(5,","));
        }

    }
    
    /**
    *** Sets the last odometer GeoPoint to the specified point coordinates
    *** @param odom    The current odometer
    *** @param geoPt    The last odometer point geopoint
    **/
    private void _setLastOdometerKM(double odom, GeoPoint geoPt)
    {
        if (geoPt != null) {
            this._setLastOdometerKM(odom, geoPt.getLatitude(), geoPt.getLongitude());
        } else {
            this._setLastOdometerKM(odom, 0.0, 0.0);
        }
    }

    // ------------------------------------------------------------------------
    // Set/Reset Odometer

    /** 
    *** Sets the current odometer to the specified lat/lon 
    *** @param odom      The current odometer
    *** @param lat     Latitude of last odometer point
    *** @param lon     Longitude of last odometer point
    **/
    private void _setOdometerKM(double odom, double lat, double lon)
    {
        GTClient.getInstance();
        this.odometerKM       = odom;
        this.odometerChanged  = true;
        this._setLastOdometerKM(odom, lat, lon);
        // Readers of lastGeoPoint hold this monitor, so the update must too.
        synchronized (this.lastGeoPoint) { 
            this.lastGeoPoint.setOdometerKM(this.odometerKM);
        }
    }

    /** 
    *** Attempt to restore the previous odometer
    *** @return True is the odometer was restored, false otherwise
    **/
    private boolean restoreOdometer()
    {
        Settings settings = GTClient.getInstance().getSettings();
        synchronized (this) {
            double odom = settings.getLastOdometerKM();
            // Only a positive saved odometer is restored.
            if (odom > 0.0) {
                String lastOdomPoint = settings.getLastOdometerPoint();
                // The saved point is expected as "lat,lon". Without a comma, both latitude and
                // longitude fall back to 0.0.
                int p = !StringTools.isBlank(lastOdomPoint)? lastOdomPoint.indexOf(",") : (-1);
                String slat = (p >= 0)? lastOdomPoint.substring(0,p).trim() : "";
                String slon = (p >= 0)? lastOdomPoint.substring(p+1).trim() : "";
                double lat = (p >= 0)? StringTools.parseDouble(slat,0.0) : 0.0;
                double lon = (p >= 0)? StringTools.parseDouble(slon,0.0) : 0.0;
                this._setOdometerKM(odom, lat, lon);
                GTClient.PLog.d("GTC", "[pea] Previous odometer restored: " + this.odometerKM + " [" + this.lastOdomPoint.getLatitudeLongitudeString(4) + "]");
                return true;
            } else {
                GTClient.PLog.d("GTC", "[pea] Previous odometer not restored");
                return false;
            }
        }
    }

    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // Speed calculation

    /**
    *** Calculates the speed/heading of the specified point from the last stored geopoint
    *** @param geoPt The GeoPoint to calculate the speed/heading for
    **/
    public void calculateSpeedHeadingToPoint(GeoPoint geoPt)
    {
        if (GeoPoint.isValid(geoPt)) {
            // Values already supplied by the point are never recalculated.
            if (!geoPt.hasSpeedKPH() || !geoPt.hasHeading()) {
                synchronized (this.lastGeoPoint) {
                    geoPt.calculateSpeedHeadingFromPoint(this.lastGeoPoint);
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // Check for potential event to store

    /**
    *** Act upon the specified new active GeoPoint, calling the specified
    *** 'EventHandler' with any added events.
    *** @param nextGP   The next active GeoPoint
    *** @param handler  The EventHandler to call when adding events
    *** @return True if one or more evens was added.
    **/
    public boolean checkNextGeoPoint(GeoPoint nextGP, EventHandler handler)
    {
        // The point is analyzed before it is stored as the last point, so speed and heading
        // calculations still compare against the previous point.
        synchronized (this) { // protects 'eventGeoPoint'
            boolean added = this._checkNextGeoPoint(nextGP, handler);
            if (nextGP != null) {
                synchronized (this.lastGeoPoint) { // updating last achieved geopoint
                    this.lastGeoPoint.copyFromGeoPoint(nextGP);
                }
            }
            return added;
        }
    }

    // ------------------------------------------------------------------------
    // Force/reset trip stop

    /**
    *** Forces a trip stop
    *** @param handler   The EventHandler
    *** @param cancel    True to stop a current trip immediately (and clear any pending forced stop),
    ***                  false to force a trip stop when the next point is checked
    *** @return True if a motion-stop event was added
    **/
    public boolean forceTripStop(final EventHandler handler, boolean cancel)
    {
        boolean added = false;
        synchronized (this) {
            if (cancel) {
                if (this.isEnRoute) {
                    // This takes the lastGeoPoint monitor inside 'this', which keeps the usual
                    // lock order.
                    GeoPoint cancelStopGP = this.getLastGeoPoint(new GeoPoint());
                    // The stop is timestamped one second before the current GPS time, not with the
                    // last point's own time.
                    long gpsTime = GTClient.getInstance().getGpsCurrentTimeSec() - 1L;
                    cancelStopGP.setTimestamp(gpsTime);
                    this.lastEnRouteTime = 0L;
                    this.isEnRoute = false;
                    cancelStopGP.setIsEnRoute(this.isEnRoute);
                    this._addEvent(handler, cancelStopGP, 61715); // motion stop
                    added = true;
                }
                this.forceStop = false;
            } else {
                // will be processed in '_checkNextGeoPoint'
                this.forceStop = true;
            }
        }
        return added;
    }
    
    // ------------------------------------------------------------------------
    // Event GeoPoint / EnRoute status
    
    /**
    *** Returns a GeoPoint that may be used to derived the last event characteristics
    *** @return A GeoPoint that may be used to derived the last event characteristics
    **/
    public GeoPoint getEventGeoPoint()
    {
        // The live instance is returned without locking, so its fields change during the next
        // check.
        return this.eventGeoPoint;
    }

    /**
    *** Returns true if we may be currently enroute
    *** @return True if we may be currently enroute
    **/
    public boolean getIsEnRoute()
    {
        synchronized (this) { // protects 'eventGeoPoint'
            return this.isEnRoute;
        }
    }

    // ------------------------------------------------------------------------
    // Last GeoPoint

    /**
    *** Gets the last active GeoPoint
    *** @param gp   A GeoPoint instance to receive the new values, or null to allocate
    ***             a new GeoPoint instance.
    *** @return The last active GeoPoint instance
    **/
    public GeoPoint getLastGeoPoint(GeoPoint gp)
    {
        synchronized (this.lastGeoPoint) {
            if (gp != null) {
                gp.copyFromGeoPoint(this.lastGeoPoint);
            } else {
                gp = new GeoPoint(this.lastGeoPoint);
            }
            return gp;
        }
    }

    /**
    *** Returns a String description of the last active GeoPoint
    *** @return A String description of the last active GeoPoint
    **/
    public String getLastGeoPointString()
    {
        synchronized (this.lastGeoPoint) {
            return this.lastGeoPoint.toString();
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns true if this PeriodicEventAnalyzer has received a valid last active 
    *** GeoPoint.
    *** @return True if this PeriodicEventAnalyzer has received a valid last active 
    *** GeoPoint.
    **/
    public boolean hasLastGeoPoint()
    {
        synchronized (this.lastGeoPoint) {
            // A point counts as received only once it carries a positive timestamp.
            return (this.lastGeoPoint.getTimestamp() > 0L);
        }
    }

    // ------------------------------------------------------------------------
    // Odometer and Tripmeter

    /**
    *** Returns true if the odometer has changed since the last checked geopoint.
    *** @return True if the odometer has changed since the last checked geopoint.
    **/
    public boolean hasOdometerChanged() 
    {
        synchronized (this) {
            return this.odometerChanged;
        }
    }

    /**
    *** Gets the current (parent) odometer (Kilometers).
    *** @return The current odometer value.
    **/
    public double getOdometerKM()
    {
        synchronized (this) {
            return this._getOdometerKM();
        }
    }
    
    /**
    *** Sets the specified odometer (Kilometers).<br>
    *** @param kiloMeters   The odometer value to set
    *** @param lat   Latitude of current point
    *** @param lon   Longitude of current point
    **/
    public void setOdometerKM(double kiloMeters, double lat, double lon)
    {
        synchronized (this) {
            this._setOdometerKM(kiloMeters, lat, lon);
        }
    }
    
    // ------------------------------------------------------------------------
    
    /**
    *** Returns the current tripmeter value (Kilometers) for the currently reported 
    *** GeoPoint trip.
    *** @return The current tripmeter value.
    **/
    public double getTripmeterKM()
    {
        synchronized (this) {
            return this._getTripmeterKM();
        }
    }

    /**
    *** Resets the current tripmeter value.
    **/
    public void resetTripmeterKM()
    {
        synchronized (this) {
            this.tripmeterKM = 0.0;
            this.odometerChanged = true;
        }
    }
        
    // ------------------------------------------------------------------------

    /**
    *** Returns true if an ImpromptuStatusCode is set.
    *** @return True if an ImpromptuStatusCode is set.
    **/
    public boolean hasImpromptuStatusCode()
    {
        synchronized (this) {
            return (this.impromptuStatusCode > 0);
        }
    }

    /**
    *** Sets an "impromptu" status code that will then be added when the next call is made
    *** to '_checkNextGeoPoint'.
    *** @param gpsEvt  The status code to set as 'impromptu'
    *** @param overwrite True to overwrite any current codes, false to only set if
    ***                  no code presently exists.
    *** @return True if the impromptu status code was set, false otherwise
    **/
    public boolean setImpromptuStatusCode(int gpsEvt, boolean overwrite)
    {
        synchronized (this) {
            if (overwrite) {
                this.impromptuStatusCode = gpsEvt;
                return true;
            } else
            if (this.impromptuStatusCode <= 0) {
                this.impromptuStatusCode = gpsEvt;
                return true;
            } else {
                return false;
            }
        }
    }

    // ------------------------------------------------------------------------
    
}
