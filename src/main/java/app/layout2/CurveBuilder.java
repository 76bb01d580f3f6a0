package app.layout2;

import app.core.Color2;
import app.core.GradientStop;
import java.util.ArrayList;

/**
 * Builds the DrawingML gradient fill (gradFill) of a VML shape whose fill is a shade (fill types
 * 4 to 8 and 10). The stops come from the stored stop list (fillShadeColors) or run from the fill
 * colour to the back colour with their opacities, and the focus folds them the way the renderer
 * (FillFactory) does. Linear shades (4, 7, 8) take their direction from the fill angle, the
 * centred shade (5) becomes a rect path gradient around its focus rectangle (fillToLeft to
 * fillToBottom), the shape shade (6) a shape path and type 10 a circle path.
 *
 * (app.core.CurveBuilder, the stroke outliner, is a different class; files that need it import it.)
 */
final class CurveBuilder {

    private CurveBuilder() {
    }

    static LayoutBox3 create(ShapeView props, int fillType) {
        ShapeBase shape = props.getShape();
        NumericAttributes attrs = shape.getFillSource();

        GradientStop[] stops = adjustStops(baseStops(attrs), attrs);
        ArrayList<SortableValue> list = new ArrayList<SortableValue>();
        for (int i = 0; i < stops.length; i++) {
            Color2 color = stops[i].getColor();
            SortableValue stop = new SortableValue(stops[i].getPosition(),
                    Color3.fromMatrix(color.getAlpha() / 255.0, color.getRed(), color.getGreen(), color.getBlue()));
            stop.setOrder(i);
            list.add(stop);
        }

        GradientPaint gradient = new GradientPaint();
        gradient.setStops(list);
        switch (fillType) {
            case 5: {
                PathGeometry path = new PathGeometry();
                path.setMode(2);
                path.setPath(readFocusRect(shape));
                gradient.setFill(path);
                break;
            }
            case 6: {
                PathGeometry path = new PathGeometry();
                path.setMode(0);
                gradient.setFill(path);
                break;
            }
            case 10: {
                PathGeometry path = new PathGeometry();
                path.setMode(1);
                path.setPath(readFocusRect(shape));
                gradient.setFill(path);
                break;
            }
            default: {
                // The renderer turns the gradient by -angle - 90 degrees; DrawingML angles run
                // clockwise from left to right, so an angle of 0 gives 270.
                LineStyle linear = new LineStyle();
                double degrees = -attrs.getAngle() - 90.0;
                degrees = ((degrees % 360.0) + 360.0) % 360.0;
                linear.setAngle(ClockTime.ofMinutes(degrees));
                // Scaled shades (7) scale with the shape.
                linear.setScaled(fillType == 7);
                gradient.setFill(linear);
                break;
            }
        }
        return gradient;
    }

    /**
     * The stops before the focus is applied, as FillFactory builds them: the stored stop list with
     * positions in 16.16 fixed point and the opacity running linearly between the two fill
     * opacities, or else the fill colour at 0 and the back colour at 1.
     */
    private static GradientStop[] baseStops(NumericAttributes attrs) {
        app.layout2.GradientStop[] stored = attrs.getChildren();
        if (stored != null && stored.length > 0) {
            GradientStop[] stops = new GradientStop[stored.length];
            for (int i = 0; i < stored.length; i++) {
                float position = (float) (stored[i].position / 65536.0);
                double opacity = attrs.getHeight() + (attrs.getScale() - attrs.getHeight()) * position;
                stops[i] = new GradientStop(withAlpha(stored[i].color, opacity), position);
            }
            return stops;
        }
        Color2 start = withAlpha(attrs.getFallbackHandle(), attrs.getScale());
        Color2 end = withAlpha(attrs.getHandle(), attrs.getHeight());
        return new GradientStop[] {new GradientStop(start, 0f), new GradientStop(end, 1f)};
    }

    /** A colour that already carries transparency keeps it; an opaque one takes the opacity. */
    private static Color2 withAlpha(Color2 color, double opacity) {
        int alpha = color.getAlpha() != 255 ? color.getAlpha() : (int) (Math.max(0.0, Math.min(1.0, opacity)) * 255);
        return Color2.fromArgb(alpha << 24 | (color.getArgb() & 0xFFFFFF));
    }

    /**
     * The focus (fillFocus, -100 to 100) as FillFactory applies it: 0 keeps the stops, 100
     * reverses them and any other value folds them into a symmetric band. Linear shades at -135,
     * -90 or -45 degrees shift the focus by 100.
     */
    private static GradientStop[] adjustStops(GradientStop[] source, NumericAttributes attrs) {
        float focus = attrs.getIndex();
        int type = attrs.getFormat();
        int angle = (int) attrs.getAngle();
        if ((type == 4 || type == 7 || type == 8) && (angle == -135 || angle == -90 || angle == -45)) {
            focus += focus > 0 ? -100 : 100;
        }
        if (focus == 0) {
            return source;
        }
        int length = source.length;
        if (focus == 100) {
            GradientStop[] reversed = new GradientStop[length];
            for (int i = 0; i < length; i++) {
                reversed[length - 1 - i] = new GradientStop(source[i].getColor(), 1f - source[i].getPosition());
            }
            return reversed;
        }
        float b = focus * 0.01f;
        float m = b;
        float k;
        if (m > 0) {
            k = 1 - b;
        } else {
            k = -b;
            b += 1;
        }
        GradientStop[] band = new GradientStop[length * 2];
        for (int i = 0; i < length; i++) {
            GradientStop current = source[m > 0 ? i : length - 1 - i];
            float o = m > 0 ? current.getPosition() : 1 - current.getPosition();
            band[i] = new GradientStop(current.getColor(), o * k);
            band[band.length - 1 - i] = new GradientStop(current.getColor(), 1 - o * b);
        }
        return band;
    }

    /** The focus rectangle of a centred shade as fractions of the shape (fillToLeft, fillToTop, fillToRight, fillToBottom). */
    private static Rectangle readFocusRect(ShapeBase shape) {
        Rectangle rect = new Rectangle();
        rect.setX(fraction(shape.getPropertyValue(397)));
        rect.setY(fraction(shape.getPropertyValue(398)));
        rect.setWidth(fraction(shape.getPropertyValue(399)));
        rect.setHeight(fraction(shape.getPropertyValue(400)));
        return rect;
    }

    private static double fraction(Object value) {
        return value instanceof Integer ? (Integer) value / 65536.0 : 0.0;
    }
}
