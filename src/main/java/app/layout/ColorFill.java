package app.layout;

import app.core.Color2;

/**
 * A fill of one solid colour.
 */
public class ColorFill extends ImageResource {

    private final Color2 color;

    public ColorFill(Color2 color) {
        this.color = color;
    }

    public Color2 getColor() {
        return color;
    }
}
