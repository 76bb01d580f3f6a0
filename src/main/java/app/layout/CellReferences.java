package app.layout;

/**
 * A1-style cell references: column letters (A to XFD) followed by the row number, both counted
 * from 0 in the int form ("C5" is row 4, column 2); the int arguments go row first. '$' signs
 * are allowed and ignored.
 */
final class CellReferences {

    private CellReferences() {
    }

    /**
     * Parses ref into row[0] and col[0]. A part the reference lacks (no letters, no digits) keeps
     * the value the array holds.
     */
    static void parse(String ref, int[] row, int[] col) {
        int n = ref == null ? 0 : ref.length();
        int i = 0;
        while (i < n && ref.charAt(i) == '$') {
            i++;
        }
        int column = 0;
        int letters = 0;
        while (i < n && Character.isLetter(ref.charAt(i))) {
            column = column * 26 + (Character.toUpperCase(ref.charAt(i)) - 'A' + 1);
            letters++;
            i++;
        }
        while (i < n && ref.charAt(i) == '$') {
            i++;
        }
        int number = 0;
        int digits = 0;
        while (i < n && Character.isDigit(ref.charAt(i))) {
            number = number * 10 + (ref.charAt(i) - '0');
            digits++;
            i++;
        }
        if (letters > 0) {
            col[0] = column - 1;
        }
        if (digits > 0) {
            row[0] = number - 1;
        }
    }

    /**
     * Parses chars[start..end] (end inclusive) as an A1 reference, a whole column ("C") or a whole
     * row ("5"): returns {row, column}, -1 for the part the text lacks, or null when the text is
     * not such a reference (other characters, a '$' when allowDollar is false, nothing at all, or a
     * row above maxRow or a column above maxCol).
     */
    static int[] parse(char[] chars, int start, int end, boolean allowDollar, int maxRow, int maxCol) {
        int i = start;
        if (i <= end && chars[i] == '$') {
            if (!allowDollar) {
                return null;
            }
            i++;
        }
        long column = 0;
        int letters = 0;
        while (i <= end && Character.isLetter(chars[i]) && chars[i] < 128) {
            column = column * 26 + (Character.toUpperCase(chars[i]) - 'A' + 1);
            letters++;
            i++;
            if (column - 1 > maxCol) {
                return null;
            }
        }
        if (i <= end && chars[i] == '$') {
            if (!allowDollar || letters == 0) {
                return null;
            }
            i++;
        }
        long number = 0;
        int digits = 0;
        while (i <= end && chars[i] >= '0' && chars[i] <= '9') {
            number = number * 10 + (chars[i] - '0');
            digits++;
            i++;
            if (number - 1 > maxRow) {
                return null;
            }
        }
        if (i <= end || letters + digits == 0 || (digits > 0 && number == 0)) {
            return null;
        }
        return new int[] {digits > 0 ? (int) (number - 1) : -1, letters > 0 ? (int) (column - 1) : -1};
    }

    /** The A1 text of row and column, for example row 9, column 27 gives "AB10". */
    static String format(int row, int column) {
        StringBuilder sb = new StringBuilder();
        appendCell(sb, row, column);
        return sb.toString();
    }

    /** Appends the A1 text of row and column. */
    static void appendCell(StringBuilder sb, int row, int column) {
        appendColumn(sb, column);
        sb.append(row + 1);
    }

    /** Appends the letters of column. */
    static void appendColumn(StringBuilder sb, int column) {
        sb.append(columnName(column));
    }

    /** CalendarDate ticks (100 ns) per day. */
    private static final double TICKS_PER_DAY = 864000000000.0;

    /**
     * The date of a date serial number (days, with the time of day as the fraction) in the 1900
     * or the 1904 date system. In the 1900 system day 1 is 1 January 1900 and the serials below
     * 61 count the nonexistent 29 February 1900 (61 is 1 March 1900); in the 1904 system day 0 is
     * 1 January 1904.
     */
    static CalendarDate fromSerial(double serial, boolean date1904) {
        if (date1904) {
            return FlagValue.date1904Epoch.addDays(serial);
        }
        return (serial < 61 ? FlagValue.date1899LeapEpoch : FlagValue.date1899Epoch).addDays(serial);
    }

    /** The date serial number of date in the 1900 or the 1904 date system (the inverse of fromSerial). */
    static double toSerial(CalendarDate date, boolean date1904) {
        CalendarDate epoch;
        if (date1904) {
            epoch = FlagValue.date1904Epoch;
        } else if (date.compareTo(FlagValue.date1900Epoch) < 0) {
            epoch = FlagValue.date1899LeapEpoch;
        } else {
            epoch = FlagValue.date1899Epoch;
        }
        return (date.getState() - epoch.getState()) / TICKS_PER_DAY;
    }

    /** The letters of column: 0 gives "A", 25 "Z", 26 "AA". */
    static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        int c = column + 1;
        while (c > 0) {
            int r = (c - 1) % 26;
            sb.insert(0, (char) ('A' + r));
            c = (c - 1) / 26;
        }
        return sb.toString();
    }
}
