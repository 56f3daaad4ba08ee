package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;

/**
*** Drawer About shows the versions, IDs, server version, battery, GPS, network and auto-start
**/
@RunWith(RobolectricTestRunner.class)
public class AboutTest
{

    @Test
    public void aboutShowsState() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("battery 80");
        phone.play("drawer Settings");
        phone.type("sp_ServerURL_text", Phone.server.getURL());
        phone.pick("sp_AutoStartOnBoot", "Yes");
        phone.tap("sp_btnSave");
        phone.waitSec(4);
        phone.play("drawer About");
        String t = phone.texts();
        assertTrue(phone.top() instanceof AboutPage);
        for (String row : new String[] { "ap_AppVersion: 1.6.5", "ap_GTCVersion: 1.7.2", "ap_MobileID: 353918050000001",
                "ap_UniqueID: ct_353918050000001", "ap_LaunchTime: 20", "ap_Vendor: ?", "ap_ServerVersion: ctrac-1.0.0",
                "ap_Battery: 80%", "ap_GpsState: Resumed", "ap_NetworkConnected: Connected", "ap_AutoStartOnBoot: Enabled" }) {
            assertTrue(row, t.contains(row));
        }
        assertTrue(Phone.server.getRequests().stream().anyMatch(r -> "version".equals(r.get("cmd"))));
    }

}
