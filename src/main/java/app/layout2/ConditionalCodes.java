package app.layout2;

/**
 * Reads back the codes of the frame (absolute position) properties of the binary format: the
 * inverse of {@link PropertyCodes}. An alignment is stored as a special negative offset (dxaAbs,
 * dyaAbs) and the anchors are packed into the bit fields of sprmPPc; the model keeps an alignment
 * code beside each offset (1290 horizontal, 1300 vertical: 0 none, 1 left/top, 2 center,
 * 3 right/bottom, 4 inside, 5 outside) and the anchors in 1320 (horizontal) and 1330 (vertical:
 * 0 margin, 1 page, 2 text).
 */
final class ConditionalCodes {
    private ConditionalCodes() {
    }

    /**
     * The vertical alignment of a dyaAbs value: -4 top, -8 center, -12 bottom, -16 inside, -20
     * outside; Integer.MIN_VALUE when the value is a position (0 is inline).
     */
    static int leadingFor(int length) {
        if (length < 0 && length >= -20 && length % 4 == 0) {
            return -length / 4;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The horizontal alignment of a dxaAbs value: 0 left, -4 center, -8 right, -12 inside, -16
     * outside; Integer.MIN_VALUE when the value is a position.
     */
    static int trailingFor(int length) {
        if (length <= 0 && length >= -16 && length % 4 == 0) {
            return -length / 4 + 1;
        }
        return Integer.MIN_VALUE;
    }

    /** The vertical anchor of pcVert: margin 0, page 1, paragraph 2, the model's own codes. */
    static int colorFor(int code) {
        return code;
    }

    /** The horizontal anchor of pcHorz (column 0, margin 1, page 2): text 2, margin 0, page 1. */
    static int fillFor(int code) {
        switch (code) {
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                return 2;
        }
    }
}
