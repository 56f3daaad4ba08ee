package org.valletia.client.gtc;

import java.util.Vector;

import org.valletia.client.gtc.GeoPoint.GPLatLon;

/**
 * One zone of a single shape type, plus a shared static list searched by FindGeozone. Every setter
 * resets the type first, so a failed set leaves the zone UNSPECIFIED.
 */
public class Geozone
{
    
    // ------------------------------------------------------------------------
    
    public static final int UNSPECIFIED         = -1;
    
    public static final int POINT_RADIUS        = 0;
    public static final int BOUNDED_RECT        = 1; // [Lat1,Lon1], [Lat2,Lon2]
    /**
     * No setter stores this type; the swept-points setter stores POINT_RADIUS, and containsPoint
     * returns false for it.
     */
    public static final int SWEPT_POINT_RADIUS  = 2;
    public static final int POLYGON             = 3;
    
    // ------------------------------------------------------------------------
    
    private static Object GeozoneLock       = new Object();
    /**
     * Volatile so the unlocked null check in FindGeozone sees the latest list; null stands for no
     * zones.
     */
    private static volatile Vector<Geozone> GeozoneList = null;
    
    // ------------------------------------------------------------------------
    
    private String zoneID               = ""; // id
    private String desc                 = ""; // description
    private int zoneType                = UNSPECIFIED; // type
    private GPLatLon points[]           = null;
    private double radiusM              = 0.0; // radius, in meters
    
    /* constructor */
    public Geozone(String id, String desc)
    {
        this.zoneID = id;
        this.desc   = desc;
    }
    
    // ------------------------------------------------------------------------
    
    public static Geozone FindGeozone(GeoLatLon gp)
    {
        Geozone zone = null;
        if ((GeozoneList != null) && GeoPoint.isValid(gp)) {
            synchronized (GeozoneLock) {
                // Checked again because SetGeozoneList may have cleared the list between the first
                // check and taking the lock.
                if (GeozoneList != null) { // still non-null inside lock
                    // The whole list is scanned, so with overlapping zones the last match in list
                    // order wins.
                    for (Geozone gz : GeozoneList) {
                        if (gz.containsPoint(gp)) {
                            zone = gz;
                        }
                    }
                }
            }
        }
        return zone;
    }
    
    /**
     * The Vector is kept by reference, not copied; a null or empty list clears the zone list.
     */
    public static void SetGeozoneList(Vector<Geozone> gzList)
    {
        synchronized (GeozoneLock) {
            if ((gzList != null) && (gzList.size() > 0)) {
                GeozoneList = gzList;
            } else {
                GeozoneList = null;
            }
        }
    }
    
    // ------------------------------------------------------------------------
    
    /**
    *** Bounded Rectangle test
    *** @param gp     GeoPoint to test
    *** @param bndPts [BL_Lat,BL_Lon] [TR_Lat,TR_Lon] 
    *** @return True if point is inside the bounded rectangle
    **/
    private static boolean _insideBoundedRectangle(GeoLatLon gp, GPLatLon bndPts[])
    {
        // [Lat1,Lon1] [Lat2,Lon2]
        if ((bndPts == null) || (bndPts.length < 2)) {
            return false;
        } else
        if (!GeoPoint.isValid(gp)) {
            return false;
        } else {
            double pLat = gp.getLatitude();
            double pLon = gp.getLongitude();

            /* BL and TR points */
            // allow for any bounding rectangular format
            double minLat =   90.0;
            double maxLat =  -90.0;
            double minLon =  180.0;
            double maxLon = -180.0;
            // Takes min and max over all points, so any two opposite corners in any order work.
            // E.g. (10,20) and (5,25) give lat 5..10 and lon 20..25.
            for (GeoLatLon p : bndPts) {
                double qLat = p.getLatitude();  // Y
                if (qLat > maxLat) { maxLat = qLat; }
                if (qLat < minLat) { minLat = qLat; }
                double qLon = p.getLongitude(); // X
                if (qLon > maxLon) { maxLon = qLon; }
                if (qLon < minLon) { minLon = qLon; }
            }

            /* range checks */
            if (pLat > maxLat) {
                // point north of max latitude
                return false;
            }
            if (pLat < minLat) {
                // point south of min latitude
                return false;
            }
            if (pLon < minLon) {
                // point west of min longitude
                return false;
            }
            if (pLon > maxLon) {
                // point east of max longitude
                return false;
            }

            // The edges count as inside.
            return true;
            
        }
    }
    
    /**
    *** Point Radius test
    *** @param gp     GeoPoint to test
    *** @param pts    [CenterLat,CenterLon]
    *** @param radius The radius in meters
    *** @return True if point is less than or equal to radius 
    **/
    private static boolean _insidePointRadius(GeoLatLon gp, GPLatLon pts[], double radius)
    {
        // [Lat,Lon]
        if ((pts == null) || (pts.length < 1) || (radius <= 0.0)) {
            return false;
        } else
        if (!GeoPoint.isValid(gp)) {
            return false;
        } else {
            // Inside if within radius of any point, so several points form a union of circles.
            // Distance equal to the radius counts as inside.
            for (GPLatLon p : pts) {
                double dist = GeoPoint.MetersToPoint(p, gp);
                if (dist <= radius) {
                    return true;
                }
            }
            return false;
        }
    }
    
    // ------------------------------------------------------------------------
    
    /**
    *** Polygon test (winding number)
    *** @param gp     GeoPoint to test (X=longitude, Y=latitude)
    *** @param polPts Closed polygon vertices [Lat1,Lon1], [Lat2,Lon2], ...
    *** @return True if the winding number is non-zero (point inside polygon)
    **/
    private static boolean _insidePolygon(GeoLatLon gp, GPLatLon polPts[])
    {
        
        /* quick checks */
        if ((polPts == null) || (polPts.length < 4)) {
            // A closed triangle needs 4 entries, because the first vertex is repeated at the end.
            return false;  // empty polygon
        } else
        if (!GeoPoint.isValid(gp)) {
            return false;  // invalid point
        }
        
        /* point */
        double pY = gp.getLatitude();  // P.y
        double pX = gp.getLongitude(); // P.x
        
        /* count windings */
        int wn = 0;     // the  winding number counter
        // The loop stops one short because the last vertex equals the first, so the closing edge
        // is already covered.
        for (int i = 0; i < (polPts.length - 1); i++) { // edge from Vi to V[i+1]
            // Start at or below P and end above P (or the reverse below) is half-open, so a vertex
            // lying exactly at P's latitude is not counted twice.
            if (polPts[i].getLatitude() <= pY) {        // Vi.y <= P.y
                if (polPts[i+1].getLatitude() > pY) {   // V[i+1].y > P.y
                    if (Geozone._isLeft(polPts[i], polPts[i+1], gp) > 0.0) {
                        ++wn; // upward crossing
                    }
                }
            } else {                                    // Vi.y > P.y
                if (polPts[i+1].getLatitude() <= pY) {  // V[i+1].y <= P.y
                    if (Geozone._isLeft(polPts[i], polPts[i+1], gp) < 0.0) {
                        --wn; // downward crossing
                    }
                }
            }
        }
        
        /* non-zero function */
        return (wn != 0);
        
    }
    
    /**
     * Planar cross product with x as longitude and y as latitude in degrees: above 0 means PTST is
     * left of V0 to V1, below 0 means right, 0 means on the line. E.g. V0(0,0), V1(0,1),
     * test(-1,0.5) gives 0*0.5 - (-1)*1 = 1, so left.
     */
    private static double _isLeft(GeoLatLon PV0, GeoLatLon PV1, GeoLatLon PTST)
    {
        double v0x = PV0.getLongitude();
        double v0y = PV0.getLatitude();
        double v1x = PV1.getLongitude();
        double v1y = PV1.getLatitude();
        double tsx = PTST.getLongitude();
        double tsy = PTST.getLatitude();
        return ((v1x - v0x) * (tsy - v0y) - (tsx - v0x) * (v1y - v0y));
    }
    
    // ------------------------------------------------------------------------
    
    public boolean containsPoint(GeoLatLon p)
    {
        if (GeoPoint.isValid(p)) {
            double zoneRadius   = this.getRadius();
            GPLatLon zonePoints[] = this.getPoints();
            // A zone with no points never contains anything, whatever its type.
            if ((zonePoints != null) && (zonePoints.length != 0)) {
                switch (zoneType) {
                    case POINT_RADIUS:
                        return _insidePointRadius(p, zonePoints, zoneRadius);
                    case BOUNDED_RECT:
                        return _insideBoundedRectangle(p, zonePoints);
                    case POLYGON:
                        return _insidePolygon(p, zonePoints);
                    // UNSPECIFIED and SWEPT_POINT_RADIUS land here.
                    default:
                        return false;
                }
            }
        }
        return false;
    }
    
    // ------------------------------------------------------------------------
    
    // get
    public String getDescription()          { return this.desc; }
    public String getGeozoneID()            { return this.zoneID; }
    public GPLatLon[] getPoints()           { return this.points; }
    public double getRadius()               { return this.radiusM; }
    public int getType()                    { return this.zoneType; }

    // reset type
    public void resetType() 
    {
        // Called first by every setter, so a rejected set does not leave the previous shape in
        // place.
        this.zoneType           = UNSPECIFIED;
        this.points = null;
        this.radiusM            = 0.0;
    }
    
    // set
    /* bounded rectangle */
    public boolean setBoundedRectangle(GeoLatLon gp1, GeoLatLon gp2)
    {
        /* quick checks */
        this.resetType();
        if (GeoPoint.isValid(gp1) && GeoPoint.isValid(gp2)) {
            // allow for any bounded rectangle format
            this.zoneType   = BOUNDED_RECT;
            this.radiusM    = 0.0;
            // GPLatLon arguments are stored by reference; other GeoLatLon types are copied.
            this.points     = new GPLatLon[] {
                (gp1 instanceof GPLatLon)? 
                    ((GPLatLon)gp1) : 
                    (new GPLatLon(gp1)),
                (gp2 instanceof GPLatLon)? 
                    ((GPLatLon)gp2) : 
                    (new GPLatLon(gp2)),
            };
            return true;
        } else {
            return false;
        }
    }
    
    public void setDescription(String d)    { this.desc     = d; }
    public void setGeozoneID(String id)     { this.zoneID   = id; }
    
    /* point radius (lat,lon,radius) */
    public boolean setPointRadius(double pLat, double pLon, double radiusM)
    {
        /* quick checks */
        this.resetType();
        // The radius must be above 0, otherwise the zone stays UNSPECIFIED.
        if (GeoPoint.isValid(pLat,pLon) && (radiusM > 0.0)) {
            // allow for many formats
            this.zoneType   = POINT_RADIUS;
            this.radiusM    = radiusM;
            this.points     = new GPLatLon[] {
                new GPLatLon(pLat,pLon),
            };
            return true;
        } else {
            return false;
        }
    }
    
    /* point radius (GeoPoint) */
    public boolean setPointRadius(GeoLatLon gp, double radiusM)
    {
        /* quick checks */
        this.resetType();
        if (GeoPoint.isValid(gp) && (radiusM > 0.0)) {
            // allow for many formats
            this.zoneType   = POINT_RADIUS;
            this.radiusM    = radiusM;
            this.points     = new GPLatLon[] {
                (gp instanceof GPLatLon)? 
                    ((GPLatLon)gp) : 
                    (new GPLatLon(gp)),
            };
            // [lat,lon,radius]
            return true;
        } else {
            return false;
        }
    }
    
    /* point radius (GeoPoint[] swept points) */
    public boolean setPointRadius(GeoLatLon gpl[], double radiusM)
    {
        /* quick checks */
        this.resetType();
        // Invalid points are skipped; the call fails only when none are valid.
        if ((gpl != null) && (gpl.length >= 1) && (radiusM > 0.0)) {
            // allow for many formats
            Vector<GPLatLon> swept = new Vector<GPLatLon>();
            for (GeoLatLon gp : gpl) {
                if (GeoPoint.isValid(gp)) {
                    swept.add((gp instanceof GPLatLon)? 
                        ((GPLatLon)gp) : 
                        (new GPLatLon(gp)));
                }
            }
            if (swept.size() < 1) {
                // insufficient valid points
                return false;
            }
            // [lat,lon,radius]
            this.zoneType   = POINT_RADIUS;
            this.radiusM    = radiusM;
            this.points     = swept.toArray(new GPLatLon[swept.size()]);
            return true;
        } else {
            return false;
        }
    }

    /* polygon */
    public boolean setPolygon(GeoLatLon gpl[])
    {
        /* quick checks */
        this.resetType();
        if ((gpl != null) && (gpl.length >= 3)) {
            // allow for any format that includes first==last vertex
            Vector<GPLatLon> vertices = new Vector<GPLatLon>();
            for (GeoLatLon gp : gpl) {
                if (GeoPoint.isValid(gp)) {
                    vertices.add((gp instanceof GPLatLon)? 
                        ((GPLatLon)gp) : 
                        (new GPLatLon(gp)));
                }
            }
            // Invalid vertices are dropped before this count, so 3 inputs with one invalid fail.
            if (vertices.size() < 3) {
                // insufficient valid vertices
                return false;
            }
            // make sure that first vertex is also the last vertex
            if (!GeoPoint.equalsLatLon(vertices.get(0), vertices.get(vertices.size()-1))) {
                // last point does not equal first, add first point also as last point
                vertices.add(new GPLatLon(vertices.get(0)));
            }
            // Input A,B,A already has first equal to last, so nothing is added; 3 entries are
            // under 4, so it is rejected.
            if (vertices.size() < 4) {
                // insufficient valid vertices
                return false;
            }
            // [lat1,lon1], [lat2,lon2], ...
            this.zoneType   = POLYGON;
            this.radiusM    = 0.0;
            this.points     = vertices.toArray(new GPLatLon[vertices.size()]);
            return true;
        } else {
            return false;
        }
    }
    
    // ------------------------------------------------------------------------
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("ZoneID    : ").append(this.getGeozoneID()).append("\n");
        sb.append("ZoneName  : ").append(this.getDescription()).append("\n");
        sb.append("ZoneType  : ").append(this.getType()).append("\n");
        sb.append("ZoneRadius: ").append(this.getRadius()).append("\n");
        sb.append("ZonePoints: ");
        GPLatLon points[] = this.getPoints();
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                if (i > 0) { sb.append(", "); }
                sb.append(points[i].toString());
            }
        }
        sb.append("\n");
        return sb.toString();
    }

    // ------------------------------------------------------------------------

}
