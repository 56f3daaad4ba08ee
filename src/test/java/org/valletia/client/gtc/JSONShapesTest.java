package org.valletia.client.gtc;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The server's JSON shapes (server-protocol.md section 7) read the way Server reads them, the lenient
 * colour-theme text, and the error paths.
 */
public class JSONShapesTest
{

    private static final String USER =
        "{\"success\":\"OK\",\"User\":{\"AccountID\":\"demo\",\"TimeZone\":\"US/Pacific\",\"SpeedUnits\":1," +
        "\"DeviceGroups\":[{\"GroupID\":\"all\",\"GroupName\":\"All\"}]," +
        "\"DeviceList\":[{\"DeviceID\":\"truck1\",\"DeviceName\":\"Truck \\\"1\\\" \\u00fc\"}]," +
        "\"ImpromptuStatusCodes\":[{\"Code\":61472,\"Description\":\"Panic\"},{\"Code\":\"0xF030\"},null]}}";

    private static final String DEVICES =
        "{\"success\":\"OK\",\"DeviceList\":[{\"DeviceID\":\"truck1\",\"Active\":false,\"LastGPSTime\":1718000000," +
        "\"LastLatitude\":37.12345,\"LastLongitude\":-121.54321,\"LastSpeedKPH\":42,\"LastHeading\":9.0e1," +
        "\"IsParked\":true,\"ParkedLatitude\":37.1,\"ParkedLongitude\":-121.5,\"ParkedRadius\":150.0," +
        "\"Events\":[{\"Timestamp\":1718000000,\"StatusCode\":61713,\"Latitude\":37.1,\"Longitude\":-121.5}]}]}";

    @Test
    public void userShapeGivesCodesForSettings() throws Exception
    {
        JSON._Object root = JSON.parse_Object(USER);
        assertEquals("OK", root.getStringForName("success", ""));
        JSON._Object user = root.getObjectForName("User", null);
        assertEquals(1, user.getIntForName("SpeedUnits", 0));
        assertEquals(0, user.getIntForName("DistanceUnits", 0));   // missing: default
        assertEquals("All", user.getArrayForName("DeviceGroups", null).getObjectValueAt(0, null).getStringForName("GroupName", null));
        assertEquals("Truck \"1\" \u00fc", user.getArrayForName("DeviceList", null).getObjectValueAt(0, null).getStringForName("DeviceName", null));

        // Server.getUser turns the entries into StatusCodes.Code[], which GTClient hands to Settings
        JSON._Array isc = user.getArrayForName("ImpromptuStatusCodes", null);
        StatusCodes.Code codes[] = new StatusCodes.Code[isc.size()];
        for (int c = 0; c < codes.length; c++) {
            JSON._Object o = isc.getObjectValueAt(c, null);
            int code = (o != null)? o.getIntForName("Code", -1) : -1;
            codes[c] = (code > 0)? new StatusCodes.Code(code, (o != null)? o.getStringForName("Description", null) : null) : null;
        }
        Settings s = new Settings("test");
        s.setImpromptuStatusCodes(codes);
        assertEquals(2, s.getImpromptuStatusCodes().length);       // the null entry is dropped
        assertEquals(0xF020, s.getImpromptuStatusCodeAt(0));
        assertEquals(0xF030, s.getImpromptuStatusCodeAt(1));       // "0xF030" string coerced to a number
        StatusCodes.resetDescriptions();
    }

    @Test
    public void deviceShapeGivesDeviceWithLastPoint() throws Exception
    {
        JSON._Object dev = JSON.parse_Object(DEVICES).getArrayForName("DeviceList", null).getObjectValueAt(0, null);
        Device d = new Device(dev.getStringForName("DeviceID", null));
        d.setActive(dev.getBooleanForName("Active", true));
        d.setLastGpsTime(dev.getLongForName("LastGPSTime", 0L));
        d.setLastLatitude(dev.getDoubleForName("LastLatitude", 0.0));
        d.setLastLongitude(dev.getDoubleForName("LastLongitude", 0.0));
        d.setLastSpeedKPH(dev.getDoubleForName("LastSpeedKPH", 0.0));
        d.setLastHeading(dev.getDoubleForName("LastHeading", 0.0));
        d.setPark(dev.getBooleanForName("IsParked", false), dev.getDoubleForName("ParkedLatitude", 0.0),
            dev.getDoubleForName("ParkedLongitude", 0.0), dev.getDoubleForName("ParkedRadius", 0.0), null);
        assertFalse(d.getActive());
        assertTrue(d.isParked() && d.hasLastGeoPoint());
        assertEquals("42", dev.getStringForName("LastSpeedKPH", null)); // numbers read as text too

        GeoPoint gp = d.getLastGeoPoint(new GeoPoint());
        assertEquals(1718000000L, gp.getTimestamp());
        assertEquals(90.0, gp.getHeading(), 0.0);
        assertTrue(gp.isValid() && gp.hasSpeedKPH());

        JSON._Object ev = dev.getArrayForName("Events", null).getObjectValueAt(0, null);
        assertEquals(61713, ev.getIntForName("StatusCode", 0));
        assertEquals(-9999.0, ev.getDoubleForName("SpeedKPH", -9999.0), 0.0);
        assertFalse(new Device("x").hasLastGeoPoint());              // (0,0) is no fix
    }

    @Test
    public void valueTypesAreDistinguished() throws Exception
    {
        JSON._Object o = JSON.parse_Object("{\"s\":\"x\",\"n\":1,\"b\":true,\"o\":{},\"a\":[[\"d\",\"v\"]],\"z\":null}");
        assertTrue(o.getValueForName("s").isStringValue());
        for (String k : new String[] { "n", "b", "o" }) {
            JSON._Value v = o.getValueForName(k);
            assertFalse(k, v.isStringValue() || v.isArrayValue());
        }
        assertTrue(o.getValueForName("o").isObjectValue());
        assertTrue(o.getValueForName("a").getArrayValue(null).getValueAt(0).isArrayValue());
        assertNull(o.getValueForName("z"));
        assertNull(o.getObjectForName("s", null));                  // wrong type: default
    }

    @Test
    public void colorThemeTextWithMissingCommasAndAdjacentNulls() throws Exception
    {
        // same shape as ColorTheme.DefaultColorThemes
        JSON._Array a = JSON.parse_Array("[{\n \"Name\" : \"sky\",\n \"Page\" : {\n" +
            "  \"BackgroundGradient\": [ \"#FFC2DFF3\", \"#FFC2DFF3\" ],\n  \"TextForeground\": \"#FF000000\"\n" +
            "  \"LabelForeground\": \"#FF0B243B\"\n }\n}\nnullnull{\n \"Name\" : \"black\"\n}\n]");
        assertEquals(4, a.size());
        assertNull(a.getValueAt(1));
        assertNull(a.getValueAt(2));
        JSON._Object page = a.getValueAt(0).getObjectValue(null).getObjectForName("Page", null);
        assertEquals("#FF0B243B", page.getStringForName("LabelForeground", null));
        assertEquals(2, page.getStringArrayForName("BackgroundGradient", null).length);
        assertEquals("black", a.getObjectValueAt(3, null).getStringForName("Name", null));
    }

    @Test
    public void errorPaths() throws Exception
    {
        for (String bad : new String[] { null, "", "  ", "OK:events:ec=1", "ERROR:IOException:", "[1]", "{\"a\":1", "{\"a\":1} x" }) {
            try {
                JSON.parse_Object(bad);
                fail("no exception for: " + bad);
            } catch (JSON.JSONParsingException jpe) {
                // expected
            }
        }
        JSON._Object o = JSON.parse_Object("{\"Code\":\"abc\",\"Lat\":\"\"}");
        assertEquals(-1, o.getIntForName("Code", -1));
        assertEquals(-999.0, o.getDoubleForName("Lat", -999.0), 0.0);
        assertEquals(-1, StringTools.parseInt("x12", -1));
        assertEquals(31L, StringTools.parseLong("0x1F", 0L));
        assertEquals(-999999.0, StringTools.parseDouble("1,5", -999999.0), 0.0);
        assertEquals(0, StringTools.parseProperties("").size());
        assertEquals("0,-1.50", StringTools.formatDouble(0.4, 0) + "," + StringTools.formatDouble(-1.5, 2));
    }

}
