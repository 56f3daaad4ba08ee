/*
 * Static helpers that wrap Android UI and notification calls so callers need no null checks or
 * error handling of their own. Action-bar helpers act only when the activity is an
 * ActionBarActivity, and they log any failure. The ShowModalDialog overloads all pass through to
 * one eight-argument version, which builds a non-cancelable AlertDialog from CreateModalDialog.
 * The notification helpers share one NotificationManager that is fetched lazily. SetNotification
 * checks the GPS service id from Constants to decide whether BuildNotification makes the
 * notification ongoing.
 */
package org.valletia.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.DateTime;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.PlatformInterface;
import org.valletia.client.gtc.StringTools;

public class Compat
{

    // ActionBar ______________________________________________________________

    /* get application action bar */
    public static ActionBar GetActionBar(Activity act) {
        // Returns null for a null activity or one that is not an ActionBarActivity, so the hide,
        // show and title helpers below skip those without error.
        return ((act != null) && (act instanceof ActionBarActivity))? ((ActionBarActivity)act).getSupportActionBar() : null;
    }

    /**
     * Any Throwable from the action bar is logged as a warning and swallowed, so callers never see
     * a failure.
     */
    public static void HideActionBar(Activity act) {
        if (act != null) {
            try {
                ActionBar actionBar = GetActionBar(act);
                if (actionBar != null) {
                    actionBar.hide();
                }
            } catch (Throwable t) {
                GTClient.PLog.w("GTC", "[cpt] Error hiding ActionBar: " + t);
            }
        }
    }

    /**
     * The title is set before show() so the bar never appears with the previous title; failures
     * are logged at error level.
     */
    public static void ShowActionBar(Activity act, String title) {
        if (act != null) {
            try {
                ActionBar actionBar = GetActionBar(act);
                if (actionBar != null) {
                    actionBar.setTitle(title);
                    actionBar.show();
                }
            } catch (Throwable t) {
                GTClient.PLog.e("GTC", "[cpt] Error showing ActionBar: " + t);
            }
        }
    }

    /**
     * Changes only the title and leaves the bar's visibility as it is.
     */
    public static void SetActionBarTitle(Activity act, String title) {
        if (act != null) {
            try {
                ActionBar actionBar = GetActionBar(act);
                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            } catch (Throwable t) {
                GTClient.PLog.e("GTC", "[cpt] Error showing ActionBar: " + t);
            }
        }
    }

    // Dialogs ________________________________________________________________

    /* create AlertDialog.Builder */
    public static AlertDialog.Builder CreateModalDialog(Context ctx)
    {
        // No null fallback here: the Context goes straight to the builder, unlike the
        // three-argument overload.
        AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
        adb.setCancelable(false); // user cannot click off of dialog
        return adb;
    }

    /* create AlertDialog.Builder */
    public static AlertDialog.Builder CreateModalDialog(Context ctx, String title, String message)
    {
        // A null Context is replaced with the main page context before anything is built.
        if (ctx == null) { ctx = MainPage.GetMainPageContext(); }
        AlertDialog.Builder adb = CreateModalDialog(ctx);
        adb.setTitle(title);
        // A blank message is not set, so the dialog can show just a title with checkboxes, a
        // custom view or buttons.
        if (!StringTools.isBlank(message)) {
            adb.setMessage(message);
        }
        return adb;
    }

    /**
     * Pairs a button's click handler with its label, so ShowModalDialog reads the button text from
     * the same object it registers as the listener.
     */
    public static interface OnClickListener
        extends DialogInterface.OnClickListener
    {
        public String getTitle();
    }

    /* display dialog */
    public static void ShowModalDialog(
        Context ctx, 
        String title, String message, 
        OnClickListener posAction, 
        OnClickListener neuAction, 
        OnClickListener negAction)
    {
        // Passes null for both the custom view and the checkbox list, so the full overload adds
        // neither.
        View customView = null;
        CheckBoxItem cbList[] = null;
        Compat.ShowModalDialog(ctx, title, message, customView, cbList, posAction, neuAction, negAction);
    }

    /* display dialog with checkboxes */
    public static void ShowModalDialog(
        Context ctx, 
        String title, String message, 
        CheckBoxItem cbList[],
        OnClickListener posAction, 
        OnClickListener neuAction, 
        OnClickListener negAction)
    {
        View customView = null;
        Compat.ShowModalDialog(ctx, title, message, customView, cbList, posAction, neuAction, negAction);
    }

    /* display dialog */
    public static void ShowModalDialog(
        Context ctx, 
        String title, String message, 
        View customView,
        OnClickListener posAction, 
        OnClickListener neuAction, 
        OnClickListener negAction)
    {
        CheckBoxItem cbList[] = null;
        Compat.ShowModalDialog(ctx, title, message, customView, cbList, posAction, neuAction, negAction);
    }

    /* display dialog */
    public static void ShowModalDialog(
        Context ctx, 
        String title, String message, 
        View customView, 
        final CheckBoxItem cbList[], 
        OnClickListener posAction, 
        OnClickListener neuAction, 
        OnClickListener negAction)
    {
        if (ctx == null) { ctx = MainPage.GetMainPageContext(); }
        AlertDialog.Builder dialog = CreateModalDialog(ctx, title, message);
        if (customView != null) {
            dialog.setView(customView);
        }
        // A null or empty list adds no checkboxes.
        if ((cbList != null) && (cbList.length > 0)) {
            // Parallel arrays: entry i takes its label and starting state from cbList[i], so the
            // 'which' index in the listener points straight back into cbList.
            String items[] = new String[cbList.length];
            final boolean check[] = new boolean[cbList.length];
            for (int i = 0; i < cbList.length; i++) {
                items[i] = cbList[i].toString();
                check[i] = cbList[i].isChecked();
            }
            dialog.setMultiChoiceItems(
                items, 
                check, 
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Updates both the array the dialog was built from and the caller's own
                        // CheckBoxItem, so the caller can read each choice after the dialog
                        // closes; for example, ticking the second box sets check[1] and cbList[1]
                        // to true.
                        check[which] = isChecked;
                        cbList[which].setChecked(isChecked);
                    }
                }
            );
        }
        // Each button is added only when its action is non-null; its label comes from getTitle().
        if (posAction != null) {
            dialog.setPositiveButton(posAction.getTitle(), posAction); // (String,OnClickListener)
        }
        if (neuAction != null) {
            dialog.setNeutralButton(neuAction.getTitle(), neuAction);  // (String,OnClickListener)
        }
        if (negAction != null) {
            dialog.setNegativeButton(negAction.getTitle(), negAction); // (String,OnClickListener)
        }
        // show() returns without waiting for a choice; results arrive only through the listeners.
        dialog.show();
    }

    /* display simple OK dialog */
    public static void ShowOkDialog(Context ctx, String title, String message)
    {
        Compat.ShowOkDialog(ctx, title, message, null);
    }

    /* display simple OK dialog */
    public static void ShowOkDialog(Context ctx, String title, String message, final Runnable runOnClick)
    {
        // Unlike the other helpers, a null Context is not replaced here; the call does nothing,
        // because the OK label is read from this context's resources.
        if (ctx == null) { return; }
        final String okTitle = ctx.getString(R.string.OK);
        Compat.ShowModalDialog(ctx, title, message, new OnClickListener() {
            public String getTitle() {
                return okTitle;
            }
            @Override public void onClick(DialogInterface dialog, int which) {
                // Cancels the dialog first, then runs the optional callback.
                dialog.cancel();
                if (runOnClick != null) { runOnClick.run(); }
            }
        }, null, null);
    }

    /* create AlertDialog.Builder */
    public static AlertDialog.Builder CreateProcessDialog(Context ctx)
    {
        // Unlike CreateModalDialog, this builder is left cancelable.
        return new AlertDialog.Builder(ctx);
    }

    /* create AlertDialog.Builder */
    public static AlertDialog.Builder CreateProcessDialog(Context ctx, String title, String message)
    {
        if (ctx == null) { ctx = MainPage.GetMainPageContext(); }
        AlertDialog.Builder adb = CreateProcessDialog(ctx);
        adb.setTitle(title);
        // The message is set even when blank, unlike the modal variant.
        adb.setMessage(message);
        return adb;
    }

    /* display process dialog */
    public static AlertDialog ShowProcessDialog(Context ctx, String title, String message)
    {
        if (ctx == null) { ctx = MainPage.GetMainPageContext(); }
        AlertDialog.Builder dialog = CreateProcessDialog(ctx, title, message);
        // Returns the shown dialog so the caller can dismiss it when the work is done.
        return dialog.show();
    }

    // Notifications __________________________________________________________

    private static NotificationManager compatNotificationManager = null;

    /* return NotificationManager */
    public static NotificationManager GetNotificationManager()
    {
        // Fetched once from the main page context and cached in a static field; every later call
        // reuses it.
        if (compatNotificationManager == null) {
            compatNotificationManager = (NotificationManager)MainPage.GetMainPageContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return compatNotificationManager;
    }

    /* build notification */
    public static final int SOUND_NONE         = 0;
    /**
     * Sound choices for BuildNotification; any other value is treated like SOUND_NOTIFICATION.
     */
    public static final int SOUND_NOTIFICATION = 1;
    public static final int SOUND_ALARM        = 2;
    public static Notification BuildNotification(Context ctx, boolean onGoing, String message, int sound)
    {
        GTClient gtc = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();

        /* main page context */
        MainPage appContext = MainPage.GetMainPageContext();

        /* pending intent */
        Intent appToFrontIntent = new Intent(appContext.getIntent());
        // The PendingIntent wraps a copy of the main page's own Intent, so tapping the
        // notification brings that page back. With request code 0 and FLAG_UPDATE_CURRENT, every
        // call reuses one PendingIntent and refreshes its extras. An ongoing notification stays
        // after a tap; a non-ongoing one is auto-cancelled.
        int requestCode = 0;
        PendingIntent pendIntent = PendingIntent.getActivity(ctx, requestCode, appToFrontIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        /* build notification */
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
            .setContentIntent(pendIntent)
            .setContentTitle(platform.getApplicationName())
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_launcher)
            .setWhen(DateTime.getSystemCurrentTimeMillis())
            .setOngoing(onGoing)
            .setAutoCancel(!onGoing);
        switch (sound) {
            case SOUND_NONE         : // no sound
                break;
            case SOUND_NOTIFICATION :
                // If the default sound cannot be resolved, the error is ignored and the
                // notification stays silent.
                try {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } catch (Throwable t) {
                    // sound not set
                }
                break;
            case SOUND_ALARM        :
                try {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                } catch (Throwable t) {
                    // sound not set
                }
                break;
            // Unknown codes, for example 7, get the default notification sound.
            default                 :
                try {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } catch (Throwable t) {
                    // sound not set
                }
                break;
        }

        /* build notification */
        return builder.build();
    }

    /**
    *** set/clear notification
    *** @return True if current Android Notification is supported, false otherwise.
    **/
    public static boolean SetNotification(Context ctx, int noteID, String message)
    {
        // Defaults to SOUND_NONE.
        return SetNotification(ctx, noteID, message, SOUND_NONE);
    }

    /**
    *** 
    *** @return True if current Android Notification is supported, false otherwise.
    **/
    public static boolean SetNotification(Context ctx, int noteID, String message, int sound)
    {
        
        /* notification manager */
        NotificationManager notifyMgr = GetNotificationManager();
        // Without a manager nothing is posted and the call reports false.
        if (notifyMgr == null) {
            return false;
        }

        /* clear notification? */
        boolean onGoing = true;
        // Only the GPS service id stays ongoing and is updated in place. Any other id, such as the
        // battery id 2, has its old notification cancelled first and is posted again as
        // auto-cancel.
        if (noteID != Constants.NOTIFICATION_ID_GPSService) {
            onGoing = false;
            notifyMgr.cancel(noteID);
        }

        /* build notification */
        Notification notify = BuildNotification(ctx, onGoing, message, sound);

        /* show/update notification */
        notifyMgr.notify(noteID, notify);
        
        // True once notify has been called; an exception from building or posting propagates
        // instead of returning false.
        return true;

    }

    /* cancel notification */
    public static boolean CancelNotification(int id)
    {
        // True only if the cancel call completed without throwing; errors are logged at debug
        // level.
        boolean rtn = false;
        NotificationManager notifyMgr = GetNotificationManager();
        if (notifyMgr != null) {
            try {
                notifyMgr.cancel(id);
                rtn = true;
            } catch (Throwable t) {
                GTClient.PLog.d("GTC", "[cpt] Unable to cancel Notification: " + t);
            }
        }
        return rtn;
    }

    /* cancel all notifications */
    public static boolean CancelAllNotifications()
    {
        // Same contract as CancelNotification, but cancels every notification posted through this
        // manager.
        boolean rtn = false;
        NotificationManager notifyMgr = GetNotificationManager();
        if (notifyMgr != null) {
            try {
                notifyMgr.cancelAll();
                rtn = true;
            } catch (Throwable t) {
                GTClient.PLog.d("GTC", "[cpt] Unable to cancel Notifications: " + t);
            }
        }
        return rtn;
    }

    /**
     * A failed lookup or visibility change is swallowed; a missing id gives a null view, which the
     * two-argument overload ignores.
     */
    public static void setViewVisibility(Activity act, int id, int vis) {
        if (act != null) {
            try {
                Compat.setViewVisibility(act.findViewById(id), vis);
            } catch (Throwable th) {
                // ignore
            }
        }
    }

    /**
     * Same as the activity version, but the lookup runs within this view and its descendants.
     */
    public static void setViewVisibility(View view, int id, int vis) {
        if (view != null) {
            try {
                Compat.setViewVisibility(view.findViewById(id), vis);
            } catch (Throwable th) {
                // ignore
            }
        }
    }
    
    /**
     * vis is passed through unchecked, so callers must supply a View visibility constant.
     */
    public static void setViewVisibility(View view, int vis) {
        if (view != null) {
            view.setVisibility(vis);
        }
    }
    
    // ------------------------------------------------------------

    /**
    *** Helper class that adds a checkbox to a dialog.
    **/
    public static class CheckBoxItem
    {
        /**
         * Trimmed text becomes the dialog label through toString().
         */
        private String text = "";
        private boolean checked = false;
        public CheckBoxItem(String text, boolean check) {
            this.text = StringTools.trim(text);
            this.checked = check;
        }
        /**
         * Called from the dialog's multi-choice listener, so each item holds its latest state
         * after the user toggles it.
         */
        public void setChecked(boolean check) {
            this.checked = check;
        }
        public boolean isChecked() {
            return this.checked;
        }
        public String toString() {
            return this.text;
        }
    }

}
