package org.valletia.client.gtc;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * Events queued, dumped and reloaded by EventQueue, and impromptu status codes stored by Settings.
 * Runs without a GTClient instance (no Android).
 */
public class EventRoundTripTest
{

    @After
    public void resetStatusCodes()
    {
        StatusCodes.resetDescriptions();
    }

    private static GeoPoint fullPoint()
    {
        GeoPoint gp = new GeoPoint();
        gp.setLatitudeLongitude(37.123456, -121.54321);
        gp.setTimestampMS(1718000000500L);
        gp.setStatusCode(0xF111);
        gp.setSequence(0L);
        gp.setSpeedKPH(42.5);
        gp.setHeading(271.25);
        gp.setAltitude(-12.5);
        gp.setAccuracyMeters(8.0);
        gp.setAccuracyRejected(true);
        gp.setSatelliteCount(7);
        gp.setProvider("gps");
        gp.setBatteryLevel(0.85);
        gp.setBatteryTemperature(31.5);
        gp.setOdometerKM(1234.567);
        gp.setTripmeterKM(12.3);
        gp.setGpsAge(45L);
        gp.setIsEnRoute(true);
        gp.setMessage("Hi there, 100% = ok\nsecond line \u00fc");
        return gp;
    }

    @Test
    public void queuedEventsSurviveDumpAndReload()
    {
        GeoPoint full  = fullPoint();
        GeoPoint plain = new GeoPoint();
        plain.setLatitudeLongitude(-33.9, 18.4);
        plain.setTimestamp(1718000100L);

        EventQueue q = new EventQueue();
        q.addNewEvent(full, -1);      // keeps the point's own status code
        q.addNewEvent(plain, 0xF113);
        full.clear();                 // the caller reuses its object: the queued copy is unaffected
        String dump = q.dumpEventQueue();

        assertEquals(0, q.size());
        assertEquals(2, dump.split("\n").length);

        EventQueue r = new EventQueue();
        assertEquals(2, r.loadEventQueue(dump));
        GeoPoint e0 = r.getEvent(0), e1 = r.getEvent(1);
        assertEquals(fullPoint().toString(), e0.toString());
        assertEquals(0xF111, e0.getStatusCode());
        assertEquals(1718000000500L, e0.getTimestampMS());
        assertEquals(1718000000L, e0.getTimestamp());
        assertTrue(e0.hasSequence() && e0.isAccuracyRejected() && e0.getIsEnRoute());

        // the reloaded second line carries none of the first line's fields
        assertEquals("0xF113", e1.getStatusCodeHex());
        assertFalse(e1.hasSpeedKPH() || e1.hasSequence() || e1.hasBatteryLevel() || e1.isAccuracyRejected());
        assertEquals(dump, r.dumpEventQueue());
    }

    @Test
    public void unparseableEventLineIsStillQueued()
    {
        EventQueue r = new EventQueue();
        assertEquals(1, r.loadEventQueue("\n  garbage line  \n\n"));
        assertFalse(r.getEvent(0).isValid());
        assertEquals(0, r.getEvent(0).getStatusCode());
    }

    @Test
    public void impromptuCodesSurviveSettingsHexRoundTrip()
    {
        Settings s = new Settings("test");
        s.setImpromptuStatusCodes(new StatusCodes.Code[] {
            new StatusCodes.Code(0xF030, "Waymark"),
            new StatusCodes.Code(0xF851, null),      // description falls back to StatusCodes
            new StatusCodes.Code(0xFFFF, "invalid"), // filtered out
            new StatusCodes.Code(61472, "Panic"),
        });
        String sc[][] = s.getImpromptuStatusCodes();
        assertEquals(3, sc.length);
        assertEquals("0xF030", sc[0][1]);
        assertEquals("0xF851", sc[1][1]);
        assertEquals("0xF020", sc[2][1]);
        assertEquals(0xF030, s.getImpromptuStatusCodeAt(0));
        assertEquals(0xF851, s.getImpromptuStatusCodeAt(1));
        assertEquals(0xF020, s.getImpromptuStatusCodeAt(2));
        assertEquals("Panic", StatusCodes.getDescription(0xF020)); // registered application-wide
        assertEquals("Waymark", s.getImpromptuStatusCodeDescriptions()[0]);

        // an empty list resets the descriptions and restores the 4 default codes
        s.setImpromptuStatusCodes(null);
        assertEquals("0xF020", StatusCodes.getDescription(0xF020));
        assertEquals(4, s.getImpromptuStatusCodes().length);
        assertEquals(0xF183, s.getImpromptuStatusCodeAt(3));
    }

}
