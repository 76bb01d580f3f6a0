/*
 * Stores a position and fetches the cell style at the previous position from a ColumnSource;
 * position 0 or a null source gives null.
 */
package app.layout2;

class ChildWalker extends CopyableNode {
    private int position;

    final void setPosition(int position) {
        this.position = position;
    }

    public final ResourceSnapshot previousChild(ColumnSource source) {
        return this.position != 0 && source != null ? source.getCellStyle(this.position - 1) : null;
    }

    final int getPosition() {
        return this.position;
    }
}
