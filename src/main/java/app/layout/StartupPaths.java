package app.layout;

/**
 * The folders the special markers of an encoded external-book path stand for (codes 6, 7 and 8 of
 * the SUPBOOK / DCONREF path encoding): Excel's startup folder (XLSTART), the alternate startup
 * folder and the library folder. The library does not run inside Excel, so none is known unless
 * the host sets it; a path through an unknown folder keeps its other parts.
 */
final class StartupPaths {

    /** The startup folder (XLSTART); null when unknown. */
    static String startupPath;

    /** The alternate startup folder; null when unknown. */
    static String alternateStartupPath;

    /** The library folder; null when unknown. */
    static String libraryPath;

    private StartupPaths() {
    }

    static String getStartupPath() {
        return startupPath;
    }

    static String getAlternateStartupPath() {
        return alternateStartupPath;
    }

    static String getLibraryPath() {
        return libraryPath;
    }
}
