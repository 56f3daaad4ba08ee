package org.valletia.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valletia.client.gtc.GTClient;
import org.valletia.stub.Phone;

/**
*** The Back key asks to exit; Exit shuts down the threads, the service and the notifications
**/
@RunWith(RobolectricTestRunner.class)
public class ExitTest
{

    @Test
    public void backThenExitShutsDown() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        NotificationManager nm = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(phone.service());
        assertEquals(1, shadowOf(nm).size());
        phone.back();
        assertTrue(phone.texts().contains("Are you sure you want to exit?"));
        phone.tap("Exit");
        phone.waitSec(1);
        assertNull(phone.top());
        assertTrue(GTClient.getInstance().isShutdown());
        assertTrue(GTClient.getInstance().joinThreads(2000L));
        assertNull(phone.service());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals(0, shadowOf(nm).size());
    }

}
