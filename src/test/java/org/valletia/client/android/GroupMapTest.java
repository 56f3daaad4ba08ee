package org.valletia.client.android;

import static org.junit.Assert.*;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.android.cgtsfre.R;
import org.valletia.stub.Phone;

/**
*** The map: device pins at each last position, the arrow for a recent fix, one device's events as a path
**/
@RunWith(RobolectricTestRunner.class)
public class GroupMapTest
{

    private static GoogleMap map(Phone phone)
    {
        return ((SupportMapFragment)((GroupMap)phone.top()).getSupportFragmentManager().findFragmentById(R.id.gm_GroupMapView)).getMap();
    }

    @Test
    public void pinsAndPathFromServer() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        for (String line : new String[] { "drawer Settings", "type sp_ServerURL_text " + Phone.server.getURL(), "tap sp_btnSave",
                "drawer Settings", "result 711", "type psd_ConfigURL " + Phone.server.getURL(), "type psd_ConfigPIN 1234", "tap OK", "wait 3", "tap OK",
                "fix 37.3400 -121.8900 0 0 30 5", "wait 3", "fix 37.3420 -121.8880 40 45 32 5", "wait 5" }) {
            phone.play(line);
        }
        // the other phone's last fix, two hours old, moving east
        new URL(Phone.server.getURL() + "?id=A1B2C3D4E5F60718&code=0xF112&time=" + (System.currentTimeMillis() / 1000L - 7200L)
            + "&lat=37.35000&lon=-121.90000&speed=50.0&head=90").openStream().close();
        assertEquals(2, Phone.server.getEvents("phone1").size());
        phone.play("open GroupMap");
        phone.play("wait 3");
        Map<String,Marker> pins = new HashMap<String,Marker>();
        for (Marker m : map(phone).getMarkers()) { pins.put(m.getTitle(), m); }
        assertEquals(2, pins.size());
        assertEquals(37.342, pins.get("P1").getPosition().latitude, 1e-9);
        assertEquals(45f, pins.get("P1").getRotation(), 0f);   // recent fix: the arrow, turned to its heading
        assertEquals(37.35, pins.get("P2").getPosition().latitude, 1e-9);
        assertEquals(0f, pins.get("P2").getRotation(), 0f);    // old fix: a dot
        phone.play("back");
        phone.play("open GroupMap MapPageType=DeviceMap");
        phone.play("wait 3");
        List<LatLng> path = map(phone).getPolylines().get(0).getPoints();
        assertEquals(2, path.size());
        assertEquals(37.342, path.get(1).latitude, 1e-9);
    }

}
