package app.layout;

import java.util.ArrayList;

/**
 * Text helpers of the OpenDocument spreadsheet reader.
 */
final class TextUtils2 {

    private TextUtils2() {
    }

    /**
     * The areas of an OpenDocument cell range address list (table:cell-range-address,
     * table:target-range-address): ranges separated by spaces, each "Sheet.A1:Sheet.C10", "Sheet.B2"
     * or "$'My sheet'.$A$1:.$C$3" (a sheet name may be quoted, with '' for a quote; the end may leave
     * its sheet out). An address without a sheet name lies on defaultSheet. Ranges on sheets the
     * workbook does not have, or that do not parse, are left out; when none is left, fallback is
     * returned (null gives null).
     */
    static ObjectData[] parseRanges(String address, WorkbookContext context, Sheet defaultSheet, ObjectData[] fallback) {
        if (address == null) {
            return fallback;
        }
        Workbook2 workbook = context.host.getWorkbook();
        ArrayList<ObjectData> result = new ArrayList<ObjectData>();
        for (String range : split(address, ' ')) {
            if (range.isEmpty()) {
                continue;
            }
            ArrayList<String> ends = split(range, ':');
            String[] start = splitSheet(ends.get(0));
            String[] end = ends.size() > 1 ? splitSheet(ends.get(1)) : start;
            Sheet sheet = start[0] == null ? defaultSheet : workbook.findSheet(start[0]);
            if (sheet == null || start[1].isEmpty() || end[1].isEmpty()) {
                continue;
            }
            try {
                CellRange area = CellRange.parse(start[1] + ":" + end[1]);
                result.add(new ObjectData(area, sheet.getCells()));
            } catch (RuntimeException e) {
                // an address that does not parse is left out
            }
        }
        return result.isEmpty() ? fallback : result.toArray(new ObjectData[result.size()]);
    }

    /**
     * Appends the OpenDocument address of range on sheetName: "Sheet1.A1:Sheet1.C3" (one cell gives
     * "Sheet1.A1"); with absolute every part takes a '$' ("$Sheet1.$A$1:$Sheet1.$C$3"); without
     * sheetOnEnd the end leaves its sheet out ("Sheet1.A1:.C3"). A sheet name other than letters,
     * digits and '_' is quoted ('My sheet').
     */
    static void appendRange(StringBuilder builder, CellRange range, String sheetName, boolean absolute, boolean sheetOnEnd) {
        builder.append(formatCell(range.firstRow, range.firstColumn, sheetName, absolute));
        if (range.lastRow != range.firstRow || range.lastColumn != range.firstColumn) {
            builder.append(':');
            builder.append(formatCell(range.lastRow, range.lastColumn, sheetOnEnd ? sheetName : null, absolute));
        }
    }

    /**
     * The OpenDocument address of the cell at row and column on sheetName ("Sheet1.B1", with
     * absolute "$Sheet1.$B$1"); a null sheet name gives ".B1".
     */
    static String formatCell(int row, int column, String sheetName, boolean absolute) {
        String mark = absolute ? "$" : "";
        StringBuilder builder = new StringBuilder();
        if (sheetName != null) {
            builder.append(mark).append(quoteSheet(sheetName));
        }
        builder.append('.').append(mark).append(CellReferences.columnName(column)).append(mark).append(row + 1);
        return builder.toString();
    }

    private static String quoteSheet(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return "'" + name.replace("'", "''") + "'";
            }
        }
        return name;
    }

    /** The parts of text between separators that are not inside a quoted sheet name. */
    private static ArrayList<String> split(String text, char separator) {
        ArrayList<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == separator && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }

    /** {sheet name or null, cell} of one end of a range: "$'A b'.$C$3" gives {"A b", "$C$3"}. */
    private static String[] splitSheet(String end) {
        int dot = -1;
        boolean quoted = false;
        for (int i = 0; i < end.length(); i++) {
            char c = end.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == '.' && !quoted) {
                dot = i;
            }
        }
        if (dot < 0) {
            return new String[] { null, end };
        }
        String sheet = end.substring(0, dot);
        if (sheet.startsWith("$")) {
            sheet = sheet.substring(1);
        }
        if (sheet.length() >= 2 && sheet.startsWith("'") && sheet.endsWith("'")) {
            sheet = sheet.substring(1, sheet.length() - 1).replace("''", "'");
        }
        return new String[] { sheet.isEmpty() ? null : sheet, end.substring(dot + 1) };
    }
}
