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
*** A licence agreed to for this version (as a previous run's Agree left it) skips the licence page
**/
@RunWith(RobolectricTestRunner.class)
public class LicenseAgreedTest
{

    @Test
    public void storedAgreementSkipsLicense() throws Exception
    {
        RuntimeEnvironment.getApplication().getSharedPreferences("cgtsfre", Context.MODE_PRIVATE).edit()
            .putString("licenseAgree", "cgtsfre-1.6.5").putBoolean("app.showLicense", false).commit();
        Phone phone = new Phone().start();
        assertTrue(phone.top() instanceof MainPage);
        assertFalse(GTClient.getInstance().areThreadsStopped());
        assertTrue(phone.texts().contains("btnGpsToggle: GPS On"));
    }

}
