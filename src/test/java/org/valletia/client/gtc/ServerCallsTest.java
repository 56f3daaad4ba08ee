package org.valletia.client.gtc;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;
import org.valletia.stub.server.TrackServer;

/**
*** The Server calls of the core, after the app is set up through the Phone (server URL and login
*** typed on the Settings page, two fixes sent): each is answered from the stand-in's stored data,
*** for both server kinds (ctrac JSON commands and the events server's dev.json)
**/
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest
{

    @Test
    public void callsAreAnsweredFromTheServersData() throws Exception
    {
        Phone phone = new Phone().start();
        for (String line : new String[] { "tap lp_btnAgree", "drawer Settings", "type sp_ServerURL_text " + Phone.server.getURL(), "tap sp_btnSave",
                "drawer Settings", "type sp_AccountID demo", "type sp_Password secret", "tap sp_btnSave",
                "fix 37.34 -121.89 0 0 30 5", "wait 3", "fix 37.342 -121.888 40 45 32 5", "wait 4" }) {
            phone.play(line);
        }
        List<TrackServer.Event> sent = Phone.server.getEvents("phone1");
        StringBuffer err = new StringBuffer();
        User user = Server.getUser(err);
        assertEquals("Demo Account", user.getAccountName());
        assertEquals("Test Phone", user.getDeviceList().get(0).getDeviceName());
        assertEquals(0xF020, user.getImpromptuStatusCodes()[0].getCode());
        assertEquals("Fleet", Server.getDeviceGroups().get(1).getGroupName());
        assertEquals(2, Server.getDeviceList("fleet", err).size());                       // phone1, phone2
        assertEquals(sent.get(sent.size() - 1).latitude, Server.getDeviceList("all", err).get(0).getLastLatitude(), 0.00001);
        assertEquals(sent.size(), Server.getDeviceStatus("phone1", 20, null, null, err).getEvents().size());
        assertEquals(1, Server.getEventDeviceList(err).size());                           // dev.json: only phone1 has events
        assertEquals(sent.get(sent.size() - 1).statusCode, Server.getEventDeviceStatus("phone1", 20, null, null, err).getEvents().lastElement().getStatusCode());
        assertEquals(3, Server.getGeozones().size());
        Message msg = Server.getMessage();
        assertTrue(Server.ackMessage(msg, "seen"));
        assertEquals("{637=seen}", Phone.server.getMessageAcks().toString());
        assertNull(Server.getMessage());                                                 // none left
        assertEquals("Van 7", Server.setDeviceDescription("", "Van 7", err).getDeviceName());
        assertEquals("Van 7", Phone.server.getDeviceNames().get("phone1"));
        assertNotNull(Server.getCustomConfig(Phone.server.getURL(), "1234"));
        assertNull(Server.getCustomConfig(Phone.server.getURL(), "9999"));
        assertEquals("", err.toString());
    }

}
