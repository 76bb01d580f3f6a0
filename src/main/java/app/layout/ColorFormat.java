package app.layout;

/**
 * Names and codes of cell formatting values.
 */
final class ColorFormat {
    /**
     * The line style names of the border line style codes 0 to 13 (none, thin, medium, dashed,
     * dotted, thick, double, hair, then the medium and dash-dot variants).
     */
    private static final String[] BORDER_STYLE_NAMES = {
        "none", "thin", "medium", "dashed", "dotted", "thick", "double", "hair",
        "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot"
    };

    private ColorFormat() {
    }

    /**
     * The line style name of a border line style code; codes outside 0 to 13 give "none".
     */
    static String borderStyleName(int code) {
        if (code < 0 || code >= BORDER_STYLE_NAMES.length) {
            return "none";
        }
        return BORDER_STYLE_NAMES[code];
    }

    /**
     * The ranges from start (inclusive) to end (exclusive) of a list of CellRange, as A1
     * references separated by spaces ("A1 B3:C4"), the form of a selection's sqref.
     */
    static String joinRanges(java.util.List ranges, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(((CellRange) ranges.get(i)).toAddress());
        }
        return sb.toString();
    }

    /*
     * Text forms of numbers in the XML parts: culture-independent, integral values without a
     * fraction.
     */

    /** The fill pattern code (CellDataReader.PATTERN_NAMES order) of an ST_PatternType name; 0 (none) for an unknown name. */
    static int parseColorType(String name) {
        for (int i = 0; i < CellDataReader.PATTERN_NAMES.length; i++) {
            if (CellDataReader.PATTERN_NAMES[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    static String formatIndex(int index) {
        return Integer.toString(index);
    }

    static String formatInteger(int value) {
        return Integer.toString(value);
    }

    static String toDecimal(int value) {
        return Integer.toString(value);
    }

    static String formatByte(byte value) {
        return Byte.toString(value);
    }

    static String formatShort(short value) {
        return Short.toString(value);
    }

    static String formatLong(long value) {
        return Long.toString(value);
    }

    /** The text of value; an integral value has no fraction ("2", "2.5", "1E-05" style is not used). */
    static String formatDouble(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    static String formatFloat(float value) {
        if (value == Math.rint(value) && !Float.isInfinite(value) && Math.abs(value) < 1e7f) {
            return Long.toString((long) value);
        }
        return new java.math.BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }

    static String formatDecimal(double value) {
        return formatDouble(value);
    }

    /** The boolean of an XML value: "true"/"1" and "false"/"0" (any case); defaultValue for anything else. */
    static boolean parseBoolean(String text, boolean defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String t = text.trim();
        if (t.equals("1") || t.equalsIgnoreCase("true")) {
            return true;
        }
        if (t.equals("0") || t.equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }

    /** The integer of an XML value; 0 when it is empty or not a number. */
    static int parseIndex(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int toInt(String text) {
        return parseIndex(text);
    }

    /** The number of an XML value (invariant form); 0 when it is empty or not a number. */
    static double parseNumber(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether text needs xml:space="preserve" to keep its white space: it starts or ends with white
     * space, or holds a tab, a line break or two spaces in a row.
     */
    static boolean needsPreserve(String text) {
        int n = text.length();
        if (n == 0) {
            return false;
        }
        if (Character.isWhitespace(text.charAt(0)) || Character.isWhitespace(text.charAt(n - 1))) {
            return true;
        }
        return text.indexOf('\t') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0 || text.contains("  ");
    }

    /*
     * Part names of a package (xlsx): '/' separated, "." and ".." segments resolved.
     */

    /**
     * The package entry name of path: backslashes become '/', "." and ".." segments are resolved
     * and the leading '/' is dropped ("/xl/worksheets/../media/image1.png" gives
     * "xl/media/image1.png"); null stays null.
     */
    static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String[] parts = path.replace('\\', '/').split("/");
        java.util.ArrayList<String> out = new java.util.ArrayList<String>();
        for (String part : parts) {
            if (part.length() == 0 || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!out.isEmpty()) {
                    out.remove(out.size() - 1);
                }
                continue;
            }
            out.add(part);
        }
        StringBuilder sb = new StringBuilder();
        for (String part : out) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The relationships part that belongs to a part, where the part's related parts are listed
     * ("xl/_rels/workbook.xml.rels" for "xl/workbook.xml"); the same as relationshipsPartName.
     */
    static String parentPath(String path) {
        return relationshipsPartName(path);
    }

    /** The folder of a part name, without the trailing '/' ("xl/worksheets" of "xl/worksheets/sheet1.xml"); "" for a name without folder. */
    private static String folderOf(String path) {
        String p = path.replace('\\', '/');
        int slash = p.lastIndexOf('/');
        return slash < 0 ? "" : p.substring(0, slash);
    }

    /**
     * The kind of a package part by the folder it is in: the folder's name ("media" for
     * "xl/media/image1.png", "customData" for a part in a customData folder).
     */
    static String guessType(String path) {
        String folder = folderOf(path);
        return folder.substring(folder.lastIndexOf('/') + 1);
    }

    /** The part name of a package entry name: with a leading '/' ("/xl/externalLinks/externalLink1.xml"). */
    static String toPartName(String name) {
        if (name == null) {
            return null;
        }
        String p = name.replace('\\', '/');
        return p.startsWith("/") ? p : "/" + p;
    }

    /** The relationships part of a part: "xl/_rels/workbook.xml.rels" for "xl/workbook.xml". */
    static String relationshipsPartName(String partName) {
        String p = partName.replace('\\', '/');
        int slash = p.lastIndexOf('/');
        return p.substring(0, slash + 1) + "_rels/" + p.substring(slash + 1) + ".rels";
    }

    /**
     * A relationship target resolved against the folder of the part that holds the relationship:
     * { the part name, its relationships part (only with withRelations, else null), its folder }.
     * A target starting with '/' is taken from the package root.
     */
    static String[] resolvePaths(String folder, String target, boolean withRelations) {
        String t = target.replace('\\', '/');
        String joined = t.startsWith("/") || folder == null || folder.length() == 0 ? t : folder + "/" + t;
        String part = normalizePath(joined);
        if (joined.startsWith("/")) {
            part = "/" + part;
        }
        String[] result = new String[3];
        result[0] = part;
        result[1] = withRelations ? relationshipsPartName(part) : null;
        result[2] = folderOf(part);
        return result;
    }

    /**
     * The number of a worksheet entry name ("xl/worksheets/sheet12.xml" gives 12); 0 when the name
     * has no number after "sheet".
     */
    static int sheetNumber(String name) {
        int start = name.lastIndexOf("sheet");
        if (start < 0) {
            return 0;
        }
        int i = start + 5;
        int value = 0;
        boolean digits = false;
        while (i < name.length() && Character.isDigit(name.charAt(i))) {
            value = value * 10 + (name.charAt(i) - '0');
            digits = true;
            i++;
        }
        return digits ? value : 0;
    }

    /**
     * value rounded to the 15 significant digits a spreadsheet keeps, so that values that differ
     * only past them (3.0000000000000004 and 3) compare and hash as one value.
     */
    static double normalize(double value) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new java.math.BigDecimal(value).round(new java.math.MathContext(15)).doubleValue();
    }
}
