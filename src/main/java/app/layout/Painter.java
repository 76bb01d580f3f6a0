package app.layout;

import app.core.Color2;

/**
 * The fill a shape's source (SourceWrapper) paints with, as ActorHandle reads and edits it: its
 * type (0 none, 1 solid, 2 gradient, 3 texture, 4 picture, 5 pattern), the two colours of a
 * gradient and of a pattern, and its opacity in percent (100 opaque).
 */
class Painter {

    private int type;

    private final Colors gradient = new Colors();

    private final Colors pattern = new Colors();

    private int opacityPercent = 100;

    int getType() {
        return this.type;
    }

    void setType(int type) {
        this.type = type;
    }

    /** Whether the painter fills with the given fill type (0 none ... 5 pattern; ActorHandle's cycle of six). */
    boolean supports(int fillType) {
        return this.type == fillType;
    }

    /** The gradient's first and second colour. */
    Colors getGradient() {
        return this.gradient;
    }

    /** The pattern's fore and back colour. */
    Colors getPattern() {
        return this.pattern;
    }

    /** The pattern preset of a pattern fill (type 5); 0 (none) unless set. */
    private int subType;

    int getSubType() {
        return this.subType;
    }

    int getOpacityPercent() {
        return this.opacityPercent;
    }

    /** Sets the transparency, 0.0 (opaque) to 1.0 (clear): the opacity becomes the rest, in percent. */
    void setTransparency(double transparency) {
        this.opacityPercent = (int) Math.round((1.0 - transparency) * 100.0);
    }

    /** Takes over the source painter's fill: its type, gradient and pattern colours and opacity. */
    void copyFrom(Painter source) {
        if (source == null) {
            return;
        }
        this.type = source.type;
        this.gradient.copyFrom(source.gradient);
        this.pattern.copyFrom(source.pattern);
        this.opacityPercent = source.opacityPercent;
        this.subType = source.subType;
    }

    /** Whether the other painter paints the same: same type, colours and opacity. */
    boolean matches(Painter other, EmptyHolder2 context) {
        return other != null && this.type == other.type && this.opacityPercent == other.opacityPercent
                && this.gradient.sameAs(other.gradient) && this.pattern.sameAs(other.pattern);
    }

    /** A pair of colours (first and second); transparent until set. */
    static final class Colors {

        private Color2 color = Color2.TRANSPARENT;

        private Color2 secondColor = Color2.TRANSPARENT;

        Color2 getColor() {
            return this.color;
        }

        void setColor(Color2 color) {
            this.color = color;
        }

        Color2 getSecondColor() {
            return this.secondColor;
        }

        void copyFrom(Colors other) {
            this.color = other.color;
            this.secondColor = other.secondColor;
        }

        boolean sameAs(Colors other) {
            return Color2.sameColor(this.color, other.color) && Color2.sameColor(this.secondColor, other.secondColor);
        }
    }
}
