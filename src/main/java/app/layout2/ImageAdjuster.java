package app.layout2;

import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.PdfStreamObject;

/**
 * Applies the source rectangle (a:srcRect) of a DrawingML picture to the stream object that draws
 * it. The insets are fractions of the picture: the part between them is what fills the shape box,
 * so the whole picture is enlarged by the cropped fractions and moved up and left by the left and
 * top ones. Negative insets shrink the picture inside the box instead. The caller clips the group
 * to the original box, which hides the cropped parts.
 */
final class ImageAdjuster {
    private ImageAdjuster() {
    }

    /**
     * Moves and resizes the visual so that the visible part of the picture covers its current
     * reference box. For example, a 100 wide box with left 0.25 and right 0.25 makes the picture
     * 200 wide, starting at -50.
     *
     * @param visual the picture, placed on the shape box
     * @param insets the crop (left, top, right, bottom as x, y, width, height)
     * @param context the shape being drawn; the crop belongs to the picture, not to the shape
     */
    static void apply(PdfStreamObject visual, Rectangle insets, ListContext context) {
        if (insets == null || !insets.isFinite()) {
            return;
        }

        double left = insets.getLeft();
        double top = insets.getTop();
        double right = insets.getRight();
        double bottom = insets.getBottom();

        // Nothing is cropped.
        if (MathUtil.isZero(left) && MathUtil.isZero(top) && MathUtil.isZero(right) && MathUtil.isZero(bottom)) {
            return;
        }

        double visibleWidth = 1.0 - left - right;
        double visibleHeight = 1.0 - top - bottom;

        // A crop that leaves no part of the picture is ignored: the picture keeps the box.
        if (visibleWidth <= 0 || visibleHeight <= 0 || MathUtil.isZero(visibleWidth) || MathUtil.isZero(visibleHeight)) {
            return;
        }

        app.core.Rectangle box = visual.getReference();
        double width = box.getWidth() / visibleWidth;
        double height = box.getHeight() / visibleHeight;
        double x = box.getX() - left * width;
        double y = box.getY() - top * height;

        visual.setObjectNumber(PackedPoint.pack((float) x, (float) y));
        visual.setGeneration(FloatPacker.pack((float) width, (float) height));
    }
}
