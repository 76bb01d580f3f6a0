/*
 * Builds an Android LinearGradient from a BoxElement and installs it as this paint's shader. The
 * constructor first places a horizontal start and end point from the element's bounds. It then
 * takes stop positions and colours from explicit stops, from a position list with colours blended
 * between two colours, or from a two-stop default. Last, it applies the element's transform and
 * spread mode. All work happens once in the constructor, and the fields keep its results.
 */
package app.core;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;

/**
 * Linear shader used to draw a linear gradient. This shader can be used to do
 * interpolation through multiple colours.
 */
public final class LinearGradientShader extends app.core.BitmapPaint {


    /**
     * Stop positions and offsets that interpolateColors uses when the element supplies none.
     */
    private static final float[] DEFAULT_POSITIONS = {0.0f, 1.0f};
    private static final float[] DEFAULT_OFFSETS = {0.0f, 1.0f};
    private Rectangle bounds;
    private PointF startPoint, endPoint;
    private float[] positions;
    private int[] colors;
    /**
     * Local matrix of the shader, built from the element's transform, so the gradient points are
     * in the element's coordinate space.
     */
    private final Matrix matrix;
    private Shader.TileMode tileMode;

    /**
     * Constructs a new linear gradient linking two colours.
     *
     * @param element - the element describing the gradient
     */
    public LinearGradientShader(BoxElement element) {
        // Compute the path along which the gradient is drawn.
        computeEndpoints(element);
        // Ensure the mStart and mEnd points are not null.
        if (startPoint == null || endPoint == null) {
            throw new NullPointerException("Start and mEnd points must be non-null");
        }

        // PointF.equals compares coordinates; since both points share y, this rejects bounds whose
        // x equals their width.
        if(startPoint.equals(endPoint))
            throw new IllegalArgumentException("Start point cannot equal endpoint");

        // Setup the gradient positions and mColors.
        setupStopsAndColors(element);

        if (positions == null || positions.length == 0) {
            throw new IllegalArgumentException("Interpolation mColors or blend attributes "
                    + "cannot be empty");
        }

        matrix = AffineMatrix.fromAffine(element.getTransform());
        tileMode = Shader.TileMode.REPEAT;

        // Spread modes 0 and 4 keep REPEAT; any other value mirrors.
        if (element.getSpreadMode() != 0 && element.getSpreadMode() != 4) {
            tileMode = Shader.TileMode.MIRROR;
        }

        // Create the gradient shader.
        LinearGradient linearGradient = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                colors,
                positions, tileMode);
        linearGradient.setLocalMatrix(matrix);
        this.setShader(linearGradient);
    }

    /**
     * Interpolates the mColors between the mStart and mEnd gradients.
     */
    private static int[] interpolateColors(BoxElement element) {
        // Create the list to store interpolated mColors.
        IntList stopColours = new IntList();

        // getYPosition supplies the start colour and getXPosition the end colour, here and in the
        // default branch of setupStopsAndColors.
        int startColor = element.getYPosition().getArgb();
        int endColor = element.getXPosition().getArgb();

        // Colours are produced only when the element has no stops; otherwise the result is empty.
        if(element.getStops()==null) {

            float[] positions = element.getPositions();
            if (positions == null)
                positions = DEFAULT_POSITIONS;
            // offsets needs at least as many entries as positions, or the loop below indexes past
            // its end.
            float[] offsets = element.getOffsets();

            if (offsets == null)
                offsets = DEFAULT_OFFSETS;

            // Compute the interpolated mColors.
            final int count = positions.length;
            final float r0 = Color.red(startColor);
            final float g0 = Color.green(startColor);
            final float b0 = Color.blue(startColor);


            final float r1 = Color.red(endColor);
            final float g1 = Color.green(endColor);
            final float b1 = Color.blue(endColor);


            // Each colour is a per-channel blend weighted by offsets[i] and truncated to int;
            // Color.rgb makes it opaque, dropping both alphas. Example: red 255 to 0 with offset
            // 0.25 gives 255*0.75 = 191.25, so 191.
            for (int i = 0; i < count; i++) {
                float startWeight = (1f - offsets[i]);
                float endWeight =  offsets[i];
                stopColours.add(Color.rgb(
                        (int)(r0*startWeight+r1*endWeight),
                        (int)(g0*startWeight+g1*endWeight),
                        (int)(b0*startWeight+b1*endWeight)

                ));
            }
        }

        return stopColours.toArray();
    }

    /**
     * Fills positions and colors as parallel arrays, taking explicit stops first, then element
     * positions with blended colours, then a two-stop default.
     */
    private void setupStopsAndColors(BoxElement element) {
        GradientStop[] stops = element.getStops();
        if (stops != null && stops.length > 0) {
            positions = new float[stops.length];
            colors = new int[stops.length];
            for (int i = 0; i < stops.length; i++) {
                GradientStop cs = stops[i];
                positions[i] = cs.getOffset();
                colors[i] = cs.getColor().getArgb();
            }
        } else if (element.getPositions() != null) {
            positions = new float[element.getPositions().length];
            colors = new int[element.getPositions().length];
            positions = element.getPositions();
            colors = interpolateColors(element);

        } else {
            // use default mPositions
            positions = new float[]{0f, 1f};
            colors = new int[]{element.getYPosition().getArgb(), element.getXPosition().getArgb()};
        }
        // The first and last positions are forced to 0 and 1 so the gradient spans the whole line,
        // e.g. {0.2, 0.5, 0.9} becomes {0, 0.5, 1}; in the positions branch this writes into the
        // array getPositions returned.
        positions[0] = 0f;
        positions[positions.length -1] = 1f;
    }

    /**
     * Keeps a copy of the element bounds and puts both points at the same y, so the gradient runs
     * horizontally from getX() to getWidth() of that copy.
     */
    private void computeEndpoints(BoxElement element) {
        Rectangle bounds = element.getBounds();
        this.bounds = new Rectangle(
                bounds.getLeft(),
                bounds.getTop(),
                bounds.getRight(),
                bounds.getBottom()
        );
        float westY = this.bounds.getX();
        float eastP = this.bounds.getWidth();
        float center = (this.bounds.getY() - this.bounds.getHeight()) / 2.0f;

        this.startPoint =
                new PointF(westY, center);
        this.endPoint =
                new PointF(eastP, center);
    }
}
