package app.layout;

/**
 * File format codes of the spreadsheet library and their file extensions. A code is what
 * DocumentOpener detects and Context2.getFileFormat() keeps: 1 comma-separated text, 5 the binary
 * compound workbook, 6 the zip package workbook, 11 tab-separated text, 13 PDF.
 */
final class FormatDetector {

    private static final int[] CODES = { 1, 5, 6, 11, 13 };

    private static final String[] EXTENSIONS = { ".csv", ".xls", ".xlsx", ".tsv", ".pdf" };

    private FormatDetector() {
    }

    /**
     * The extension, with its dot, of files of the given format ("Unsupport file format: xlsx" is
     * built from it without the dot); defaultName for a code without one.
     */
    static String nameOf(int format, String defaultName) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == format) {
                return EXTENSIONS[i];
            }
        }
        return defaultName;
    }

    /**
     * The format whose files carry the given extension (with or without its dot, any case);
     * defaultFormat for an unknown or missing extension. A ".txt" file is read as tab-separated
     * text, as spreadsheet programs save it.
     */
    static int formatFromExtension(String extension, int defaultFormat) {
        if (extension == null || extension.length() == 0) {
            return defaultFormat;
        }
        String ext = extension.charAt(0) == '.' ? extension : "." + extension;
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (EXTENSIONS[i].equalsIgnoreCase(ext)) {
                return CODES[i];
            }
        }
        if (".txt".equalsIgnoreCase(ext)) {
            return 11;
        }
        return defaultFormat;
    }
}
