/*
 * Holds one mutable static string, set to "cgtspro" when the class loads.
 */
package org.valletia.client.android.cgtspro;

public class V
{
    public static String version = "cgtspro";
}
