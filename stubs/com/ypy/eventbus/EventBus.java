/*
 * Stand-in for the com.ypy.eventbus EventBus library, which no package registry serves.
 * It hands every call on to de.greenrobot's EventBus 2.4.0 (on the classpath), which finds
 * subscriber methods by the same names the app uses (onEventMainThread etc.).
 * Members the app calls only: getDefault(), register(Object), unregister(Object), post(Object).
 */
package com.ypy.eventbus;

public class EventBus {

    private static volatile EventBus defaultInstance;

    private final de.greenrobot.event.EventBus bus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    /** The process-wide bus; it wraps greenrobot's default bus, so both share subscribers. */
    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus(de.greenrobot.event.EventBus.getDefault());
                }
            }
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
