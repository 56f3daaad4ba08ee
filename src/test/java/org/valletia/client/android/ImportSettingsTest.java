package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.Settings;
import org.valletia.stub.Phone;

/**
*** The settings import (a page returns result 711 to MainPage): URL and PIN sent, the server's
*** properties and colour themes applied, events queued with no URL sent at once; a wrong PIN gives the failure dialog
**/
@RunWith(RobolectricTestRunner.class)
public class ImportSettingsTest
{

    @Test
    public void importAppliesServerConfigAndRejectsWrongPin() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("fix 37.3400 -121.8900 0 0 30 5");
        phone.waitSec(1);
        Settings s = GTClient.getInstance().getSettings();
        for (String pin : new String[] { "9999", "1234" }) {
            phone.play("drawer Settings");
            phone.play("result 711");
            phone.type("psd_ConfigURL", "127.0.0.1:" + Phone.server.getPort());
            phone.type("psd_ConfigPIN", pin);
            phone.tap("OK");
            phone.waitSec(2);
            assertTrue(phone.texts().contains(pin.equals("1234")? "Successful Settings Import" : "Failed Settings Import"));
            assertEquals(pin.equals("1234")? "demo" : "", s.getLoginAccount());
            phone.tap("OK");
        }
        assertTrue(phone.texts().contains("Queued: 0  Sent: 1"));   // not after the sender's 300 s sleep for a missing URL
        assertEquals("1234", Phone.server.getRequests().stream().filter(q -> "CustomConfig".equals(q.get("cmd"))).reduce((a, b) -> b).get().get("arg"));
        assertEquals(Phone.server.getURL() + "?", s.getServerAddress());
        assertEquals(60L, s.getMovingInterval());
        assertEquals("353918050000001", s.getMobileID());  // kept though the imported type differs
        assertEquals("night", s.getColorTheme());
        assertNotNull(ColorTheme.GetColorTheme("night"));  // the server's themes replace the built-in ones
        assertNull(ColorTheme.GetColorTheme("skyblue"));
    }

}
