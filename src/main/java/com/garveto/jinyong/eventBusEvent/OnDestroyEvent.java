/*
 * Event object wrapping a single int passed in on creation.
 */
package com.garveto.jinyong.eventBusEvent;

public class OnDestroyEvent {

    int intExtra;

    public OnDestroyEvent(int intExtra) {
        this.intExtra = intExtra;
    }
}
