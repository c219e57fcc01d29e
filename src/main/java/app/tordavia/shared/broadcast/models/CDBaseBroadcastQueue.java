package app.tordavia.shared.broadcast.models;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Defines a queue of events that have been generated for tracking only during startup where the tracker is TBD
 * and until becomes initialized.
 */
public class CDBaseBroadcastQueue {

    /**
     * ConcurrentLinkedQueue lets events be added and drained from different threads without
     * locking. It rejects null elements with NullPointerException.
     */
    private Queue<CDBaseBroadcastEvent> mEventQueue;

    public CDBaseBroadcastQueue() {
        setEventQueue(new ConcurrentLinkedQueue<CDBaseBroadcastEvent>());
    }

    public Queue<CDBaseBroadcastEvent> getEventQueue() {
        return mEventQueue;
    }

    private void setEventQueue(Queue<CDBaseBroadcastEvent> eventQueue) {
        mEventQueue = eventQueue;
    }
}
