package app.layout;

/**
 * A preset shape geometry (ECMA-376 Part 1, 20.1.9, as presetShapeDefinitions.xml defines the
 * shapes) spelled out by a preset renderer: its adjust values, its guides (ShapeParameter: the
 * formula operation and three arguments), its connection sites, its adjust handles, its paths
 * (CommandPath) and the corners of its text rectangle. buildPaths evaluates the guides for a shape
 * size and draws the paths.
 * <p>
 * A guide argument, a path value or a connection value is either a plain number or a packed
 * reference: VARIABLE - k for the shape variables (1 cd = 21600000, the full circle; 2 w; 3 h; 4 ss,
 * the shorter side; 5 ls, the longer side; 6 hc and 7 vc, the centre; 8 l, 9 t, 10 r, 11 b, the
 * sides), GUIDE - i for the i-th guide of the guide list, and ADJUST + i for the i-th adjust value.
 * Angles are in 60000ths of a degree, clockwise (y grows downwards).
 */
final class GlyfTable {

    /** Base of the packed shape variable references (VARIABLE - 1 is cd ... VARIABLE - 11 is b). */
    static final long VARIABLE = -27273042329600L;

    /** Base of the packed guide references (GUIDE - i is the i-th guide). */
    static final long GUIDE = -27273042329612L;

    /** Base of the packed adjust value references (ADJUST + i is the i-th adjust value). */
    static final long ADJUST = 27273042316901L;

    private static final int VARIABLE_COUNT = 11;

    private final PrimaryEnum[] adjusts;

    private final ShapeParameter[] guides;

    private final ConnectionPoint[] connections;

    private final LayoutMetrics[] handles;

    private final CommandPath[] paths;

    private final DimensionPair textTopLeft;

    private final DimensionPair textBottomRight;

    /** The mode the renderer sets before building (0 for the plain shape); kept with the geometry. */
    private int mode;

    /** The variables and guide values of the last evaluation (index 1..11 the variables). */
    private double[] variables;
    private double[] values;
    private byte[] state;

    GlyfTable(PrimaryEnum[] adjusts, ShapeParameter[] guides, ConnectionPoint[] connections, LayoutMetrics[] handles,
            CommandPath[] paths, DimensionPair textTopLeft, DimensionPair textBottomRight) {
        this.adjusts = adjusts == null ? new PrimaryEnum[0] : adjusts;
        this.guides = guides == null ? new ShapeParameter[0] : guides;
        this.connections = connections == null ? new ConnectionPoint[0] : connections;
        this.handles = handles == null ? new LayoutMetrics[0] : handles;
        this.paths = paths == null ? new CommandPath[0] : paths;
        this.textTopLeft = textTopLeft;
        this.textBottomRight = textBottomRight;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    /** Same as setMode. */
    void setIndex(int index) {
        this.mode = index;
    }

    int getMode() {
        return this.mode;
    }

    /**
     * The paths of the shape laid out in the box x, y, width, height: one Path2 per path of the
     * geometry, in order.
     */
    Path2[] buildPaths(float x, float y, float width, float height) {
        evaluate(width, height);
        Path2[] result = new Path2[this.paths.length];
        for (int i = 0; i < this.paths.length; i++) {
            result[i] = buildPath(this.paths[i], x, y, width, height);
        }
        return result;
    }

    /** Sets the shape variables for the size and evaluates every guide. */
    private void evaluate(float width, float height) {
        double w = width;
        double h = height;
        this.variables = new double[VARIABLE_COUNT + 1];
        this.variables[1] = 21600000.0;
        this.variables[2] = w;
        this.variables[3] = h;
        this.variables[4] = Math.min(w, h);
        this.variables[5] = Math.max(w, h);
        this.variables[6] = w / 2.0;
        this.variables[7] = h / 2.0;
        this.variables[8] = 0.0;
        this.variables[9] = 0.0;
        this.variables[10] = w;
        this.variables[11] = h;
        this.values = new double[this.guides.length];
        // 0 not yet evaluated, 1 being evaluated, 2 done.
        this.state = new byte[this.guides.length];
        for (int i = 0; i < this.guides.length; i++) {
            guide(i);
        }
    }

    /** The value of the i-th guide, evaluated on first use (a guide may refer to one listed after it). */
    private double guide(int i) {
        if (this.state[i] == 2) {
            return this.values[i];
        }
        if (this.state[i] == 1) {
            // A guide that refers to itself through others has no value.
            return 0.0;
        }
        this.state[i] = 1;
        ShapeParameter g = this.guides[i];
        this.values[i] = apply(g.operation, value(g.x), value(g.y), value(g.z));
        this.state[i] = 2;
        return this.values[i];
    }

    /** A number, or what a packed reference refers to. */
    private double value(long v) {
        if (v <= GUIDE && v > GUIDE - this.guides.length) {
            return guide((int) (GUIDE - v));
        }
        if (v < VARIABLE && v >= VARIABLE - VARIABLE_COUNT) {
            return this.variables[(int) (VARIABLE - v)];
        }
        if (v >= ADJUST && v < ADJUST + this.adjusts.length) {
            return this.adjusts[(int) (v - ADJUST)].value;
        }
        return v;
    }

    /** An angle in 60000ths of a degree, in radians. */
    private static double radians(double angle) {
        return Math.toRadians(angle / 60000.0);
    }

    /** An angle in radians, in 60000ths of a degree. */
    private static double angle(double radians) {
        return Math.toDegrees(radians) * 60000.0;
    }

    /** The guide formula operations, in the order of ShapeParameter's operation codes. */
    private static double apply(int operation, double x, double y, double z) {
        switch (operation) {
            case 0: // */
                return z == 0.0 ? 0.0 : x * y / z;
            case 1: // +-
                return x + y - z;
            case 2: // +/
                return z == 0.0 ? 0.0 : (x + y) / z;
            case 3: // ?:
                return x > 0.0 ? y : z;
            case 4: // abs
                return Math.abs(x);
            case 5: // at2
                return angle(Math.atan2(y, x));
            case 6: // cat2
                return x * Math.cos(Math.atan2(z, y));
            case 7: // cos
                return x * Math.cos(radians(y));
            case 8: // max
                return Math.max(x, y);
            case 9: // min
                return Math.min(x, y);
            case 10: // mod
                return Math.sqrt(x * x + y * y + z * z);
            case 11: // pin
                return y < x ? x : (y > z ? z : y);
            case 12: // sat2
                return x * Math.sin(Math.atan2(z, y));
            case 13: // sin
                return x * Math.sin(radians(y));
            case 14: // sqrt
                return Math.sqrt(x);
            case 15: // tan
                return x * Math.tan(radians(y));
            default: // 16 val
                return x;
        }
    }

    /** Draws one path of the geometry in the box x, y, width, height. */
    private Path2 buildPath(CommandPath path, float x, float y, float width, float height) {
        // Coordinates of a path with its own size are scaled to the shape's.
        double sx = path.width > 0 ? width / (double) path.width : 1.0;
        double sy = path.height > 0 ? height / (double) path.height : 1.0;
        Path2 result = new Path2();
        long[] v = path.values;
        int k = 0;
        double cx = x;
        double cy = y;
        for (int c = 0; c < path.commands.length; c++) {
            switch (path.commands[c]) {
                case CommandPath.MOVE_TO: {
                    result.startFigure();
                    cx = x + value(v[k]) * sx;
                    cy = y + value(v[k + 1]) * sy;
                    k += 2;
                    break;
                }
                case CommandPath.LINE_TO: {
                    double px = x + value(v[k]) * sx;
                    double py = y + value(v[k + 1]) * sy;
                    k += 2;
                    result.addLine((float) cx, (float) cy, (float) px, (float) py);
                    cx = px;
                    cy = py;
                    break;
                }
                case CommandPath.ARC_TO: {
                    double wr = value(v[k]) * sx;
                    double hr = value(v[k + 1]) * sy;
                    double start = value(v[k + 2]) / 60000.0;
                    double sweep = value(v[k + 3]) / 60000.0;
                    k += 4;
                    // The current point lies on the ellipse at the start angle; the arc goes round
                    // the ellipse's centre from there.
                    double t0 = parameter(Math.toRadians(start), wr, hr);
                    double ox = cx - wr * Math.cos(t0);
                    double oy = cy - hr * Math.sin(t0);
                    result.addArc((float) (ox - wr), (float) (oy - hr), (float) (2 * wr), (float) (2 * hr), (float) start, (float) sweep);
                    double t1 = parameter(Math.toRadians(start + sweep), wr, hr);
                    cx = ox + wr * Math.cos(t1);
                    cy = oy + hr * Math.sin(t1);
                    break;
                }
                case CommandPath.QUAD_BEZ_TO: {
                    double qx = x + value(v[k]) * sx;
                    double qy = y + value(v[k + 1]) * sy;
                    double px = x + value(v[k + 2]) * sx;
                    double py = y + value(v[k + 3]) * sy;
                    k += 4;
                    // The quadratic curve as the cubic with the same shape.
                    result.addBezier((float) cx, (float) cy, (float) (cx + 2.0 / 3.0 * (qx - cx)), (float) (cy + 2.0 / 3.0 * (qy - cy)),
                            (float) (px + 2.0 / 3.0 * (qx - px)), (float) (py + 2.0 / 3.0 * (qy - py)), (float) px, (float) py);
                    cx = px;
                    cy = py;
                    break;
                }
                case CommandPath.CUBIC_BEZ_TO: {
                    double x1 = x + value(v[k]) * sx;
                    double y1 = y + value(v[k + 1]) * sy;
                    double x2 = x + value(v[k + 2]) * sx;
                    double y2 = y + value(v[k + 3]) * sy;
                    double px = x + value(v[k + 4]) * sx;
                    double py = y + value(v[k + 5]) * sy;
                    k += 6;
                    result.addBezier((float) cx, (float) cy, (float) x1, (float) y1, (float) x2, (float) y2, (float) px, (float) py);
                    cx = px;
                    cy = py;
                    break;
                }
                default: // CLOSE
                    result.closeFigure();
                    break;
            }
        }
        return result;
    }

    /** The ellipse parameter of the point at a true angle (radians) on an ellipse with radii rx, ry. */
    private static double parameter(double angle, double rx, double ry) {
        if (rx == 0.0 || ry == 0.0) {
            return angle;
        }
        double t = Math.atan2(rx * Math.sin(angle), ry * Math.cos(angle));
        return t + 2 * Math.PI * Math.rint((angle - t) / (2 * Math.PI));
    }
}
