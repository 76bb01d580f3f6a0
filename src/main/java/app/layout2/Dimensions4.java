/*
 * Holds a width, a height and a largest extent: heights raise the extent and negative widths are
 * rejected. merge grows the three values to cover a cell, and clamp caps all three at 31680.
 */
package app.layout2;

final class Dimensions4 {

    private int width;
    private int height;
    private int maxExtent;

    Dimensions4() {
    }

    /**
     * maxExtent is assigned after setHeight, so the given extent wins: (10, 500, 300) ends with
     * extent 300, not 500.
     */
    Dimensions4(int width, int height, int maxExtent) {
        setWidth(width);
        setHeight(height);
        this.maxExtent = maxExtent;
    }

    Dimensions4(Dimensions4 style) {
        setWidth(style.width);
        setHeight(style.height);
        maxExtent = style.maxExtent;
    }

    final void setWidth(int i) {
        if (i < 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        } else {
            width = i;
        }
    }

    /**
     * Only raises the extent, so with an extent of 300 a height of 200 leaves it at 300.
     */
    final void setHeight(int i) {
        height = i;
        if (maxExtent < i) maxExtent = i;
    }

    final void setMaxExtent(int i) {
        maxExtent = i;
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }

    final int getMaxExtent() {
        return maxExtent;
    }

    final void merge(CellSpec cellSpec) {
        Dimensions4 cellStyle = cellSpec.getStyle();
        setWidth(Math.max(width, cellStyle.width));
        setHeight(Math.max(height, cellStyle.height));
        // A cell with absolute width contributes its own maxExtent; any other cell contributes
        // only its height.
        int cellExtent = cellSpec.getWidth().isAbsolute() ? cellStyle.maxExtent : cellStyle.height;
        maxExtent = Math.max(maxExtent, cellExtent);
        maxExtent = Math.max(maxExtent, height);
    }

    final void clamp() {
        setWidth(Math.min(width, 31680));
        setHeight(Math.min(height, 31680));
        maxExtent = Math.min(maxExtent, 31680);
    }

}
