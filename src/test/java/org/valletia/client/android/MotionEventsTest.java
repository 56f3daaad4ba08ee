package org.valletia.client.android;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.gtc.GTClient;
import org.valletia.stub.Phone;
import org.valletia.stub.server.TrackServer;

/**
*** A short drive queues the initial, start and heading-change events; the odometer grows and is stored
**/
@RunWith(RobolectricTestRunner.class)
public class MotionEventsTest
{

    @Test
    public void driveQueuesMotionEventsAndOdometer() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("drawer Settings");
        phone.play("type sp_ServerURL_text " + Phone.server.getURL());
        phone.play("tap sp_btnSave");
        for (String fix : new String[] { "37.3400 -121.8900 0 0", "37.3420 -121.8880 40 45", "37.3450 -121.8850 45 45", "37.3400 -121.8800 50 180" }) {
            phone.play("fix " + fix + " 30 5");
            phone.waitSec(2.0);
        }
        phone.waitSec(1.0);
        List<Integer> codes = new ArrayList<Integer>();
        for (TrackServer.Event ev : Phone.server.getEvents("phone1")) { codes.add(ev.statusCode); }
        assertEquals("[61456, 61713, 61727]", codes.toString());   // initial, start, heading change
        String t = phone.texts();
        assertTrue(t, t.contains("mp_LastEvent: Heading Change"));
        assertTrue(t, t.contains("mp_EventStatus: Queued: 0  Sent: 3"));
        assertTrue(t, t.contains("mp_Odometer: 0.6 mi"));
        assertEquals(1.0, GTClient.getInstance().getSettings().getLastOdometerKM(), 0.1);   // kept for the next start
    }

}
