/*
 * Composes shape transforms down a hierarchy. derive builds a child from its parent: it translates
 * and scales the child's working copy of its geometry with the parent's cached path and origin
 * factors, derives the child's own origin factors, caches a new center path for rectangles, and
 * accumulates the flip log, rotation offset and sign flips. Each step reads state the one before
 * it set, and the parent is only read. buildMatrix and computeDelta turn the accumulated state
 * into matrices.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.PackedPoint;

/**
 * Accumulated transform of a shape relative to its parents.
 *
 * <p>The instance tracks both the base model and the transformed "working"
 * model so rotation, offset and the resulting coordinate matrix agree.</p>
 */
final class ShapeTransform {

    /**
     * Accumulated rotation amount, normalized in buildMatrix; each level adds its base transform's
     * getHours times the parent's sign product.
     */
    private double offsetX;
    /**
     * Sign factors start at 1, and each derive negates them per flip.
     */
    private double scaleY;
    private double scaleX;
    /**
     * Parent's log with this level's flip matrix concatenated; computeDelta maps through it.
     */
    private FloatMatrix transformLog;
    /**
     * Rewritten only by commitPath for rectangles; children read it in applyOffset.
     */
    private FloatMatrix cachedPath;
    /**
     * Origin factors start at 1 and are multiplied down the hierarchy by applyScale.
     */
    private double originY;
    private double originX;
    private ShapeGeometry2 baseModel;
    private ShapeGeometry2 workingModel;

    ShapeTransform() {
        this(new ShapeGeometry2());
    }

    private ShapeTransform(ShapeGeometry2 initial) {
        this.scaleX = this.scaleY = 1;
        this.transformLog = new FloatMatrix();
        this.cachedPath = new FloatMatrix();
        this.originX = this.originY = 1;
        this.baseModel = initial;
        // The working model is a copy, so translation and scaling leave the base model as the
        // reference for center shifts.
        this.workingModel = initial.copy();

    }

    /**
     * True for getMinutes values in [45, 135) or [225, 315): 90 is vertical, while 180 and 315 are
     * not. Vertical shapes swap the x and y factors in applyOffset and applyScale.
     */
    private static boolean isVertical(ClockTime w) {
        double s = w.getMinutes();
        return s >= 45 && s < 135 ||
            s >= 225 && s < 315;
    }

    private void copyFrom(ShapeTransform other) {
        // Log the flip matrix of the working model on top of the parent's log
        FloatMatrix matrix = getWorkingModel().getFlipMatrix();
        this.transformLog = other.transformLog.copy();
        this.transformLog.concat(matrix, 0);

        // Flag 1 flips horizontally, 2 vertically and 3 both; any other value flips neither.
        int flags = getBaseModel().getFlags();

        boolean flipH = flags == 1 ||
            flags == 3;

        boolean flipV = flags == 2 ||
            flags == 3;

        // Example: parent offset 10, parent scales -1 and 1, hours 30 gives 10 + 30 * -1 = -20.
        this.offsetX = other.offsetX +
            this.getBaseModel().getTransform().getHours() * other.scaleX * other.scaleY;

        // Example: parent scales 1 and 1 with flag 3 give scaleX -1 and scaleY -1.
        this.scaleX = other.scaleX * (flipH ? -1 : 1);
        this.scaleY = other.scaleY * (flipV ? -1 : 1);
    }

    /**
     * Moves the working model by how far the parent's cached path moves its center, then scales it
     * by the parent's origin factors, swapped when the base is vertical.
     */
    private void applyOffset(ShapeTransform other) {

        long centerPoint = getWorkingModel().getCenter();

        // Apply path translations from parent element
        long parentOffset = other.cachedPath.mapPackedPoint(centerPoint);

        // the low 32 bits of a packed point hold x as float bits
        float newX =
            Float.intBitsToFloat((int) parentOffset);

        float currentX =
            Float.intBitsToFloat((int) centerPoint);

        float deltaX = newX - currentX;
        float deltaY = PackedPoint.getY(parentOffset) - PackedPoint.getY(centerPoint);

        getWorkingModel().translate(deltaX, deltaY);

        if (isVertical(getBaseModel().getTransform())) {
            getWorkingModel().scale(other.originY, other.originX);
        } else {
            getWorkingModel().scale(other.originX, other.originY);
        }

    }
    /**
     * Multiplies the parent's factors crosswise: originX uses getScaleY and originY uses
     * getScaleX, and a vertical base also swaps the parent's factors. Example: parent 2 and 3,
     * scaleX 0.5 and scaleY 4, not vertical, gives originX 8 and originY 1.5.
     */
    private void applyScale(ShapeTransform other) {

        if (isVertical(getBaseModel().getTransform())) {
            this.originX = other.originY * getBaseModel().getScaleY();
            this.originY = other.originX * getBaseModel().getScaleX();
        } else {
            this.originX = other.originX * getBaseModel().getScaleY();
            this.originY = other.originY * getBaseModel().getScaleX();
        }
    }

    private ShapeGeometry2 getWorkingModel() {
        if (workingModel == null) {
            this.workingModel = new ShapeGeometry2();
        }
        return workingModel;
    }

    private ShapeGeometry2 getBaseModel() {
        if (baseModel == null) {
            this.baseModel = new ShapeGeometry2();
        }
        return baseModel;
    }

    /**
     * Schreibt die veränderten Werte in cachedPath.
     */
    private void commitPath() {
        // Only rectangles get a new path, other shapes keep the one built at construction. The
        // path is the working rectangle's center matrix for this level's origin factors, shifted
        // by how far its center moved from the base's, so it must follow applyScale.
        if (!(getWorkingModel() instanceof RectangleShape)) {
            return;
        }
        RectangleShape left = (RectangleShape) getWorkingModel();
        RectangleShape right = (RectangleShape) getBaseModel();

        float xOffset = Float.intBitsToFloat((int) left.centerPacked()) -
            Float.intBitsToFloat((int) right.centerPacked());

        float yOffset = PackedPoint.getY(left.centerPacked()) -
            PackedPoint.getY(right.centerPacked());

        cachedPath = left.buildCenterMatrix(originX, originY);
        cachedPath.translate(xOffset, yOffset, 0);

        left.captureDefaults();
    }

    /**
     * applyOffset reads the parent's path and factors, applyScale sets the factors that commitPath
     * uses, and copyFrom reads the flip matrix of the already moved working model.
     */
    final ShapeTransform derive(ShapeGeometry2 model) {

        ShapeTransform next = new ShapeTransform(model);
        next.applyOffset(this);
        next.applyScale(this);
        next.commitPath();
        next.copyFrom(this);
        return next;
    }

    /**
     * Steps are added in this order: shift by minus the base anchor (or center) divided by
     * pointsPerInch and zoomX, scale by the origin factors times those values, apply the flip
     * signs, rotate by the normalized offset only when horizontal is true, and shift back by the
     * anchor.
     */
    final FloatMatrix buildMatrix(float pointsPerInch, float zoomX, boolean horizontal) {
        FloatMatrix result = new FloatMatrix();
        float centerX = Float.intBitsToFloat((int) getBaseModel().getAnchorOrCenter());
        float centerY = PackedPoint.getY(getBaseModel().getAnchorOrCenter());

        result.translate(-centerX / pointsPerInch, -centerY / zoomX, 1);
        result.scale((float) (this.originX * pointsPerInch), (float) (this.originY * zoomX),
            1);
        result.scale((float) this.scaleX, (float) this.scaleY, 1);
        if (horizontal) {
            result.rotate((float) (MathUtil.normalizeAngle(this.offsetX)), 1);
        }
        result.translate(centerX, centerY, 1);
        return result;
    }

    /**
     * Children derived afterwards start from these values, since copyFrom reads the parent's
     * offset and scales.
     */
    final void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }
    final void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }
    final void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    final double getOffsetX() {
        return offsetX;
    }

    final double getScaleY() {
        return scaleY;
    }

    final double getScaleX() {
        return scaleX;
    }

    /**
     * Adds two translations: from the base center to the working center mapped through
     * transformLog, then from the base's anchor (or center) to the base center.
     */
    final FloatMatrix computeDelta() {
        long workingCenter = getBaseModel().getCenter();
        long workingCenter2 = getWorkingModel().getCenter();
        long mappedPoint = this.transformLog.mapPackedPoint(workingCenter2);
        FloatMatrix deltaMatrix = new FloatMatrix();

        deltaMatrix.translate(
            Float.intBitsToFloat((int) mappedPoint) -
                Float.intBitsToFloat((int) workingCenter),
            PackedPoint.getY(mappedPoint) -
                PackedPoint.getY(workingCenter), 0);

        float tempX = Float.intBitsToFloat((int) getBaseModel().getAnchorOrCenter());
        float tempY = PackedPoint.getY(getBaseModel().getAnchorOrCenter());

        deltaMatrix.translate(
            Float.intBitsToFloat((int) workingCenter) -
                tempX,
            PackedPoint.getY(workingCenter) -
                tempY, 0);

        return deltaMatrix;
    }
}
