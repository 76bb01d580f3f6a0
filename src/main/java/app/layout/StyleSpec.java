/*
 * Holds a picture's style values and copies them onto a PictureCell. apply first parses the width
 * and height declarations of rawStyle, then sets each transform property that differs from its
 * default, scaling zoom and ratio by 200 or into 16.16 fixed point, and last sets visibility.
 */
package app.layout;


class StyleSpec {
    /**
     * indexOf gives 0 for width and 1 for height; applyStyle ignores every other result.
     */
    private static final AttributeIndex DIMENSION_KEYS = new AttributeIndex("width", "height");
    String name;
    String unit;
    String rawStyle;
    boolean hidden;
    boolean locked;
    boolean visible = true;
    double skewX = 0.0d;
    double angle = 0.0d;
    double moveX = 0.0d;
    double moveY = 0.0d;
    double zoomLevel = -1.0d;
    double ratio = -1.0d;
    String extra;

    /**
     * Example: 0.75 becomes 150, and toRatio divides by 200 to undo it.
     */
    static double toPixels(double d) {
        return 200.0d * d;
    }

    static double toRatio(double d) {
        return d / 200.0d;
    }

    static void applyStyle(String str, SheetContext sheetContext, int dpi) {
        String[] declarations = StringUtil.split(str, ';');
        for (int i = 0; i < declarations.length; i++) {
            String[] pair = StringUtil.split(declarations[i], ':');
            // A declaration must split into exactly two parts, so one lacking a colon or holding a
            // second colon is skipped.
            if (pair.length == 2) {
                int index = DIMENSION_KEYS.indexOf(pair[0].trim());
                if (index != 0) {
                    if (index == 1) {
                        sheetContext.setHeight(NumberUtil5.convertLength(pair[1], "in", dpi));
                    }
                } else {
                    sheetContext.setWidth(NumberUtil5.convertLength(pair[1], "in", dpi));
                }
            }
        }
    }

    // Converts to 16.16 fixed point.
    int toFixed16(float f) {
        // Example: 2.25 gives 2 << 16 = 131072 plus 0.25 * 65536 = 16384, so 147456.
        int i = (int) f;
        return (i << 16) + ((int) ((f - i) * 65536.0f));
    }

    void apply(PictureCell pictureCell, int dpi) {
        if (this.rawStyle != null) {
            applyStyle(this.rawStyle, pictureCell, dpi);
        }
        if (this.angle != 0.0d) {
            pictureCell.getTransform().setRotation(this.angle);
        }
        if (this.moveX != 0.0d) {
            pictureCell.getTransform().setOffsetX(this.moveX);
        }
        if (this.moveY != 0.0d) {
            pictureCell.getTransform().setOffsetY(this.moveY);
        }
        if (this.skewX != 0.0d) {
            pictureCell.getTransform().setSkew(this.skewX);
        }
        // Zoom and ratio default to -1, so zero or negative values leave the transform unchanged.
        if (this.zoomLevel > 0.0d) {
            if (this.zoomLevel <= 1.0d) {
                // A zoom of 0.8 becomes 160 percent, while 1.5 becomes scale 3.0, i.e. 196608 in
                // 16.16.
                pictureCell.getTransform().setZoomPercent((int) toPixels(this.zoomLevel));
            } else {
                pictureCell.getTransform().setScale(toFixed16((float) this.zoomLevel * 2.0f));
            }
        }
        if (this.ratio > 0.0d) {
            pictureCell.getTransform().setRatio(toPixels(this.ratio));
        }
        pictureCell.setVisible(this.visible);
    }
}
