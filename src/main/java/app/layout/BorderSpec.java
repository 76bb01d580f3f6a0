package app.layout;

/**
 * Which border sides a style merge (StyleMerger.mergeStyles) may write into the destination
 * style: slot1, slot2, slot4 and slot8 enable the sides of those border indices (the style's
 * border flags 256, 512, 1024 and 2048) to take the source's own side; alt1 to alt8 let a side
 * that is not enabled directly take the source's diagonal instead (the down diagonal, border 64,
 * feeds slots 4 and 8; the up diagonal, border 128, feeds slots 1 and 2). All off by default.
 */
final class BorderSpec {
    /** The side of border index 1 takes the source's side 1. */
    boolean slot1;
    /** The side of border index 2 takes the source's side 2. */
    boolean slot2;
    /** The side of border index 4 takes the source's side 4. */
    boolean slot4;
    /** The side of border index 8 takes the source's side 8. */
    boolean slot8;
    /** Side 1, when slot1 is off, takes the source's up diagonal. */
    boolean alt1;
    /** Side 2, when slot2 is off, takes the source's up diagonal. */
    boolean alt2;
    /** Side 4, when slot4 is off, takes the source's down diagonal. */
    boolean alt4;
    /** Side 8, when slot8 is off, takes the source's down diagonal. */
    boolean alt8;

    BorderSpec() {
    }

    /** A spec enabling the four sides directly (no diagonal substitutes). */
    static BorderSpec allSides() {
        BorderSpec spec = new BorderSpec();
        spec.slot1 = true;
        spec.slot2 = true;
        spec.slot4 = true;
        spec.slot8 = true;
        return spec;
    }
}
