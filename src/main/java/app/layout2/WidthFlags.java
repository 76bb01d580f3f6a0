/*
 * Collects a column's cell width types as bit flags: type 1 sets bit 1, type 3 sets bit 2 and type
 * 2 sets bit 4. Flags are only ever added.
 */
package app.layout2;

final class WidthFlags {
    private int flags = 0;

    WidthFlags() {
    }

    final void addFlag(int flag) {
        this.flags = flag | this.flags;
    }

    final boolean isSingleFlag() {
        // True only when the type-1 bit is the sole flag set.
        return this.flags == 1;
    }

    final boolean hasFlag(int flag) {
        // True only if every bit of flag is set, so hasFlag(0) is always true.
        return (this.flags & flag) == flag;
    }

    final boolean isEmpty() {
        return this.flags == 0;
    }

    /**
     * True when a cell of the column has a fixed width (type 3, bit 2).
     */
    final boolean isMarked() {
        return hasFlag(2);
    }

    final void addWidthFlag(PreferredWidth value) {
        switch (value.getType()) {
            case 1:
                addFlag(1);
                return;
            case 2:
                addFlag(4);
                return;
            case 3:
                addFlag(2);
                return;
            default:
                throw new IllegalStateException("Unexpected cell width type.");
        }
    }
}
