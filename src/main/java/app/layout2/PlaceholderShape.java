/*
 * A ChartHolder whose offset and label setters accept values and discard them.
 */
package app.layout2;

final class PlaceholderShape extends ChartHolder {
    public PlaceholderShape(RuleIndex context) {
        super(context);
    }

    final void setOffsetX(double value) {
    }

    final void setOffsetY(double value) {
    }

    final void setLabel(String value) {
    }
}
