package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;

/**
*** Drawer Help shows the help page; OK returns to the main page
**/
@RunWith(RobolectricTestRunner.class)
public class HelpTest
{

    @Test
    public void helpShown() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("drawer Help");
        assertTrue(phone.top() instanceof HelpPage);
        assertTrue(phone.texts().contains("hp_HelpText: body"));
        assertTrue(phone.texts().contains("Description: GTS Client"));
        phone.tap("hp_btnOK");
        assertTrue(phone.top() instanceof MainPage);
    }

}
