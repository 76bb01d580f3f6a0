package app.layout;

/**
 * Stream helpers of the export paths.
 */
final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * Fails an export to an image format this platform cannot write (TiffExporter: TIFF), with the
     * library's 'unsupported format' failure (FormatException code 4).
     */
    static void unsupportedFormat(String format) {
        throw new FormatException(4, "Exporting to " + format + " format is not supported.");
    }
}
