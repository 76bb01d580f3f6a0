package app.layout;

/**
 * One fill slot of a placed shape: the line/fill kind (0 = none) and the color transform that
 * goes with it.
 */
class SlotRef {
    /** Border/fill kind code; 0 means the slot is empty. */
    int kind;
    /** The color and its transform. */
    ColorSpec transform;
}
