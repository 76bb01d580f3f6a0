package app.core;

/**
 * The PDF names of the destination fit types, by the codes PdfDestination stores.
 */
final class FitTypeNames {

    /**
     * Fit type names by code: 0 left/top/zoom, 1 whole page, 2 page width at a top, 3 page height
     * at a left, 4 a rectangle, 5 bounding box, 6 bounding box width at a top, 7 bounding box
     * height at a left.
     */
    private static final String[] NAMES = {
            "/XYZ", "/Fit", "/FitH", "/FitV", "/FitR", "/FitB", "/FitBH", "/FitBV"
    };

    private FitTypeNames() {
    }

    /**
     * The name of a fit type code. A code out of range gives its number, so the caller can still
     * write the header before it rejects the code.
     */
    static String nameOf(int fitType) {
        return (fitType >= 0 && fitType < NAMES.length) ? NAMES[fitType] : IntFormat.intToString(fitType);
    }
}
