/*
 * Holds the settings of a tile fill: alignment, scale, offset and flip. writeTo serializes them as
 * an a:tile element. render applies them to a path's matrix as flip, then scale with page
 * resolution, then alignment, then offset. equals compares the doubles with a tolerance, and
 * duplicate copies all six fields.
 */
package app.layout2;

import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.PackedPoint;
import app.core.PageBox;
import app.core.PathShape;
import app.core.Preconditions;
import app.core.Rectangle;

class TypedValue implements Drawable2 {
    /**
     * Alignment codes 0 to 8 form a three-by-three grid read row by row: x goes left, center,
     * right and y goes top, middle, bottom, so 4 centers the tile and 8 puts it bottom right. Any
     * other code makes render throw.
     */
    private int alignment;

    private double scaleX = 1.0d;
    private double scaleY = 1.0d;
    private double offsetX;
    private double offsetY;
    /**
     * Flip codes 0 to 3 are passed straight to the path's counter; any other value makes render
     * throw.
     */
    private int flip;

    private void drawTileOffset(PathShape path) {
        FloatMatrix matrix = new FloatMatrix();
        matrix.translate((float) this.offsetX, (float) this.offsetY, 1);
        path.getMatrix().multiply(matrix, 1);
    }

    private void drawFlip(PathShape path) {
        switch (this.flip) {
            case 0:
                path.setCounter(0);
                return;
            case 1:
                path.setCounter(1);
                return;
            case 2:
                path.setCounter(2);
                return;
            case 3:
                path.setCounter(3);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    private void drawScale(PathShape path, PageBox page) {
        FloatMatrix matrix = new FloatMatrix();
        matrix.scale((float) this.scaleX, (float) this.scaleY, 1);
        // Multiplies the tile scale by 72 divided by the page resolution: at 144 the factor is
        // 0.5, and at 72 it is 1.
        matrix.scale((float) ((1.0d / page.getXResolution()) * 72.0d), (float) ((1.0d / page.getYResolution()) * 72.0d), 1);
        path.getMatrix().multiply(matrix, 1);
    }

    // Moves the scaled tile so that it lines up with the drawable area per the alignment code.
    private void drawAlignment(PathShape path, ListContext context, PageBox page) {
        float targetX;
        float targetY;
        float startY;
        // The page size is scaled by the tile scale only, not by the resolution factor, to give
        // the tile extent used for alignment.
        Rectangle clipRect = new Rectangle(0.0f, 0.0f, page.getWidthRounded(), page.getHeightRounded());
        FloatMatrix matrix = new FloatMatrix();
        matrix.scale((float) this.scaleX, (float) this.scaleY, 1);
        Rectangle targetRect = matrix.mapRect(clipRect);
        // The center's x is the low 32 bits of the packed value read as float bits, and its y
        // comes from PackedPoint.getY.
        long packedRect = FixedMath.getCenter(targetRect);
        Rectangle drawableRect = context.getBounds();
        // Moved to the origin, so only the drawable area's size matters. Example: drawable 300x200
        // and tile 200x100 give (50, 50) for code 4 and (100, 100) for code 8.
        Rectangle drawableRectOrigin = new Rectangle(0.0f, 0.0f, drawableRect.getWidth(), drawableRect.getHeight());
        long packedDrawableRect = FixedMath.getCenter(drawableRectOrigin);
        switch (this.alignment) {
            case 0:
                targetX = 0.0f;
                targetY = 0.0f;
                break;
            case 1:
                targetX = Float.intBitsToFloat((int) packedDrawableRect) - Float.intBitsToFloat((int) packedRect);
                targetY = 0.0f;
                break;
            case 2:
                targetX = drawableRectOrigin.getRight() - targetRect.getRight();
                targetY = 0.0f;
                break;
            case 3:
                targetX = 0.0f;
                targetY = PackedPoint.getY(packedDrawableRect) - PackedPoint.getY(packedRect);
                break;
            case 4:
                targetX = Float.intBitsToFloat((int) packedDrawableRect) - Float.intBitsToFloat((int) packedRect);
                targetY = PackedPoint.getY(packedDrawableRect) - PackedPoint.getY(packedRect);
                break;
            case 5:
                targetX = drawableRectOrigin.getRight() - targetRect.getRight();
                targetY = PackedPoint.getY(packedDrawableRect) - PackedPoint.getY(packedRect);
                break;
            case 6:
                targetX = 0.0f;
                targetY = drawableRectOrigin.getBottom() - targetRect.getBottom();
                break;
            case 7:
                targetX = Float.intBitsToFloat((int) packedDrawableRect) - Float.intBitsToFloat((int) packedRect);
                startY = drawableRectOrigin.getBottom();
                targetY = startY - targetRect.getBottom();
                break;
            case 8:
                targetX = drawableRectOrigin.getRight() - targetRect.getRight();
                targetY = drawableRectOrigin.getBottom() - targetRect.getBottom();
                break;
            default:
                throw new IllegalArgumentException();
        }
        path.getMatrix().translate(targetX, targetY, 1);
    }

    @Override
    public final int getKind() {
        return 2;
    }

    @Override
    public final void writeTo(AttributeWriter writer) {
        boolean scaleSign;
        // Writer mode 2 sets the flag that PercentUtil.formatValue uses for both sx and sy.
        if (writer.getMode() == 2) {
            scaleSign = true;
        } else {
            scaleSign = false;
        }
        writer.startElement("a:tile");
        writer.writeDoubleAttribute("tx", this.offsetX);
        writer.writeDoubleAttribute("ty", this.offsetY);
        writer.writeAttribute("sx", PercentUtil.formatValue(this.scaleX, scaleSign));
        writer.writeAttribute("sy", PercentUtil.formatValue(this.scaleY, scaleSign));
        writer.writeAttribute("flip", EnumConverter.flipToString(this.flip));
        writer.writeAttribute("algn", EnumConverter.toAlignmentName(this.alignment));
        writer.endElement();
    }

    @Override
    public final void render(PathShape path, ListContext context, PageBox page) {
        // Each step multiplies into the path matrix, and matrix products depend on order, so
        // reordering these calls changes where the tile lands.
        drawFlip(path);
        drawScale(path, page);
        drawAlignment(path, context, page);
        drawTileOffset(path);
    }

    @Override
    public final Drawable2 duplicate() {
        // Copying all six fields makes the copy equal to this value.
        TypedValue copy = new TypedValue();
        copy.alignment = this.alignment;
        copy.offsetX = this.offsetX;
        copy.scaleX = this.scaleX;
        copy.offsetY = this.offsetY;
        copy.scaleY = this.scaleY;
        copy.flip = this.flip;
        return copy;
    }

    /** The tile's horizontal scale (sx), 1 for none. */
    final double getScaleX() {
        return this.scaleX;
    }

    /** The tile's vertical scale (sy), 1 for none. */
    final double getScaleY() {
        return this.scaleY;
    }

    /**
     * No range check here; only render rejects a code outside 0 to 8.
     */
    final void setAlignment(int i) {
        this.alignment = i;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!Preconditions.sameHashAndClass(this, obj)) {
            return false;
        }
        TypedValue other = (TypedValue) obj;
        // Offsets and scales match through MathUtil.nearlyEqual, while alignment and flip must
        // match exactly.
        if (other.alignment == this.alignment && other.flip == this.flip && MathUtil.nearlyEqual(other.offsetX, this.offsetX) && MathUtil.nearlyEqual(other.scaleX, this.scaleX) && MathUtil.nearlyEqual(other.offsetY, this.offsetY) && MathUtil.nearlyEqual(other.scaleY, this.scaleY)) {
            return true;
        }
        return false;
    }

    /**
     * No range check here; only render rejects a code outside 0 to 3.
     */
    final void setFlip(int i) {
        this.flip = i;
    }

    @Override
    public int hashCode() {
        // Combines with XOR the same six fields that equals compares.
        return 0 ^ this.alignment ^ NumberFormatter.hashOf(this.offsetX) ^ NumberFormatter.hashOf(this.scaleX) ^ NumberFormatter.hashOf(this.offsetY) ^ NumberFormatter.hashOf(this.scaleY) ^ this.flip;
    }

    final void setOffsetY(double d) {
        this.offsetY = d;
    }

    final void setOffsetX(double d) {
        this.offsetX = d;
    }

    final void setScaleY(double d) {
        this.scaleY = d;
    }

    final void setScaleX(double d) {
        this.scaleX = d;
    }
}
