package org.valletia.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valletia.stub.Phone;
import org.valletia.stub.server.TrackServer;

/**
*** The GPS toggle suspends and resumes: events, location updates, label
**/
@RunWith(RobolectricTestRunner.class)
public class GpsToggleTest
{

    @Test
    public void toggleSuspendsAndResumesTracking() throws Exception
    {
        Phone phone = new Phone().start();
        LocationManager lm = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        phone.tap("lp_btnAgree");
        phone.play("drawer Settings");
        phone.play("type sp_ServerURL_text " + Phone.server.getURL());
        phone.play("tap sp_btnSave");
        phone.play("fix 37.3400 -121.8900 0 0 30 5");
        phone.waitSec(2.0);
        phone.tap("btnGpsToggle");
        phone.waitSec(1.0);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue(phone.texts().contains("btnGpsToggle: GPS Off"));
        assertTrue(phone.texts().contains("mp_GpsTime: GPS suspended"));
        phone.tap("btnGpsToggle");
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue(phone.texts().contains("btnGpsToggle: GPS On (2 sec)"));
        phone.play("fix 37.3401 -121.8901 0 0 30 5");
        phone.waitSec(2.5);
        StringBuilder codes = new StringBuilder();
        for (TrackServer.Event ev : Phone.server.getEvents("phone1")) { codes.append(Integer.toHexString(ev.statusCode)).append(' '); }
        assertEquals("f010 fd48 fd4a ", codes.toString());   // initial, GPS suspended, GPS resumed
    }

}
