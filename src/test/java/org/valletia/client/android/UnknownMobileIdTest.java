package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;

/**
*** A phone the server does not know gets the mobile-ID dialog with its ID, and nothing is stored
**/
@RunWith(RobolectricTestRunner.class)
public class UnknownMobileIdTest
{

    @Test
    public void unknownPhoneShowsItsMobileId() throws Exception
    {
        System.setProperty("imei", "353918050000077");
        Phone phone = new Phone().start();
        for (String line : new String[] { "tap lp_btnAgree", "drawer Settings", "type sp_ServerURL_text " + Phone.server.getURL(),
                "tap sp_btnSave", "fix 37.3400 -121.8900 0 0 30 5", "wait 2.5" }) {
            phone.play(line);
        }
        assertTrue(phone.texts(), phone.texts().contains("ct_353918050000077"));
        assertTrue(Phone.server.getEvents("353918050000077").isEmpty());
    }

}
