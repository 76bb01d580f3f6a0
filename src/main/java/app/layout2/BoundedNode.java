/*
 * Positions a node by a start value and a length. The start is written by the constructor,
 * setStart and setOffset, and read back through getStart and getSize. getOffset always reports -1,
 * and setSize leaves the state unchanged.
 */
package app.layout2;

abstract class BoundedNode extends Node2 implements
    Dimensional, Positioned {

    private int start;

    private int length;

    protected BoundedNode(app.layout2.DocumentNode2 document, int offset, int length) {
        super(document);
        this.start = offset;
        this.length = length;
    }

    @Override
    public int getSize() {
        return this.start;
    }

    final void setStart(int value) {
        this.start = value;
    }

    @Override
    public void setSize(int value) {
    }

    @Override
    public void setLength(int value) {
        this.length = value;
    }

    @Override
    public int getOffset() {
        return -0x1;
    }

    @Override
    public int getLength() {
        return this.length;
    }

    @Override
    public void setOffset(int value) {
        this.start = value;
    }

    final int getStart() {
        return this.start;
    }
}
