/*
 * Resolves the tab index once, at construction, from the tabs AppConfigHolder holds at that
 * moment; firstPosition and gridPosition are not kept.
 */
package com.lanravio.service.entity;

import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.data.bean.reponse.TabInfos;

import java.util.List;

/**
 * Asks the post page to show the offer tab named tab (e.g. "popular"), at a position within it;
 * tabIndex is the tab's index in the settings' tab list, 0 if none matches.
 */
public class MessageTabJumpEvent {
    public final int tabIndex;

    public MessageTabJumpEvent(String tab, int firstPosition, int gridPosition) {
        TabInfos tabInfos = AppConfigHolder.Companion.getInstance().getTabInfos();
        List<TabInfos.Tab> tabs = tabInfos == null ? null : tabInfos.getTabInfoList();
        int index = 0;
        // The first match wins, and a null tab list, a null name or no match leaves 0. For
        // example, tabs ["hot", "Popular"] with tab "popular" give 1.
        for (int i = 0; tabs != null && i < tabs.size(); i++) {
            if (tabs.get(i).getName() != null && tabs.get(i).getName().equalsIgnoreCase(tab)) {
                index = i;
                break;
            }
        }
        tabIndex = index;
    }
}
