package app.layout2;

/**
 * Packing of geometry path commands into the 16-bit entries of the pSegmentInfo array, and the
 * shape-type specific property defaults.
 *
 * An entry holds the command type in its top 3 bits. Plain commands (0 line to, 1 curve to, 2
 * move to, 3 close, 4 end) keep their repeat count in the low 13 bits. Escape commands (type 5)
 * keep the escape code in bits 8 to 12 and the count in the low 8 bits; a PathSegmentType gives
 * them the kind 160 + escape code.
 */
final class ShapeDefaults {
    private static final int ESCAPE = 5;
    private static final int ESCAPE_KIND_BASE = 160;

    private ShapeDefaults() {
    }

    /**
     * Packs a path command into a pSegmentInfo entry. Example: curve to (kind 1) with count 2
     * gives 0x2002; the escape "no fill" (kind 170) with count 0 gives 0xAA00.
     */
    static int encode(PathSegmentType segment) {
        int kind = segment.getKind();
        if (kind >= ESCAPE_KIND_BASE) {
            return ESCAPE << 13 | ((kind - ESCAPE_KIND_BASE) & 0x1F) << 8 | segment.getCount() & 0xFF;
        }
        return (kind & 0x7) << 13 | segment.getCount() & 0x1FFF;
    }

    /**
     * Unpacks a pSegmentInfo entry (the inverse of encode). Client escapes (type 6) read like
     * escapes.
     */
    static PathSegmentType decode(int entry) {
        int type = (entry >> 13) & 0x7;
        if (type == ESCAPE || type == 6) {
            return new PathSegmentType(ESCAPE_KIND_BASE + ((entry >> 8) & 0x1F), entry & 0xFF);
        }
        return new PathSegmentType(type, entry & 0x1FFF);
    }

    /**
     * The defaults that differ for the given shape type, or null when the type uses the generic
     * defaults only (no shape type has its own table here).
     */
    static PropertySet4 forShapeType(int shapeCode) {
        return null;
    }

    /**
     * Fills in the defaults of the shape type stored in the set (key 4155) that the set does not
     * hold itself, so a shape read from stored properties only ends with its type's own defaults.
     * Values already in the set are kept.
     */
    static void applyDefaults(PropertySet4 properties) {
        Object shapeCode = properties.getLocal(4155);
        if (!(shapeCode instanceof Integer)) {
            return;
        }
        PropertySet4 defaults = forShapeType((Integer) shapeCode);
        if (defaults == null) {
            return;
        }
        for (int key : defaults.getAllKeys()) {
            properties.putIfMissing(key, defaults.getLocal(key));
        }
    }
}
