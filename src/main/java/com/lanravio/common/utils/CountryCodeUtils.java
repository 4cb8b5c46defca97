/*
 * Keeps the chosen language code and applies it as both the default Locale and the resources'
 * locale; it also turns the resources' country into a phone calling code with libphonenumber.
 * setLanguage applies the code to the application context, so AppContext.instance must be set
 * first.
 */
package com.lanravio.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/** The app's language (applied as the locale of the resources) and the device's country calling code. */
public class CountryCodeUtils {
    /** Language code in use, e.g. "en". */
    public static String language;
    /** The languages the app offers, as shown in the language list, and their codes (same order). */
    public static final String[] languageNames = {"English", "Español", "Português", "Deutsch", "Français", "Русский"};
    /**
     * The entry at index i belongs to languageNames[i], so the two arrays must change together.
     */
    public static final String[] languageCodes = {"en", "es", "pt", "de", "fr", "ru"};

    public static String getSystemLanguage(Context context) {
        // Reads the system's first locale rather than the app's resources, so a language set
        // through applyLanguage does not change the result.
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static void setLanguage(String lang) {
        language = lang;
        applyLanguage(AppContext.instance.getContext());
    }

    public static void applyLanguage(Context context) {
        // language must be set first; for example, "pt" gives a Locale with no country.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** Calling code of the resources' country, e.g. "1" for US; "0" when the country is unknown. */
    public static String getCountryZipCode(Resources resources) {
        // A locale without a country gives an empty region, which also yields "0".
        String region = resources.getConfiguration().getLocales().get(0).getCountry();
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(region));
    }
}
