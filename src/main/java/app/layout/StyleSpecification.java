package app.layout;

/**
 * A differential style that RecordWriter2 writes in its extended form (with the alignment and
 * protection blocks): the style, and whether the record's header flags carry bit 0x0004.
 */
class StyleSpecification {

    /** The style the record describes. */
    CellStyle2 style;

    /** Whether the header flags get bit 0x0004. */
    boolean extraFlag;
}
