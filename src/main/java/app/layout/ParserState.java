package app.layout;

import java.util.HashMap;

/**
 * What the readers of an archive-based document (the Numbers import) have collected so far, by the
 * archive id (version) of the object they read: object references (registry: the label records,
 * LabelPainter), parsed expressions (values: TextAttribute's formulas) and value references
 * (entries: KeyedValueReader).
 */
class ParserState {

    /** Object references by archive id. */
    final HashMap registry = new HashMap();

    /** Parsed expressions by archive id. */
    final HashMap values = new HashMap();

    /** Value references by archive id. */
    final HashMap entries = new HashMap();

    /**
     * The rows absolute cell references of the formulas read are shifted by (PtgParser: relative
     * rows are shifted by the formula's base row instead); 0 unless the reader sets it.
     */
    int rowOffset;

    /** The formula context the expressions read are compiled in (ElementParser2 sets it). */
    ParseContext parseContext;

    /** The sheet the formulas read belong to (ElementParser2 sets it). */
    Sheet sheet;

    /** The archive document being read (ElementParser2 hands it to the pivot range reader). */
    ChartDocument workbook;
}
