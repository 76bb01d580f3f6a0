package app.layout;

import java.util.HashMap;

/**
 * The workbook's pool of cell strings: equal strings share one instance (Chunk puts a text
 * result back into its cell through it).
 */
class StringPool {

    private final HashMap<String, String> strings = new HashMap<String, String>();

    /** The pooled instance equal to text (text itself the first time); null stays null. */
    String intern(String text) {
        if (text == null) {
            return null;
        }
        String pooled = this.strings.get(text);
        if (pooled == null) {
            this.strings.put(text, text);
            pooled = text;
        }
        return pooled;
    }
}
