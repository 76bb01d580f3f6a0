package app.layout;

import app.core.Color2;

/**
 * A two-colour gradient fill of a background (BackgroundFill mode 2): its gradient type (the
 * direction the colours run in, as the fill was set) and its start and end colours. The shape it
 * fills gives its extent when it is drawn.
 */
public class GradientFill extends ImageResource {
    private final int type;
    private final Color2 startColor;
    private final Color2 endColor;

    public GradientFill(int type, Color2 startColor, Color2 endColor) {
        this.type = type;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getType() {
        return this.type;
    }

    public Color2 getStartColor() {
        return this.startColor;
    }

    public Color2 getEndColor() {
        return this.endColor;
    }
}
