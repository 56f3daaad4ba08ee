package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.gtc.GTClient;
import org.valletia.stub.Phone;

/**
*** The app started with GPS off: after Agree, the post-startup alert offers Settings / Continue;
*** Settings opens the location settings and leaves tracking running
**/
@RunWith(RobolectricTestRunner.class)
public class GpsOffAlertTest
{

    @Test
    public void gpsOffAlertAfterStartup() throws Exception
    {
        Phone phone = new Phone().start(false);
        phone.play("gps off");
        phone.play("open MainPage");
        phone.tap("lp_btnAgree");
        String t = phone.texts();
        assertTrue(t.contains("alertTitle: GPS Disabled"));
        assertTrue(t.contains("button1: Settings") && t.contains("button2: Continue"));
        phone.tap("Settings");
        assertTrue(phone.top() instanceof MainPage);
        assertFalse(phone.top().isFinishing());
        assertFalse(GTClient.getInstance().isShutdown());
        assertTrue(phone.texts().contains("btnGpsToggle: GPS On"));
    }

}
