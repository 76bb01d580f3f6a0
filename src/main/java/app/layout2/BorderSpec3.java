/*
 * Holds the four edge styles of a border, a thickness, a spacing, five display flags and a
 * separate modified mark. The no-argument constructor gives every edge the one DEFAULT_EDGE object
 * and makes the border visible and enabled, but not framed, shaded or blank. Edges are read back
 * by position through getSide. Thickness and spacing start at 1 whichever constructor is used.
 */
package app.layout2;

final class BorderSpec3
{
    private TextStyleKey topSide;
    private TextStyleKey bottomSide;
    private TextStyleKey leftSide;
    private TextStyleKey rightSide;
    private int thickness;
    private int spacing;
    private boolean frame;
    private boolean shaded;
    private boolean visible;
    private boolean blank;
    private boolean enabled;
    /**
     * Starts false, and neither constructor nor the other setters touch it; only setModified
     * changes it.
     */
    private boolean modified;
    /**
     * The same object is handed to each edge by the no-argument constructor and returned by
     * getSide for an unknown index; the static initializer sets it once.
     */
    private static TextStyleKey DEFAULT_EDGE;
    
    BorderSpec3() {
        this(BorderSpec3.DEFAULT_EDGE, BorderSpec3.DEFAULT_EDGE, BorderSpec3.DEFAULT_EDGE, BorderSpec3.DEFAULT_EDGE, false, false, true, false, true);
    }
    
    BorderSpec3(final TextStyleKey top, final TextStyleKey bottom, final TextStyleKey left, final TextStyleKey right, final boolean frame, final boolean shaded, final boolean visible, final boolean blank, final boolean enabled) {
        this.topSide = top;
        this.bottomSide = bottom;
        this.leftSide = left;
        this.rightSide = right;
        // Thickness and spacing are not constructor arguments; both start at 1 until their setters
        // change them.
        this.thickness = 1;
        this.spacing = 1;
        this.frame = frame;
        this.shaded = shaded;
        this.visible = visible;
        this.blank = blank;
        this.enabled = enabled;
    }
    
    final boolean isModified() {
        return this.modified;
    }
    
    final boolean isEnabled() {
        return this.enabled;
    }
    
    final boolean isBlank() {
        return this.blank;
    }
    
    final boolean isShaded() {
        return this.shaded;
    }
    
    final boolean isFrame() {
        return this.frame;
    }
    
    final boolean isVisible() {
        return this.visible;
    }
    
    final int getSpacing() {
        return this.spacing;
    }
    
    final int getThickness() {
        return this.thickness;
    }
    
    /**
     * Positions are 0 top, 1 bottom, 2 left and 3 right; any other value, such as 4 or -1, yields
     * DEFAULT_EDGE rather than throwing.
     */
    final TextStyleKey getSide(final int n) {
        switch (n) {
            case 0: {
                return this.topSide;
            }
            case 1: {
                return this.bottomSide;
            }
            case 2: {
                return this.leftSide;
            }
            case 3: {
                return this.rightSide;
            }
            default: {
                return BorderSpec3.DEFAULT_EDGE;
            }
        }
    }
    
    final void setSpacing(final int spacing) {
        this.spacing = spacing;
    }
    
    final void setThickness(final int thickness) {
        this.thickness = thickness;
    }
    
    final void setModified(final boolean modified) {
        this.modified = modified;
    }
    
    static {
        // Class initialization runs before any instance is made, so the constructors never see
        // this field unset.
        BorderSpec3.DEFAULT_EDGE = TextStyleKey.create(FieldElement.EMPTY, 1, true);
    }
}
