/*
 * Keeps the list of supported locales and converts between the stored language preference and
 * Locale objects. getAppLocale reads a "lang-country" tag from AppPrefs and parses it. If none is
 * stored, it falls back to the device locale when supported, otherwise the first list entry, and
 * then maps Ukrainian to Russian. setAppLocale writes the same format back. Matching throughout
 * uses isLocaleContainsInBaseLocale, where a base locale with no country matches every country of
 * its language.
 */
package com.prolificinteractive.materialcalendarview;

import android.text.TextUtils;

import app.util.AppPrefs;
import app.util.AppHelper;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleConfig {

    public static final Locale RUSSIAN = new Locale("ru");
    public static final Locale UKRAINE = new Locale("uk");
    public static final Locale THAI = new Locale("th");
    public static final Locale VIETNAMESE = new Locale("vi");
    public static final Locale SPANISH = new Locale("es"); // Spanish
    public static final Locale PORTUGAL = new Locale("pt"); // Portugal
    public static final Locale INDONESIAN = new Locale("in"); // Indonesian
    /**
     * Order matters: index 0 is the fallback locale, and getAllSupportLanguages lists names in
     * this order. getAllSupportLocales returns this list itself, so changes made by a caller alter
     * it for everyone.
     */
    private static ArrayList<Locale> sSupportLocales = new ArrayList<>();

    static {
        sSupportLocales.add(Locale.ENGLISH);
        sSupportLocales.add(RUSSIAN);
        sSupportLocales.add(SPANISH);
        sSupportLocales.add(PORTUGAL);
        sSupportLocales.add(THAI);
        sSupportLocales.add(VIETNAMESE);
        sSupportLocales.add(Locale.SIMPLIFIED_CHINESE);
        sSupportLocales.add(Locale.TRADITIONAL_CHINESE);
        sSupportLocales.add(INDONESIAN);
        sSupportLocales.add(Locale.KOREAN);
        sSupportLocales.add(Locale.GERMAN);
    }

    public static void setAppLocale(Locale locale) {
        // Example: Locale.TRADITIONAL_CHINESE is stored as "zh-TW", and Locale.ENGLISH as "en-"
        // with an empty country.
        String text = convertLocaleToString(locale);
        AppPrefs.setLanguageTag(text);
    }

    public static ArrayList<String> getAllSupportLanguages() {
        ArrayList<String> languages = new ArrayList<>();
        for (Locale locale : sSupportLocales) {
            languages.add(LocaleConfig.getLocaleDisplayLanguage(locale));
        }
        return languages;
    }

    public static Locale getAppLocale() {
        String localeString = AppPrefs.getLanguageTag();
        // A stored "en-" splits to ["en"] because String.split drops trailing empty parts, so the
        // country becomes "" and the round trip holds.
        Locale locale = parseLocaleFromText(localeString);

        if (locale == null) {
            locale = getDefaultLocale();
        }

        // Applied to both the stored locale and the default, so a Ukrainian device locale also
        // comes back as RUSSIAN.
        locale = getFakeLocaleForUnsupportedLocale(locale);

        return locale;
    }

    public static Locale getDefaultLocale() {
        Locale device = Locale.getDefault();
        // Example: an en_US device matches ENGLISH, which has no country. zh_HK matches neither
        // Chinese entry, since both have a country, so it falls back to English.
        if (isSupport(device)) {
            return device;
        } else {
            return sSupportLocales.get(0);
        }
    }

    private static Locale getFakeLocaleForUnsupportedLocale(Locale locale) {
        if (isLocaleContainsInBaseLocale(UKRAINE, locale)) {
            return RUSSIAN;
        }
        return locale;
    }

    public static boolean isLocaleContainsInBaseLocale(Locale baseLocale, Locale targetLocale) {

        // When the base locale has no country, only the languages are compared and the target's
        // country is ignored.
        if (TextUtils.isEmpty(baseLocale.getCountry())) {
            return (AppHelper.isSameText(baseLocale.getLanguage(), targetLocale.getLanguage())); // Lose country
        } else {
            return (AppHelper.isSameText(baseLocale.getLanguage(), targetLocale.getLanguage()))
                    && AppHelper.isSameText(baseLocale.getCountry(), targetLocale.getCountry());
        }
    }

    public static boolean isSupport(Locale locale) {
        for (Locale supportLocale : sSupportLocales) {
            if (LocaleConfig.isLocaleContainsInBaseLocale(supportLocale, locale)) {
                return true;
            }
        }
        return false;
    }

    public static Locale parseLocaleFromText(String localeText) {
        if (TextUtils.isEmpty(localeText)) {
            return null;
        }
        // Only the first two dash-separated parts are used; any further parts are ignored.
        String[] values = localeText.split("-");
        String lang = values[0];
        String country = (values.length > 1) ? values[1] : "";
        return new Locale(lang, country);
    }

    public static String convertLocaleToString(Locale locale) {
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static ArrayList<Locale> getAllSupportLocales() {
        return sSupportLocales;
    }

    public static String getLocaleDisplayLanguage(Locale locale) {
        // The name is given in the locale's own language, for example "Deutsch" for GERMAN.
        return locale.getDisplayName(locale);
    }

    public static boolean isCurrentLang(Locale locale) {
        // The given locale is the base, so passing ENGLISH matches an app locale of en-US.
        return LocaleConfig.isLocaleContainsInBaseLocale(locale, LocaleConfig.getAppLocale());
    }
}
