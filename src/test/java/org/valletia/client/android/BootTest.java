package org.valletia.client.android;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valletia.client.gtc.GTClient;
import org.valletia.stub.Phone;

/**
*** With auto-start enabled and the licence agreed (as a previous run left them), BOOT_COMPLETED starts
*** the main page in the background with tracking
**/
@RunWith(RobolectricTestRunner.class)
public class BootTest
{

    @Test
    public void bootStartsTracking() throws Exception
    {
        RuntimeEnvironment.getApplication().getSharedPreferences("cgtsfre", Context.MODE_PRIVATE).edit()
            .putString("licenseAgree", "cgtsfre-1.6.5").putBoolean("app.showLicense", false)
            .putBoolean("autoStartOnBoot", true).commit();
        Phone phone = new Phone().start(false);
        assertNull(phone.top());
        phone.play("boot");
        assertTrue(phone.top() instanceof MainPage);
        assertEquals("true", phone.top().getIntent().getStringExtra("autoStartOnBoot"));
        assertFalse(GTClient.getInstance().areThreadsStopped());
        assertNotNull(phone.service());
    }

}
