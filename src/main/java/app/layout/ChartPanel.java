/*
 * Draws one auto shape whose geometry comes from the static tables below and from the shape's
 * first adjust value, then applies the base border's layout. The constructor keeps the base's
 * shape. layout() reads that shape's position and size, saves the target's graphics state and
 * builds an AutoShape on a 21600 by 21600 grid. It then paints through a Painter2 with the shape's
 * rotation, calls applyLayout, and restores the saved state. The sizes field is replaced on every
 * layout call, so its value only lasts until the next one.
 */
package app.layout;

import app.core.Color2;


class ChartPanel extends BaseBorder
{
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 editorContext;

  /**
   * These static tables are shared by every instance and reach drawing only as AutoShape
   * constructor arguments, so their entries must keep the order and length that AutoShape reads.
   */
  static final Point[] ranges = new Point[]{
    new Point(0, 10800),
    new Point(-2147483644, -2147483640),
    new Point(-2147483644, -2147483639),
    new Point(-2147483638, -2147483637),
    new Point(-2147483636, -2147483635),
    new Point(-2147483634, -2147483633),
    new Point(-2147483632, -2147483631),
    new Point(-2147483630, -2147483629),
    new Point(-2147483628, -2147483627),
    new Point(-2147483626, -2147483625),
    new Point(-2147483624, -2147483623),
    new Point(-2147483622, -2147483621),
    new Point(-2147483620, -2147483619),
    new Point(-2147483618, -2147483617),
    new Point(-2147483616, -2147483615),
    new Point(-2147483614, -2147483613),
    new Point(-2147483612, -2147483611),
    new Point(-2147483610, -2147483609),
    new Point(-2147483608, -2147483607),
    new Point(-2147483606, -2147483605),
    new Point(-2147483604, -2147483603),
    new Point(-2147483602, -2147483601),
    new Point(-2147483600, -2147483599),
    new Point(-2147483598, -2147483597),
    new Point(Integer.MIN_VALUE, Integer.MIN_VALUE),
    new Point(-2147483647, -2147483647)
  };
  /**
   * The char literals widen to int here, so each entry is an ordinary int value like its
   * neighbours.
   */
  static final int[] flags = new int[]{
    2,
    24576,
    '耀',
    2,
    24576,
    '耀',
    2,
    24576,
    '耀',
    2,
    24576,
    '耀',
    2,
    24576,
    '耀',
    2,
    24576,
    '耀',
    2,
    24576,
    '耀',
    2,
    24576,
    '耀',
    41730,
    24576,
    '耀'
  };
  static final Point[] offsets = new Point[]{
    new Point(10800, 0),
    new Point(0, 10800),
    new Point(10800, 21600),
    new Point(21600, 10800)
  };
  /**
   * Each GuideFormula takes four ints; as in flags, the char literals widen to int.
   */
  static final GuideFormula[] records = new GuideFormula[]{
    new GuideFormula(8192, 327, 0, 0),
    new GuideFormula('耀', 21600, 0, 327),
    new GuideFormula(8192, 327, 0, 2700),
    new GuideFormula(8193, 1026, 5080, 7425),
    new GuideFormula(8192, 1027, 2540, 0),
    new GuideFormula('耀', 10125, 0, 327),
    new GuideFormula(8193, 1029, 2120, 7425),
    new GuideFormula(8192, 1030, 210, 0),
    new GuideFormula('䀀', 10800, 1031, 0),
    new GuideFormula('耀', 10800, 0, 1031),
    new GuideFormula(129, 0, 10800, 450),
    new GuideFormula(130, 0, 10800, 450),
    new GuideFormula(24705, 1028, 1032, 450),
    new GuideFormula(24706, 1028, 1032, 450),
    new GuideFormula(24705, 1028, 1033, 450),
    new GuideFormula(24706, 1028, 1033, 450),
    new GuideFormula(129, 0, 10800, 900),
    new GuideFormula(130, 0, 10800, 900),
    new GuideFormula(24705, 1028, 1032, 900),
    new GuideFormula(24706, 1028, 1032, 900),
    new GuideFormula(24705, 1028, 1033, 900),
    new GuideFormula(24706, 1028, 1033, 900),
    new GuideFormula(129, 0, 10800, 1350),
    new GuideFormula(130, 0, 10800, 1350),
    new GuideFormula(24705, 1028, 1032, 1350),
    new GuideFormula(24706, 1028, 1032, 1350),
    new GuideFormula(24705, 1028, 1033, 1350),
    new GuideFormula(24706, 1028, 1033, 1350),
    new GuideFormula(129, 0, 10800, 1800),
    new GuideFormula(130, 0, 10800, 1800),
    new GuideFormula(24705, 1028, 1032, 1800),
    new GuideFormula(24706, 1028, 1032, 1800),
    new GuideFormula(24705, 1028, 1033, 1800),
    new GuideFormula(24706, 1028, 1033, 1800),
    new GuideFormula(129, 0, 10800, 2250),
    new GuideFormula(130, 0, 10800, 2250),
    new GuideFormula(24705, 1028, 1032, 2250),
    new GuideFormula(24706, 1028, 1032, 2250),
    new GuideFormula(24705, 1028, 1033, 2250),
    new GuideFormula(24706, 1028, 1033, 2250),
    new GuideFormula(129, 0, 10800, 2700),
    new GuideFormula(130, 0, 10800, 2700),
    new GuideFormula(24705, 1028, 1032, 2700),
    new GuideFormula(24706, 1028, 1032, 2700),
    new GuideFormula(24705, 1028, 1033, 2700),
    new GuideFormula(24706, 1028, 1033, 2700),
    new GuideFormula(129, 0, 10800, 3150),
    new GuideFormula(130, 0, 10800, 3150),
    new GuideFormula(24705, 1028, 1032, 3150),
    new GuideFormula(24706, 1028, 1032, 3150),
    new GuideFormula(24705, 1028, 1033, 3150),
    new GuideFormula(24706, 1028, 1033, 3150),
    new GuideFormula(8321, 327, 10800, 450),
    new GuideFormula(8321, 327, 10800, 2250)
  };
  static final RangePair[] pairs = new RangePair[]{
    new RangePair(new Point(-2147483596, -2147483596), new Point(-2147483595, -2147483595))
  };
  /**
   * The initial value matches the fallback in layout(), so an instance behaves the same before and
   * after a layout with no adjust values.
   */
  private int[] sizes = new int[]{5400};

  ChartPanel(Canvas2 dc, float width, float height, BorderStyle2 borderStyle)
  {
    super(dc, width, height, borderStyle);
    this.editorContext = this.shape;
  }

  @Override
  void layout()
  {
    // The casts truncate toward zero, so fractional geometry is dropped before painting; for
    // example, a width of 99.9 becomes 99.
    int x = (int)editorContext.getPosX();
    int y = (int)editorContext.getPosY();
    int w = (int)editorContext.getWidth();
    int h = (int)editorContext.getHeight();

    Rect3 preferredSize = new Rect3(x, y, w, h);

    // The state is saved before the render mode changes so that restoreState at the end of
    // layout() undoes this mode setting.
    GraphicsState state = target.saveState();
    target.setRenderMode(4, true);

    // The first resource, when present, supplies the shape's adjust value.
    if (editorContext.adjustments.values.size() > 0)
      sizes = new int[] { AngleMath.toInt(((AdjustValue)editorContext.adjustments.values.get(0)).getValue()) };
    else {
      // A shape with no adjust values falls back to 5400, the same as the field's starting value.
      sizes = new int[] { 5400 };
    }
    // The AutoShape is rebuilt on each call so it picks up the sizes array just assigned; the two
    // 21600 values are the grid that the table coordinates use.
    AutoShape shape = new AutoShape(ranges, flags, records, sizes, pairs, 21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, offsets);

    // An unset touch-handler colour is made transparent before it is read, so the painter always
    // gets a defined second colour; this change stays on the shape after layout returns.
    if (editorContext.getTouchHandler().isUnset()) editorContext.getTouchHandler().setColor(Color2.TRANSPARENT);
    // The stroke colour and width come from the sizer, and the second colour comes from the touch
    // handler just checked.
    Painter2 visitor = new Painter2(183, x, y, w, h, editorContext.getSizer().getColor(), editorContext.getSizer().getStrokeWidth(), editorContext.getTouchHandler().getColor(), shape);

    visitor.setRotation(editorContext.getRotation());
    visitor.paint(target, editorContext.adjustments, preferredSize);
    // applyLayout runs after painting but before the restore, so it still sees the render mode set
    // above.
    super.applyLayout();
    target.restoreState(state);
  }
}
