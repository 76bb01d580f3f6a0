package app.layout;

/**
 * The WordArt geometry of a shape's text (ShapeLayout.textEffect): its preset text shape type (MS-ODRAW
 * MSOSPT, e.g. 172 text slant up, 173 text slant down) and its adjustment values.
 */
class TextWarp {

    private final int type;

    private final AdjustmentList adjustments = new AdjustmentList();

    TextWarp(int type) {
        this.type = type;
    }

    int getType() {
        return this.type;
    }

    AdjustmentList getAdjustments() {
        return this.adjustments;
    }
}
