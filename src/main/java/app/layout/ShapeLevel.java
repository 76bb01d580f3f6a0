/*
 * Shape setting holding a level that starts at 1 and an index that starts at 0, reported as kind
 * 3.
 */
package app.layout;

public class ShapeLevel extends ShapeBase5 {

    private int level;
    private int index;

    public ShapeLevel() {
        level = 1;
        index = 0;
    }

    @Override
    void copyFrom(ShapeBase5 source) {
        // A source of another ShapeBase5 subclass fails this cast with ClassCastException, and a
        // null source fails on the first field read.
        ShapeLevel other = (ShapeLevel)source;
        level = other.level;
        index = other.index;
    }

    @Override
    public int getKind() {
        return 3;
    }

    public int getIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
