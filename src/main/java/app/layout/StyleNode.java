package app.layout;

/**
 * An automatic column style of the OpenDocument export (Context4.styleNodes, named "co" + its
 * number): the properties a column style carries -- the column width in pixels and whether a page
 * break comes before the column (depth 2: a column with a break, ShapeBuilder's overrides).
 * Columns with the same width and break share a node. The root node of a sheet stands for its
 * columns without settings of their own (the sheet's default width, no break).
 */
class StyleNode {

    /** The column width in pixels. */
    final double width;

    /** 2 when a page break comes before the column, 0 otherwise. */
    final int depth;

    /** The XF index of the column's cell style the node was made for; -1 for the sheet default. */
    final int styleIndex;

    private String label;

    /** The root node of the sheet of cells: its default column width, no break. */
    StyleNode(CellFactory cells, int number) {
        this.width = SizeUtils.computeSpacing(cells.getSheet().getColumnDefaults().defaultColumnWidth, cells.getWorkbook());
        this.depth = 0;
        this.styleIndex = -1;
        this.label = "co" + number;
    }

    /** The node of column at width pixels, with a break before it when depth is 2. */
    StyleNode(StyleList column, double width, int depth) {
        this.width = width;
        this.depth = depth;
        this.styleIndex = column.getStyleIndex();
    }

    /** Whether column at width pixels (with depth) gets this node's style. */
    boolean matches(StyleList column, double width, int depth) {
        return Math.abs(this.width - width) < 0.5 && this.depth == depth;
    }

    String getLabel() {
        return this.label;
    }

    void setLabel(String label) {
        this.label = label;
    }
}
