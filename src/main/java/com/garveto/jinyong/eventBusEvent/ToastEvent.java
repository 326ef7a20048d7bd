/*
 * Event object that carries a single int set by its constructor.
 */
package com.garveto.jinyong.eventBusEvent;

public class ToastEvent {

    int intExtra;

    public ToastEvent(int intExtra) {
        this.intExtra = intExtra;
    }
}
