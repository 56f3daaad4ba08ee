package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.gtc.GTClient;
import org.valletia.stub.Phone;

/**
*** First run, the licence page, Disagree: the app exits without tracking
**/
@RunWith(RobolectricTestRunner.class)
public class LicenseDisagreeTest
{

    @Test
    public void disagreeExits() throws Exception
    {
        Phone phone = new Phone().start();
        assertTrue(phone.top() instanceof LicensePage);
        phone.tap("Disagree");
        assertNull(phone.top());
        assertFalse(GTClient.getInstance().getSettings().getLicenseAgree());
        assertTrue(GTClient.getInstance().isShutdown());
        assertNull(phone.service());
    }

}
