package app.layout2;

/**
 * What the WordprocessingML property writers need from the document writer that drives them:
 * the XML writer, the document, style ids, fresh ids and the export state.
 */
interface WriteContext {
    PropertyWriter getWriter();

    DocumentNode2 getDocument();

    /**
     * The style id written for the style with the given index.
     */
    String getStyleId(int styleIndex);

    /**
     * A new id, unique within the output.
     */
    int allocateId();

    /**
     * Called after the run properties of a run have been written.
     */
    void applyRunProperties(WriteContext writeContext, RunSource properties);

    void writeHeaderFooter(ContentNode4 header);

    /**
     * Writes the footnote and endnote settings held in the properties.
     */
    void writeNoteSettings(PropertySet4 properties, boolean extractList);

    SheetCalcState getExportState();

    /**
     * Whether the output is an OOXML package rather than a single XML file.
     */
    boolean isPackageFormat();

    /**
     * The compliance flags of the output; 0 for WordprocessingML 2003.
     */
    int getFlags();

    /**
     * Whether the output is Office Open XML (w:zOrder, w:eastAsianLayout, w:rsidSect) rather than
     * WordprocessingML 2003 (w:z-order, w:asianLayout).
     */
    boolean isStrict();

    /**
     * Whether language ids (w:lid of ruby text) are written in the alternate form of
     * WordprocessingML 2003 rather than in the Office Open XML form.
     */
    boolean usesAlternateCodes();

    /** Whether the math zone being written is inline (an m:oMath outside any m:oMathPara). */
    boolean isInlineMath();

    /** How deep the math element being written lies below the outermost one (0 for that one). */
    int getNestingLevel();

    /**
     * Whether a property change element (w:tblPrChange, w:trPrChange, w:tblPrExChange) wraps the
     * old properties in their own properties element.
     */
    boolean isChangeTracked();
}
