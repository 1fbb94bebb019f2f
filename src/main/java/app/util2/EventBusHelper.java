/*
 * Checks the registration state before each call, since EventBus throws when a subscriber
 * registers twice; both methods can be called any number of times.
 */
package app.util2;

import org.greenrobot.eventbus.EventBus;

/**
 * Registration with the default EventBus, safe to repeat.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
