package app.layout2;

import app.core.StringUtils2;

/**
 * The inverse gamma transform of a color (a:invGamma). It carries no value and leaves the color
 * as it is when applied here.
 */
final class InvGammaFunction extends ComparableOrder
{
  @Override
  public final ColorTransform copy()
  {
    return new InvGammaFunction();
  }

  @Override
  public final void apply(final String s, final AttributeWriter writer)
  {
    // Writes an attribute named s followed by ":invGamma", with a null value.
    writer.writeAttribute(StringUtils2.format("{0}:invGamma", s), null);
  }

  @Override
  public final int getOrder()
  {
    return 16;
  }
}
