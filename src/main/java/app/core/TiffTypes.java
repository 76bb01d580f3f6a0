package app.core;

/**
 * Sizes of the TIFF field types 1 to 13 (BYTE, ASCII, SHORT, LONG, RATIONAL, SBYTE, UNDEFINED,
 * SSHORT, SLONG, SRATIONAL, FLOAT, DOUBLE, IFD).
 */
public final class TiffTypes {

    /** Bytes per value, indexed by type; index 0 is not a type. */
    private static final int[] SIZES = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8, 4};

    private TiffTypes() {
    }

    /** The bytes one value of the type takes; 0 for a type outside 1 to 13. */
    public static int sizeOf(int dataType) {
        return dataType > 0 && dataType < SIZES.length ? SIZES[dataType] : 0;
    }
}
