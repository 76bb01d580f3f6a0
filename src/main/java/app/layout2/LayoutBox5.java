/*
 * Base for layout boxes tied to an options node and a shape, with frame and content rectangles
 * that subclasses set and read through the protected accessors. Its static helpers clamp a
 * rectangle's size and combine position and size into image bounds, correcting for quarter-turn
 * rotation and for cached group sizes.
 */
package app.layout2;

import app.core.Casts;
import app.core.FixedMath;
import app.core.FloatPacker;
import app.core.Options;
import app.core.Rectangle;

abstract class LayoutBox5 {
    private Rectangle frameBounds;
    private Rectangle contentBounds;
    private Options       node;
    private ShapeBase     element;

    LayoutBox5(Options node, ShapeBase element) {
        this.node = node;
        this.element = element;
    }

    // Caps width and height at 1584.
    protected static Rectangle clampSize(Rectangle bounds) {
        float w = bounds.getWidth();
        float h = bounds.getHeight();
        if (w > 1584.0F) { w = 1584.0F; }
        if (h > 1584.0F) { h = 1584.0F; }
        return new Rectangle(bounds.getX(), bounds.getY(), w, h);
    }

    /**
     * Combines the position with the size, first rotating the size by 90 degrees for quarter-turn
     * shapes. For such shapes with vertical alignment 0 and a nonzero horizontal alignment, whose
     * parent is a Document at compatibility 15 or later, y moves by half the difference of the
     * sides. A 40 by 100 size gives a shift of -30, moving the box 30 down.
     */
    protected static Rectangle computeImageBounds(Rectangle bounds, Rectangle size, ShapeBase shape) {
        boolean quarterTurn = PageLayout.isQuarterTurn((float) shape.getRotation());
        if (quarterTurn) {
            size = FixedMath.rotate(size, 90.0F);
        }
        Rectangle result = Rectangle.combine(bounds, size);
        Document document = Casts.safeCast(shape.getParentNode(), Document.class);
        if (quarterTurn && shape.getVerticalAlignment() == 0 && shape.getHorizontalAlignment() != 0 && document != null && document.getViewSettings().isCompatAtLeast15()) {
            float shift = (size.getWidth() - size.getHeight()) / 2.0F;
            result = new Rectangle(result.getX(), result.getY() - shift, result.getWidth(), result.getHeight());
        }
        // Cached sizes override the computed ones only for shapes with group info that are not
        // renderable. Each positive cached side replaces its side and resets the matching
        // coordinate to 0; a non-positive one leaves that side unchanged.
        if (!FloatPacker.isZeroBits(shape.getCachedBounds()) && shape.hasGroupInfo() && !shape.isRenderable()) {
            float x = result.getX();
            float y = result.getY();
            float width = result.getWidth();
            float height = result.getHeight();
            // The low 32 bits hold the width, the high 32 bits the height.
            if (Float.intBitsToFloat((int) shape.getCachedBounds()) > 0.0F) {
                width = Float.intBitsToFloat((int) shape.getCachedBounds());
                x = 0.0F;
            }
            if (FloatPacker.highFloat(shape.getCachedBounds()) > 0.0F) {
                height = FloatPacker.highFloat(shape.getCachedBounds());
                y = 0.0F;
            }
            result = new Rectangle(x, y, width, height);
        }
        return result;
    }

    protected final void setFrameBounds(Rectangle t) {
        this.frameBounds = t;
    }

    protected final void setContentBounds(Rectangle t) {
        this.contentBounds = t;
    }

    protected final void reset() {
    }

    protected final Rectangle getFrameBounds() {
        return this.frameBounds;
    }

    protected final Rectangle getContentBounds() {
        return this.contentBounds;
    }

    protected final ShapeBase getElement() {
        return this.element;
    }

    protected final Options getNode() {
        return this.node;
    }

}
