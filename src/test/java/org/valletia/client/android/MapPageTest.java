package org.valletia.client.android;

import static org.junit.Assert.*;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.android.cgtsfre.R;
import org.valletia.stub.Phone;

/**
*** The track map follows the fixes, drops a pin for each queued event, keeps the chosen map layer
**/
@RunWith(RobolectricTestRunner.class)
public class MapPageTest
{

    private static GoogleMap map(Phone phone)
    {
        return ((SupportMapFragment)((MapPage)phone.top()).getSupportFragmentManager().findFragmentById(R.id.tm_TrackMapView)).getMap();
    }

    private static List<String> titles(GoogleMap gm)
    {
        List<String> t = new ArrayList<String>();
        for (Marker m : gm.getMarkers()) { t.add(m.getTitle() + "@" + m.getPosition().latitude); }
        return t;
    }

    @Test
    public void markerFollowsFixesAndEventsDropPins() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("open MapPage");
        GoogleMap gm = map(phone);
        phone.play("fix 37.3400 -121.8900 0 0 30 5");
        phone.play("wait 3");
        phone.play("fix 37.3420 -121.8880 40 45 32 5");
        phone.play("wait 3");
        assertEquals(37.342, gm.getCameraPosition().target.latitude, 1e-9);
        assertTrue(titles(gm).containsAll(List.of("En Route@37.342", "Initialized@37.34", "Start@37.342")));
        assertEquals(2, gm.getPolylines().get(0).getPoints().size());
        phone.tap("tm_btnLayersMenu");
        phone.tap("Road");
        phone.tap("OK");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, gm.getMapType());
        // opened again: the recent track and event pins come back, and so does the chosen layer
        phone.play("back");
        phone.play("open MapPage");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(phone).getMapType());
        assertEquals(3, map(phone).getMarkers().size());
        assertEquals(2, map(phone).getPolylines().get(0).getPoints().size());
    }

}
