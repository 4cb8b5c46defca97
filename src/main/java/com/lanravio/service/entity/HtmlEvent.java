/*
 * Immutable: the three strings are fixed at construction and read through getters. srcHtml keeps
 * the whole answer as given, so one event can carry a long page.
 */
package com.lanravio.service.entity;

/** A TikTok lookup failed on an unexpected answer: the user looked up, the reason and the answer's source. */
public class HtmlEvent {
    private final String username;
    private final String failReason;
    private final String srcHtml;

    public HtmlEvent(String username, String failReason, String srcHtml) {
        this.username = username;
        this.failReason = failReason;
        this.srcHtml = srcHtml;
    }

    public String getUsername() {
        return username;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getSrcHtml() {
        return srcHtml;
    }
}
