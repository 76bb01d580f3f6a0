/*
 * Lays out a run of text items on one line. Construction trims trailing items that are not fixed
 * (type 0), sums the fixed and flexible (type 1) widths, and takes bounds over all items.
 * setPosition then places the trimmed items left, centred, right or stretched, writing each item's
 * start and width. getFont gathers the items' options under a translation by the left edge and the
 * scale.
 */
package app.core;

/**
 * Represents stack text marker.
 */
public final class StackLayout
    implements TextMarker {

    /**
     * Largest ascent, descent and width over every source item, including trimmed ones.
     */
    private LineBox bounds;
    /**
     * Trimmed items; layout, measuring and getFont read only these.
     */
    private ListSegment<TextRunStyle> items;
    private ListSegment<TextRunStyle> sourceItems;
    private boolean visible;

    // Text position properties
    private double fixedTotal;
    private double flexTotal;
    /**
     * Left edge from setPosition, applied in getFont as the x translation; item starts stay
     * relative to it.
     */
    private double originX;

    // Text scaling properties
    private double height;

    //---------------------------------------------------------------
    // Layout logic

    /**
     * Performs forward layout.
     */
    private void layoutForward(double xPos) {
        // Each item starts where the previous one ended. Its end is set to its natural width, so
        // end holds a length, and offset advances by it.
        double offset = xPos;
        for (int i = 0; i < items.size(); i++) {
            TextRunStyle item = items.get(i);
            // Update item offset
            item.setStart(offset);
            // Reset item to its natural width
            item.setEnd(item.getNaturalWidth());
            // Update offset
            offset += item.getEnd();
        }
    }

    /**
     * Performs scaled layout.
     */
    private void layoutScaled(double length) {
        // Stretches type 1 items to fill what the fixed items leave. With length 100, fixedTotal
        // 40 and flexTotal 20, scale is 3, so a type 1 item of natural width 10 gets 30. Other
        // items keep their natural width.
        double scale = (length - fixedTotal) / flexTotal;
        double offset = 0;
        for (int i = 0; i < items.size(); i++) {
            TextRunStyle item = items.get(i);
            // Update flexible items dimension (type 1)
            item.setEnd(
                item.getType() == 1 ?
                item.getNaturalWidth() * scale :
                item.getNaturalWidth());
            // Update item offset
            item.setStart(offset);
            // Update offset
            offset += item.getEnd();
        }
    }


    /**
     * Collects items, dropping trailing items that are not of type 0.
     */
    private void collectItems() {
        // Trailing items not of type 0 are removed from the end one at a time: types [0, 1, 1]
        // become [0], and a list with no type 0 item ends up empty.
        this.items = this.sourceItems.duplicate();
        while (items.isNotEmpty() && items.last().getType() != 0) {
            items.removeLast();
        }
    }

    //---------------------------------------------------------------
    // Measure logic

    /**
     * Measures items.
     */
    private void measureItems() {
        this.flexTotal = 0;
        this.fixedTotal = 0;
        this.bounds.reset();

        // Collect fixed (type 0) and flexible (type 1) sizes
        for (int i = 0; i < items.size(); i++) {
            TextRunStyle item = items.get(i);
            // Any type other than 0, 1 and 2 throws, which fails construction.
            switch (item.getType()) {
                case 0:
                    this.fixedTotal += item.getNaturalWidth();
                    break;
                case 1:
                    this.flexTotal += item.getNaturalWidth();
                    break;
                case 2:
                    // Type 2 does not contribute to the sizes
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        // Process item boundaries
        for (int i = 0; i < sourceItems.size(); i++) {
            // Bounds also cover the trailing items that collectItems dropped from layout.
            TextRunStyle item = sourceItems.get(i);
            // Update boundary
            this.bounds.includeBounds(item.getBounds());
        }
    }

    //---------------------------------------------------------------
    // Initialization

    /**
     * Create instance of the object.
     */
    public StackLayout(ListSegment<TextRunStyle> items) {
        // bounds must exist before measureItems resets it, and collectItems must fill items before
        // they are measured.
        this.bounds = new LineBox();
        this.sourceItems = items;

        collectItems();
        measureItems();
    }

    //---------------------------------------------------------------
    // Implementation of interface TextMarker

    /**
     * Gets bounds.
     */
    @Override
    public final BoundingBox getBounds() {
        return this.bounds;
    }

    /**
     * Gets shape.
     */
    @Override
    public final Document getFont() {
        // Options of the trimmed items are added in order, then given a fresh matrix translated by
        // originX across and by the scale value down.
        Options font = new Options();
        for (int i = 0; i < items.size(); i++) {
            TextRunStyle item = items.get(i);
            font.add(item.getOptions());
        }
        // Position shape
        font.setCurrent(new FloatMatrix());
        font.getCurrent().translate((float)originX, (float)this.height, 0);

        return font;
    }

    /**
     * Sets position.
     */
    @Override
    public final void setPosition(int textAlign, double left,
                                         double width) {
        this.originX = left;
        // width acts as a right edge; size leaves out type 2 items.
        double length = width - left;

        double size = flexTotal + fixedTotal;
        // With left 0, width 100 and size 60, the first item starts at 0 for case 0, at 20 for
        // case 1 and at 40 for case 2.
        switch (textAlign) {
            case 0:
                layoutForward(0);
                return;
            case 1:
                layoutForward((length - size) / 2);
                return;
            case 2:
                layoutForward(length - size);
                return;
            case 3:
                layoutScaled(length);
                return;
            default:
                throw new IllegalArgumentException("Specified argument was " + 
                    "out of the range of valid values.\r\nParameter name: " + 
                    "alignment");
        }
    }

    /**
     * Gets visibility flag.
     */
    @Override
    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Sets visibility flag.
     */
    @Override
    public final void setVisible(boolean value) {
        this.visible = value;
    }

    /**
     * Gets scale.
     */
    @Override
    public final double getScale() {
        // The scale value also serves as the vertical translation in getFont.
        return this.height;
    }

    /**
     * Sets scale.
     */
    @Override
    public final void setScale(double value) {
        this.height = value;
    }

    //---------------------------------------------------------------
    // Overridden common methods

    @Override
    public final String toString() {
        // Text comes from every source item, including those trimmed from layout.
        StringBuilder builder = new StringBuilder();
        for (TextRunStyle obj : this.sourceItems.getList()) {
            StringBuilders.appendObject(builder, obj);
        }
        return builder.toString();
    }
}
