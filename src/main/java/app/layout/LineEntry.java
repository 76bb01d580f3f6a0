package app.layout;

/**
 * The data bar of a conditional-format rule (CF12 / CFEx data bar, the rule kind 3): the bar
 * colour, the shortest and longest bar as percents of the cell width, whether the cell value is
 * drawn beside the bar, the two points (cfvo) the bar length is scaled between and the bar
 * direction (0 by context, 1 left to right, 2 right to left).
 */
class LineEntry {

    /** The rule the data bar belongs to. */
    final ParentEntry condition;

    private ColorSpec color;

    private int minLength;

    private int maxLength = 100;

    private boolean showValue = true;

    private ObjectItem minPoint;

    private ObjectItem maxPoint;

    /** The BIFF data bar has no direction, so it is laid out by context. */
    private int direction;

    LineEntry(ParentEntry condition) {
        this.condition = condition;
    }

    ColorSpec getColor() {
        return this.color;
    }

    void setColor(ColorSpec color) {
        this.color = color;
    }

    int getMinLength() {
        return this.minLength;
    }

    void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    int getMaxLength() {
        return this.maxLength;
    }

    void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    boolean isShowValue() {
        return this.showValue;
    }

    void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    ObjectItem getMinPoint() {
        return this.minPoint;
    }

    void setMinPoint(ObjectItem minPoint) {
        this.minPoint = minPoint;
    }

    ObjectItem getMaxPoint() {
        return this.maxPoint;
    }

    void setMaxPoint(ObjectItem maxPoint) {
        this.maxPoint = maxPoint;
    }

    /** The kind of the lower point (ObjectItem types: 0 formula, 1 max, 2 min, 3 number, 4 percent, 5 percentile); 2 without one. */
    int getMinType() {
        return this.minPoint == null ? 2 : this.minPoint.getType();
    }

    int getDirection() {
        return this.direction;
    }

    void setDirection(int direction) {
        this.direction = direction;
    }

    /** Where the bars' axis sits (the x14 data bar's axisPosition code as Bytes.toAxisPosition maps it); 0 automatic. */
    private int axisPosition;

    int getAxisPosition() {
        return this.axisPosition;
    }

    void setAxisPosition(int axisPosition) {
        this.axisPosition = axisPosition;
    }

    /** The bar border: 0 none, 1 solid (the x14 data bar's border flag); none unless set. */
    private int borderType;

    int getBorderType() {
        return this.borderType;
    }

    void setBorderType(int borderType) {
        this.borderType = borderType;
    }

    private ColorSpec borderColor;

    /** The bar border colour; made (automatic) on first use, so the readers can copy a colour into it. */
    ColorSpec getBorderColor() {
        if (this.borderColor == null) {
            this.borderColor = new ColorSpec(true);
        }
        return this.borderColor;
    }

    private final Gradient gradient = new Gradient();

    /** How the bar is filled: a gradient or a solid colour, and the fill colour. */
    Gradient getGradient() {
        return this.gradient;
    }

    private final Negative negative = new Negative();

    /** How bars of negative values are drawn. */
    Negative getNegative() {
        return this.negative;
    }

    /** The bar fill: mode 1 a gradient (the Excel 2010 default), 0 a solid fill; its colour. */
    static final class Gradient {

        private int mode = 1;

        private ColorSpec color;

        int getMode() {
            return this.mode;
        }

        void setMode(int mode) {
            this.mode = mode;
        }

        /** The fill colour; made (automatic) on first use. */
        ColorSpec getColor() {
            if (this.color == null) {
                this.color = new ColorSpec(true);
            }
            return this.color;
        }
    }

    /**
     * The negative bars: fill and border each either their own colour (mode 1, unless set) or the
     * same as the positive bars (mode 0, the x14 record's flags).
     */
    static final class Negative {

        private int fillMode = 1;

        private int borderMode = 1;

        private ColorSpec fillColor;

        private ColorSpec borderColor;

        int getFillMode() {
            return this.fillMode;
        }

        void setFillMode(int fillMode) {
            this.fillMode = fillMode;
        }

        int getBorderMode() {
            return this.borderMode;
        }

        void setBorderMode(int borderMode) {
            this.borderMode = borderMode;
        }

        /** The negative bars' fill colour; made (automatic) on first use. */
        ColorSpec getFillColor() {
            if (this.fillColor == null) {
                this.fillColor = new ColorSpec(true);
            }
            return this.fillColor;
        }

        /** The negative bars' border colour; made (automatic) on first use. */
        ColorSpec getBorderColor() {
            if (this.borderColor == null) {
                this.borderColor = new ColorSpec(true);
            }
            return this.borderColor;
        }
    }
}
