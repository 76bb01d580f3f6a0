/*
 * Layout properties of type 10, read from fixed indices of the settings list and cast to Integer.
 * first() takes the chart cell indexed by the width setting. second() looks a cell up by width and
 * height together.
 */
package app.layout2;

class ShapeLayoutProps extends Parent implements LayoutPair
{
  /**
   * Width comes from index 1 and height from index 0; an entry that is not an Integer fails the
   * cast.
   */
  private int getWidth()
  {
    return ((Integer) getSettings().get(1)).intValue();
  }

  private int getHeight()
  {
    return ((Integer) getSettings().get(0)).intValue();
  }

  @Override
  int getType()
  {
    return 10;
  }

  final int getTopMargin()
  {
    return ((Integer) getSettings().get(11)).intValue();
  }

  @Override
  public final ChartSeries2 first()
  {
    return getChart().getCell(getWidth());
  }

  final int getLeftMargin()
  {
    return ((Integer) getSettings().get(12)).intValue();
  }

  @Override
  public final ChartSeries2 second()
  {
    return getChart().findCell(getWidth(), getHeight());
  }

  final int getFillColor()
  {
    return ((Integer) getSettings().get(17)).intValue();
  }

  final int getLineWidth()
  {
    return ((Integer) getSettings().get(15)).intValue();
  }
}
