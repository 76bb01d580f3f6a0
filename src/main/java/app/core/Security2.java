package app.core;

/**
 * The standard a PDF is saved to (plain PDF 1.7, PDF 2.0, a PDF/A part and level, PDF/UA), which
 * {@link DocumentSettings#applyCompliance()} and the XMP metadata read.
 */
public final class Security2 {
    public static final int PDF_17 = 0;
    public static final int PDF_20 = 1;
    public static final int PDF_A_1A = 2;
    public static final int PDF_A_1B = 3;
    public static final int PDF_A_2A = 4;
    public static final int PDF_A_2U = 5;
    public static final int PDF_A_4 = 6;
    public static final int PDF_UA_1 = 7;

    private int compliance;
    private boolean filterDisabled;

    public Security2() {
        this(PDF_17);
    }

    public Security2(int compliance) {
        this.compliance = compliance;
    }

    public final int getCompliance() {
        return this.compliance;
    }

    public final void setCompliance(int compliance) {
        this.compliance = compliance;
    }

    public final boolean isPdfA() {
        return this.compliance >= PDF_A_1A && this.compliance <= PDF_A_4;
    }

    public final boolean isPdfA4() {
        return this.compliance == PDF_A_4;
    }

    public final boolean isPdfUa() {
        return this.compliance == PDF_UA_1;
    }

    /** PDF/A-4 is built on PDF 2.0 too. */
    public final boolean isPdf20() {
        return this.compliance == PDF_20 || this.compliance == PDF_A_4;
    }

    /** The PDF/A part number ("1", "2", "4"), or null when not PDF/A. */
    public final String getPart() {
        switch (this.compliance) {
            case PDF_A_1A:
            case PDF_A_1B:
                return "1";
            case PDF_A_2A:
            case PDF_A_2U:
                return "2";
            case PDF_A_4:
                return "4";
            default:
                return null;
        }
    }

    /** The PDF/A conformance level ("A", "B", "U"), or null when the part has none. */
    public final String getConformance() {
        switch (this.compliance) {
            case PDF_A_1A:
            case PDF_A_2A:
                return "A";
            case PDF_A_1B:
                return "B";
            case PDF_A_2U:
                return "U";
            default:
                return null;
        }
    }

    /** The revision year PDF/A-4 names, or null for the others. */
    public final String getRevision() {
        return this.compliance == PDF_A_4 ? "2020" : null;
    }

    /** The PDF/UA part number, or null when not PDF/UA. */
    public final String getUaPart() {
        return this.compliance == PDF_UA_1 ? "1" : null;
    }

    /** PDF/A-1 forbids transparency. */
    public final boolean allowsTransparency() {
        return this.compliance != PDF_A_1A && this.compliance != PDF_A_1B;
    }

    /** Annotations are dropped under PDF/A and PDF/UA. */
    public final boolean allowsAnnotations() {
        return !isPdfA() && !isPdfUa();
    }

    /** PDF/A-2 and later pages carry a transparency group that names the blending colour space. */
    public final boolean usesTransparencyGroup() {
        return isPdfA() && allowsTransparency();
    }

    public final boolean isFilterDisabled() {
        return this.filterDisabled;
    }

    public final void setFilterDisabled(boolean filterDisabled) {
        this.filterDisabled = filterDisabled;
    }
}
