package app.core;

/**
 * Values of PDF dictionary entries written as text: integers and the names of the page mode and
 * page layout codes.
 */
final class PdfValues {

    /** Page mode names by code: 0 none, 1 outlines, 2 thumbnails, 3 full screen, 4 optional content, 5 attachments. */
    private static final String[] PAGE_MODES = {
            "/UseNone", "/UseOutlines", "/UseThumbs", "/FullScreen", "/UseOC", "/UseAttachments"
    };

    /** Page layout names by code: 0 single page, 1 one column, 2/3 two columns, 4/5 two pages. */
    private static final String[] PAGE_LAYOUTS = {
            "/SinglePage", "/OneColumn", "/TwoColumnLeft", "/TwoColumnRight", "/TwoPageLeft", "/TwoPageRight"
    };

    private PdfValues() {
    }

    static String integer(int value) {
        return IntFormat.intToString(value);
    }

    /** The name of a page mode code; codes out of range give /UseNone. */
    static String pageMode(int mode) {
        return (mode >= 0 && mode < PAGE_MODES.length) ? PAGE_MODES[mode] : PAGE_MODES[0];
    }

    /** The name of a page layout code; codes out of range give /SinglePage. */
    static String pageLayout(int layout) {
        return (layout >= 0 && layout < PAGE_LAYOUTS.length) ? PAGE_LAYOUTS[layout] : PAGE_LAYOUTS[0];
    }
}
