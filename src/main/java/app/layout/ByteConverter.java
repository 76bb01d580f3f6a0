/*
 * Holds a start point, an end point and a numeric style for a tool, with the style given directly
 * or derived from a category name. buildPath draws a straight segment only for style 2.
 */
package app.layout;


class ByteConverter extends ActiveTool {
    public ByteConverter(String category) {
        this(parseStyle(category));
    }

    /**
     * The position in styleNames picks the style: "line" gives 2 and "curve" gives 3, while
     * "lines", "standard" or any other name gives 1.
     */
    public static int parseStyle(String category) {
        switch (styleNames.indexOf(category)) {
            case 0:
                return 2;
            case 2:
                return 3;
            case 1:
            default:
                return 1;
        }
    }

    public ByteConverter(int flags) {
        style = flags;
    }

    public void setStartPoint(Point value) {
        startPoint = value;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public void setEndPoint(Point value) {
        endPoint = value;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public int getStyle() {
        return style;
    }

    /**
     * The opacity, width, title and second-label setters store nothing.
     */
    public void setOpacity(int value) {
    }

    public void setWidth(int value) {
    }

    public void setTitle(String value) {
    }

    public void setLabel2(String value) {
    }

    @Override
    public Path2 buildPath(Rect3 getBounds, boolean adjust, boolean createNew) {
        Path2 generalpath = new Path2();
        // A named tool whose start and end points both equal zero falls back to the base class
        // path.
        if (!StringUtil.isEmpty(getName())
                && Point.equalsPoint(getStartPoint(), Point.zero())
                && Point.equalsPoint(getEndPoint(), Point.zero())) {
            return super.buildPath(getBounds, adjust, createNew);
        }
        // Only style 2 adds a line; every other style returns an empty path.
        switch (getStyle()) {
            case 2:
                generalpath.addLine(getStartPoint(), getEndPoint());
                break;
        }
        return generalpath;
    }

    protected Point startPoint;
    protected Point endPoint;
    protected int style = 2;
    private static final AttributeIndex styleNames = new AttributeIndex("line", "lines", "curve", "standard");
}
