package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.Settings;
import org.valletia.stub.Phone;

/**
*** The Settings page; Save applies the values, names the device on the server and loads the user;
*** Back leaves unsaved
**/
@RunWith(RobolectricTestRunner.class)
public class SettingsSaveTest
{

    @Test
    public void saveAppliesValuesAndRunsSetDevNameAndGetUser() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("drawer Settings");
        phone.type("sp_ServerURL_text", Phone.server.getURL());
        phone.tap("sp_btnSave");
        phone.play("drawer Settings");                 // a ctrac server: the account rows are shown
        for (String f : new String[] { "sp_AccountID demo", "sp_UserID admin", "sp_Password secret", "sp_PhoneNickname Van 7", "sp_Odometer 12.5" }) {
            phone.play("type " + f);
        }
        phone.pick("sp_IntervalWhileMoving", "1 minute");
        phone.pick("sp_DistanceUnits", "Kilometers/Meters");
        phone.pick("sp_TimeFormat", "24-hour clock");
        phone.tap("sp_btnSave");
        phone.waitSec(2);
        Settings s = GTClient.getInstance().getSettings();
        assertEquals(60L, s.getMovingInterval());
        assertEquals("km", s.getDistanceUnits());
        assertEquals(20.117, GTClient.getInstance().getOdometerKM(), 0.001); // 12.5 miles, the unit shown
        assertTrue(phone.texts().contains("mp_Odometer: 20.1 km"));
        assertEquals("Van 7", Phone.server.getDeviceNames().get("phone1"));   // SetDevName
        assertEquals("Demo Account", GTClient.getInstance().getUser().getAccountName()); // GetUser

        phone.play("drawer Settings");
        assertTrue(phone.texts().contains("sp_PhoneNickname: Van 7"));
        phone.pick("sp_TimeFormat", "12-hour clock *");
        phone.back();
        phone.tap("Exit");                              // leave without saving
        assertEquals(Settings.TimeFormat_24Hour, s.getTimeFormat());
    }

}
