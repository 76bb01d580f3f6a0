package app.layout;

import app.layout.base.util.geom.ChartSize;
import app.layout.base.util.geom.graphics.GraphicsState;

// Custom shape drawn from a fixed outline in a 21600 x 21600 coordinate space.
class ExtendedRecord extends BaseBorder {
    /**
     * This constructor only passes its arguments to BaseBorder.
     */
    ExtendedRecord(DrawTarget frame, float pageIndex, float width, BorderStyle2 style) {
        super(frame, pageIndex, width, style);
    }

    /**
     * The outline uses the 21600-unit space. It starts and ends near the bottom centre, and a few
     * coordinates fall just outside 0..21600 (-9, 21606, 21602).
     */
    static final ChartSize[] outlinePoints = {new ChartSize(10800, 21599), new ChartSize(321, 6886), new ChartSize(70, 6036), new ChartSize(-9, 5766), new ChartSize(-1, 5474), new ChartSize(2, 5192), new ChartSize(6, 4918), new ChartSize(43, 4641), new ChartSize(101, 4370), new ChartSize(159, 4103), new ChartSize(245, 3837), new ChartSize(353, 3582), new ChartSize(460, 3326), new ChartSize(591, 3077), new ChartSize(741, 2839), new ChartSize(892, 2598), new ChartSize(1066, 2369), new ChartSize(1253, 2155), new ChartSize(1443, 1938), new ChartSize(1651, 1732), new ChartSize(1874, 1543), new ChartSize(2097, 1351), new ChartSize(2337, 1174), new ChartSize(2587, 1014), new ChartSize(2839, 854), new ChartSize(3106, 708), new ChartSize(3380, 584), new ChartSize(3656, 459), new ChartSize(3945, 350), new ChartSize(4237, 264), new ChartSize(4533, 176), new ChartSize(4838, 108), new ChartSize(5144, 66), new ChartSize(5454, 22), new ChartSize(5771, 1), new ChartSize(6086, 3), new ChartSize(6407, 7), new ChartSize(6731, 35), new ChartSize(7048, 89), new ChartSize(7374, 144), new ChartSize(7700, 226), new ChartSize(8015, 335), new ChartSize(8344, 447), new ChartSize(8667, 590), new ChartSize(8972, 756), new ChartSize(9297, 932), new ChartSize(9613, 1135), new ChartSize(9907, 1363), new ChartSize(10224, 1609), new ChartSize(10504, 1900), new ChartSize(10802, 2169), new ChartSize(11697, 1363), new ChartSize(11971, 1116), new ChartSize(12304, 934), new ChartSize(12630, 756), new ChartSize(12935, 590), new ChartSize(13528, 450), new ChartSize(13589, 335), new ChartSize(13901, 226), new ChartSize(14227, 144), new ChartSize(14556, 89), new ChartSize(14872, 35), new ChartSize(15195, 7), new ChartSize(15517, 3), new ChartSize(15830, 0), new ChartSize(16147, 22), new ChartSize(16458, 66), new ChartSize(16764, 109), new ChartSize(17068, 177), new ChartSize(17365, 264), new ChartSize(17658, 349), new ChartSize(17946, 458), new ChartSize(18222, 584), new ChartSize(18496, 708), new ChartSize(18762, 854), new ChartSize(19015, 1014), new ChartSize(19264, 1172), new ChartSize(19504, 1349), new ChartSize(19730, 1543), new ChartSize(19950, 1731), new ChartSize(20158, 1937), new ChartSize(20350, 2155), new ChartSize(20536, 2369), new ChartSize(20710, 2598), new ChartSize(20861, 2839), new ChartSize(21010, 3074), new ChartSize(21143, 3323), new ChartSize(21251, 3582), new ChartSize(21357, 3835), new ChartSize(21443, 4099), new ChartSize(21502, 4370), new ChartSize(21561, 4639), new ChartSize(21595, 4916), new ChartSize(21600, 5192), new ChartSize(21606, 5474), new ChartSize(21584, 5760), new ChartSize(21532, 6036), new ChartSize(21478, 6326), new ChartSize(21366, 6603), new ChartSize(21282, 6887), new ChartSize(10802, 21602)};
    /**
     * The static arrays here are shared by every instance and handed to each new AutoShape.
     * Changing an element changes every later shape.
     */
    static final int[] flags = {(int) 2, (int) 8208, (int) 1, (int) 8208, (int) 1, (int) 24576, (int) 32772};
    /**
     * These are four points in the same space: top centre (10800, 2180), left (3090, 10800),
     * bottom (10800, 21600) and right (18490, 10800).
     */
    static final ChartSize[] bounds = {new ChartSize(10800, 2180), new ChartSize(3090, 10800), new ChartSize(10800, 21600), new ChartSize(18490, 10800)};
    /**
     * This is one pair of points in the same space: (5080, 2540) and (16520, 13550).
     */
    static final RangePair[] clipRegions = {new RangePair(new ChartSize(5080, 2540), new ChartSize(16520, 13550))};

    @Override
    void render() {
        // The casts drop any fraction of the position and size, so 10.7 becomes 10.
        int left = (int) this.editorContext.getX();
        int top = (int) this.editorContext.getY();
        int width = (int) this.editorContext.getWidth();
        int height = (int) this.editorContext.getHeight();
        Rect3 area = new Rect3(left, top, width, height);
        // The state is saved before setOption so that restoreState at the end undoes the option
        // change for later drawing.
        GraphicsState savedState = this.drawTarget.saveState();
        this.drawTarget.setOption(4, true);
        // The extents passed are 21615 by 21602, not 21600 by 21600.
        AutoShape shape = new AutoShape(outlinePoints, flags, null, null, clipRegions, 21615, 21602, Integer.MIN_VALUE, Integer.MIN_VALUE, bounds);
        // An unset fill gets the default colour before its colour is read for the visitor below.
        if (this.editorContext.getFill().isUnset()) {
            this.editorContext.getFill().setColor(Color3.defaultColor());
        }

        RegionVisitor visitor = new RegionVisitor(74, left, top, width, height, this.editorContext.getLine().getColor(), this.editorContext.getLine().getWidth(), this.editorContext.getFill().getColor(), shape);
        visitor.setTransform(this.editorContext.getTransform());
        visitor.draw(this.drawTarget, this.editorContext, area);
        this.drawTarget.restoreState(savedState);
    }
}
