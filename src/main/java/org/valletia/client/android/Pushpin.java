/*
 * Defines a fixed catalog of map pushpin markers, each pairing an Android drawable resource ID
 * with a trimmed, lowercase name and a flag saying whether the icon may be rotated. The markers
 * come in six style families, and five of them hold ten colors each, kept in private arrays that
 * share the same color order. Index lookup and name lookup both read only the 'dot' (DOT40) and
 * 'arrow50' arrays. Name lookup builds a name-to-pushpin map on first use and shares it across
 * threads through a volatile field, built under double-checked locking.
 */
package org.valletia.client.android;

import java.util.HashMap;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.StringTools;

/**
*** Specification of a colored pushpin resource and its associated color name.
**/

public class Pushpin
{
    // ------------------------------------------------------------------------

    /* 'crosshair' pushpins */
    public static Pushpin GREEN_CROSS            = new Pushpin(R.drawable.pp_green_crosshair   , "green_cross", false);
    /**
     * The crosshair pushpins belong to no array, so neither GetPushpinForIndex nor
     * GetPushpinForName can return them; callers reach them only through these fields.
     */
    public static Pushpin RED_CROSS              = new Pushpin(R.drawable.pp_red_crosshair     , "red_cross", false);
    public static Pushpin YELLOW_CROSS           = new Pushpin(R.drawable.pp_yellow_crosshair  , "yellow_cross", false);

    /* 'arrow40' pushpins */
    public static Pushpin BLACK_ARROW40          = new Pushpin(R.drawable.pp_black_arrow_north , "black_arrow40", true);
    /**
     * Names in this family end in "_arrow40", so the "_arrow" suffix that GetPushpinForName
     * appends never matches them.
     */
    public static Pushpin BROWN_ARROW40          = new Pushpin(R.drawable.pp_brown_arrow_north , "brown_arrow40", true);
    public static Pushpin RED_ARROW40            = new Pushpin(R.drawable.pp_red_arrow_north   , "red_arrow40", true);
    public static Pushpin ORANGE_ARROW40         = new Pushpin(R.drawable.pp_orange_arrow_north, "orange_arrow40", true);
    public static Pushpin YELLOW_ARROW40         = new Pushpin(R.drawable.pp_yellow_arrow_north, "yellow_arrow40", true);
    public static Pushpin GREEN_ARROW40          = new Pushpin(R.drawable.pp_green_arrow_north , "green_arrow40", true);
    public static Pushpin BLUE_ARROW40           = new Pushpin(R.drawable.pp_blue_arrow_north  , "blue_arrow40", true);
    public static Pushpin PURPLE_ARROW40         = new Pushpin(R.drawable.pp_purple_arrow_north, "purple_arrow40", true);
    public static Pushpin GRAY_ARROW40           = new Pushpin(R.drawable.pp_gray_arrow_north  , "gray_arrow40", true);
    public static Pushpin WHITE_ARROW40          = new Pushpin(R.drawable.pp_white_arrow_north , "white_arrow40", true);
    private static Pushpin PushpinArray_arrow40[] = new Pushpin[] {
        BLACK_ARROW40 , BROWN_ARROW40 , RED_ARROW40   , ORANGE_ARROW40,
        YELLOW_ARROW40, GREEN_ARROW40 , BLUE_ARROW40  , PURPLE_ARROW40,
        GRAY_ARROW40  , WHITE_ARROW40
    };

    /* 'arrow50' pushpins */
    public static Pushpin BLACK_ARROW50          = new Pushpin(R.drawable.pp_black_arrow50     , "black_arrow", true);
    public static Pushpin BROWN_ARROW50          = new Pushpin(R.drawable.pp_brown_arrow50     , "brown_arrow", true);
    /**
     * Names here are the color plus "_arrow", such as "red_arrow", which is exactly the key
     * GetPushpinForName builds from "red" when an arrow is requested.
     */
    public static Pushpin RED_ARROW50            = new Pushpin(R.drawable.pp_red_arrow50       , "red_arrow", true);
    public static Pushpin ORANGE_ARROW50         = new Pushpin(R.drawable.pp_orange_arrow50    , "orange_arrow", true);
    public static Pushpin YELLOW_ARROW50         = new Pushpin(R.drawable.pp_yellow_arrow50    , "yellow_arrow", true);
    public static Pushpin GREEN_ARROW50          = new Pushpin(R.drawable.pp_green_arrow50     , "green_arrow", true);
    public static Pushpin BLUE_ARROW50           = new Pushpin(R.drawable.pp_blue_arrow50      , "blue_arrow", true);
    public static Pushpin PURPLE_ARROW50         = new Pushpin(R.drawable.pp_purple_arrow50    , "purple_arrow", true);
    public static Pushpin GRAY_ARROW50           = new Pushpin(R.drawable.pp_gray_arrow50      , "gray_arrow", true);
    public static Pushpin WHITE_ARROW50          = new Pushpin(R.drawable.pp_white_arrow50     , "white_arrow", true);
    /**
     * The color order matches PushpinArray_dot40, so one index gives the same color in either
     * family; index 2 yields RED_ARROW50 or RED_DOT40.
     */
    private static Pushpin PushpinArray_arrow50[] = new Pushpin[] {
        BLACK_ARROW50 , BROWN_ARROW50 , RED_ARROW50   , ORANGE_ARROW50,
        YELLOW_ARROW50, GREEN_ARROW50 , BLUE_ARROW50  , PURPLE_ARROW50,
        GRAY_ARROW50  , WHITE_ARROW50
    };

    /* 'dot20' pushpins */
    public static Pushpin BLACK_DOT20            = new Pushpin(R.drawable.pp_black_dot20       , "black_dot20", false);
    public static Pushpin BROWN_DOT20            = new Pushpin(R.drawable.pp_brown_dot20       , "brown_dot20", false);
    public static Pushpin RED_DOT20              = new Pushpin(R.drawable.pp_red_dot20         , "red_dot20", false);
    public static Pushpin ORANGE_DOT20           = new Pushpin(R.drawable.pp_orange_dot20      , "orange_dot20", false);
    public static Pushpin YELLOW_DOT20           = new Pushpin(R.drawable.pp_yellow_dot20      , "yellow_dot20", false);
    public static Pushpin GREEN_DOT20            = new Pushpin(R.drawable.pp_green_dot20       , "green_dot20", false);
    public static Pushpin BLUE_DOT20             = new Pushpin(R.drawable.pp_blue_dot20        , "blue_dot20", false);
    public static Pushpin PURPLE_DOT20           = new Pushpin(R.drawable.pp_purple_dot20      , "purple_dot20", false);
    public static Pushpin GRAY_DOT20             = new Pushpin(R.drawable.pp_gray_dot20        , "gray_dot20", false);
    public static Pushpin WHITE_DOT20            = new Pushpin(R.drawable.pp_white_dot20       , "white_dot20", false);
    private static Pushpin PushpinArray_dot20[] = new Pushpin[] {
        BLACK_DOT20, BROWN_DOT20, RED_DOT20, ORANGE_DOT20,
        YELLOW_DOT20, GREEN_DOT20, BLUE_DOT20, PURPLE_DOT20,
        GRAY_DOT20, WHITE_DOT20
    };

    /* 'dot30' pushpins */
    public static Pushpin BLACK_DOT30            = new Pushpin(R.drawable.pp_black_dot30       , "black_dot30", false);
    public static Pushpin BROWN_DOT30            = new Pushpin(R.drawable.pp_brown_dot30       , "brown_dot30", false);
    public static Pushpin RED_DOT30              = new Pushpin(R.drawable.pp_red_dot30         , "red_dot30", false);
    public static Pushpin ORANGE_DOT30           = new Pushpin(R.drawable.pp_orange_dot30      , "orange_dot30", false);
    public static Pushpin YELLOW_DOT30           = new Pushpin(R.drawable.pp_yellow_dot30      , "yellow_dot30", false);
    public static Pushpin GREEN_DOT30            = new Pushpin(R.drawable.pp_green_dot30       , "green_dot30", false);
    public static Pushpin BLUE_DOT30             = new Pushpin(R.drawable.pp_blue_dot30        , "blue_dot30", false);
    public static Pushpin PURPLE_DOT30           = new Pushpin(R.drawable.pp_purple_dot30      , "purple_dot30", false);
    public static Pushpin GRAY_DOT30             = new Pushpin(R.drawable.pp_gray_dot30        , "gray_dot30", false);
    public static Pushpin WHITE_DOT30            = new Pushpin(R.drawable.pp_white_dot30       , "white_dot30", false);
    private static Pushpin PushpinArray_dot30[] = new Pushpin[] {
        BLACK_DOT30, BROWN_DOT30, RED_DOT30, ORANGE_DOT30,
        YELLOW_DOT30, GREEN_DOT30, BLUE_DOT30, PURPLE_DOT30,
        GRAY_DOT30, WHITE_DOT30
    };

    /* 'dot' pushpins */
    public static Pushpin BLACK_DOT40            = new Pushpin(R.drawable.pp_black_dot         , "black", false);
    /**
     * Names in this family are bare color words, so a plain color name such as "brown" resolves to
     * a DOT40 pushpin.
     */
    public static Pushpin BROWN_DOT40            = new Pushpin(R.drawable.pp_brown_dot         , "brown", false);
    public static Pushpin RED_DOT40              = new Pushpin(R.drawable.pp_red_dot           , "red", false);
    public static Pushpin ORANGE_DOT40           = new Pushpin(R.drawable.pp_orange_dot        , "orange", false);
    public static Pushpin YELLOW_DOT40           = new Pushpin(R.drawable.pp_yellow_dot        , "yellow", false);
    public static Pushpin GREEN_DOT40            = new Pushpin(R.drawable.pp_green_dot         , "green", false);
    public static Pushpin BLUE_DOT40             = new Pushpin(R.drawable.pp_blue_dot          , "blue", false);
    public static Pushpin PURPLE_DOT40           = new Pushpin(R.drawable.pp_purple_dot        , "purple", false);
    public static Pushpin GRAY_DOT40             = new Pushpin(R.drawable.pp_gray_dot          , "gray", false);
    public static Pushpin WHITE_DOT40            = new Pushpin(R.drawable.pp_white_dot         , "white", false);
    /**
     * Besides serving lookups, this array is the lock object that guards the one-time build of
     * PushpinMap.
     */
    private static Pushpin PushpinArray_dot40[] = new Pushpin[] {
        BLACK_DOT40, BROWN_DOT40, RED_DOT40, ORANGE_DOT40,
        YELLOW_DOT40, GREEN_DOT40, BLUE_DOT40, PURPLE_DOT40,
        GRAY_DOT40, WHITE_DOT40
    };

    // ------------------------------------------------------------------------

    /**
    *** Returns the Pushpin for the specified index
    *** @param ndx    The pushpin index
    *** @param arrow  True to return a rotatable directional pushpin
    *** @param modulo If true, use modulo of the index (otherwise an out of range index returns null)
    *** @return The Pushpin for the specified index, or null if out of range
    **/
    public static Pushpin GetPushpinForIndex(int ndx, boolean arrow, boolean modulo)
    {
        // The arrow flag selects the array, the arrow50 family for rotatable pins and the DOT40
        // family otherwise; both have length 10.
        final Pushpin ppa[] = arrow? PushpinArray_arrow50 : PushpinArray_dot40;
        // Java's % keeps the sign of the dividend, so modulo wraps only non-negative indexes: 13
        // becomes 3 (orange), but -3 stays -3 and is rejected below.
        int ppNdx = modulo? (ndx % ppa.length) : ndx;
        // Without modulo, any index outside 0..9, such as 13, returns null rather than throwing.
        return ((ppNdx >= 0) && (ppNdx < ppa.length))? ppa[ppNdx] : null;
    }

    /**
     * Stays null until the first non-blank name lookup. Being volatile, a reader that sees the
     * reference also sees every entry that was put before the assignment.
     */
    private static volatile HashMap<String,Pushpin> PushpinMap = null;

    /**
    *** Returns the Pushpin for the specified name
    *** @param name  The pushpin name
    *** @param arrow True to return a rotatable directional pushpin
    *** @param dft   The pushpin returned if name cannot be found
    *** @return The Pushpin for the specified name
    **/
    public static Pushpin GetPushpinForName(String name, boolean arrow, Pushpin dft)
    {

        /* blank? */
        if (StringTools.isBlank(name)) {
            // A blank name returns the default without building the map.
            return dft;
        }

        /* initialize PushpinMap */
        if (PushpinMap == null) {
            // Double-checked locking: the outer null test skips the lock once the map exists, and
            // the inner test stops a second thread from rebuilding it after waiting on the lock.
            synchronized(PushpinArray_dot40) {
                if (PushpinMap == null) { // may have changed
                    // The map is filled in a local variable and assigned only when complete, so
                    // concurrent readers never see a partly filled map.
                    HashMap<String,Pushpin> ppMap = new HashMap<String,Pushpin>(); // published when filled
                    for (Pushpin pp : PushpinArray_dot40) {
                        ppMap.put(pp.getName(), pp);
                    }
                    // Arrow names end in "_arrow" and cannot collide with the bare color names, so
                    // no DOT40 entry is overwritten; if two names did collide, the later put would
                    // win.
                    for (Pushpin pp : PushpinArray_arrow50) {
                        ppMap.put(pp.getName(), pp);
                    }
                    // After this assignment the map is never modified again, so unsynchronized get
                    // calls only read.
                    PushpinMap = ppMap;
                }
            }
        }

        /* get Pushpin */
        if (arrow) {
            // see if there is a rotatable Pushpin with the specified name (append "_arrow")
            Pushpin pp = PushpinMap.get(name + "_arrow");
            // The rotatable pin is preferred when asked for. With arrow true, "red" maps to
            // RED_ARROW50; with arrow false it maps to RED_DOT40.
            if (pp != null) { return pp; }
        }
        // The query is neither trimmed nor lowercased, while stored names are, so "Red" or " red"
        // misses and falls through to the default.
        Pushpin pp = PushpinMap.get(name);
        // A name from a family that is not mapped, such as "blue_dot20" or "red_cross", also
        // returns dft, which may itself be null.
        return (pp != null)? pp : dft;

    }

    // ------------------------------------------------------------------------

    private int     ppResID         = 0;
    /**
     * Holds the normalized lookup key that GetPushpinForName matches against.
     */
    private String  ppName          = null;
    /**
     * The initializer is always overwritten by the constructor argument; true marks directional
     * icons that may be rotated to a heading.
     */
    private boolean rotateOK        = true;

    public Pushpin(int resID, String name, boolean rotateOK)
    {
        this.ppResID    = resID;
        // Names are stored trimmed and lowercase, so every key in PushpinMap is lowercase
        // regardless of how the constant was written.
        this.ppName     = StringTools.trim(name).toLowerCase();
        this.rotateOK   = rotateOK;
    }

    // ------------------------------------------------------------------------

    public int getResourceID()
    {
        // Returns the Android drawable ID used to render this pin.
        return this.ppResID;
    }
    
    // ------------------------------------------------------------------------

    public String getName()
    {
        // This is the key under which the pin is entered in PushpinMap.
        return this.ppName;
    }
    
    // ------------------------------------------------------------------------

    public boolean getRotateOK()
    {
        // True only for the arrow families among the predefined constants.
        return this.rotateOK;
    }

    // ------------------------------------------------------------------------
    
    /* return pushpin name */
    @Override
    public String toString()
    {
        // Returns the normalized name, so logging a pin shows the same string used for name
        // lookup.
        return this.getName();
    }

    // ------------------------------------------------------------------------

}
