package com.lanravio.service.entity;

/** Asks the main screen to show a page (and a tab within it), e.g. for a big sale. */
public class TabJumpEvent {
    private final String tab;
    private final int page;
    private final int subPage;

    public TabJumpEvent(String tab, int page, int subPage) {
        this.tab = tab;
        this.page = page;
        this.subPage = subPage;
    }

    public int getPage() {
        return page;
    }
}
