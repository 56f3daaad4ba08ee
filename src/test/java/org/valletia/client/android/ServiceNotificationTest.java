package org.valletia.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valletia.stub.Phone;

/**
*** The GPS service's foreground notification follows the GPS state and the last event
**/
@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationTest
{

    @Test
    public void notificationFollowsGpsStateAndLastEvent() throws Exception
    {
        Phone phone = new Phone().start();
        NotificationManager nm = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        phone.tap("lp_btnAgree");
        assertEquals(Constants.NOTIFICATION_ID_GPSService, shadowOf(phone.service()).getLastForegroundNotificationId());
        phone.play("fix 37.3400 -121.8900 0 0 30 5");
        phone.waitSec(2.0);
        assertEquals("GPS on, Stopped, Initialized", text(nm));
        phone.play("fix 37.3420 -121.8880 40 45 30 5");
        phone.waitSec(2.0);
        assertEquals("GPS on, En route, Start", text(nm));
        phone.tap("btnGpsToggle");
        assertEquals("GPS off", text(nm));
    }

    private static String text(NotificationManager nm)
    {
        return shadowOf(nm).getNotification(Constants.NOTIFICATION_ID_GPSService).extras.getCharSequence("android.text").toString();
    }

}
