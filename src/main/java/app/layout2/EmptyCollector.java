/*
 * An axis filter whose select ignores its box and returns a new empty list on each call, so it
 * never selects anything.
 */
package app.layout2;

import java.util.ArrayList;

final class EmptyCollector extends AxisFilter
{
  public EmptyCollector(final TransitionNavigator navigator, final boolean b)
  {
    super(navigator, b);
  }

  @Override
  public final ArrayList<StyleBox> select(final StyleBox box)
  {
    return new ArrayList<StyleBox>();
  }
}
