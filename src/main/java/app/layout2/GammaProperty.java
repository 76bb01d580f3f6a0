/*
 * A stateless color transform with order 7. apply writes the attribute prefix plus ":gamma" with a
 * null value, for example "a:gamma" for prefix "a".
 */
package app.layout2;

import app.core.StringUtils2;

final class GammaProperty extends ComparableOrder
{
  @Override
  public final ColorTransform copy()
  {
    return new GammaProperty();
  }

  @Override
  public final void apply(final String s, final AttributeWriter writer)
  {
    writer.writeAttribute(StringUtils2.format("{0}:gamma", s), null);
  }

  @Override
  public final int getOrder()
  {
    return 7;
  }
}
