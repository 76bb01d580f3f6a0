package app.layout2;

final class PairValue {
    private int first;
    private int second;

    PairValue() {
        this(0, 0);
    }

    // Splits a packed value into a kind (first) and an offset within that kind (second)
    PairValue(int value) {
        this.second = 0;
        switch (value) {
            case 0:
                this.first = 1;
                return;
            case 1:
                this.first = 2;
                return;
            case 2:
                this.first = 3;
                return;
            default:
                break;
        }
        // Values 3 to 132 map to kind 4 with offset value - 3. For example, 10 gives (4, 7). All
        // other values map to kind 5 with offset value - 256. For example, 300 gives (5, 44), and
        // 133 gives (5, -123).
        if (value >= 3 && value <= 132) {
            this.first = 4;
            value -= 3;
        } else {
            this.first = 5;
            value -= 256;
        }
        this.second = value;
    }

    /**
     * Stores both parts exactly as given.
     */
    PairValue(int position, int actLen) {
        this.first = position;
        this.second = actLen;
    }

    final int getFirst() {
        return this.first;
    }

    final int getSecond() {
        return this.second;
    }

    /** Same as {@link #getFirst()}: the kind of the value. */
    final int getKind() {
        return this.first;
    }

    /** Same as {@link #getSecond()}: the offset (index) within the kind. */
    final int getIndex() {
        return this.second;
    }

    /**
     * Reverses the single-value constructor. For an unknown kind, the offset is returned
     * unchanged.
     */
    final int toInt() {
        switch (this.first) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return this.second + 3;
            case 5:
                return this.second + 256;
        }
        return this.second;
    }
}
