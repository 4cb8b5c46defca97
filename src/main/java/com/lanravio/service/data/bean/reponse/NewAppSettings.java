/*
 * Start-up settings held as public fields with no logic. TikTokPropertyInfo and IAP declare no
 * fields, so whatever the backend sends inside tikTokPropertyInfo, newTikTokPropertyInfo or the
 * subMap values is not kept; only whether each object was present, and subMap's keys, survive
 * binding.
 */
package com.lanravio.service.data.bean.reponse;

import java.util.Map;

/** Start-up settings from the backend; the field names are the JSON keys. */
public class NewAppSettings {
    public String adAppKey;
    public String logUrl;
    public int taskCountAfterDialog;
    public String userData;
    public boolean showGP;
    public boolean usePaypal;
    public String walletPackageName;
    public boolean needShowSubscribe;
    public Map<String, IAP> subMap;
    public String tikTokSignatureUrl;
    public String tikPostDiggCountPattern;
    public TikTokPropertyInfo tikTokPropertyInfo;
    public TikTokPropertyInfo newTikTokPropertyInfo;
    public String supportIns;
    public String supportWh;

    public static class TikTokPropertyInfo {
    }

    public static class IAP {
    }
}
