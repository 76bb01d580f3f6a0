package app.core;

import java.util.Comparator;

/**
 * The order of names in a compound file storage: a shorter name comes first, names of the same
 * length compare character by character in upper case.
 */
public final class KeyComparer implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        if (a.length() != b.length()) {
            return a.length() < b.length() ? -1 : 1;
        }
        for (int i = 0; i < a.length(); i++) {
            char ca = Character.toUpperCase(a.charAt(i));
            char cb = Character.toUpperCase(b.charAt(i));
            if (ca != cb) {
                return ca < cb ? -1 : 1;
            }
        }
        return 0;
    }
}
