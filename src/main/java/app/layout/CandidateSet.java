package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The registry of criteria-range results kept for the windows of a shared or array formula
 * (FloatPlacement.placeFloat): the placements made so far, in the order they were registered. A
 * placement is found again by its position key (x, y) and bounds; deferred ones wait to be laid out.
 */
final class CandidateSet {
    private final ArrayList<FloatPlacement> entries = new ArrayList<FloatPlacement>();

    boolean isEmpty() {
        return this.entries.isEmpty();
    }

    Iterator iterator() {
        return this.entries.iterator();
    }

    void add(FloatPlacement placement) {
        this.entries.add(placement);
    }

    /** Takes placement out of the registry (it is about to be reused or was given up). */
    void remove(FloatPlacement placement) {
        this.entries.remove(placement);
    }

    /** Takes a deferred placement out once a placement made from it supersedes it (same as remove). */
    void removeEntry(FloatPlacement placement) {
        this.remove(placement);
    }

    /** Takes every placement of placements out (the ones a new placement overlaps). */
    void discardAll(ArrayList placements) {
        this.entries.removeAll(placements);
    }
}
