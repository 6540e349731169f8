/*
 * Gives every caller one shared wrapper over the default EventBus. Each method passes its
 * subscriber straight to EventBus.getDefault(), so registration state lives in that bus and not
 * here.
 */
package com.braredor.common.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Registration with the default EventBus.
 */
public class EvenBusUtil {

    private static EvenBusUtil instance;

    private EvenBusUtil() {
    }

    /**
     * Builds the wrapper on the first call and returns that same object on later calls.
     */
    public static EvenBusUtil instance() {
        if (instance == null) {
            instance = new EvenBusUtil();
        }
        return instance;
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unRegister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }
}
