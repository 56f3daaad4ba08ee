package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;

/**
*** A device the server marks inactive is told so, and its refused events are discarded
**/
@RunWith(RobolectricTestRunner.class)
public class InactiveDeviceTest
{

    @Test
    public void inactiveDeviceIsNotAuthorized() throws Exception
    {
        System.setProperty("imei", "353918050000009");
        Phone phone = new Phone().start();
        for (String line : new String[] { "tap lp_btnAgree", "drawer Settings", "type sp_ServerURL_text " + Phone.server.getURL(),
                "tap sp_btnSave", "wait 1.5" }) {
            phone.play(line);
        }
        assertTrue(phone.texts(), phone.texts().contains("mp_ErrorMessage: Not Authorized for Service?"));
        phone.play("fix 37.3400 -121.8900 0 0 30 5");
        phone.waitSec(2.5);
        assertTrue(phone.texts().contains("mp_EventStatus: Queued: 0  Sent: 0"));   // the refused event is discarded
        assertTrue(Phone.server.getEvents("353918050000009").isEmpty());
    }

}
