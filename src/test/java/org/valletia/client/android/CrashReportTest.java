package org.valletia.client.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valletia.stub.Phone;
import org.valletia.stub.server.TrackServer;

/**
*** An uncaught exception is reported, with its stack trace, to the error-report server
**/
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest
{

    @Test
    public void uncaughtExceptionIsReported() throws Exception
    {
        Phone phone = new Phone().start();
        phone.tap("lp_btnAgree");
        phone.play("crash");
        assertEquals(1, Phone.server.getErrorReports().size());
        TrackServer.ErrorReport rep = Phone.server.getErrorReports().get(0);
        assertEquals("errors.example", rep.params.get("@host"));
        assertEquals("cgtsfre-1.6.5", rep.params.get("app"));
        assertTrue(rep.text, rep.text.startsWith("Uncaught Exception (Android "));
        assertTrue(rep.text, rep.text.contains("java.lang.IllegalStateException: crash (script)"));
        assertTrue(rep.text, rep.text.contains("\tat org.valletia.stub.Phone"));
    }

}
