package app.layout;

/**
 * The external workbook a pivot cache's worksheet source lies in, as the package writer links it
 * (ExternalLinkBuilder): the workbook's path from the source locator ("[C:\data\Book2.xlsx]Sheet1!A1:C9",
 * "'C:\data\[Book2.xlsx]Sheet 1'!A1:C9"; null when the source is in this workbook or names an
 * external link only by its number, "[1]Sheet1!A1"), the type of the relationship that points at
 * it, and the id the writer gave that relationship.
 */
class ExternalLink {

    /** The external workbook's path; null or empty for a source in this workbook. */
    String path;

    /** The relationship type of the link (externalLinkPath; xlPathMissing for a path that is known to be missing). */
    String relationType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath";

    /** The id of the relationship the writer made for path; null until then. */
    String relationId;

    /**
     * The sheet the source is scoped to (a range's sheet, or the sheet of a sheet-level name); null
     * for a workbook-level name.
     */
    String sheetName;

    /** Whether the source is a cell range (range) rather than a defined name (name). */
    boolean useRawId;

    /** The source range when useRawId. */
    CellRange range;

    /** The defined name the source names when not useRawId. */
    String name;

    /** Whether name is a built-in name ("_xlnm." prefix, Database, Print_Area ...). */
    boolean builtIn;

    /** The link of a worksheet source (its locator text). */
    ExternalLink(CommentNode source) {
        String locator = source == null ? null : source.text;
        this.path = pathOf(locator);
        if (locator == null) {
            return;
        }
        if (locator.startsWith("=")) {
            locator = locator.substring(1);
        }
        int bang = locator.lastIndexOf('!');
        String rest = bang < 0 ? locator.trim() : locator.substring(bang + 1).trim();
        if (bang >= 0) {
            String sheet = locator.substring(0, bang).trim();
            if (sheet.length() >= 2 && sheet.startsWith("'") && sheet.endsWith("'")) {
                sheet = sheet.substring(1, sheet.length() - 1).replace("''", "'");
            }
            // The workbook part of an external locator ("dir\[Book.xlsx]Sheet") is not the sheet's name.
            int close = sheet.lastIndexOf(']');
            this.sheetName = close >= 0 ? sheet.substring(close + 1) : sheet;
        }
        if (RANGE.matcher(rest).matches()) {
            this.useRawId = true;
            this.range = CellRange.parse(rest.replace("$", ""));
        } else {
            this.name = rest;
            this.builtIn = rest.startsWith("_xlnm.");
        }
    }

    private static final java.util.regex.Pattern RANGE = java.util.regex.Pattern.compile(
            "\\$?[A-Za-z]{1,3}\\$?[0-9]+(:\\$?[A-Za-z]{1,3}\\$?[0-9]+)?");

    /**
     * The workbook path of a locator: the text in square brackets, with the folder written before
     * the bracket put in front ("'C:\dir\[Book.xlsx]Sheet'!A1" gives "C:\dir\Book.xlsx"); null without
     * brackets or for a bracketed number (an external link index).
     */
    static String pathOf(String locator) {
        if (locator == null) {
            return null;
        }
        int open = locator.indexOf('[');
        int close = open < 0 ? -1 : locator.indexOf(']', open + 1);
        if (open < 0 || close < 0) {
            return null;
        }
        String file = locator.substring(open + 1, close).trim();
        if (file.length() == 0 || file.chars().allMatch(Character::isDigit)) {
            return null;
        }
        String folder = locator.substring(0, open);
        if (folder.startsWith("'")) {
            folder = folder.substring(1);
        }
        if (folder.startsWith("=")) {
            folder = folder.substring(1);
        }
        return folder + file;
    }
}
