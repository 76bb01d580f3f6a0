package app.font.cff;

/**
 * An arrowhead line end: a triangle width pen widths across and height pen widths long, its tip
 * at the line's end. A notch (0..1) pulls the middle of the base towards the tip by that fraction
 * of the height, giving a stealth arrow; 0 is a plain triangle.
 */
public class ArrowHead extends LineDecoration {
    private final float width;
    private final float height;
    private float notch;

    public ArrowHead(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public float getNotch() {
        return this.notch;
    }

    public void setNotch(float notch) {
        this.notch = Math.max(0f, Math.min(1f, notch));
    }

    /**
     * The outline in pen widths, tip at the origin pointing along +y (the line runs back along -y):
     * tip, right base corner, notch point, left base corner.
     */
    public float[] getOutline() {
        float back = -this.height;
        float notchY = back + this.height * this.notch;
        return new float[] {0f, 0f, this.width / 2f, back, 0f, notchY, -this.width / 2f, back};
    }

    /** The line stops at the base of the arrow (at the notch for a notched one). */
    @Override
    public float getInset() {
        return this.height * (1f - this.notch);
    }
}
