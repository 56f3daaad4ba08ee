package org.valletia.client.android;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.GeoPoint;
import org.valletia.client.gtc.PlatformInterface;
import org.valletia.client.gtc.StatusCodes;

/**
 * Foreground service that keeps the GPS status notification posted while tracking runs.
 */
public class GPSService
    extends Service
{
    
    // ------------------------------------------------------------

    private Handler uiHandler                           = null;

    private GPSServiceBinder gpsServiceBinder           = null;
    
    private GeoPoint notifyUpdateGeoPoint               = new GeoPoint();

    // ------------------------------------------------------------

    /**
    *** Called as a result of requesting a service start
    **/
    public GPSService()
    {
        this.gpsServiceBinder = new GPSServiceBinder();
        // Bound to the main looper, so the notification can be refreshed from any thread through
        // updateNotificationMessage.
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
    *** Request notification update
    **/
    public void updateNotificationMessage()
    {
        // Posts the update to the UI thread and returns immediately.
        this.uiHandler.post(new Runnable() {
            @Override 
            public void run() {
                _updateNotificationMessage();
            }
        });
    }
    private void _updateNotificationMessage()
    {
        GTClient gtc = GTClient.getInstance();
        PlatformInterface platform = gtc.getPlatform();
        
        // update notification message
        StringBuffer sb = new StringBuffer();
        if (platform.isGpsSuspended()) {
            sb.append(this.getString(R.string.GPSService_GpsOff));
        } else {
            sb.append(this.getString(R.string.GPSService_GpsOn));
            // The service keeps one GeoPoint and passes it on each call.
            GeoPoint evGP = gtc.getLastQueuedGeoPoint(this.notifyUpdateGeoPoint);
            int evSC = evGP.getStatusCode(); // 0 (no events)
            // A status code of zero or less means nothing is queued, so only the on/off text is
            // shown. Otherwise the message reads "<on>, <en route or stopped>, <status
            // description>".
            if (evSC > 0) {
                String ER = this.getString(evGP.getIsEnRoute()? R.string.GPSService_EnRoute : R.string.GPSService_Stopped);
                sb.append(", ").append(ER);
                sb.append(", ").append(StatusCodes.getDescription(evSC));
            }
        }
        // Uses the foreground ID, so this replaces the startForeground notification in place
        // instead of adding a second one.
        Compat.SetNotification(this, Constants.NOTIFICATION_ID_GPSService, sb.toString());
    }

    // ------------------------------------------------------------

    /**
    *** Called after the service is created
    **/
    @Override
    public void onCreate()
    {
        GTClient gtc = GTClient.getInstance();
        gtc.getPlatform();

        /* notification */
        Notification notify = Compat.BuildNotification(this, true, this.getString(R.string.GPSService_Running), Compat.SOUND_NONE);
        // Promotes the service as soon as it is created, using the ID that later updates reuse.
        this.startForeground(Constants.NOTIFICATION_ID_GPSService, notify);

    }

    // ------------------------------------------------------------

    /**
    *** The service binder is given to clients when they call 'bindService()'.
    *** This method is checked on all calls to 'bindService(Intent, ServiceConnection, int)', where
    *** it will be given (as the first argument to 'onServiceConnected(ComponentName, IBinder binder)'
    *** when 'onServiceConnected' is subsequently called.
    **/
    @Override
    public IBinder onBind(Intent arg)
    {
        // The same binder instance is handed to every client.
        return this.gpsServiceBinder;
    }

    // ------------------------------------------------------------

    /**
    *** Called when the service is started
    **/
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Asks Android to restart the service after it is killed. The restart may pass a null
        // intent, which is ignored here anyway.
        return Service.START_STICKY;
    }

    // ------------------------------------------------------------

    /**
    *** Called when the service is being destroyed
    **/
    @Override
    public void onDestroy()
    {
        GTClient.PLog.d("GTC", "[gsv] GPSService 'onDestroy' ...");
        // true also removes the foreground notification.
        stopForeground(true);
    }

    // ------------------------------------------------------------

    /* onLowMemory */
    @Override
    public void onLowMemory()
    {
        GTClient.PLog.i("GTC", "[gsv] GPSService 'onLowMemory' ...");
    }

    /* onTrimMemory */
    @Override
    public void onTrimMemory(int level)
    {
        GTClient.PLog.d("GTC", "[gsv] GPSService 'onTrimMemory' ...");
    }

    // ------------------------------------------------------------
    
    /**
    *** This class allows clients access to the service instance.
    **/
    public class GPSServiceBinder
        extends Binder
    {
        /* Empty constructor */
        public GPSServiceBinder() {
            super();
        }
        /* get GPSService instance for this current binding */
        public GPSService getService() {
            // Returns the service object directly. This works only for clients in the same
            // process.
            return GPSService.this;
        }
    }
    
}
