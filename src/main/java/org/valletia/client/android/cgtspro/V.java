package org.valletia.client.android.cgtspro;

public class V
{
    /**
     * Not final, so any code may reassign this at runtime and readers see the latest value.
     */
    public static String version = "cgtspro";
}
