package com.pelveno.converter.maker.imagetopdf.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * PDF export settings kept in the default shared preferences, the same file that holds
 * "storage_location" and "master_password". Each getter returns its default until a value is
 * stored.
 */
public class SettingsStore {
    private final SharedPreferences preferences;

    public SettingsStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Title written into exported documents; empty by default.
     */
    public String getTitle() {
        return preferences.getString("pdf_title", "");
    }

    /**
     * Page margin in points; 0 by default.
     */
    public int getMargin() {
        return preferences.getInt("pdf_margin", 0);
    }

    /**
     * Page size name as the export dialog lists them (A0-A10, B0-B10); "A4" by default.
     */
    public String getPageSize() {
        return preferences.getString("pdf_page_size", "A4");
    }

    /**
     * 0 is portrait, 1 landscape; portrait by default.
     */
    public int getOrientation() {
        return preferences.getInt("pdf_orientation", 0);
    }

    /**
     * Resolution used when pages are rendered to images; 300 by default.
     */
    public int getDpi() {
        return preferences.getInt("pdf_dpi", 300);
    }
}
