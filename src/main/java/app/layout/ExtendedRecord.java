/*
 * Renders a fixed custom outline into the position and size of the border's shape. render reads
 * the shape's bounds and saves the target's graphics state. It then builds an AutoShape from the
 * four static tables and paints it with a Painter2, which takes stroke colour and width from the
 * shape's sizer and fill colour from its touch handler, before restoring the state. The two fields
 * alias the base's shape and target, so render reads and changes the same objects the base holds.
 */
package app.layout;

import app.core.Color2;


// Custom shape drawn from a fixed outline in a 21600 x 21600 coordinate space.
class ExtendedRecord extends BaseBorder {
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 editorContext;
    /** The base's target under this renderer's name. */
    private final Canvas2 drawTarget;

    ExtendedRecord(Canvas2 frame, float pageIndex, float width, BorderStyle2 style) {
        super(frame, pageIndex, width, style);
        // Both fields are read after the super call, so they capture whatever the base constructor
        // left in shape and target. Reassigning those base fields later would not update these
        // copies.
        this.editorContext = this.shape;
        this.drawTarget = this.target;
    }

    /**
     * Outline vertices, from a first point at (10800, 21599) to a last at (10802, 21602). A few
     * coordinates lie just outside 0..21600, such as -9 and 21606.
     */
    static final Point[] outlinePoints = {new Point(10800, 21599), new Point(321, 6886), new Point(70, 6036), new Point(-9, 5766), new Point(-1, 5474), new Point(2, 5192), new Point(6, 4918), new Point(43, 4641), new Point(101, 4370), new Point(159, 4103), new Point(245, 3837), new Point(353, 3582), new Point(460, 3326), new Point(591, 3077), new Point(741, 2839), new Point(892, 2598), new Point(1066, 2369), new Point(1253, 2155), new Point(1443, 1938), new Point(1651, 1732), new Point(1874, 1543), new Point(2097, 1351), new Point(2337, 1174), new Point(2587, 1014), new Point(2839, 854), new Point(3106, 708), new Point(3380, 584), new Point(3656, 459), new Point(3945, 350), new Point(4237, 264), new Point(4533, 176), new Point(4838, 108), new Point(5144, 66), new Point(5454, 22), new Point(5771, 1), new Point(6086, 3), new Point(6407, 7), new Point(6731, 35), new Point(7048, 89), new Point(7374, 144), new Point(7700, 226), new Point(8015, 335), new Point(8344, 447), new Point(8667, 590), new Point(8972, 756), new Point(9297, 932), new Point(9613, 1135), new Point(9907, 1363), new Point(10224, 1609), new Point(10504, 1900), new Point(10802, 2169), new Point(11697, 1363), new Point(11971, 1116), new Point(12304, 934), new Point(12630, 756), new Point(12935, 590), new Point(13528, 450), new Point(13589, 335), new Point(13901, 226), new Point(14227, 144), new Point(14556, 89), new Point(14872, 35), new Point(15195, 7), new Point(15517, 3), new Point(15830, 0), new Point(16147, 22), new Point(16458, 66), new Point(16764, 109), new Point(17068, 177), new Point(17365, 264), new Point(17658, 349), new Point(17946, 458), new Point(18222, 584), new Point(18496, 708), new Point(18762, 854), new Point(19015, 1014), new Point(19264, 1172), new Point(19504, 1349), new Point(19730, 1543), new Point(19950, 1731), new Point(20158, 1937), new Point(20350, 2155), new Point(20536, 2369), new Point(20710, 2598), new Point(20861, 2839), new Point(21010, 3074), new Point(21143, 3323), new Point(21251, 3582), new Point(21357, 3835), new Point(21443, 4099), new Point(21502, 4370), new Point(21561, 4639), new Point(21595, 4916), new Point(21600, 5192), new Point(21606, 5474), new Point(21584, 5760), new Point(21532, 6036), new Point(21478, 6326), new Point(21366, 6603), new Point(21282, 6887), new Point(10802, 21602)};
    static final int[] flags = {(int) 2, (int) 8208, (int) 1, (int) 8208, (int) 1, (int) 24576, (int) 32772};
    static final Point[] bounds = {new Point(10800, 2180), new Point(3090, 10800), new Point(10800, 21600), new Point(18490, 10800)};
    /**
     * A single clip rectangle from (5080, 2540) to (16520, 13550), in the same shape coordinates
     * as the outline.
     */
    static final RangePair[] clipRegions = {new RangePair(new Point(5080, 2540), new Point(16520, 13550))};

    @Override
    void render() {
        // The float position and size are cast to int, which drops the fractional part, so a left
        // of 10.7 paints from 10.
        int left = (int) this.editorContext.getPosX();
        int top = (int) this.editorContext.getPosY();
        int width = (int) this.editorContext.getWidth();
        int height = (int) this.editorContext.getHeight();
        Rect3 area = new Rect3(left, top, width, height);
        // The state is saved before the render mode changes, so the restore after painting undoes
        // that change for later drawing on the same target.
        GraphicsState savedState = this.drawTarget.saveState();
        this.drawTarget.setRenderMode(4, true);
        AutoShape shape = new AutoShape(outlinePoints, flags, null, null, clipRegions, 21615, 21602, Integer.MIN_VALUE, Integer.MIN_VALUE, bounds);
        // An unset fill is replaced by transparent on the shape's own handler, so the change
        // persists and later renders find the colour already set. The painter therefore always
        // receives a concrete fill colour.
        if (this.editorContext.getTouchHandler().isUnset()) {
            this.editorContext.getTouchHandler().setColor(Color2.TRANSPARENT);
        }

        Painter2 visitor = new Painter2(74, left, top, width, height, this.editorContext.getSizer().getColor(), this.editorContext.getSizer().getStrokeWidth(), this.editorContext.getTouchHandler().getColor(), shape);
        visitor.setRotation(this.editorContext.getRotation());
        visitor.paint(this.drawTarget, this.editorContext.adjustments, area);
        this.drawTarget.restoreState(savedState);
    }
}
