package app.layout2;

import java.util.HashMap;
import java.util.Locale;

/**
 * The names of the built-in styles by style identifier (0 Normal, 1 to 9 the headings, up to 266
 * TOC Heading), as WordprocessingML writes them in w:name and w:lsdException, and the types of
 * the conditional formats of a table style (w:tblStylePr w:type). A name that is no built-in
 * style has the identifier 4094 (a user-defined style).
 */
final class HashUtil {
    /** The identifier of a user-defined style. */
    private static final int USER_DEFINED = 4094;

    /** The built-in style names, indexed by style identifier. */
    private static final String[] STYLE_NAMES = {
        "Normal", "heading 1", "heading 2", "heading 3", "heading 4", "heading 5", "heading 6",
        "heading 7", "heading 8", "heading 9", "index 1", "index 2", "index 3", "index 4",
        "index 5", "index 6", "index 7", "index 8", "index 9", "toc 1", "toc 2", "toc 3", "toc 4",
        "toc 5", "toc 6", "toc 7", "toc 8", "toc 9", "Normal Indent", "footnote text",
        "annotation text", "header", "footer", "index heading", "caption", "table of figures",
        "envelope address", "envelope return", "footnote reference", "annotation reference",
        "line number", "page number", "endnote reference", "endnote text", "table of authorities",
        "macro", "toa heading", "List", "List Bullet", "List Number", "List 2", "List 3", "List 4",
        "List 5", "List Bullet 2", "List Bullet 3", "List Bullet 4", "List Bullet 5",
        "List Number 2", "List Number 3", "List Number 4", "List Number 5", "Title", "Closing",
        "Signature", "Default Paragraph Font", "Body Text", "Body Text Indent", "List Continue",
        "List Continue 2", "List Continue 3", "List Continue 4", "List Continue 5",
        "Message Header", "Subtitle", "Salutation", "Date", "Body Text First Indent",
        "Body Text First Indent 2", "Note Heading", "Body Text 2", "Body Text 3",
        "Body Text Indent 2", "Body Text Indent 3", "Block Text", "Hyperlink", "FollowedHyperlink",
        "Strong", "Emphasis", "Document Map", "Plain Text", "E-mail Signature", "HTML Top of Form",
        "HTML Bottom of Form", "Normal (Web)", "HTML Acronym", "HTML Address", "HTML Cite",
        "HTML Code", "HTML Definition", "HTML Keyboard", "HTML Preformatted", "HTML Sample",
        "HTML Typewriter", "HTML Variable", "Normal Table", "annotation subject", "No List",
        "1 / a / i", "1 / 1.1 / 1.1.1", "Article / Section", "Table Simple 1", "Table Simple 2",
        "Table Simple 3", "Table Classic 1", "Table Classic 2", "Table Classic 3",
        "Table Classic 4", "Table Colorful 1", "Table Colorful 2", "Table Colorful 3",
        "Table Columns 1", "Table Columns 2", "Table Columns 3", "Table Columns 4",
        "Table Columns 5", "Table Grid 1", "Table Grid 2", "Table Grid 3", "Table Grid 4",
        "Table Grid 5", "Table Grid 6", "Table Grid 7", "Table Grid 8", "Table List 1",
        "Table List 2", "Table List 3", "Table List 4", "Table List 5", "Table List 6",
        "Table List 7", "Table List 8", "Table 3D effects 1", "Table 3D effects 2",
        "Table 3D effects 3", "Table Contemporary", "Table Elegant", "Table Professional",
        "Table Subtle 1", "Table Subtle 2", "Table Web 1", "Table Web 2", "Table Web 3",
        "Balloon Text", "Table Grid", "Table Theme", "Placeholder Text", "No Spacing",
        "Light Shading", "Light List", "Light Grid", "Medium Shading 1", "Medium Shading 2",
        "Medium List 1", "Medium List 2", "Medium Grid 1", "Medium Grid 2", "Medium Grid 3",
        "Dark List", "Colorful Shading", "Colorful List", "Colorful Grid",
        "Light Shading Accent 1", "Light List Accent 1", "Light Grid Accent 1",
        "Medium Shading 1 Accent 1", "Medium Shading 2 Accent 1", "Medium List 1 Accent 1",
        "Revision", "List Paragraph", "Quote", "Intense Quote", "Medium List 2 Accent 1",
        "Medium Grid 1 Accent 1", "Medium Grid 2 Accent 1", "Medium Grid 3 Accent 1",
        "Dark List Accent 1", "Colorful Shading Accent 1", "Colorful List Accent 1",
        "Colorful Grid Accent 1", "Light Shading Accent 2", "Light List Accent 2",
        "Light Grid Accent 2", "Medium Shading 1 Accent 2", "Medium Shading 2 Accent 2",
        "Medium List 1 Accent 2", "Medium List 2 Accent 2", "Medium Grid 1 Accent 2",
        "Medium Grid 2 Accent 2", "Medium Grid 3 Accent 2", "Dark List Accent 2",
        "Colorful Shading Accent 2", "Colorful List Accent 2", "Colorful Grid Accent 2",
        "Light Shading Accent 3", "Light List Accent 3", "Light Grid Accent 3",
        "Medium Shading 1 Accent 3", "Medium Shading 2 Accent 3", "Medium List 1 Accent 3",
        "Medium List 2 Accent 3", "Medium Grid 1 Accent 3", "Medium Grid 2 Accent 3",
        "Medium Grid 3 Accent 3", "Dark List Accent 3", "Colorful Shading Accent 3",
        "Colorful List Accent 3", "Colorful Grid Accent 3", "Light Shading Accent 4",
        "Light List Accent 4", "Light Grid Accent 4", "Medium Shading 1 Accent 4",
        "Medium Shading 2 Accent 4", "Medium List 1 Accent 4", "Medium List 2 Accent 4",
        "Medium Grid 1 Accent 4", "Medium Grid 2 Accent 4", "Medium Grid 3 Accent 4",
        "Dark List Accent 4", "Colorful Shading Accent 4", "Colorful List Accent 4",
        "Colorful Grid Accent 4", "Light Shading Accent 5", "Light List Accent 5",
        "Light Grid Accent 5", "Medium Shading 1 Accent 5", "Medium Shading 2 Accent 5",
        "Medium List 1 Accent 5", "Medium List 2 Accent 5", "Medium Grid 1 Accent 5",
        "Medium Grid 2 Accent 5", "Medium Grid 3 Accent 5", "Dark List Accent 5",
        "Colorful Shading Accent 5", "Colorful List Accent 5", "Colorful Grid Accent 5",
        "Light Shading Accent 6", "Light List Accent 6", "Light Grid Accent 6",
        "Medium Shading 1 Accent 6", "Medium Shading 2 Accent 6", "Medium List 1 Accent 6",
        "Medium List 2 Accent 6", "Medium Grid 1 Accent 6", "Medium Grid 2 Accent 6",
        "Medium Grid 3 Accent 6", "Dark List Accent 6", "Colorful Shading Accent 6",
        "Colorful List Accent 6", "Colorful Grid Accent 6", "Subtle Emphasis", "Intense Emphasis",
        "Subtle Reference", "Intense Reference", "Book Title", "Bibliography", "TOC Heading"
    };

    /**
     * The w:type values of table style conditional formats, by slot: 0 the whole table, then the
     * conditional style codes 0 to 11 (first row, first column, last row, last column, odd and
     * even row and column bands, then the four corner cells).
     */
    private static final String[] CONDITION_NAMES = {
        "wholeTable", "firstRow", "firstCol", "lastRow", "lastCol", "band1Horz", "band1Vert",
        "band2Horz", "band2Vert", "nwCell", "neCell", "swCell", "seCell"
    };

    private static final HashMap<String, Integer> IDS_BY_NAME = new HashMap<String, Integer>();
    private static final HashMap<String, Integer> IDS_BY_LOWER_NAME = new HashMap<String, Integer>();

    static {
        for (int i = 0; i < STYLE_NAMES.length; i++) {
            IDS_BY_NAME.put(STYLE_NAMES[i], i);
            IDS_BY_LOWER_NAME.put(STYLE_NAMES[i].toLowerCase(Locale.ROOT), i);
        }
    }

    private HashUtil() {
    }

    /**
     * The built-in name of the style identifier, or fallback when the identifier names no
     * built-in style.
     */
    static String styleName(int styleIdentifier, String fallback) {
        return styleIdentifier >= 0 && styleIdentifier < STYLE_NAMES.length ? STYLE_NAMES[styleIdentifier]
                : fallback;
    }

    /**
     * The identifier of the built-in style with exactly this name (as written in markup), or 4094
     * when there is none.
     */
    /** The key a hashed style id is built from: prefix and name joined by a colon. */
    static String concatKey(String prefix, String name) {
        return (prefix == null ? "" : prefix) + ":" + (name == null ? "" : name);
    }

    /**
     * A style id base from a key: the first 16 hex digits of its MD5 digest (UTF-8), letters and
     * digits only, so it is a valid id on its own.
     */
    static String digest(String key) {
        try {
            byte[] hash = java.security.MessageDigest.getInstance("MD5").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                text.append(String.format(Locale.ROOT, "%02x", hash[i] & 0xFF));
            }
            return text.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode());
        }
    }

    static int parseStyleId(String name) {
        Integer id = name == null ? null : IDS_BY_NAME.get(name);
        return id == null ? USER_DEFINED : id;
    }

    /**
     * The built-in name of the style this name stands for in any case ("Heading 1" gives "heading
     * 1"), or the name itself when it is no built-in style.
     */
    static String normalizeName(String name) {
        Integer id = name == null ? null : IDS_BY_LOWER_NAME.get(name.toLowerCase(Locale.ROOT));
        return id == null ? name : STYLE_NAMES[id];
    }

    /** The table style slot of a w:tblStylePr type; an unknown type gives 0, the whole table. */
    static int parseInt(String conditionName) {
        for (int i = 0; i < CONDITION_NAMES.length; i++) {
            if (CONDITION_NAMES[i].equals(conditionName)) {
                return i;
            }
        }
        return 0;
    }

    /** The w:tblStylePr type of a table style slot, or "" for an unknown slot. */
    static String conditionName(int slot) {
        return slot >= 0 && slot < CONDITION_NAMES.length ? CONDITION_NAMES[slot] : "";
    }
}
