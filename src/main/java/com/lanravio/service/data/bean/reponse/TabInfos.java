/*
 * The read-only tab list of AppSettings.tabInfoBean; MessageTabJumpEvent finds a tab's index here
 * by comparing names case-insensitively. defaultIndex reads 0 when absent, which selects the first
 * tab.
 */
package com.lanravio.service.data.bean.reponse;

import java.util.List;

/** The offer tabs of the post page: each tab's name and the address its offers load from. */
public class TabInfos {
    private List<Tab> tabInfoList;
    private int defaultIndex;

    public List<Tab> getTabInfoList() {
        return tabInfoList;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public static class Tab {
        private String name;
        private String apiUrl;

        public String getName() {
            return name;
        }

        public String getApiUrl() {
            return apiUrl;
        }
    }
}
