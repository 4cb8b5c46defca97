/*
 * Builds a support-chat link from the contact fields on MyApplication and hands it to UrlOpener;
 * only the WhatsApp link can carry prefilled text.
 */
package com.lanravio.service.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanravio.service.MyApplication;

/** Opens the support contact from the settings: WhatsApp when a number is set, else Instagram. */
public class ContactHelper {
    /**
     * The one shared helper is reached as ContactHelper.instance.getInstance().
     */
    public static final Holder instance = new Holder();

    public static class Holder {
        private final ContactHelper helper = new ContactHelper();

        public ContactHelper getInstance() {
            return helper;
        }
    }

    /** message, when given, is the text the chat starts with. */
    public void open(Context context, String message) {
        if (!TextUtils.isEmpty(MyApplication.supportWhatsApp)) {
            String url = "https://wa.me/" + MyApplication.supportWhatsApp;
            // Uri.encode escapes the text for the query, e.g. "Hi there" becomes "Hi%20there"; a
            // null message gives the bare chat link.
            UrlOpener.openUrl(context, message == null ? url : url + "?text=" + Uri.encode(message));
        } else {
            UrlOpener.openUrl(context, "https://www.instagram.com/" + MyApplication.supportIns);
        }
    }
}
