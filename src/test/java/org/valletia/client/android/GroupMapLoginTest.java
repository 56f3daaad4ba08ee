package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;

/**
*** Without a login, GetUser fails and the group map shows the authentication error
**/
@RunWith(RobolectricTestRunner.class)
public class GroupMapLoginTest
{

    @Test
    public void noLoginGivesAuthenticationError() throws Exception
    {
        Phone phone = new Phone().start();
        for (String line : new String[] { "tap lp_btnAgree", "drawer Settings", "type sp_ServerURL_text " + Phone.server.getURL(),
                "tap sp_btnSave", "open GroupMap", "wait 2" }) {
            phone.play(line);
        }
        assertTrue(phone.texts().contains("alertTitle: Authentication Error"));
        phone.tap("OK");
        assertTrue(phone.top() instanceof MainPage);
    }

}
