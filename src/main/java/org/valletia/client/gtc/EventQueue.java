package org.valletia.client.gtc;

import java.util.Vector;

/**
 * Bounded FIFO of GeoPoints, oldest at index 0. Non-underscore methods hold this instance's
 * monitor; the public underscore methods take no lock themselves.
 */
public class EventQueue
{

    // ------------------------------------------------------------------------

    public static final int DFT_QUEUE_SIZE          = 200;
    public static final int MIN_QUEUE_SIZE          = 5;

    // ------------------------------------------------------------------------

    private Vector<GeoPoint> gpQueue    = new Vector<GeoPoint>(10, 10);
    private int maxQueueSize            = DFT_QUEUE_SIZE;
    private GeoPoint lastEventGP        = new GeoPoint();
    /**
     * Set only by interruptQueue and cleared by the next waitForEvent or waitForNotify call, so
     * one interrupt is consumed by one waiter.
     */
    private boolean interrupted         = false;

    // ------------------------------------------------------------------------

    /**
    *** Constructor(s)
    **/
    public EventQueue()
    {
        // yes, gpQueue will be initialized
    }

    /**
    *** EventQueue instance (call <code>loadEventQueue()</code> to read queue contents)
    *** @param queueSize The maximum number of GeoPoints to queue
    **/
    public EventQueue(int queueSize)
    {
        // Values 0 or below give 200; 1 to 4 are raised to 5 (e.g. 3 gives 5); 5 and up are kept.
        if (queueSize <= 0) {
            // default queue size
            this.maxQueueSize = DFT_QUEUE_SIZE;
        } else
        if (queueSize < MIN_QUEUE_SIZE) {
            // invalid queue size
            this.maxQueueSize = MIN_QUEUE_SIZE;
        } else {
            // user specified queue size
            this.maxQueueSize = queueSize;
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Adds a new event to the queue.
    *** Keeps at most maxQueueSize events in the queue, removing the oldest first.
    *** A null GeoPoint interrupts the queue instead.
    *** @param gp The new GeoPoint to queue
    *** @param statusCode The status code to use for this queued event
    *** @return The queued GeoPoint 
    **/
    private GeoPoint _queueEvent(GeoPoint gp, int statusCode)
    {  
        GeoPoint qgp = null;
        synchronized (this) {
            if (gp != null) {
                if (gpQueue.size() >= this.maxQueueSize) {
                    // Trims to maxQueueSize-1 before the add below, so the size never exceeds
                    // maxQueueSize. With max 5 and size 5, one entry is dropped, then the add
                    // brings it back to 5.
                    while (gpQueue.size() >= this.maxQueueSize) {
                        gpQueue.remove(0); // remove oldest (FIFO)
                    }
                }
                // A copy is queued, so callers may reuse their GeoPoint; loadEventQueue relies on
                // this by parsing every line into one instance.
                qgp = new GeoPoint(gp);
                // A status code of 0 or below keeps the status code already in the GeoPoint.
                if (statusCode > 0) {
                    qgp.setStatusCode(statusCode);
                }
                GTClient.PLog.d("GTC", "[eq_] Event: " + qgp);
                gpQueue.add(qgp);
                // Holds the most recent queued point even after it is deleted from the queue.
                lastEventGP.copyFromGeoPoint(qgp);
            } else {
                this.interrupted = true;
            }
            // Wakes waiters both on a new event and on an interrupt.
            this.notifyAll();
        }
        return qgp;
    }

    /**
    *** Removes the oldest events from the queue up to the specified count
    *** No current events will be removed from the queue unless 'count' is 
    *** greater than zero.  Otherwise, the actual number of removed events
    *** may always be less than or equal to the number requested.
    *** @param count The number of events to remove
    *** @return The new queue size
    **/
    public int _deleteEvents(int count)
    {
        // A count of 0 or below removes nothing; removal stops early once the queue is empty.
        while ((count > 0) && (gpQueue.size() > 0)) {
            gpQueue.remove(0); // remove oldest (FIFO)
            count--;
        }
        return gpQueue.size(); // new size
    }

    /**
    *** Gets the queued event specified by index, or returns null if the requested
    *** index does not exist.
    *** @param ndx The index position of the requesred queued event to return.
    *** @return The requested queued event, or null if the requested index does not exist.
    **/
    public GeoPoint _getEvent(int ndx)
    {
        return (ndx >= 0) && (gpQueue.size() > ndx)? gpQueue.get(ndx) : null;
    }

    /**
    *** Returns true if this event queue is empty.
    **/
    public boolean _isEmpty()
    {
        return (gpQueue.size() <= 0);
    }

    /**
    *** Gets the size of this event queue.
    *** @return The size of this event queue.
    **/
    public int _size()
    {
        return gpQueue.size();
    }

    // public access ----------------------------------------------------------

    /**
    *** Adds a new event to the queue.
    *** Keeps at most maxQueueSize events in the queue, removing the oldest first.
    *** @param gp The new GeoPoint to queue
    *** @param statusCode The status code to use for this queued event
    *** @return The queued GeoPoint 
    **/
    public GeoPoint addNewEvent(GeoPoint gp, int statusCode)
    {
        return _queueEvent(gp, statusCode);
    }

    /**
    *** Removes the oldest events from the queue up to the specified count
    *** No current events will be removed from the queue unless 'count' is 
    *** greater than zero.  Otherwise, the actual number of removed events
    *** may always be less than or equal to the number requested.
    *** @param count The number of events to remove
    *** @return The new queue size
    **/
    public int deleteEvents(int count)
    {
        synchronized(this) {
            return _deleteEvents(count);
        }
    }

    /**
    *** Returns a string representation of the current event queue.
    *** This method will also remove all queued events.
    *** @return The event queue string representation.
    **/
    public String dumpEventQueue()
    {
        StringBuffer sb = new StringBuffer();
        synchronized(this) {
            int sz = this._size();
            for (int ndx = 0; ndx < sz; ndx++) {
                GeoPoint gp = this._getEvent(ndx);
                // Simulated points are left out of the text but still deleted below.
                if ((gp != null) && !gp.isSimulated()) {
                    sb.append(gp.toString());
                    sb.append("\n");
                }
            }
            // Deletes exactly the sz entries counted under this same lock, so nothing queued
            // between reading and deleting can be lost.
            this._deleteEvents(sz);
        }
        return sb.toString();
    }

    /**
    *** Gets the queued event specified by index, or returns null if the requested
    *** index does not exist.
    *** @param ndx The index position of the requesred queued event to return.
    *** @return The requested queued event, or null if the requested index does not exist.
    **/
    public GeoPoint getEvent(int ndx)
    {
        synchronized(this) {
            return this._getEvent(ndx);
        }
    }

    /**
    *** Gets the last queued GeoPoint
    *** @param gp A GeoPoint instance that will be updated with the last queued GeoPoint information
    *** @return The last queued GeoPoint 
    **/
    public GeoPoint getLastQueuedGeoPoint(GeoPoint gp)
    {
        if (gp != null) {
            synchronized (this) {
                // Copied under the lock so the caller never sees a half-updated lastEventGP.
                gp.copyFromGeoPoint(this.lastEventGP);
            }
        }
        return gp;
    }

    /**
    *** Interrupts the EventQueue.
    *** Any existing threads waiting for an event or notification are woken up,
    *** and the pending 'wait...' call returns false.
    **/
    public void interruptQueue()
    {
        // A null GeoPoint takes the interrupt path in _queueEvent.
        this._queueEvent((GeoPoint)null, -1);
    }

    /**
    *** Returns true if this event queue is empty.
    **/
    public boolean isEmpty()
    {
        return (this.size() <= 0);
    }

    // ------------------------------------------------------------------------

    /**
    *** Loads the event queue from previously stored string representation.
    *** @param eventQueue The string representation of the event queue contents
    *** @return The number of queued events loaded
    **/
    public int loadEventQueue(String eventQueue)
    {
        return (eventQueue != null)?
            this.loadEventQueue(eventQueue.split("\n")) :
            0;
    }
     
    /**
    *** Loads the event queue from previously stored contents.
    *** @param eventQueue The GeoPoint string array
    *** @return The number of queued events loaded
    **/
    public int loadEventQueue(String eventQueue[])
    {
        int evtCount = 0;
        if (eventQueue != null) {
            GeoPoint gp = new GeoPoint();
            for (int i = 0; i < eventQueue.length; i++) {
                String evt = StringTools.trim(eventQueue[i]);
                if (StringTools.isBlank(evt)) {
                    // skip blank event line
                } else {
                    // evtCount counts every non-blank line handed to the parser.
                    gp.parseFromString(evt, true);
                    this._queueEvent(gp, -1);
                    evtCount++;
                }
            }
        }
        return evtCount;
    }

    // ========================================================================

    /**
    *** Gets the size of this event queue.
    *** @return The size of this event queue.
    **/
    public int size()
    {
        synchronized(this) {
            return this._size();
        }
    }

    // ========================================================================

    /**
    *** Waits for an event timestamp to be added to the queue
    *** @param millis The maximum number of millis to wait for an event to be added
    *** @return True if an event was provided, false if one was not
    **/
    public boolean waitForEvent(long millis)
    {
        boolean waitOk = false;
        synchronized(this) {
            if (!this.interrupted) {
                // A wait of 0 or below never blocks and reports true even when the queue is empty.
                if (millis <= 0L) {
                    waitOk = true;
                } else 
                if (!this._isEmpty()) {
                    waitOk = true;
                } else {
                    try {
                        this.wait(millis);
                        // True only if an event is present and no interrupt arrived; a timeout on
                        // an empty queue gives false.
                        waitOk = !this._isEmpty() && !this.interrupted;
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                }
            }
            // Cleared on every path, so a pending interrupt only affects this one call.
            this.interrupted = false;
        }
        return waitOk;
    }

    /**
    *** Waits for a notification to be reported.
    *** @param millis The maximum number of millis to wait for a notification
    *** @return True if the thread was notified, false otherwise
    **/
    public boolean waitForNotify(long millis)
    {
        boolean waitOk = false;
        synchronized(this) {
            if (!this.interrupted) {
                if (millis > 0L) {
                    try {
                        this.wait(millis);
                        // Object.wait gives no sign of a timeout, so this is true after a timeout
                        // as well as after a notify.
                        waitOk = !this.interrupted;
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                } else {
                    waitOk = true;
                }
            }
            this.interrupted = false; 
        }
        return waitOk;
    }

    // ========================================================================

}
