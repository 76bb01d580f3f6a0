package app.layout;

/**
 * Pairs a Bounds value with an index.
 */
class Slot {
    Bounds value;
    int index;
}
