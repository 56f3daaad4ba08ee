package org.valletia.client.android;

import static org.junit.Assert.*;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.client.android.cgtsfre.R;
import org.valletia.stub.Phone;

/**
*** The theme chosen on the Settings page colours the page, labels, texts and buttons
**/
@RunWith(RobolectricTestRunner.class)
public class ColorThemeTest
{

    @Test
    public void chosenThemeColoursMainPage() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        assertEquals(0xFF0B243B, label(phone, R.id.mp_titleGpsTime));   // Sky Blue
        phone.play("drawer Settings");
        phone.play("pick sp_ColorTheme Black");
        phone.play("tap sp_btnSave");
        assertEquals(0xFFEEEEEE, label(phone, R.id.mp_titleGpsTime));
        assertEquals(0xFFFFFFFF, label(phone, R.id.mp_GpsTime));
        GradientDrawable page = (GradientDrawable)phone.top().findViewById(R.id.mp_drawer_layout).getBackground();
        assertArrayEquals(new int[] { 0xFF000000, 0xFF000000 }, page.getColors());
        GradientDrawable button = (GradientDrawable)phone.top().findViewById(R.id.mp_btnSendEvent).getBackground().getCurrent();
        assertArrayEquals(new int[] { 0xFF666666, 0xFF222222 }, button.getColors());
    }

    private static int label(Phone phone, int id)
    {
        return ((TextView)phone.top().findViewById(id)).getCurrentTextColor();
    }

}
