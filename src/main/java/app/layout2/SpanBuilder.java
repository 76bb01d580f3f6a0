/*
 * Builds one OverflowFlags per value or border point, marking whether it exceeds the width and
 * height limits; both builders return null when both limits are 0.
 */
package app.layout2;

final class SpanBuilder {
    static OverflowFlags[] createSpans(long[] values, int maxWidth, int maxHeight) {
        if (maxWidth == 0 && maxHeight == 0) {
            return null;
        }
        int len = values.length;
        OverflowFlags[] spans = new OverflowFlags[len];
        for (int i = 0; i < len; i++) {
            spans[i] = OverflowFlags.fromLong(values[i], maxWidth, maxHeight);
        }
        return spans;
    }

    /**
     * Absent coordinates never overflow, and the test is strictly greater: x = 120 against a width
     * of 100 sets exceedsWidth, but x = 100 does not.
     */
    private static OverflowFlags spanFor(Point2 point, int maxWidth, int maxHeight) {
        boolean exceedsWidth = !point.getX().isAbsent() && point.getX().getValue() > maxWidth;
        boolean exceedsHeight = !point.getY().isAbsent() && point.getY().getValue() > maxHeight;
        return new OverflowFlags(exceedsWidth, exceedsHeight);
    }

    static OverflowFlags[] buildSpans(ChartPart frame) {
        if (frame.getFitWidth() == 0 && frame.getFitHeight() == 0) {
            return null;
        }

        Point2[] provider = frame.getBorderLines();
        // Having no border lines also gives null rather than an empty array.
        if (provider.length == 0) {
            return null;
        }

        OverflowFlags[] spans = new OverflowFlags[provider.length];
        int maxWidth = frame.getFitWidth();
        int maxHeight = frame.getFitHeight();
        for (int i = 0; i < provider.length; i++) {
            spans[i] = spanFor(provider[i], maxWidth, maxHeight);
        }
        return spans;
    }
}
