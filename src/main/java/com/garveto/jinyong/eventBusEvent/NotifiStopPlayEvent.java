/*
 * Event object that carries one int set at construction.
 */
package com.garveto.jinyong.eventBusEvent;

public class NotifiStopPlayEvent {

    int intExtra;

    public NotifiStopPlayEvent(int intExtra) {
        this.intExtra = intExtra;
    }
}
