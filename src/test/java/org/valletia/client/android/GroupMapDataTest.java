package org.valletia.client.android;

import static org.junit.Assert.*;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.android.cgtsfre.R;
import org.valletia.stub.Phone;
import org.valletia.stub.server.TrackServer;

/**
*** J13: the group and device map after an import set the login: GetUser, GetDevList pins each device's
*** last position, GetDevStat draws one device's events; without a login, the authentication error
**/
@RunWith(RobolectricTestRunner.class)
public class GroupMapDataTest
{

    private static GoogleMap map(Phone phone)
    {
        return ((SupportMapFragment)((GroupMap)phone.top()).getSupportFragmentManager().findFragmentById(R.id.gm_GroupMapView)).getMap();
    }

    @Test
    public void mapsShowWhatTheServerStored() throws Exception
    {
        Phone phone = new Phone().start();
        for (String line : new String[] { "tap lp_btnAgree", "drawer Settings", "type sp_ServerURL_text " + Phone.server.getURL(),
                "tap sp_btnSave", "drawer Settings", "result 711", "type psd_ConfigURL " + Phone.server.getURL(), "type psd_ConfigPIN 1234",
                "tap OK", "wait 2", "tap OK", "fix 37.34 -121.89 0 0 30 5", "wait 3", "fix 37.342 -121.888 40 45 32 5", "wait 4" }) {
            phone.play(line);
        }
        List<TrackServer.Event> sent = Phone.server.getEvents("phone1");
        assertTrue(sent.size() >= 2);
        phone.play("open GroupMap MapPageType=GroupMap");
        phone.waitSec(2);
        List<Marker> pins = map(phone).getMarkers();                   // only phone1 has a position
        assertEquals(1, pins.size());
        assertEquals("P1", pins.get(0).getTitle());
        assertEquals(sent.get(sent.size() - 1).latitude, pins.get(0).getPosition().latitude, 0.00001);
        phone.play("back");
        phone.play("open GroupMap MapPageType=DeviceMap");                 // the first device: phone1
        phone.waitSec(2);
        assertEquals(sent.size(), map(phone).getPolylines().get(0).getPoints().size());
        phone.play("back");

        phone.play("drawer Settings");
        phone.type("sp_AccountID", "");
        phone.type("sp_Password", "");
        phone.tap("sp_btnSave");
        phone.play("open GroupMap");
        phone.waitSec(2);
        assertTrue(phone.texts().contains("alertTitle: Authentication Error"));
    }

}
