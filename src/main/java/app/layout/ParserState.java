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
}
