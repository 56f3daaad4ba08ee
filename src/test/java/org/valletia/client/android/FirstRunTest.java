package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.gtc.GTClient;
import org.valletia.stub.Phone;

/**
*** First run, the licence page, Agree
**/
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest
{

    @Test
    public void agreeShowsMainPageAndStartsTracking() throws Exception
    {
        Phone phone = new Phone().start();
        assertTrue(phone.top() instanceof LicensePage);
        phone.tap("lp_btnAgree");
        assertTrue(phone.top() instanceof MainPage);
        assertTrue(GTClient.getInstance().getSettings().getLicenseAgree());
        assertTrue(phone.texts().contains("btnGpsToggle: GPS On"));
    }

}
