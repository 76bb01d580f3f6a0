/*
 * A node collection typed to StyledBox: it is built over a ContentNode4 with the arguments 8 and
 * false, and returns its elements and arrays as StyledBox.
 */
package app.layout2;

public class BoundedList
extends NodeCollection<StyledBox> {
    BoundedList(ContentNode4 s) {
        super(s, 8, false);
    }

    @Override
    public StyledBox nodeAt(int i) {
        return (StyledBox)super.nodeAt(i);
    }

    @Override
    public StyledBox[] toArray2() {
        return this.toList().toArray(new StyledBox[0]);
    }
}
