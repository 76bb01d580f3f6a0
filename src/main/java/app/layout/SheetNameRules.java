package app.layout;

/**
 * When a sheet (or table, or item) name has to be quoted in a formula: 'My Sheet'!A1, but
 * Sheet1!A1.
 */
class SheetNameRules {
    private SheetNameRules() {
    }

    /**
     * True for an empty name, a name that starts with a digit, contains anything but letters,
     * digits, '_' and '.', or reads as a cell reference (A1, XFD1048576, R1C1, R, C).
     */
    static boolean needsQuoting(String name) {
        if (name == null || name.isEmpty() || Character.isDigit(name.charAt(0))) {
            return true;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
                return true;
            }
        }
        return looksLikeCell(name) || looksLikeRowColumn(name);
    }

    /** One to three letters followed by digits only: A1, AB12, XFD1048576. */
    private static boolean looksLikeCell(String name) {
        int i = 0;
        while (i < name.length() && i < 4 && isAsciiLetter(name.charAt(i))) {
            i++;
        }
        if (i == 0 || i > 3 || i == name.length()) {
            return false;
        }
        for (int j = i; j < name.length(); j++) {
            if (!isAsciiDigit(name.charAt(j))) {
                return false;
            }
        }
        return true;
    }

    /** R1C1-style references: R, C, R2, C3, R2C3 (any case). */
    private static boolean looksLikeRowColumn(String name) {
        String s = name.toUpperCase();
        int i = 0;
        if (i < s.length() && s.charAt(i) == 'R') {
            i++;
            while (i < s.length() && isAsciiDigit(s.charAt(i))) {
                i++;
            }
        }
        if (i < s.length() && s.charAt(i) == 'C') {
            i++;
            while (i < s.length() && isAsciiDigit(s.charAt(i))) {
                i++;
            }
        }
        return i > 0 && i == s.length();
    }

    private static boolean isAsciiLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    private static boolean isAsciiDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
