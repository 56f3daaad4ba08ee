package org.valletia.client.android;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;

/**
*** No URL and an unreachable server are shown; once the Settings URL is right, the version and
*** mobile ID are checked and the queued event is sent
**/
@RunWith(RobolectricTestRunner.class)
public class SendEventsTest
{

    @Test
    public void queuedEventReachesServerSetInSettings() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        assertTrue(phone.texts().contains("mp_ErrorMessage: URL Not Specified"));
        phone.play("drawer Settings");
        phone.play("type sp_ServerURL_text http://127.0.0.1:1/ctrac");   // nothing listens there
        phone.play("tap sp_btnSave");
        phone.play("fix 37.3400 -121.8900 0 0 30 5");
        phone.waitSec(2.5);
        assertTrue(phone.texts().contains("mp_ErrorMessage: Server Connection Error"));
        phone.play("drawer Settings");
        phone.play("type sp_ServerURL_text " + Phone.server.getURL());
        phone.play("tap sp_btnSave");
        phone.waitSec(1.5);
        List<String> cmds = new ArrayList<String>();
        for (Map<String,String> r : Phone.server.getRequests()) { cmds.add(r.containsKey("code")? r.get("code") : r.get("cmd")); }
        assertEquals("[version, id, newvers, 0xF010]", cmds.toString());
        assertEquals(1, Phone.server.getEvents("353918050000001").size());
        assertTrue(phone.texts().contains("mp_EventStatus: Queued: 0  Sent: 1"));
    }

}
