package app.core;

/**
 * The stops of a gradient as two parallel arrays: ascending positions (0..1) and the ARGB colour
 * at each position.
 */
public final class ColorStops {
    private final float[] positions;
    private final int[] colors;

    public ColorStops(float[] positions, int[] colors) {
        this.positions = positions;
        this.colors = colors;
    }

    public float[] getPositions() {
        return positions;
    }

    public int[] getColors() {
        return colors;
    }
}
