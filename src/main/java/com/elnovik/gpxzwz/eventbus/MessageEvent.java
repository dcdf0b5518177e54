/*
 * An immutable event carrying one string, whose final field is set once in the constructor.
 */
package com.elnovik.gpxzwz.eventbus;

public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
