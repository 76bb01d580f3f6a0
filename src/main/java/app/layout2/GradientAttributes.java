package app.layout2;

import app.core.FloatMatrix;

/**
 * The attributes of an SVG linearGradient or radialGradient element: the gradient vector (x1, y1,
 * x2, y2; for a radial gradient the centre cx, cy and the focus fx, fy), the radii r and fr, the
 * units, spread method and gradientTransform, with the href and id it was read with. Each
 * coordinate keeps a flag telling whether it is a fraction of the bounding box (a percentage, or
 * a plain number under objectBoundingBox units) rather than a user-space length.
 */
final class GradientAttributes {
    private boolean linear;
    private boolean userSpace;
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private float r = 0.5F;
    private float fr;
    private boolean x1Set;
    private boolean y1Set;
    private boolean x2Set;
    private boolean y2Set;
    private boolean rSet;
    private boolean frSet;
    private int spreadMethod;
    private FloatMatrix transform;
    private String href;
    private String id;

    final boolean isLinear() {
        return this.linear;
    }

    final void setLinear(boolean value) {
        this.linear = value;
    }

    /** True for gradientUnits="userSpaceOnUse". */
    final boolean isUserSpace() {
        return this.userSpace;
    }

    final void setUserSpace(boolean value) {
        this.userSpace = value;
    }

    /**
     * How a plain number is read before its attribute is parsed: as a fraction of the bounding box
     * unless the gradient uses user-space units.
     */
    final boolean getInitialFlag() {
        return !this.userSpace;
    }

    final float getX1() {
        return this.x1;
    }

    final void setX1(float value) {
        this.x1 = value;
    }

    final float getY1() {
        return this.y1;
    }

    final void setY1(float value) {
        this.y1 = value;
    }

    final float getX2() {
        return this.x2;
    }

    final void setX2(float value) {
        this.x2 = value;
    }

    final float getY2() {
        return this.y2;
    }

    final void setY2(float value) {
        this.y2 = value;
    }

    final float getR() {
        return this.r;
    }

    final void setR(float value) {
        this.r = value;
    }

    final float getFr() {
        return this.fr;
    }

    final void setFr(float value) {
        this.fr = value;
    }

    /** Whether x1 (cx) is a fraction of the bounding box. */
    final boolean defaultX1Flag() {
        return this.x1Set;
    }

    final void setX1Set(boolean value) {
        this.x1Set = value;
    }

    /** Whether y1 (cy) is a fraction of the bounding box. */
    final boolean defaultY1Flag() {
        return this.y1Set;
    }

    final void setY1Set(boolean value) {
        this.y1Set = value;
    }

    /** Whether x2 (fx) is a fraction of the bounding box. */
    final boolean defaultX2Flag() {
        return this.x2Set;
    }

    final void setX2Set(boolean value) {
        this.x2Set = value;
    }

    /** Whether y2 (fy) is a fraction of the bounding box. */
    final boolean defaultY2Flag() {
        return this.y2Set;
    }

    final void setY2Set(boolean value) {
        this.y2Set = value;
    }

    /** Whether r is a fraction of the bounding box. */
    final boolean defaultRFlag() {
        return this.rSet;
    }

    final void setRSet(boolean value) {
        this.rSet = value;
    }

    /** Whether fr is a fraction of the bounding box. */
    final boolean defaultFrFlag() {
        return this.frSet;
    }

    final void setFrSet(boolean value) {
        this.frSet = value;
    }

    final int getSpreadMethod() {
        return this.spreadMethod;
    }

    final void setSpreadMethod(int value) {
        this.spreadMethod = value;
    }

    /** The gradientTransform, or null when the element has none. */
    final FloatMatrix getTransform() {
        return this.transform;
    }

    final void setTransform(FloatMatrix value) {
        this.transform = value;
    }

    final void setHref(String value) {
        this.href = value;
    }

    final void setId(String value) {
        this.id = value;
    }
}
