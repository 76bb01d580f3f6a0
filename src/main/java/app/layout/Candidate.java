package app.layout;

/**
 * One row of the pivot source as a candidate for the layout: the item index of each cache field
 * (values[field], an Integer, or null where the row has none) and whether the layout pruned it
 * (a filtered or collapsed item hides it).
 */
class Candidate {
    /**
     * The item index of each cache field, by field index.
     */
    final Object[] values;

    /**
     * Set when the row drops out of the layout.
     */
    boolean pruned;

    Candidate(Object[] values) {
        this.values = values;
    }
}
