package app.layout2;

/**
 * An ODF form check box (form:checkbox): its id, which a draw:control names it by, its label and
 * value as plain strings (null until set), and the size the draw:control gives it, in points.
 */
class TextAttribute {
    private String id;
    private String value;
    private String label;
    private double width;
    private double height;

    /** The id of the control (form:id). */
    final String getName() {
        return this.id;
    }

    final void setId(String id) {
        this.id = id;
    }

    final String getLabel() {
        return this.label;
    }

    final void setLabel(String label) {
        this.label = label;
    }

    final void setValue(String value) {
        this.value = value;
    }

    final String getValue() {
        return this.value;
    }

    /** The width of the control in points (svg:width of its draw:control). */
    final double getWidth() {
        return this.width;
    }

    final void setWidth(double width) {
        this.width = width;
    }

    /** The height of the control in points (svg:height of its draw:control). */
    final double getHeight() {
        return this.height;
    }

    final void setHeight(double height) {
        this.height = height;
    }
}
