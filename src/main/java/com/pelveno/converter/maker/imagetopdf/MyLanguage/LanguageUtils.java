/*
 * Stores the chosen language code in the "data" preferences under KEY_LANGUAGE. It also pushes
 * that code into the JVM default locale and into a context's resource configuration. applyLanguage
 * reads the stored code and passes it to setAppLocale, which saves it again before applying it.
 * writeLanguagePreference is where every write ends up, and it ignores null or empty codes.
 */
package com.pelveno.converter.maker.imagetopdf.MyLanguage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtils {
    /**
     * Holds the last locale set by setAppLocale, shared by every caller.
     */
    private static Locale currentLocale;

    public static void setAppLocale(String localeCode, Context context) {
        // An empty code leaves both the locale and storage unchanged, while a null code would
        // throw here.
        if (localeCode.equalsIgnoreCase("")) return;
        currentLocale = new Locale(localeCode);
        saveLanguage(context, localeCode);
        // This changes the process-wide default, so Locale.getDefault elsewhere reports this code
        // from now on.
        Locale.setDefault(currentLocale);

        Configuration config = new Configuration();
        config.locale = currentLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static String getSavedLanguage(Context context) {
        SharedPreferences pref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Yields "en" when nothing has been stored yet.
        return pref.getString("KEY_LANGUAGE", "en");
    }

    public static void saveLanguage(Context context, String language) {
        writeLanguagePreference(context, language);
    }

    public static void applyLanguage(Context context) {
        String savedLanguage = getSavedLanguage(context);

        // In this branch the current default locale is pushed back into the resources unchanged.
        if (savedLanguage.equals("")) {
            Configuration config = new Configuration();
            Locale defaultLocale = Locale.getDefault();
            Locale.setDefault(defaultLocale);
            config.locale = defaultLocale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        } else {
            setAppLocale(savedLanguage, context);
        }
    }

    public static void writeLanguagePreference(Context context, String language) {
        if (language == null || language.isEmpty()) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_LANGUAGE", language);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read straight afterwards already sees the new value.
        editor.apply();
    }
}
