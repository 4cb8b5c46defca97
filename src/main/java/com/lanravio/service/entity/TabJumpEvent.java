/*
 * Only page is kept; SplashV2Activity hands it straight to its pager, so 1 opens the post page.
 */
package com.lanravio.service.entity;

/** Asks the main screen to show a page, e.g. for a big sale; tab and subPage name places within it, which the screen has none of. */
public class TabJumpEvent {
    private final int page;

    public TabJumpEvent(String tab, int page, int subPage) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
