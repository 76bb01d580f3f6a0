package app.layout2;

/**
 * Table nesting of a paragraph mark as the .doc writer puts it into the paragraph's properties:
 * count is the table depth (sprmPItap, with sprmPFInTable when not 0); in a nested table a cell
 * mark sets nested (sprmPFInnerTableCell), a row mark sets multiItem (sprmPFInnerTtp), and a row
 * mark of an outer table sets single (sprmPFTtp).
 */
final class ParseFlags {
    int count;

    boolean nested;

    boolean multiItem;

    boolean single;
}
