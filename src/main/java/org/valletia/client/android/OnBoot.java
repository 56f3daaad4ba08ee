/*
 * Starts the main page after the device finishes booting, but only when the autoStartOnBoot flag
 * is set in the app's private shared preferences. Broadcasts with any other action are ignored.
 */
package org.valletia.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.valletia.client.gtc.Settings;

/**
*** Part of the startup when device is "booted"
**/
public class OnBoot
    extends BroadcastReceiver
{
 
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            try {
                // Any exception while reading the flag, including a ClassCastException from a
                // non-boolean value under the key, ends the method without starting the page.
                String prefName   = Constants.getApplicationID();
                SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                String profile    = "";
                // The key is built for the empty profile name, so only that profile's setting is
                // read.
                String autoStartK = Settings.ProfileKey("autoStartOnBoot", profile);
                // A missing key reads as false, so auto-start stays off unless enabled.
                boolean autoStart = pref.getBoolean(autoStartK, false);
                if (!autoStart) {
                    return;
                }
            } catch (ClassCastException cce) {
                // ignore
                return;
            } catch (Throwable th) {
                // ignore
                return;
            }
            // create explicit intent
            Intent i = new Intent(context, MainPage.class);
            // Tells the started page that the launch came from boot; the value is the string
            // "true", not a boolean extra.
            i.putExtra("autoStartOnBoot", "true");
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from outside an activity context
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
