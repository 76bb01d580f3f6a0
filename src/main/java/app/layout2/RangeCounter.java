package app.layout2;

/**
 * Counts the nesting of tables: how many tables enclose a table (through the cells that hold
 * it).
 */
final class RangeCounter {
    private RangeCounter() {
    }

    /**
     * The number of tables around the table: 0 for a table in the body, a header or a text box,
     * 1 for a table in a cell of such a table, and so on.
     */
    static int getNestingDepth(DocumentContext3 table) {
        int depth = 0;
        for (Node2 node = table.getParentNode(); node != null; node = node.getParentNode()) {
            if (node.getNodeType() == 5) {
                depth++;
            }
        }
        return depth;
    }
}
