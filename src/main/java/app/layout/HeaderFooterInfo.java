package app.layout;

/**
 * Page setup of a sheet: the header and footer texts, margins, scaling and the print options the
 * readers take from the page setup records and the renderers lay pages out with.
 * <p>
 * Each header and footer is kept as its three sections (left, center, right). The plain ones are
 * used on every page, the even ones on even pages when flag bit 1 is set and the first-page ones
 * on the first page when flag bit 2 is set. As text the sections are joined with the &amp;L,
 * &amp;C and &amp;R codes.
 */
class HeaderFooterInfo {

    /** Flag bits of the header/footer record: different odd and even pages. */
    static final int DIFFERENT_ODD_EVEN = 1;

    /** Flag bits of the header/footer record: different first page. */
    static final int DIFFERENT_FIRST = 2;

    private static final String[] SECTION_CODES = { "&L", "&C", "&R" };

    private final String[] header = new String[3];

    private final String[] footer = new String[3];

    /** Sections of the even-page header, or null; set by the readers. */
    String[] evenHeader;

    String[] evenFooter;

    String[] firstHeader;

    String[] firstFooter;

    private byte flags;

    /** Margins in inches; Excel's defaults. */
    private double leftMargin = 0.75;

    private double rightMargin = 0.75;

    private double topMargin = 1.0;

    private double bottomMargin = 1.0;

    private double headerMargin = 0.5;

    private double footerMargin = 0.5;

    /** Set once a margin is given explicitly. */
    private boolean customMargins;

    /** Zoom percentage (10..400) used when the page is not fitted. */
    private int zoom = 100;

    /** False when the sheet is fitted to fitWidth by fitHeight pages instead of zoomed. */
    private boolean zoomMode = true;

    private int fitWidth = 1;

    private int fitHeight = 1;

    private int paperSize = 1;

    private int resolution;

    private int verticalResolution;

    /** 0 landscape, 1 portrait. */
    private int orientation = 1;

    private int firstPageNumber = 1;

    private boolean autoFirstPage = true;

    /** 0 down then over, 1 over then down. */
    private int pageOrder;

    private boolean blackAndWhite;

    private boolean draft;

    /** How comments print: 0 at the end of the sheet, 2 as displayed, 1 none. */
    private int commentsMode = 1;

    /** How cell errors print: 0 blank, 1 dashes, 2 as displayed, 3 #N/A. */
    private int errorMode = 2;

    private boolean horizontalCentered;

    private boolean verticalCentered;

    private boolean printHeadings;

    private boolean printGridLines;

    /**
     * Splits header or footer text at its &amp;L, &amp;C and &amp;R codes into sections (left,
     * center, right). Text before any section code belongs to the center section; a section that
     * does not occur stays null. Other &amp; codes (page number, font ...) stay in the text.
     */
    static void split(String text, String[] sections) {
        int current = 1;
        int start = 0;
        int i = 0;
        int n = text.length();
        StringBuilder[] parts = new StringBuilder[3];
        while (i < n) {
            char c = text.charAt(i);
            if (c == '&' && i + 1 < n) {
                char code = Character.toUpperCase(text.charAt(i + 1));
                int next = code == 'L' ? 0 : code == 'C' ? 1 : code == 'R' ? 2 : -1;
                if (next >= 0) {
                    if (i > start) {
                        if (parts[current] == null) {
                            parts[current] = new StringBuilder();
                        }
                        parts[current].append(text, start, i);
                    }
                    current = next;
                    if (parts[current] == null) {
                        parts[current] = new StringBuilder();
                    }
                    i += 2;
                    start = i;
                    continue;
                }
                // "&&" is an escaped ampersand; keep both characters and step over them.
                i += 2;
                continue;
            }
            i++;
        }
        if (n > start) {
            if (parts[current] == null) {
                parts[current] = new StringBuilder();
            }
            parts[current].append(text, start, n);
        }
        for (int k = 0; k < 3 && k < sections.length; k++) {
            sections[k] = parts[k] == null ? null : parts[k].toString();
        }
    }

    /** The same split into a new array {left, center, right} (SheetRecordReader's header and footer records). */
    static String[] split(String text) {
        String[] sections = new String[3];
        split(text, sections);
        return sections;
    }

    /**
     * Joins sections into header/footer text with their section codes; "" when all are empty.
     */
    private static String join(String[] sections) {
        if (sections == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 3; k++) {
            if (sections[k] != null && sections[k].length() > 0) {
                sb.append(SECTION_CODES[k]).append(sections[k]);
            }
        }
        return sb.toString();
    }

    private static String section(String[] sections, int index) {
        return sections == null ? null : sections[index];
    }

    private static String[] put(String[] sections, int index, String text) {
        if (sections == null) {
            sections = new String[3];
        }
        sections[index] = text;
        return sections;
    }

    /**
     * Header (header true) or footer text of a page kind: 0 every page, 1 the first page, 2 even
     * pages.
     */
    String getText(boolean isHeader, int kind) {
        switch (kind) {
            case 1:
                return join(isHeader ? this.firstHeader : this.firstFooter);
            case 2:
                return join(isHeader ? this.evenHeader : this.evenFooter);
            default:
                return join(isHeader ? this.header : this.footer);
        }
    }

    /** The live {left, center, right} sections of the page header (readers fill them in place). */
    String[] headerSections() {
        return this.header;
    }

    /** The live {left, center, right} sections of the page footer (readers fill them in place). */
    String[] footerSections() {
        return this.footer;
    }

    String getHeader(int index) {
        return this.header[index];
    }

    void setHeader(int index, String text) {
        this.header[index] = text;
    }

    String getFooter(int index) {
        return this.footer[index];
    }

    void setFooter(int index, String text) {
        this.footer[index] = text;
    }

    void setEvenHeader(int index, String text) {
        this.evenHeader = put(this.evenHeader, index, text);
    }

    void setEvenFooter(int index, String text) {
        this.evenFooter = put(this.evenFooter, index, text);
    }

    void setFirstHeader(int index, String text) {
        this.firstHeader = put(this.firstHeader, index, text);
    }

    void setFirstFooter(int index, String text) {
        this.firstFooter = put(this.firstFooter, index, text);
    }

    /**
     * The alternate (even-page) header and footer are used when the pages differ.
     */
    boolean hasAltHeaderFooter() {
        return hasEvenPages();
    }

    String getAltHeader(int index) {
        return section(this.evenHeader, index);
    }

    String getAltFooter(int index) {
        return section(this.evenFooter, index);
    }

    /**
     * How the pages of a print job take their header and footer: 0 each sheet its own, 2 every
     * page the first sheet's. 0 unless set.
     */
    private int headerFooterMode;

    int getHeaderFooterMode() {
        return this.headerFooterMode;
    }

    /** The drawing that holds the header/footer pictures (the &amp;G codes); null when there are none. */
    Container pictures;

    Container getPictures() {
        return this.pictures;
    }

    /**
     * The pictures of the header and footer sections, by slot: (kind * 2 + (header ? 0 : 1)) * 3
     * + section, kind 0 every page, 1 the first page, 2 even pages, section 0 left, 1 center,
     * 2 right. Null slots have no picture.
     */
    final HeaderPicture[] pictureSlots = new HeaderPicture[18];

    /**
     * The picture of a header (header true) or footer section (alignment 0 left, 1 center,
     * 2 right) on the first page (firstPage) or an even page (evenPage) or any other page; null
     * when that section has none.
     */
    HeaderPicture getPageLayout(boolean firstPage, boolean evenPage, boolean header, int alignment) {
        int kind = firstPage ? 1 : evenPage ? 2 : 0;
        if (alignment < 0 || alignment > 2) {
            return null;
        }
        return this.pictureSlots[(kind * 2 + (header ? 0 : 1)) * 3 + alignment];
    }

    /** A section (0 left, 1 center, 2 right) of the first-page header; null when none. */
    String getFirstHeader(int index) {
        return section(this.firstHeader, index);
    }

    /** A section (0 left, 1 center, 2 right) of the first-page footer; null when none. */
    String getFirstFooter(int index) {
        return section(this.firstFooter, index);
    }

    boolean hasEvenPages() {
        return (this.flags & DIFFERENT_ODD_EVEN) != 0;
    }

    boolean hasFirstPage() {
        return (this.flags & DIFFERENT_FIRST) != 0;
    }

    byte getFlags() {
        return this.flags;
    }

    void setFlags(byte flags) {
        this.flags = flags;
    }

    double getLeftMargin() {
        return this.leftMargin;
    }

    void setLeftMargin(double margin) {
        this.leftMargin = margin;
        this.customMargins = true;
    }

    double getRightMargin() {
        return this.rightMargin;
    }

    void setRightMargin(double margin) {
        this.rightMargin = margin;
        this.customMargins = true;
    }

    double getTopMargin() {
        return this.topMargin;
    }

    void setTopMargin(double margin) {
        this.topMargin = margin;
        this.customMargins = true;
    }

    double getBottomMargin() {
        return this.bottomMargin;
    }

    void setBottomMargin(double margin) {
        this.bottomMargin = margin;
        this.customMargins = true;
    }

    void setHeaderMargin(double margin) {
        this.headerMargin = margin;
    }

    void setFooterMargin(double margin) {
        this.footerMargin = margin;
    }

    boolean hasCustomMargins() {
        return this.customMargins;
    }

    int getZoom() {
        return this.zoom;
    }

    void setScale(int zoom) {
        this.zoom = zoom;
    }

    /**
     * The zoom stored by a page setup record that also carries fit-to-page counts.
     */
    void setFitScale(int zoom) {
        this.zoom = zoom;
    }

    boolean isZoomMode() {
        return this.zoomMode;
    }

    /**
     * Nonzero fits the sheet to fitWidth by fitHeight pages instead of zooming it.
     */
    void setFitToPage(int fit) {
        this.zoomMode = fit == 0;
    }

    /** True: the sheet is printed at the zoom percentage; false: fitted to pages. */
    void setAdjustToPercent(boolean adjust) {
        this.zoomMode = adjust;
    }

    int getFitWidth() {
        return this.fitWidth;
    }

    void setFitWidth(int pages) {
        this.fitWidth = pages;
    }

    int getFitHeight() {
        return this.fitHeight;
    }

    void setFitHeight(int pages) {
        this.fitHeight = pages;
    }

    /**
     * Fitted to a number of pages across.
     */
    boolean isFitToWidth() {
        return !this.zoomMode && this.fitWidth > 0;
    }

    /**
     * Page content is not drawn at 100%: fitted to pages or zoomed.
     */
    boolean isScaled() {
        return !this.zoomMode || this.zoom != 100;
    }

    void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    void setResolution(int dpi) {
        this.resolution = dpi;
    }

    void setVerticalResolution(int dpi) {
        this.verticalResolution = dpi;
    }

    void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    int getFirstPageNumber() {
        return this.firstPageNumber;
    }

    /** Whether page numbers start at 1 (no first page number given). */
    boolean isAutoPageNumber() {
        return this.autoFirstPage;
    }

    void setFirstPageNumber(int number) {
        this.firstPageNumber = number;
    }

    void setAutoFirstPage(boolean auto) {
        this.autoFirstPage = auto;
    }

    /**
     * A given first page number; page numbering no longer starts automatically.
     */
    void setPrintStart(int number) {
        this.firstPageNumber = number;
        this.autoFirstPage = false;
    }

    void setPageOrder(int order) {
        this.pageOrder = order;
    }

    void setBlackAndWhite(boolean blackAndWhite) {
        this.blackAndWhite = blackAndWhite;
    }

    void setDraft(boolean draft) {
        this.draft = draft;
    }

    void setCommentsMode(int mode) {
        this.commentsMode = mode;
    }

    void setErrorMode(int mode) {
        this.errorMode = mode;
    }

    void setHorizontalCentered(boolean centered) {
        this.horizontalCentered = centered;
    }

    /**
     * Same as setHorizontalCentered, with the record's 0/1 value.
     */
    void setCenterHorizontally(int centered) {
        this.horizontalCentered = centered != 0;
    }

    void setVerticalCentered(boolean centered) {
        this.verticalCentered = centered;
    }

    boolean isPrintHeadings() {
        return this.printHeadings;
    }

    void setPrintHeadings(boolean print) {
        this.printHeadings = print;
    }

    boolean isPrintGridLines() {
        return this.printGridLines;
    }

    void setPrintGridLines(boolean print) {
        this.printGridLines = print;
    }
    /**
     * The printer settings of the page setup: the printer driver's device data (a DEVMODE
     * structure, as the PLS record and its CONTINUE records carry it), kept as read.
     */
    static final class Printer {
        private byte[] deviceData;

        byte[] getDeviceData() {
            return this.deviceData;
        }

        void setDeviceData(byte[] deviceData) {
            this.deviceData = deviceData;
        }
    }

    private final Printer printer = new Printer();

    /** The page setup's printer settings (BiffRecordReader stores the PLS device data here). */
    Printer getPrinter() {
        return this.printer;
    }

    /** Whether the page is centred horizontally when printed. */
    boolean isCenterHorizontally() {
        return this.horizontalCentered;
    }

    /** Whether the page is centred vertically when printed. */
    boolean isCenterVertically() {
        return this.verticalCentered;
    }

    /** Whether the sheet is fitted to pages (fitWidth by fitHeight) rather than zoomed. */
    boolean isFitToPage() {
        return !this.zoomMode;
    }

    /** Number of copies to print. */
    private int copies = 1;

    /**
     * False when the printer-dependent settings (paper size, resolutions, copies, orientation) are
     * undefined (the fNoPls bit of the setup records); the page setup starts with defined ones.
     */
    private boolean printerSettingsValid = true;

    /** The paper size code (1 US Letter, 9 A4, ...). */
    int getPaperSize() {
        return this.paperSize;
    }

    /** The horizontal print resolution in dpi; 0 when not given. */
    int getResolution() {
        return this.resolution;
    }

    /** The vertical print resolution in dpi; 0 when not given. */
    int getVerticalResolution() {
        return this.verticalResolution;
    }

    /** 0 landscape, 1 portrait. */
    int getOrientation() {
        return this.orientation;
    }

    int getCopies() {
        return this.copies;
    }

    boolean isBlackAndWhite() {
        return this.blackAndWhite;
    }

    boolean isDraft() {
        return this.draft;
    }

    /** Whether the paper size, resolutions, copies and orientation are defined (see printerSettingsValid). */
    boolean hasPrinterSettings() {
        return this.printerSettingsValid;
    }
}
