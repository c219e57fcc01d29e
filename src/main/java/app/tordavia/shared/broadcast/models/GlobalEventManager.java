/*
 * Keeps one shared registry in which callers, each known by a numeric id, subscribe to action
 * event types and later poll whether an event has been raised since they last looked. The listener
 * and raised-event lists are static and filled through the single instance from getInstance.
 * raiseEvent keeps one timestamp per subscribed type, and checkIfEventRaised compares it with the
 * listener's lastRefresh, then moves lastRefresh forward. A listener must be added before the
 * raise, because raising a type nobody listens to records nothing.
 */
package app.tordavia.shared.broadcast.models;

import com.cd.sdk.lib.models.enums.Enums;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class GlobalEventManager {

    private static List<Listener> mListeners;
    private static List<RaisedEvent> mRaisedEventsList;
    private static GlobalEventManager mBroadcaster;

    /**
     * The instance is created on first call, and the private constructor runs only here, so both
     * lists are created once.
     */
    public static GlobalEventManager getInstance() {
        if(mBroadcaster == null) {
            mBroadcaster = new GlobalEventManager();
        }
        return mBroadcaster;
    }

    private GlobalEventManager () {
        mListeners = new ArrayList<>();
        mRaisedEventsList = new ArrayList<>();
    }

    /**
     * Listeners are equal by id and type, so registering the same pair again only resets its
     * refresh date, and raises before that moment no longer count for it.
     */
    public void addListener (Enums.ActionEvent event, long uniqueId) {
        Listener newListener = new Listener(uniqueId, event, new Date());
        if (mListeners.contains(newListener)) {
            updateRefreshDate(newListener);
        } else {
            mListeners.add(newListener);
        }
    }

    public void addListener(List<Enums.ActionEvent> events, long id) {
        for (Enums.ActionEvent event : events) {
            addListener(event, id);
        }
    }

    /**
     * A type keeps at most one RaisedEvent, because a new one is added only when none matched; a
     * repeat raise just moves its time forward.
     */
    public void raiseEvent (Enums.ActionEvent event) {
        boolean setEvent = false;
        for (Listener listenerObj : mListeners) {
            if (listenerObj.eventType.equals(event)) {
                setEvent = true;
                break;
            }
        }
        if (setEvent) {
            boolean eventUpdated = false;
            for (RaisedEvent rEvent : mRaisedEventsList) {
                if (rEvent.enumType.equals(event)) {
                    rEvent.timeRaised = new Date();
                    eventUpdated = true;
                }
            }
            if (!eventUpdated) {
                RaisedEvent newEvent = new RaisedEvent(event, new Date());
                mRaisedEventsList.add(newEvent);
            }
        }
    }

    /**
     * Reports each raise at most once per listener: with lastRefresh at t=10 and a raise at t=20
     * it returns true and sets lastRefresh to now, so the next call returns false until another
     * raise. The test is strictly after, so a raise in the same millisecond as lastRefresh is not
     * reported.
     */
    public boolean checkIfEventRaised (Enums.ActionEvent event, long id) {
        boolean raised = false;
        for (RaisedEvent eventObj : mRaisedEventsList) {
            if (eventObj.enumType == event) {
                for (Listener listenObj : mListeners) {
                    if (listenObj.eventType.equals(event)) {
                        if (listenObj.uniqueId == id) {
                            if (eventObj.timeRaised.after(listenObj.lastRefresh)) {
                                listenObj.lastRefresh = new Date();
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return raised;
    }

    public boolean checkIfEventRaised(RaisedEvent event, long id) {
        return checkIfEventRaised(event.enumType, id);
    }

    /**
     * Stops at the first true, so later types in the list keep their lastRefresh and are still
     * reported on a later call.
     */
    public boolean checkIfAnyEventsRaised(List<Enums.ActionEvent> list, long id) {
        boolean raised = false;
        for (Enums.ActionEvent event : list) {
            raised = checkIfEventRaised(event, id);
            if (raised)
                break;
        }
        return raised;
    }

    public void removeListener (Enums.ActionEvent eventType, long uniqueId) {
        // remove through the iterator so the iteration stays valid
        Iterator<Listener> listenerIterator = mListeners.iterator();
        while (listenerIterator.hasNext()) {
            Listener removing = listenerIterator.next();
            if (removing.eventType.equals(eventType) && removing.uniqueId == uniqueId) {
                listenerIterator.remove();
            }
        }
        // The raised record is kept while any other id still listens to this type.
        for (Listener listenObj: mListeners) {
            if (listenObj.eventType.equals(eventType)) {
                return;
            }
        }
        // no listener is left for this event type, so drop its raised events
        Iterator<RaisedEvent> eventIterator = mRaisedEventsList.iterator();
        while (eventIterator.hasNext()) {
            RaisedEvent eventObj = eventIterator.next();
            if (eventObj.enumType.equals(eventType)) {
                eventIterator.remove();
            }
        }
    }

    public void removeListener (List<Enums.ActionEvent> events, long id) {
        for (Enums.ActionEvent event : events) {
            removeListener(event, id);
        }
    }

    /**
     * The listener must equal one already in the list; otherwise indexOf gives -1 and get throws
     * IndexOutOfBoundsException.
     */
    public void updateRefreshDate(Listener listener) {
        mListeners.get(mListeners.indexOf(listener)).lastRefresh = new Date();
    }

    private class RaisedEvent {
        Enums.ActionEvent enumType;
        Date timeRaised;

        public RaisedEvent (Enums.ActionEvent type, Date raisedAt) {
            enumType = type;
            timeRaised = raisedAt;
        }

        @Override
        public boolean equals(Object other) {
            boolean equal = false;
            if (other instanceof RaisedEvent) {
                RaisedEvent event = (RaisedEvent) other;
                equal = event.enumType.equals(enumType);
            }
            return equal;
        }
    }

    private class Listener {
        long uniqueId;
        Enums.ActionEvent eventType;
        Date lastRefresh;

        public Listener (long id , Enums.ActionEvent type, Date refreshTime) {
            uniqueId = id;
            eventType = type;
            lastRefresh = refreshTime;
        }

        /**
         * Equality uses id and type only, not lastRefresh, which lets contains and indexOf find a
         * registration made with an older date.
         */
        @Override
        public boolean equals(Object other) {
            boolean equal = false;
            if (other instanceof Listener) {
                Listener listener = (Listener) other;
                if (listener.uniqueId == uniqueId && listener.eventType == eventType) {
                    equal = true;
                }
                else {
                    equal = false;
                }
            }
            return equal;
        }
    }

}
