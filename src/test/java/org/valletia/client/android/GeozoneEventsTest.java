package org.valletia.client.android;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;
import org.valletia.stub.server.TrackServer;

/**
*** The server's geozones, loaded once the server address and login are set, give arrival and
*** departure events for fixes into and out of the "depot" zone (150 m around 37.1,-121.5)
**/
@RunWith(RobolectricTestRunner.class)
public class GeozoneEventsTest
{

    @Test
    public void arrivalAndDepartureReachTheServer() throws Exception
    {
        Phone phone = new Phone().start();
        for (String line : new String[] { "tap lp_btnAgree", "drawer Settings", "type sp_ServerURL_text " + Phone.server.getURL(),
                "tap sp_btnSave", "drawer Settings", "result 711", "type psd_ConfigURL " + Phone.server.getURL(), "type psd_ConfigPIN 1234",
                "tap OK", "wait 2", "tap OK", "fix 37.0900 -121.5000 0 0 30 5", "wait 3", "fix 37.1000 -121.5000 30 0 30 5", "wait 3",
                "fix 37.1100 -121.5000 30 0 30 5", "wait 4" }) {
            phone.play(line);
        }
        List<Integer> codes = new ArrayList<Integer>();
        for (TrackServer.Event e : Phone.server.getEvents("phone1")) {
            codes.add(e.statusCode);
            if (e.statusCode == 0xF270) { assertEquals(37.1, e.latitude, 0.0001); }
        }
        assertTrue(codes.toString(), codes.indexOf(0xF270) >= 0 && codes.indexOf(0xF280) > codes.indexOf(0xF270));
        assertTrue(phone.texts().contains("mp_LastEvent: Depart"));
    }

}
