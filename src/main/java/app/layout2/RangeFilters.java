package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * Replaces fields of a copied range by their results. The predicate picks the fields to replace
 * by their start character (a table of contents leaves ADVANCE fields in its entries, a page
 * extract replaces page counts), and each picked field is unlinked as Field.unlink does: its code
 * and its field characters go, its result stays as plain content.
 */
final class RangeFilters {
    private RangeFilters() {
    }

    /**
     * Unlinks every field whose start lies in the range and that the predicate accepts, outer
     * fields first (a field nested in an unlinked field's code goes with that code), and returns
     * the range itself.
     */
    static NodeRange apply(NodeRange range, ShapePredicate predicate) {
        if (range == null || range.isInvalid() || range.isEmpty()) {
            return range;
        }
        // The starts are collected first, because unlinking changes the nodes the walk is on.
        ArrayList<FieldNode2> starts = new ArrayList<FieldNode2>();
        for (Node2 node : range) {
            if (node.getNodeType() == 22 && predicate.accepts((FieldNode2) node)) {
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
