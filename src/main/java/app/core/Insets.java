package app.core;

/**
 * Represents margins around rectangle expressed as values to shrink the 
 * rectangle with relative to its edges.
 */
public final class Insets { 
    private double left;
    private double right;
    private double top;
    private double bottom;

    /**
     * Creates instance of margins.
     * 
     * @param left Value representing relative inset of left side.
     * @param right Value representing relative inset of right side.
     * @param top Value representing relative inset of top side.
     * @param bottom Value representing relative inset of bottom side.
     */
    public Insets(double left, 
        double right,
        double top,
        double bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * Gets flag indicating if all insets are zero.
     */
    private boolean isZero() {
        // Exact comparison with zero, whereas equals uses areClose.
        return this.left == 0 && this.right == 0 && this.top == 0 && this.bottom == 0;
    }

    /**
     * Gets flag indicating if value represents empty margins.
     */
    public static boolean isEmptyOrNull(Insets m) {
        return m == null || m.isZero();
    }

    /**
     * Gets bottom inset value.
     */
    public final double getBottom() {
        return this.bottom;
    }
    
    /**
     * Gets left inset value.
     */
    public final double getLeft() {
        return this.left;
    }

    /**
     * Gets right inset value.
     */
    public final double getRight() {
        return this.right;
    }

    /**
     * Gets top inset value.
     */
    public final double getTop() {
        return this.top;
    }
    
    @Override
    public final boolean equals(Object obj) {
        // Null is never equal. Exact class comparison rejects any other type.
        if (ObjectUtils.isSameObject(null, obj)) {
            return false;
        }
        if (ObjectUtils.isSameObject(this, obj)) {
            return true;
        }
        if (obj.getClass() != Insets.class) {
            return false;
        }

        Insets margin = (Insets)obj;
        return MathUtil.areClose(left, margin.left) &&
               MathUtil.areClose(right, margin.right) &&
               MathUtil.areClose(top, margin.top) &&
               MathUtil.areClose(bottom, margin.bottom);
    }

    /**
     * Gets flag indicating if any margin value is positive.
     * 
     * @return True if at least one margin value is greater than zero.
     */
    public final boolean hasAny() {
        return this.left > 0 || this.right > 0 || this.top > 0 || this.bottom > 0;
    }

    /**
     * Applies value of margins to the rectangle and returns rectangle 
     * representing the boundaries of the specified margins.
     * 
     * @param rect A rectangle which is subject to applying of margins.
     * @return Rectangle representing boundaries of the specified margins.
     */
    public final IntRect insetRect(IntRect rect) {
        // Insets are fractions of the rect size, and negative values count as 0 here. Example:
        // left 0, width 200, left inset 0.1 and right inset 0.2 give l 20 and r 160.
        double l = rect.getLeft() + rect.getWidth() * Math.max(0, this.left);
        double r = rect.getLeft() + rect.getWidth() * (1 - Math.max(0, this.right));

        double t = rect.getTop() + rect.getHeight() * Math.max(0, this.top);
        double b = rect.getTop() + rect.getHeight() * (1 - Math.max(0, this.bottom));

        // Edges are converted with MathUtil.toInt before the rect is built.
        return IntRect.ofLtrb(MathUtil.toInt(l), MathUtil.toInt(t),
            MathUtil.toInt(r),
            MathUtil.toInt(b));
    }


    @Override
    public final int hashCode() {
        return ((DoubleUtil.hashOf(this.left) >> 1) ^
            (DoubleUtil.hashOf(this.right) << 3)) ^
            ((DoubleUtil.hashOf(this.top) << 1) ^
            (DoubleUtil.hashOf(this.bottom) >> 3));
    }

    /**
     * Crops image using insets.
     * 
     * @param imageBytes Source image bytes.
     * @return Cropped image.
     */
    public final BitmapImage cropImage(byte[] imageBytes) {
        BitmapImage image = new BitmapImage(imageBytes);
        try {
            IntRect rect = new IntRect(0, 0,
                image.getWidth(),
                image.getHeight());
            
            // Returns the cropped copy, and the source image is disposed even if cropping throws.
            return image.cropCopy(this.insetRect(rect));
        } finally {
            image.dispose();
        }
    }

    /**
     * Transforms specified rectangle from an image with crop applied to an 
     * image to an original rectangle.
     * 
     * @param rect Rectangle within an image with crop applied.
     * @return Rectangle in an original image.
     */
    public final Rectangle transformRectInverse(Rectangle rect) {
        // Only negative insets matter here, and the scale uses the sum of each pair. Example: left
        // -0.1 and right -0.1 give scaleX 1/1.2 ≈ 0.833, so l = x + w × 0.0833. Left -0.1 with
        // right 0.3 sums to 0.2, so scaleX stays 1.
        double scaleX = 1 / (1 - Math.min(0, this.left + this.right));
        double scaleY = 1 / (1 - Math.min(0, this.top + this.bottom));
        double croppedLeft = -Math.min(0, this.left);
        double croppedRight = -Math.min(0, this.right);
        double croppedTop = -Math.min(0, this.top);
        double croppedBottom = -Math.min(0, this.bottom);

        double l = rect.getX() + rect.getWidth() * croppedLeft * scaleX;
        double r = rect.getX() + rect.getWidth() * (1 - croppedRight * scaleX);
        double t = rect.getY() + rect.getHeight() * croppedTop * scaleY;
        double b = rect.getY() + rect.getHeight() * (1 - croppedBottom * scaleY);

        return Rectangle.fromLtrb((float)l, (float)t, (float)r, (float)b);
    }


    /**
     * Transforms specified rectangle from an original image to an image with 
     * crop applied.
     * 
     * @param rect Rectangle within original image.
     * @return Rectangle in a cropped image.
     */
    public final Rectangle transformRect(Rectangle rect) {
        // Raw inset values are used, including negative ones, unlike insetRect. Example: x 0,
        // width 100, left 0.25 gives l 25.
        double l = rect.getX() + rect.getWidth() * this.left;
        double r = rect.getX() + rect.getWidth() * (1 - this.right);
        double t = rect.getY() + rect.getHeight() * this.top;
        double b = rect.getY() + rect.getHeight() * (1 - this.bottom);

        return Rectangle.fromLtrb((float)l, (float)t, (float)r, (float)b);
    }
}
