package app.layout;

/**
 * One tab stop of a chart text (an entry of TabStops): its position along the text in points and its
 * alignment (0 left, 1 centre, 2 right, 3 decimal, as DrawingML's a:tab algn l/ctr/r/dec). It holds
 * nothing to release; the node disposes its entries with its other parts.
 */
class TabStop implements ImageAccess {

    private final float position;

    private final int alignment;

    TabStop(float position, int alignment) {
        this.position = position;
        this.alignment = alignment;
    }

    float getPosition() {
        return this.position;
    }

    int getAlignment() {
        return this.alignment;
    }
}
