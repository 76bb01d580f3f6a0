package app.text.codec;

import java.util.HashMap;

/**
 * The classic font-name aliases: names of old or printer fonts mapped to the installed family
 * that stands for them.
 */
public final class AliasTable {
    private AliasTable() {
    }

    /** A new map (the caller may add to it) of alias name to family name. */
    public static HashMap create() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Helvetica", "Arial");
        map.put("Helv", "MS Sans Serif");
        map.put("Arial MT", "Arial");
        map.put("Times", "Times New Roman");
        map.put("Times Roman", "Times New Roman");
        map.put("Tms Rmn", "MS Serif");
        map.put("Courier", "Courier New");
        return map;
    }
}
