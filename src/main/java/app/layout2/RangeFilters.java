package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * Keeps in a copied range only the fields a predicate accepts (by their start character): every
 * other field is unlinked as Field.unlink does, its code and field characters go and its result
 * stays as plain content. Inserting a document keeps all fields; a table of contents entry drops
 * the ADVANCE fields of its heading; a copy that keeps only fields showing a result drops index
 * and table-of-contents entries (XE, TC, ...), which have no result.
 */
final class RangeFilters {
    private RangeFilters() {
    }

    /**
     * Unlinks every field whose start lies in the range and that the predicate does not accept,
     * outer fields first (a field nested in an unlinked field's code goes with that code), and
     * returns the range itself.
     */
    static NodeRange apply(NodeRange range, ShapePredicate predicate) {
        // A filter that accepts every field leaves the range as it is.
        if (range == null || predicate == AcceptAllFilter.ACCEPT_ALL || range.isInvalid() || range.isEmpty()) {
            return range;
        }
        // The starts are collected first, because unlinking changes the nodes the walk is on.
        ArrayList<FieldNode2> starts = new ArrayList<FieldNode2>();
        for (Node2 node : range) {
            if (node.getNodeType() == 22 && !predicate.accepts((FieldNode2) node)) {
                Lists.addAndGetIndex(starts, (FieldNode2) node);
            }
        }
        for (FieldNode2 start : starts) {
            // A field removed with the code of a field unlinked before has no parent any more.
            if (start.getParentNode() != null) {
                SeparatorWriter.writeStart(start.toRange());
            }
        }
        return range;
    }
}
