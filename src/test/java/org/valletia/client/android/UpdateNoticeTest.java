package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;

/**
*** The newer app version found in the send loop gives a message, a dialog and the About row
**/
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest
{

    @Test
    public void newerVersionIsAnnounced() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("drawer Settings");
        phone.play("type sp_ServerURL_text " + Phone.server.getURL());
        phone.play("pick sp_NotifyUpdateAvailable Popup Dialog");
        phone.play("tap sp_btnSave");
        phone.play("fix 37.3400 -121.8900 0 0 30 5");
        phone.waitSec(2.0);
        assertTrue(phone.texts().contains("message: A new version is available: GTS Client v1.7.0"));
        phone.tap("OK");
        assertTrue(phone.texts().contains("mp_ErrorMessage: New application update is available"));
        phone.play("drawer About");
        assertTrue(phone.texts().contains("ap_NewVersion: 1.7.0"));
    }

}
