package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.gtc.GTClient;
import org.valletia.stub.Phone;

/**
*** Drawer License shows the licence page again; Back returns to the main page, which keeps running
**/
@RunWith(RobolectricTestRunner.class)
public class LicenseMenuTest
{

    @Test
    public void licenseFromMenuBackReturns() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("drawer License");
        assertTrue(phone.top() instanceof LicensePage);
        assertTrue(phone.texts().contains("END USER LICENSE AGREEMENT"));
        phone.play("back");
        assertTrue(phone.top() instanceof MainPage);
        assertTrue(GTClient.getInstance().getSettings().getLicenseAgree());
        assertFalse(GTClient.getInstance().isShutdown());
        assertTrue(phone.texts().contains("btnGpsToggle: GPS On"));
    }

}
