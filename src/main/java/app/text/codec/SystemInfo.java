/*
 * Looks up the user.name and user.dir properties, or any given key, through
 * LocaleHolder.getProperty.
 */
package app.text.codec;

import app.text.LocaleHolder;

public class SystemInfo {
    public static String getUserName() {
        return LocaleHolder.getProperty("user.name");
    }

	public static String getProperty(String key) {
		return LocaleHolder.getProperty(key);
	}

	public static String getUserDir() {
		return LocaleHolder.getProperty("user.dir");
	}
}
