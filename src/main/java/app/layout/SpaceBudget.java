package app.layout;

/**
 * The room an entry asks for in a chunk of the packed row store (PackedIntSet.makeRoom): told how
 * many bytes a place offers, it says whether the entry fits there and how many bytes it then takes
 * -- all of them when they lie between its minimum (its data) and its full size (its data with the
 * slack it keeps for growth), its full size otherwise. Implemented by the entry writer of a new row
 * (EntryWriter2) and the size of a copied row (SpaceTracker).
 */
interface SpaceBudget {

    /** The bytes the entry takes at the place last offered (seek). */
    int getPosition();

    /** Offers count bytes (-1: a new array, nothing offered); whether the entry fits in them. */
    boolean seek(int count);

    /** Whether the entry fits in the available bytes (seek). */
    default boolean fits(int available) {
        return seek(available);
    }

    /** The bytes the entry takes where it was last offered room (getPosition). */
    default int required() {
        return getPosition();
    }
}
