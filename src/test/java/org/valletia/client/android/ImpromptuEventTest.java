package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;
import org.valletia.stub.server.TrackServer;

/**
*** The chosen status code is sent at once; a quick repeat is ignored, another code after a second is sent
**/
@RunWith(RobolectricTestRunner.class)
public class ImpromptuEventTest
{

    @Test
    public void chosenCodeIsSentNowWithinRateLimits() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("drawer Settings");
        phone.play("type sp_ServerURL_text " + Phone.server.getURL());
        phone.play("tap sp_btnSave");
        phone.play("fix 37.3400 -121.8900 0 0 30 5");
        phone.waitSec(2.0);
        phone.play("pick mp_StatusCode Panic");
        phone.tap("mp_btnSendEvent");
        phone.tap("mp_btnSendEvent");          // repeat at once: ignored
        phone.waitSec(1.2);
        phone.play("pick mp_StatusCode Assistance");
        phone.tap("mp_btnSendEvent");
        phone.waitSec(1.0);
        StringBuilder codes = new StringBuilder();
        for (TrackServer.Event ev : Phone.server.getEvents("phone1")) { codes.append(Integer.toHexString(ev.statusCode)).append(' '); }
        assertEquals("f010 f851 f181 ", codes.toString());   // initial, Panic, Assistance
        assertTrue(phone.texts().contains("mp_LastEvent: Assistance"));
    }

}
