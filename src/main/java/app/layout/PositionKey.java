/*
 * Comparable wrapper around a NumberUtil4. Both sort fields are read from the key at each
 * comparison, so changes to the key change its order.
 */
package app.layout;

class PositionKey implements Comparable {
    private NumberUtil4 key;

    PositionKey(NumberUtil4 key) {
        this.key = key;
    }

    NumberUtil4 getKey() {
        return key;
    }

    int getSecond() {
        return key.indexInCollection();
    }

    // orders by series index first, then by index in the collection
    @Override
    public int compareTo(Object other) {
        // A null argument gives -1, and any argument that is not a PositionKey fails the cast
        // below.
        if (other == null) {
            return -1;
        }

        PositionKey o = (PositionKey) other;
        if (getFirst() == o.getFirst() && getSecond() == o.getSecond()) {
            return 0;
        }
        if (getFirst() > o.getFirst()) {
            return 1;
        } else if (getFirst() < o.getFirst()) {
            return -1;
        } else if (getSecond() > o.getSecond()) {
            return 1;
        } else {
            // equals handled above
            return -1;
        }
    }

    int getFirst() {
        return key.getSeriesIndex();
    }
}
