package com.cynetor.ad.listener;

/**
 * A callback with up to three values, fired when something ends (e.g. a countdown).
 */
public interface TriggerCallBack {
    void onTrigger(Object first, Object second, Object third);
}
