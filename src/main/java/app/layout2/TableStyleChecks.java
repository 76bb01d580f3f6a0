package app.layout2;

/**
 * Tests that decide whether a copied paragraph or run may leave formatting to a table style: the
 * table style must come along with the copy and must set formatting of its own.
 */
final class TableStyleChecks {
    private TableStyleChecks() {
    }

    /**
     * Whether the paragraph stands in a table cell whose table is copied whole: the table lies
     * inside the copied node (layer), so it keeps its table style in the destination.
     */
    static boolean isSimpleTable(StyledBox paragraph, Node2 layer) {
        PropertyElement cell = paragraph.getParentCell();
        if (cell == null || cell.getParentLayoutNode() == null || cell.getParentLayoutNode().getParentTable() == null) {
            return false;
        }
        return layer == null || NodeUtils2.isSameOrContains(cell.getParentLayoutNode().getParentTable(), layer);
    }

    /**
     * Whether the table style sets paragraph or run formatting of its own and belongs to the
     * document the copied node (layer) comes from.
     */
    static boolean isSimpleTable(ElementNode tableStyle, Node2 layer) {
        return tableStyle.hasContent() && (layer == null || tableStyle.getContainer() == layer.getDocument());
    }
}
