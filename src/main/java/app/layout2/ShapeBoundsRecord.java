/*
 * A fixed-type drawing record holding a rectangle, stored in the stream as left, top, right and
 * bottom edges but kept in memory as left, top, width and height.
 */
package app.layout2;

import app.core.DataReader;

final class ShapeBoundsRecord extends Action {
    private int left;
    private int top;
    private int width;
    private int height;

    ShapeBoundsRecord() {
        super(61455, 0);
    }

    @Override
    protected final void readBody(DataReader stream) {
        left = stream.readInt();
        top = stream.readInt();
        // Edges become sizes here and turn back into edges on write, e.g. 10, 20, 110, 70 reads as
        // width 100 and height 50.
        width = stream.readInt() - left;
        height = stream.readInt() - top;
    }

    @Override
    protected final void writeBody(SpanWriter stream) {
        stream.writeInt(left);
        stream.writeInt(top);
        stream.writeInt(left + width);
        stream.writeInt(top + height);
    }

    final int getHeight() {
        return height;
    }

    final int getLeft() {
        return left;
    }

    final int getTop() {
        return top;
    }

    final int getWidth() {
        return width;
    }

    final void setHeight(int height) {
        this.height = height;
    }

    /**
     * Moving left keeps the width, so the right edge that gets written shifts with it.
     */
    final void setLeft(int left) {
        this.left = left;
    }

    final void setTop(int top) {
        this.top = top;
    }

    final void setWidth(int width) {
        this.width = width;
    }
}
