package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;

/**
*** A GPS fix is shown on the main page; an inaccurate fix is rejected with a message
**/
@RunWith(RobolectricTestRunner.class)
public class GpsFixDisplayTest
{

    @Test
    public void fixIsShownAndInaccurateFixRejected() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("fix 37.3400 -121.8900 36 90 30 5");
        phone.waitSec(2.5);
        String t = phone.texts();
        assertTrue(t, t.matches("(?s).*mp_GpsTime: \\d+:\\d\\d:\\d\\d [ap]m.*"));
        assertTrue(t, t.contains("mp_LatLon: 37.340/-121.890  [7]"));
        assertTrue(t, t.contains("mp_Accuracy: 16 ft (ideal)"));
        assertTrue(t, t.contains("mp_SpeedHeading: 22 mph E"));
        assertTrue(t, t.contains("mp_Altitude: 98 ft"));
        phone.play("fix 37.3500 -121.8900 36 90 30 200");
        phone.waitSec(2.5);
        t = phone.texts();
        assertTrue(t, t.contains("mp_Accuracy: 656 ft (rejected)"));
        assertTrue(t, t.contains("mp_ErrorMessage: Ignoring GPS with insufficient accuracy"));
    }

}
