package org.valletia.client.android.cgtsgps;

/**
*** CGT Simple App Version Information
**/

public class V
{

    // ------------------------------------------------------------------------

    /* The specific version of this APP */
    public static String version = "cgtsgps";

    // ------------------------------------------------------------------------

}
