/*
 * A value holder filled once by its constructor and read through getters that return the stored
 * values.
 */
package app.layout2;

final class RepeatSpan
{
    private double values;
    private double rows;
    private double cols;
    private double bottom;
    private int right;
    private int top;
    private double[] left;
    
    /**
     * The getters return getLeft dx, getTop dy, getRight dh, getBottom anchorWidth, getCols
     * minItemsH, getRows minItemsV, and getValues the style array as passed.
     */
    RepeatSpan(final String key, final double dx, final double dy, final double dw, final double dh, final double anchorWidth, final double anchorHeight, final int minItemsH, final int minItemsV, final double[] style) {
        this.values = dx;
        this.rows = dy;
        this.cols = dh;
        this.bottom = anchorWidth;
        this.right = minItemsH;
        this.top = minItemsV;
        this.left = style;
    }
    
    final double[] getValues() {
        return this.left;
    }
    
    final int getRows() {
        return this.top;
    }
    
    final int getCols() {
        return this.right;
    }
    
    final double getBottom() {
        return this.bottom;
    }
    
    final double getRight() {
        return this.cols;
    }
    
    final double getTop() {
        return this.rows;
    }
    
    final double getLeft() {
        return this.values;
    }
}
