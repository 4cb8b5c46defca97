/*
 * An immutable name-and-text pair; what content means depends on the name, so it must be read
 * together with getEvent.
 */
package com.lanravio.service.entity;

/** A named event with a text, e.g. "PayPalRedirect" with the address to open. */
public class GeneralEvent {
    private final String event;
    private final String content;

    public GeneralEvent(String event, String content) {
        this.event = event;
        this.content = content;
    }

    public String getEvent() {
        return event;
    }

    public String getContent() {
        return content;
    }
}
