package app.layout;

/**
 * Converts reference text from the Excel notation to the OpenDocument one: a sheet-qualified
 * reference "=Sheet1!A1:B5" (the sheet quoted when needed, "='My Sheet'!$A$1") becomes the ODF
 * cell range address "Sheet1.A1:Sheet1.B5" -- each cell address qualified with its table, a quoted
 * table name kept quoted, absolute markers kept.
 */
final class FormulaNotation {

    private FormulaNotation() {
    }

    /**
     * The ODF cell (range) address of an Excel reference; a reference without a sheet gives the
     * ODF form of the current table's cells ("A1:B5" becomes ".A1:.B5"). null gives null.
     */
    static String toOdf(String reference) {
        if (reference == null) {
            return null;
        }
        String text = reference.trim();
        if (text.startsWith("=")) {
            text = text.substring(1).trim();
        }
        int bang = text.lastIndexOf('!');
        if (bang < 0) {
            return qualify(null, text);
        }
        String sheet = text.substring(0, bang).trim();
        return qualify(sheet, text.substring(bang + 1).trim());
    }

    /** Every cell address of range (":"-separated) prefixed with "table." (or "." without a table). */
    private static String qualify(String table, String range) {
        String[] cells = range.split(":");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            if (table != null) {
                sb.append(table).append('.');
            } else {
                sb.append('.');
            }
            sb.append(cells[i].trim());
        }
        return sb.toString();
    }
}
