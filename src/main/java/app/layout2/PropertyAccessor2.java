package app.layout2;

/**
 * The WordArt text of a shape (the VML text path): its text, font and the flags that style it,
 * read from the shape's text path properties (192 text, 194 alignment, 195 size, 196 spacing,
 * 197 font, and the flags 241 on, 242 vertical, 245 stretch, 250 bold, 251 italic, 252 underline).
 */
final class PropertyAccessor2 {
    private final ShapeBase shape;

    PropertyAccessor2(ShapeBase shape) {
        this.shape = shape;
    }

    private boolean getFlag(int id) {
        return (Boolean) this.shape.getPropertyValue(id);
    }

    /** The text the path draws. */
    final String getName() {
        return (String) this.shape.getPropertyValue(192);
    }

    /** The font family of the text. */
    final String getTitle() {
        return (String) this.shape.getPropertyValue(197);
    }

    /** The alignment of the text along its path. */
    final int getIndex() {
        return (Integer) this.shape.getPropertyValue(194);
    }

    /** The font size in points (stored as a 16.16 fixed-point value). */
    final double getScaleX() {
        return ((Integer) this.shape.getPropertyValue(195)).intValue() / 65536.0;
    }

    /** The letter spacing as a factor, 1 for normal spacing (stored as 16.16 fixed point). */
    final double getScaleY() {
        return ((Integer) this.shape.getPropertyValue(196)).intValue() / 65536.0;
    }

    /** True when the shape draws its text along the path. */
    final boolean isEnabled() {
        return getFlag(241);
    }

    /** True when the letters stand vertically. */
    final boolean isSelected() {
        return getFlag(242);
    }

    /** True when the text is stretched to fill the shape. */
    final boolean isChecked() {
        return getFlag(245);
    }

    /** Bold text. */
    final boolean isVisible() {
        return getFlag(250);
    }

    /** Italic text. */
    final boolean isDefault() {
        return getFlag(251);
    }

    /** Underlined text. */
    final boolean isPinned() {
        return getFlag(252);
    }
}
