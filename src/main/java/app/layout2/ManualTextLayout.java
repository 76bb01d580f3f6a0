package app.layout2;

/**
 * The manual placement of a chart text body (c:manualLayout: x, y, w, h as fractions of the chart
 * space). A value that was never given is NaN; a layout with no value is empty, and the text is
 * then placed automatically.
 */
final class ManualTextLayout implements Cloneable {
    private double x = Double.NaN;
    private double y = Double.NaN;
    private double width = Double.NaN;
    private double height = Double.NaN;

    final boolean isEmpty() {
        return Double.isNaN(this.x) && Double.isNaN(this.y) && Double.isNaN(this.width) && Double.isNaN(this.height);
    }

    final ManualTextLayout deepCopy() {
        try {
            return (ManualTextLayout) clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
