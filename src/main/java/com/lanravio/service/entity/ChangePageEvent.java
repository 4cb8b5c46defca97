/*
 * SplashV2Activity passes page straight to its pager, so 0 shows the review page and 1 the post
 * page.
 */
package com.lanravio.service.entity;

/** Asks the main screen to show a page; subPage names a tab within it, which the screen has none of. */
public class ChangePageEvent {
    private final int page;

    public ChangePageEvent(int page, int subPage) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
