package app.core;

/**
 * The sample table of a gradient as a sampled function from the gradient position (0 to 1) to
 * RGB: 8 bits per component, evenly spaced samples of the colours between the stops.
 */
final class ImageParams {
    /** Samples of a gradient with stops. */
    private static final int SAMPLES = 256;

    private final GradientStop[] stops;
    private final int size;

    private ImageParams(GradientStop[] stops, int size) {
        this.stops = stops;
        this.size = size;
    }

    /** The gradient's stops, or its start and end colours when it has fewer than two stops. */
    static ImageParams create(BoxElement image) {
        GradientStop[] stops = image.getStops();
        if (stops == null || stops.length < 2) {
            return createInline(image);
        }
        GradientStop[] sorted = stops.clone();
        java.util.Arrays.sort(sorted, (a, b) -> Float.compare(a.getOffset(), b.getOffset()));
        return new ImageParams(sorted, SAMPLES);
    }

    /** Only the start and end colours: a two-sample table. */
    static ImageParams createInline(BoxElement image) {
        return new ImageParams(new GradientStop[] {
                new GradientStop(image.getStartColor(), 0f), new GradientStop(image.getEndColor(), 1f) }, 2);
    }

    float[] getDomain() {
        return new float[] {0f, 1f};
    }

    float[] getRange() {
        return new float[] {0f, 1f, 0f, 1f, 0f, 1f};
    }

    float[] getEncode() {
        return new float[] {0f, size - 1};
    }

    float[] getDecode() {
        return getRange();
    }

    int getSize() {
        return size;
    }

    int getBitsPerSample() {
        return 8;
    }

    /** Writes the samples, three bytes (red, green, blue) each. */
    void writeData(ByteSink2 out) {
        for (int i = 0; i < size; i++) {
            Color2 color = colorAt(size == 1 ? 0f : i / (float) (size - 1));
            out.writeByte((byte) color.getRed());
            out.writeByte((byte) color.getGreen());
            out.writeByte((byte) color.getBlue());
        }
    }

    /** The colour at position t, interpolated between the two stops around it. */
    private Color2 colorAt(float t) {
        if (t <= stops[0].getOffset()) {
            return stops[0].getColor();
        }
        for (int i = 1; i < stops.length; i++) {
            GradientStop a = stops[i - 1];
            GradientStop b = stops[i];
            if (t <= b.getOffset()) {
                float span = b.getOffset() - a.getOffset();
                float f = span <= 0f ? 1f : (t - a.getOffset()) / span;
                Color2 ca = a.getColor();
                Color2 cb = b.getColor();
                return new Color2(Math.round(ca.getRed() + (cb.getRed() - ca.getRed()) * f),
                        Math.round(ca.getGreen() + (cb.getGreen() - ca.getGreen()) * f),
                        Math.round(ca.getBlue() + (cb.getBlue() - ca.getBlue()) * f));
            }
        }
        return stops[stops.length - 1].getColor();
    }
}
