package app.layout;

/**
 * The panes of a sheet window (the PANE record): where the window is split or frozen and what the
 * panes show. splitX and splitY are the positions of the vertical and horizontal split -- the
 * number of frozen columns and rows for frozen panes. topRow and leftColumn give the top-left cell
 * of the bottom-right pane. The active pane is 0 bottom right, 1 top right, 2 bottom left, 3 top
 * left.
 */
class FieldInfo {

    /** The window the panes belong to. */
    private final SheetView3 owner;

    private int splitX;

    private int splitY;

    private int topRow;

    private int leftColumn;

    private byte activePane = 3;

    /**
     * Set for a split that has no active cell of its own; its cell stays out of the saved view.
     */
    boolean hidden;

    FieldInfo(SheetView3 owner) {
        this.owner = owner;
    }

    int getSplitX() {
        return this.splitX;
    }

    void setSplitX(int splitX) {
        this.splitX = splitX;
    }

    int getSplitY() {
        return this.splitY;
    }

    void setSplitY(int splitY) {
        this.splitY = splitY;
    }

    void setSplit(int x, int y) {
        this.splitX = x;
        this.splitY = y;
    }

    int getTopRow() {
        return this.topRow;
    }

    void setTopRow(int topRow) {
        this.topRow = topRow;
    }

    int getLeftColumn() {
        return this.leftColumn;
    }

    void setLeftColumn(int leftColumn) {
        this.leftColumn = leftColumn;
    }

    /**
     * Scrolls the bottom-right pane so that column x and row y are its top-left cell.
     */
    void setPosition(int x, int y) {
        this.leftColumn = x;
        this.topRow = y;
    }

    /**
     * Freezes rows rows and columns columns, with row and column as the top-left cell of the
     * scrolling pane.
     */
    void setFreeze(int row, int column, int rows, int columns) {
        this.topRow = row;
        this.leftColumn = column;
        this.splitY = rows;
        this.splitX = columns;
        update();
    }

    /**
     * Sets the top-left cell of the bottom-right pane from an A1 reference ("C5": column 2, row
     * 4). A reference without letters or digits leaves that coordinate at 0.
     */
    void setReference(String reference) {
        int column = 0;
        int row = 0;
        int i = 0;
        int n = reference == null ? 0 : reference.length();
        while (i < n && reference.charAt(i) == '$') {
            i++;
        }
        while (i < n && Character.isLetter(reference.charAt(i))) {
            column = column * 26 + (Character.toUpperCase(reference.charAt(i)) - 'A' + 1);
            i++;
        }
        while (i < n && reference.charAt(i) == '$') {
            i++;
        }
        while (i < n && Character.isDigit(reference.charAt(i))) {
            row = row * 10 + (reference.charAt(i) - '0');
            i++;
        }
        this.leftColumn = column > 0 ? column - 1 : 0;
        this.topRow = row > 0 ? row - 1 : 0;
    }

    byte getActivePane() {
        return this.activePane;
    }

    void setActivePane(byte activePane) {
        this.activePane = activePane;
    }

    /**
     * The active pane as a number (0..3).
     */
    int getType() {
        return this.activePane;
    }

    /**
     * Makes the active pane the one the splits leave: bottom right with both splits, top right
     * with only a vertical split, bottom left with only a horizontal one, top left without.
     */
    void update() {
        if (this.splitX > 0) {
            this.activePane = (byte) (this.splitY > 0 ? 0 : 1);
        } else {
            this.activePane = (byte) (this.splitY > 0 ? 2 : 3);
        }
    }

    /** The left column of the bottom-right pane (leftColumn). */
    int getFirstColumn() {
        return this.leftColumn;
    }

    /** The top row of the bottom-right pane (topRow). */
    int getFirstRow() {
        return this.topRow;
    }
}
