package app.text;

import java.util.Locale;

/**
 * The runtime's settings that formatting depends on, read once: the default locale, the Java
 * platform level, and system properties.
 */
public final class LocaleHolder {
    /**
     * The default locale when this class was loaded.
     */
    public static final Locale current = Locale.getDefault();

    /**
     * The major Java platform version from java.specification.version: "1.8" gives 8, "17"
     * gives 17, and a value that does not parse gives 0.
     */
    public static final int level = parseLevel(getProperty("java.specification.version"));

    private LocaleHolder() {
    }

    /**
     * A system property, or null when it is not set or may not be read.
     */
    public static String getProperty(String key) {
        try {
            return System.getProperty(key);
        } catch (SecurityException e) {
            return null;
        }
    }

    private static int parseLevel(String version) {
        if (version == null) {
            return 0;
        }
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        int end = 0;
        while (end < version.length() && Character.isDigit(version.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(version.substring(0, end));
    }
}
