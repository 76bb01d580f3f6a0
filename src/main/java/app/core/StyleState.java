package app.core;

/**
 * The paragraph formatting a laid-out paragraph of text needs.
 */
interface StyleState {

    /** The space kept free before the start of each line. */
    double getLeadingInset();

    /** The space kept free after the end of each line. */
    double getTrailingInset();

    /** The alignment of the lines: 0 left, 1 centre, 2 right, 3 justified. */
    int getLineCap();

    /** The space kept free left of each line (the first line's included). */
    double getLineWidth();

    /** The line spacing rule of the paragraph. */
    Transformer getStrokeColor();

    /** The space kept free right of each line. */
    double getLineJoin();

    /** The rule for the space before the paragraph. */
    Transformer getStartSpacing();

    /** The rule for the space after the paragraph. */
    Transformer getEndSpacing();
}
