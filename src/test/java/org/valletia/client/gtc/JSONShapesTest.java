package org.valletia.client.gtc;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The JSON parser: value types and the error paths. (The server's JSON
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
    public void errorPaths() throws Exception
    {
        for (String bad : new String[] { null, "", "  ", "OK:events:ec=1", "ERROR:IOException:", "[1]", "{\"a\":1", "{\"a\":1} x", "{\"a\":1 \"b\":2}", "{\"a\":[null null]}" }) {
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
