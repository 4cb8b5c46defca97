package com.lanravio.service.entity;

/** Asks the main screen to show a page (and a tab within it). */
public class ChangePageEvent {
    private final int page;
    private final int subPage;

    public ChangePageEvent(int page, int subPage) {
        this.page = page;
        this.subPage = subPage;
    }

    public int getPage() {
        return page;
    }

    public int getSubPage() {
        return subPage;
    }
}
