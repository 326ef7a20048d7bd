/*
 * Message object carrying one int value, which is set in the constructor and can be read or
 * replaced afterwards.
 */
package com.garveto.jinyong.eventBusEvent;

public class NtfClickEvent {

    /**
     * Package-private, so classes in the same package can also read or write it without the
     * accessors.
     */
    int intExtra;

    public int getIntExtra() {
        return intExtra;
    }

    public void setIntExtra(int intExtra) {
        this.intExtra = intExtra;
    }

    public NtfClickEvent(int intExtra) {
        this.intExtra = intExtra;
    }
}
