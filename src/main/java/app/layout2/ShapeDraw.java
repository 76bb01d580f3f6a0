/*
 * A forms control with constant type code, control type, class id and draw aspect, given a default
 * size of 72 by 18 when constructed.
 */
package app.layout2;

final class ShapeDraw extends FormsControl
{
  /**
   * Field initializers run after the superclass constructor returns, so this is set before the
   * constructor body uses it.
   */
  private RawSize defaultSize = RawSize.fromDoubles(72.0D, 18.0D);

  ShapeDraw(String name)
  {
    super(name);
    this.setDefaultSize(this.defaultSize);
  }

  @Override
  final int getTypeCode()
  {
    return 23;
  }

  /** Control type 2 of the control factory (ChartObject): the Forms 2.0 TextBox. */
  @Override
  public final int getControlType()
  {
    return 2;
  }

  @Override
  protected final String getClassId()
  {
    return "8bd21d10-ec42-11ce-9e0d-00aa006002f3";
  }

  @Override
  public final int getDrawAspect()
  {
    return 2;
  }
}
