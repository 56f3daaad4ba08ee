// Stand-in for Google Play services' GooglePlayServicesUtil: this build has no Google Play services, so the
// open-source licence text is a plain sentence saying so.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
    private GooglePlayServicesUtil() {}

    public static String getOpenSourceSoftwareLicenseInfo(Context context)
    {
        return "This build uses no Google Play services, so there is no Google Play services licence text.";
    }
}
