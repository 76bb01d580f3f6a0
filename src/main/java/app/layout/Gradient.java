/*
 * Translates between a style's numeric gradient settings (a type code and a variant) and a
 * Gradient made of color stops plus either an angle or start and end points. parseGradient builds
 * the description in two passes: the first chooses stops and colors, the second chooses the
 * geometry. applyTo maps the geometry back to codes, writes them into a style and turns gradient
 * fill on. equalsGradient compares two descriptions field by field.
 */
package app.layout;


class Gradient {
    /**
     * Start and end coordinates are set only for path gradients (types 2 and 3), where they take
     * the values 0, 0.5 or 1; linear gradients leave them at 0.
     */
    double startX;
    double startY;
    double endX;
    double endY;
    /**
     * Holds "path" for types 2 and 3 and null otherwise; applyTo uses it to choose between the
     * coordinate mapping and the angle mapping.
     */
    String type;
    int angle;
    /**
     * Stops pair with colors by index; when set, both arrays have two or three entries.
     */
    double[] stops;
    ColorSpec[] colors;

    /**
     * Returns null when the style has no gradient. An unhandled type, or a linear type with a
     * variant outside 1 to 3, leaves stops and colors null.
     */
    static Gradient parseGradient(CellStyle2 style) {
        if (!style.hasGradient()) {
            return null;
        }
        ColorSpec first = style.startColor;
        ColorSpec second = style.endColor;
        int type = style.getGradientType();
        int shape = style.getGradientVariant();
        Gradient gradient = new Gradient();

        switch (type) {
            case 0:
            case 1:
                // Variants 1 and 2 give a plain two-color ramp; variant 3 mirrors it, with the
                // first color at both ends and the second at 0.5.
                switch (shape) {
                    case 1:
                    case 2:
                        gradient.stops = new double[]{0, 1};
                        gradient.colors = new ColorSpec[]{first, second};
                        break;
                    case 3:
                        gradient.stops = new double[]{0, 0.5, 1};
                        gradient.colors = new ColorSpec[]{first, second, first};
                        break;
                }
                break;

            case 4:
            case 5:
                switch (shape) {
                    case 1:
                    case 2:
                        gradient.stops = new double[]{0, 1};
                        gradient.colors = new ColorSpec[]{first, second};
                        break;
                    case 3:
                        gradient.stops = new double[]{0, 0.5, 1};
                        gradient.colors = new ColorSpec[]{first, second, first};
                        break;
                }
                break;

            // Path types always get a two-color ramp, whatever the variant.
            case 2:
            case 3:
                gradient.type = "path";
                gradient.stops = new double[]{0, 1};
                gradient.colors = new ColorSpec[]{first, second};
                break;

            default:
                break;
        }

        // In each linear type, variant 2 takes the angle of variants 1 and 3 plus 180, so type 1
        // gives 45 or 225.
        switch (type) {
            case 0:
                switch (shape) {
                    case 1:
                    case 3:
                        gradient.angle = 135;
                        break;
                    case 2:
                        gradient.angle = 315;
                        break;
                }
                break;

            case 1:
                switch (shape) {
                    case 1:
                    case 3:
                        gradient.angle = 45;
                        break;
                    case 2:
                        gradient.angle = 225;
                        break;
                }
                break;

            case 2:
                gradient.startX = 0.5;
                gradient.startY = 0.5;
                gradient.endX = 0.5;
                gradient.endY = 0.5;
                break;

            // Variant 2 gives start (1,1) and end (0,0); variant 3 gives start (0,0) and end
            // (1,1); variant 4 puts both at (1,1); variant 1 keeps all four at 0.
            case 3:
                switch (shape) {
                    case 2:
                        gradient.startX = 1;
                        gradient.startY = 1;
                        break;
                    case 3:
                        gradient.endX = 1;
                        gradient.endY = 1;
                        break;
                    case 4:
                        gradient.endX = 1;
                        gradient.endY = 1;
                        gradient.startX = 1;
                        gradient.startY = 1;
                        break;
                }
                break;

            case 4:
                switch (shape) {
                    case 1:
                    case 3:
                        gradient.angle = 90;
                        break;
                    case 2:
                        gradient.angle = 270;
                        break;
                }
                break;

            case 5:
                switch (shape) {
                    case 1:
                    case 3:
                        gradient.angle = 0;
                        break;
                    case 2:
                        gradient.angle = 180;
                        break;
                }
                break;
        }

        return gradient;
    }

    /**
     * Linear types 0, 1, 4 and 5 with variants 1 to 3, and type 3 with variants 1 to 4, come back
     * as the same pair parseGradient started from. Type 2 comes back with variant 0.
     */
    static void applyTo(Gradient gradient, CellStyle2 style) {
        if (gradient.colors.length == 0) {
            return;
        }

        // Only the first two colors are passed on. In a mirrored ramp the third color repeats the
        // first, and variant 3 carries the mirroring.
        ColorSpec first = gradient.colors[0];
        ColorSpec second = gradient.colors[1];
        int type = 0;
        int shape = 0;

        // Path gradients are classified by endX: 0.5 gives type 2, otherwise type 3 with the
        // variant taken from endX and startX. For example, endX 0 with startX 1 gives variant 2,
        // matching what parseGradient built.
        if (gradient.type != null && "path".equals(gradient.type)) {
            if (gradient.endX == 0.5) {
                type = 2;
            } else if (gradient.endX == 1) {
                type = 3;
                shape = gradient.startX == 1 ? 4 : 3;
            } else if (gradient.endX == 0) {
                type = 3;
                shape = gradient.startX == 0 ? 1 : 2;
            } else {
                // Any other endX falls back to type 3 with variant 0.
                type = 3;
            }
        } else {
            switch (gradient.angle) {
                case 0:
                    type = 5;
                    // Three colors marks the mirrored variant 3; two colors give variant 1.
                    shape = gradient.colors.length == 3 ? 3 : 1;
                    break;

                case 90:
                    type = 4;
                    shape = gradient.colors.length == 3 ? 3 : 1;
                    break;

                // The reversed angles 180, 270, 225 and 315 always map to variant 2, as
                // parseGradient only produces them with two colors.
                case 180:
                    type = 5;
                    shape = 2;
                    break;

                case 270:
                    type = 4;
                    shape = 2;
                    break;

                case 45:
                    type = 1;
                    shape = gradient.colors.length == 3 ? 3 : 1;
                    break;

                case 225:
                    type = 1;
                    shape = 2;
                    break;

                case 135:
                    type = 0;
                    shape = gradient.colors.length == 3 ? 3 : 1;
                    break;

                case 315:
                    type = 0;
                    shape = 2;
                    break;

                // Angles that parseGradient never produces fall back to type 4 with variant 0.
                default:
                    type = 4;
                    break;
            }
        }

        style.setGradient(first, second, type, shape);
        style.setGradientFill(true);
    }

    /**
     * Two nulls are equal and a null never equals a non-null. Otherwise the coordinates, type and
     * angle must match, then stops and colors element by element; arrays null on both sides count
     * as equal.
     */
    static boolean equalsGradient(Gradient a, Gradient b) {
        if (a != null && b != null) {
            if (a.startX != b.startX) return false;
            if (a.startY != b.startY) return false;
            if (a.endX != b.endX) return false;
            if (a.endY != b.endY) return false;
            if (!StringUtil.areEqual(a.type, b.type)) return false;
            if (a.angle != b.angle) return false;
            if (a.startX != b.startX) return false;

            if (a.stops != null || b.stops != null) {
                if (a.stops == null || b.stops == null) return false;
                if (a.stops.length != b.stops.length) return false;
                for (int i = 0; i < a.stops.length; i++) {
                    if (a.stops[i] != b.stops[i]) return false;
                }
            }

            if (a.colors != null || b.colors != null) {
                if (a.colors == null || b.colors == null) return false;
                if (a.colors.length != b.colors.length) return false;
                for (int i = 0; i < a.colors.length; i++) {
                    if (!a.colors[i].equals(b.colors[i])) return false;
                }
            }

            return true;
        } else {
            return a == null && b == null;
        }
    }
}
