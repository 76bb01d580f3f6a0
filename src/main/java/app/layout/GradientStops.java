package app.layout;

import app.core.Color2;

/**
 * The colours of a multi-colour gradient and where each sits along it, from 0 at the start to 1
 * at the end; the two arrays have the same length.
 */
public class GradientStops {

    private Color2[] colors;

    private float[] positions;

    public GradientStops() {
        this(0);
    }

    /**
     * Room for count stops, all still unset.
     */
    public GradientStops(int count) {
        this.colors = new Color2[count];
        this.positions = new float[count];
    }

    public void setColors(Color2[] colors) {
        this.colors = colors;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public Color2[] getColors() {
        return this.colors;
    }

    public float[] getPositions() {
        return this.positions;
    }
}
