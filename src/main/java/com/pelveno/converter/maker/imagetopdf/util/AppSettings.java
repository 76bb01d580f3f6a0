package com.pelveno.converter.maker.imagetopdf.util;

/**
 * Process-wide export settings.
 */
public class AppSettings {
    /**
     * Owner password for exported PDFs that get a user password. Null (the default) lets the PDF
     * library pick a random owner password for each file.
     */
    public String ownerPassword;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final AppSettings INSTANCE = new AppSettings();
    }
}
