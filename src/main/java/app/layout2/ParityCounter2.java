/*
 * Gives id 1 to siblings at even positions above zero and 0 otherwise: positions 0, 1, 2, 3 and 4
 * give 0, 0, 1, 0 and 1.
 */
package app.layout2;

final class ParityCounter2 extends ListNode {
    public ParityCounter2(TransitionNavigator navigator, StyleBox box, TableGridData gridData) {
        super(navigator, box, gridData);
    }

    @Override
    public final int getId() {
        int position = siblingPosition(false);
        if (position == 0) {
            return 0;
        } else if (position % 2 == 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
