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
