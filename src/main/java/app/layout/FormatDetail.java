package app.layout;

/**
 * The series format of a chart series (the SerFmt record of a series format, MS-XLS): whether its
 * line is smoothed, whether its bubbles are drawn in 3-D, and whether its points carry a shadow. A
 * new format has all three off.
 */
class FormatDetail {

    private boolean smoothedLine;

    private boolean bubbles3D;

    private boolean shadow;

    /** Takes the flags of source; the flags hold no references, so mapper has nothing to move. */
    void copyFrom(FormatDetail source, ReferenceMapper mapper) {
        this.smoothedLine = source.smoothedLine;
        this.bubbles3D = source.bubbles3D;
        this.shadow = source.shadow;
    }
}
