/*
 * Event object holding a single int given to its constructor.
 */
package com.garveto.jinyong.eventBusEvent;

public class DianMingPaySuccessEvent {

    int intExtra;

    public DianMingPaySuccessEvent(int intExtra) {
        this.intExtra = intExtra;
    }
}
