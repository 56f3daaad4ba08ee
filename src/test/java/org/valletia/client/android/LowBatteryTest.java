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
import org.valletia.stub.server.TrackServer;

/**
*** At the low-battery threshold a notification is posted and one low-battery event is sent
**/
@RunWith(RobolectricTestRunner.class)
public class LowBatteryTest
{

    @Test
    public void thresholdPostsNotificationAndOneEvent() throws Exception
    {
        Phone phone = new Phone().start();
        NotificationManager nm = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        phone.tap("lp_btnAgree");
        phone.play("drawer Settings");
        phone.play("type sp_ServerURL_text " + Phone.server.getURL());
        phone.play("pick sp_LowBatteryThreshold 20%");
        phone.play("tap sp_btnSave");
        phone.play("fix 37.3400 -121.8900 0 0 30 5");
        phone.waitSec(2.0);
        phone.play("battery 50");
        assertNull(shadowOf(nm).getNotification(Constants.NOTIFICATION_ID_Battery));
        phone.play("battery 20");
        phone.play("battery 15");
        phone.waitSec(1.0);
        assertEquals("Low battery level: 15%", shadowOf(nm).getNotification(Constants.NOTIFICATION_ID_Battery).extras.getCharSequence("android.text").toString());
        StringBuilder codes = new StringBuilder();
        for (TrackServer.Event ev : Phone.server.getEvents("phone1")) { codes.append(Integer.toHexString(ev.statusCode)).append(' '); }
        assertEquals("f010 fd10 ", codes.toString());   // initial, one low battery
        phone.play("battery 60");
        assertNull(shadowOf(nm).getNotification(Constants.NOTIFICATION_ID_Battery));
    }

}
