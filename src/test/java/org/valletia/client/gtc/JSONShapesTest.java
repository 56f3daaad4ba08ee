package org.valletia.client.gtc;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The JSON parser: value types, the lenient colour-theme text, and the error paths. (The server's JSON
 * shapes are read through Server itself against the server stand-in in ServerCallsTest.)
 */
public class JSONShapesTest
{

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
