package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;

/**
*** An event queued while the network is away is sent as soon as the network comes back
**/
@RunWith(RobolectricTestRunner.class)
public class NetworkBackTest
{

    @Test
    public void queuedEventSentWhenNetworkReturns() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("drawer Settings");
        phone.play("type sp_ServerURL_text " + Phone.server.getURL());
        phone.play("tap sp_btnSave");
        phone.play("fix 37.3400 -121.8900 0 0 30 5");
        phone.waitSec(2.0);
        phone.play("net off");
        phone.play("fix 37.3420 -121.8880 40 45 30 5");
        phone.waitSec(2.0);
        assertTrue(phone.texts().contains("mp_EventStatus: Queued: 1  Sent: 1"));
        assertTrue(phone.texts().contains("mp_ErrorMessage: Server I/O Error"));
        phone.play("net on");
        phone.waitSec(1.0);   // the queue thread had a 3-minute wait before it
        assertTrue(phone.texts().contains("mp_EventStatus: Queued: 0  Sent: 2"));
        assertEquals(2, Phone.server.getEvents("phone1").size());
    }

}
