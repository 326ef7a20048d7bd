/*
 * Event object holding one int supplied to its constructor.
 */
package com.garveto.jinyong.eventBusEvent;

public class SaveProgressEvent {

    int intExtra;

    public SaveProgressEvent(int intExtra) {
        this.intExtra = intExtra;
    }
}
