package app.layout2;

import app.core.DecimalMath;
import app.core.MathUtil;
import app.core.PackedPoint;
import java.util.ArrayList;

final class ShapeAnchors {
    static long anchorPoint(int i) {
        switch (i) {
            case 0:
                return PackedPoint.pack(-0.5f, -0.5f);
            case 1:
                return PackedPoint.pack(0.0f, -0.5f);
            case 2:
                return PackedPoint.pack(0.5f, -0.5f);
            case 3:
                return PackedPoint.pack(-0.5f, 0.0f);
            case 4:
            case 9:
                return PackedPoint.pack(0.0f, 0.0f);
            case 5:
                return PackedPoint.pack(0.5f, 0.0f);
            case 6:
                return PackedPoint.pack(-0.5f, 0.5f);
            case 7:
                return PackedPoint.pack(0.0f, 0.5f);
            case 8:
                return PackedPoint.pack(0.5f, 0.5f);
            default:
                return 0L;
        }
    }

    /** Same as {@link #anchorPoint(int)}: the origin a shadow alignment (tl to br) puts on the shape. */
    static long convertAlignment(int alignment) {
        return anchorPoint(alignment);
    }

    /**
     * The VML text anchoring (anchorText: 0 top, 1 middle, 2 bottom) of a bodyPr anchor (0 t, 1 ctr,
     * 2 b, 3 just, 4 dist); justified and distributed text is anchored at the top. The reverse of
     * ShapeConverter5.anchorOf.
     */
    static int convertAnchor(int anchor) {
        switch (anchor) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The VML text flow (txflTextFlow: 0 horizontal, 1 top to bottom rotated, 2 bottom to top, 3 top
     * to bottom upright, 5 vertical) of a bodyPr vert (0 horz, 1 vert, 2 vert270, 3 wordArtVert,
     * 4 eaVert, 5 mongolianVert, 6 wordArtVertRtl); the reverse of ShapeConverter5.verticalTypeOf.
     * Horizontal text of a shape marked vertical flows vertically (5).
     */
    static int convertTextDirection(int verticalType, boolean vertical) {
        switch (verticalType) {
            case 1:
            case 5:
                return 1;
            case 2:
                return 2;
            case 3:
            case 4:
            case 6:
                return 3;
            default:
                return vertical ? 5 : 0;
        }
    }

    static int toAlignment(int i) {
        if (i == 1) {
            return 1;
        }
        if (i != 2) {
            return 0;
        }
        return 2;
    }

    static int toVerticalAlignment(int i) {
        if (i == 1) {
            return 1;
        }
        if (i != 2) {
            return 0;
        }
        return 2;
    }

    static int toBorderStyle(int i) {
        if (i == 1) {
            return 4;
        }
        if (i == 2) {
            return 2;
        }
        if (i != 3 && i != 5) {
            return 0;
        }
        return 1;
    }

    static int computeRatioOffset(double first, double second, int scale) {
        if (MathUtil.areClose(first, second)) {
            return 0;
        }
        if (first > second) {
            return (int) DecimalMath.rint((1.0d - (second / first)) * scale);
        }
        return (int) DecimalMath.rint((1.0d - (first / second)) * (-scale));
    }

    static GradientStop[] buildGradientStops(ArrayList<SortableValue> arrayList, ColumnSource columnSource) {
        GradientStop[] gradientStopArr = new GradientStop[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            SortableValue sortableValue = arrayList.get(i);
            GradientStop gradientStop = new GradientStop();
            gradientStop.color = sortableValue.getFormula().getColor(columnSource, null);
            gradientStop.position = MathUtil.roundToInt((PercentUtil.scaleBy100000(sortableValue.getValue()) / 100000.0d) * 65536.0d);
            gradientStopArr[i] = gradientStop;
        }
        return gradientStopArr;
    }

    static Object nullIfClip(Object obj) {
        if (obj instanceof Placeholder) {
            return null;
        }
        return obj;
    }

    static int toPatternType(int i, boolean overridden) {
        if (overridden) {
            return 4;
        }
        if (i == 1 || i == 5) {
            return 5;
        }
        if (i == 2) {
            return 2;
        }
        if (i == 3 || i == 4 || i == 6) {
            return 1;
        }
        return 0;
    }
}
