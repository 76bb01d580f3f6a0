package app.layout;

/**
 * The window splits of a sheet as the OpenDocument export writes them (ShapeBuilder): the row the
 * lower pane starts at, the row it shows first, the column the right pane starts at and the column
 * it shows first -- frozen panes by their frozen row and column counts, plain split panes by the
 * top-left cell of the lower right pane; -1 for a direction without a split.
 */
final class PaneLayout {

    private PaneLayout() {
    }

    /** {split row, first row of the lower pane, split column, first column of the right pane}. */
    static int[] getSplits(Sheet sheet) {
        int[] splits = {-1, -1, -1, -1};
        SheetView3 view = sheet.getMainView();
        if (view == null) {
            return splits;
        }
        int state = view.getPaneState();
        // 3: no pane at all
        if (state == 3) {
            return splits;
        }
        FieldInfo pane = view.getPane();
        if (view.isPanesFrozen()) {
            if (pane.getSplitY() > 0) {
                splits[0] = pane.getSplitY();
                splits[1] = Math.max(pane.getSplitY(), pane.getTopRow());
            }
            if (pane.getSplitX() > 0) {
                splits[2] = pane.getSplitX();
                splits[3] = Math.max(pane.getSplitX(), pane.getLeftColumn());
            }
        } else {
            // a split without freezing: its positions are in twips, the panes are told by their cells
            if (pane.getSplitY() > 0) {
                splits[0] = pane.getTopRow();
                splits[1] = pane.getTopRow();
            }
            if (pane.getSplitX() > 0) {
                splits[2] = pane.getLeftColumn();
                splits[3] = pane.getLeftColumn();
            }
        }
        return splits;
    }
}
