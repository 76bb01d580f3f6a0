package app.layout2;

/**
 * Codes of the frame (absolute position) properties as the binary format stores them. The model
 * keeps an alignment code beside each offset (1290 horizontal, 1300 vertical: 0 none, 1
 * left/top, 2 center, 3 right/bottom, 4 inside, 5 outside) and the anchors in 1320 (horizontal)
 * and 1330 (vertical: 0 margin, 1 page, 2 text). The binary format writes an alignment as a
 * special negative offset and packs the anchors into two bit fields of sprmPPc.
 */
final class PropertyCodes {
    private PropertyCodes() {
    }

    /**
     * The dyaAbs value of a vertical alignment: top -4, center -8, bottom -12, inside -16,
     * outside -20; 0 (inline) for none.
     */
    static int toIndex(int verticalAlignment) {
        return verticalAlignment >= 1 && verticalAlignment <= 5 ? -4 * verticalAlignment : 0;
    }

    /**
     * The dxaAbs value of a horizontal alignment: left 0, center -4, right -8, inside -12,
     * outside -16.
     */
    static int toAltIndex(int horizontalAlignment) {
        return horizontalAlignment >= 1 && horizontalAlignment <= 5 ? -4 * (horizontalAlignment - 1) : 0;
    }

    /** pcVert of a vertical anchor: margin 0, page 1, paragraph 2 (the model's own codes). */
    static int toLowBits(int verticalAnchor) {
        return verticalAnchor & 3;
    }

    /** pcHorz of a horizontal anchor: column 0, margin 1, page 2 (margin 0, page 1, text 2 in the model). */
    static int toHighBits(int horizontalAnchor) {
        switch (horizontalAnchor) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }
}
