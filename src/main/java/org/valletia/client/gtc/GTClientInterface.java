/*
 * Declares what a client object offers its callers: account and device IDs, the last GeoPoint, an
 * odometer in kilometers, suspend, force-stop and send-now control, adding events, counts of
 * unsent events, dumping and reloading the event queue, device validation, access to settings and
 * the platform, and starting and stopping its threads.
 */
package org.valletia.client.gtc;

/**
*** GTClientInterface
**/
public interface GTClientInterface
{

    public EventHandler getEventHandler();

    public String getAccountID();

    public String getDeviceID();

    public PeriodicEventAnalyzer getPeriodicEventAnalyzer();

    public GeoPoint getLastGeoPoint();
    public String getLastGeoPointString();

    public void setSendNow();

    public void setSuspended(boolean suspend);
    public boolean setForceStop(boolean force);

    public boolean getIsEnRoute();

    public double getOdometerKM();
    public void setOdometerKM(double odo);

    public void addEvent(int statusCode, boolean send);

    public boolean isCelltracServer();
    public String getServerVersion();
    
    public boolean hasUnsentEvents();
    public int[] getEventCounts();
    /**
     * Queue contents pass in and out as one String, the same types as EventQueue's
     * dumpEventQueue() and loadEventQueue(String).
     */
    public String dumpEventQueue();
    public void loadEventQueue(String eventQ);

    public boolean isDeviceFound();
    public void resetDeviceValidation();

    public Settings getSettings();
    public PlatformInterface getPlatform();

    public void startThreads();
    public void stopThreads();

}
