package org.valletia.client.android.cgtsfre;

/**
*** CGT Simple App Version Information
**/

public class V
{

    // ------------------------------------------------------------------------

    /* The specific version of this APP */
    public static String version = "cgtsfre";

}
