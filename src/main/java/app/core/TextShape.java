package app.core;

import app.layout2.CodeRun;

/**
 * A text leaf of a drawing tree: a string drawn in one font from a position on its baseline,
 * filled with a paint and optionally outlined. The spacing packs the advance width of the text
 * and its height above the baseline. Like a {@link PathElement} it may carry a transform and a
 * clip path; a hidden text takes part in the layout but is not painted.
 */
public class TextShape extends Document implements KeyPairSource {

    private FontLayout font;

    private Template fill;

    private Color2 outlineColor;

    private long position;

    private String text;

    private long spacing;

    private float outlineWidth;

    private boolean shaped;

    private CodeRun[] fragments;

    private boolean hidden;

    private FloatMatrix transform;

    private PathSegments clipPath;

    private NamedValue3 layout;

    /**
     * A text filled with a paint and not outlined; its spacing is measured with the font (0 when
     * there is no font or text).
     */
    public TextShape(FontLayout font, Template fill, long position, String text) {
        this.font = font;
        this.fill = fill;
        this.outlineColor = Color2.TRANSPARENT;
        this.position = position;
        this.text = text;
        this.spacing = font != null && text != null ? font.measurePacked(text) : 0L;
    }

    /** A text whose spacing is measured with the font. */
    public TextShape(FontLayout font, Color2 color, Color2 outlineColor, long position, String text,
            float outlineWidth) {
        this(font, color, outlineColor, position, text, font.measurePacked(text), outlineWidth);
    }

    public TextShape(FontLayout font, Color2 color, Color2 outlineColor, long position, String text,
            long spacing, float outlineWidth) {
        this(font, color, outlineColor, position, text, spacing, outlineWidth, false);
    }

    /**
     * @param shaped whether the text was shaped (its glyphs placed by a shaping engine) rather than
     *               laid out character by character
     */
    public TextShape(FontLayout font, Color2 color, Color2 outlineColor, long position, String text,
            long spacing, float outlineWidth, boolean shaped) {
        this(font, color, outlineColor, position, text, spacing, outlineWidth, shaped, null);
    }

    /** @param fragments the glyph runs of the text, or null when it is drawn from its characters */
    public TextShape(FontLayout font, Color2 color, Color2 outlineColor, long position, String text,
            long spacing, float outlineWidth, boolean shaped, CodeRun[] fragments) {
        this(font, color, outlineColor, position, text, spacing, outlineWidth, shaped, fragments, false);
    }

    public TextShape(FontLayout font, Color2 color, Color2 outlineColor, long position, String text,
            long spacing, float outlineWidth, boolean shaped, CodeRun[] fragments, boolean hidden) {
        this.font = font;
        this.fill = new ColorOperator(color);
        this.outlineColor = outlineColor;
        this.position = position;
        this.text = text;
        this.spacing = spacing;
        this.outlineWidth = outlineWidth;
        this.shaped = shaped;
        this.fragments = fragments;
        this.hidden = hidden;
    }

    @Override
    public void accept(ContentVisitor visitor) {
        visitor.visitTextShape(this);
    }

    /** A copy of this text, not yet in any group, with its own transform. */
    @Override
    public Document copyState() {
        TextShape copy = (TextShape) super.copyState();
        if (transform != null) {
            copy.transform = transform.copy();
        }
        return copy;
    }

    public final FontLayout getFont() {
        return font;
    }

    /** The fill color; black when the text is filled with a paint other than a solid color. */
    public final Color2 getColor() {
        if (fill instanceof ColorOperator) {
            return ((ColorOperator) fill).getColor();
        }
        return fill == null ? null : Color2.BLACK;
    }

    public final void setColor(Color2 color) {
        this.fill = new ColorOperator(color);
    }

    public final Color2 getOutlineColor() {
        return outlineColor;
    }

    public final void setOutlineColor(Color2 outlineColor) {
        this.outlineColor = outlineColor;
    }

    public final float getOutlineWidth() {
        return outlineWidth;
    }

    public final String getText() {
        return text;
    }

    /** The start of the baseline, packed. */
    public final long getPosition() {
        return position;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    /** The advance width and the height above the baseline, packed. */
    public final long getSpacing() {
        return spacing;
    }

    public final void setSpacing(long spacing) {
        this.spacing = spacing;
    }

    public final boolean isShaped() {
        return shaped;
    }

    public final CodeRun[] getFragments() {
        return fragments;
    }

    /** Whether the text is hidden: laid out but not painted. */
    public final boolean isLocked() {
        return hidden;
    }

    /** The link or field area the text belongs to, or null. */
    public final NamedValue3 getLayout() {
        return layout;
    }

    public final void setLayout(NamedValue3 layout) {
        this.layout = layout;
    }

    /** The transform from the text's coordinates to its group's, or null. */
    @Override
    public final FloatMatrix getCurrent() {
        return transform;
    }

    public final void setCurrent(FloatMatrix transform) {
        this.transform = transform;
    }

    /** Same as {@link #setCurrent(FloatMatrix)}. */
    public final void setMatrix(FloatMatrix transform) {
        setCurrent(transform);
    }

    /**
     * The slant of synthetic italic text (every caller applies it only for a synthetic italic
     * face): a shear by tan 12 degrees around the text's baseline point, so glyphs lean right as
     * they rise (y grows downwards).
     */
    public final FloatMatrix getRotatedTransform() {
        float k = (float) Math.tan(Math.toRadians(12));
        float baseline = PackedPoint.getY(position);
        return new FloatMatrix(1f, 0f, -k, 1f, k * baseline, 0f);
    }

    /** The clip path, or null. */
    @Override
    public final PathSegments getPublicKey() {
        return clipPath;
    }

    public final void setTransform(PathSegments clipPath) {
        this.clipPath = clipPath;
    }

    public final float getX() {
        return Float.intBitsToFloat((int) position);
    }

    /** The baseline. */
    public final float getBottom() {
        return PackedPoint.getY(position);
    }

    /** The baseline moved by the font height. */
    public final float getTop() {
        return getBottom() + font.getHeight();
    }

    /** The box of the text: its advance width, from the ascent above the baseline down by the font height. */
    public final Rectangle getRectangle() {
        float width = Float.intBitsToFloat((int) spacing);
        return new Rectangle(getX(), getBottom() - font.getAscent(), width, font.getHeight());
    }

    /** The middle of {@link #getRectangle()}, packed. */
    public final long getCenterPoint() {
        Rectangle box = getRectangle();
        return PackedPoint.pack(box.getX() + box.getWidth() / 2.0F, box.getY() + box.getHeight() / 2.0F);
    }
}
