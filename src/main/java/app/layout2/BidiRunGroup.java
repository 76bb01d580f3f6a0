package app.layout2;

import java.util.ArrayList;

/**
 * A run of consecutive spans that share one bidi direction, as ChainLayout groups a line for
 * reordering. A neutral group (spans of the align kind, such as separators) takes the direction
 * of the group before it.
 */
final class BidiRunGroup extends ReversibleList<Span> {
    private final boolean neutral;

    /** An empty group in the given direction; spans are added to it one by one. */
    BidiRunGroup(boolean reversed) {
        super(reversed);
        this.neutral = false;
    }

    /** The spans runs[start..start + length - 1]. */
    BidiRunGroup(ArrayList<Span> runs, int start, int length, boolean reversed, boolean neutral) {
        super(runs, start, length, reversed);
        this.neutral = neutral;
    }

    /** Whether the group is neutral and so keeps the direction seen before it. */
    final boolean isHidden() {
        return this.neutral;
    }
}
