/*
 * Keeps the shade factor in the inherited stroke width, writes it as a shade attribute and reports
 * order 26.
 */
package app.layout2;

import app.core.Color2;
import app.core.ColorMath;
import app.core.MathUtil;

// Shade color transform: scales each color channel by the shade factor
final class ShadeFilter extends DashedStrokeStyle
{
  public ShadeFilter()
  {
  }
  
  public ShadeFilter(double d)
  {
    setStrokeWidth(d);
  }
  
  private int scaleChannel(int i)
  {
    double val = getStrokeWidth();
    // The channel goes to linear light, is multiplied by the factor, clamped to 0..1 and converted
    // back to an sRGB byte, so factor 0 gives 0; transform leaves alpha untouched.
    val = MathUtil.clamp(ColorMath.srgbToLinear(i) * val, 0.0, 1.0);
    return ColorMath.linearToSrgbByte(val);
  }
  
  @Override
  public final void apply(String s, AttributeWriter writer)
  {
    writeAttribute("shade", s, getStrokeWidth(), writer);
  }
  
  @Override
  public final int getOrder()
  {
    return 26;
  }
  
  @Override
  public final Color2 transform(Color2 color)
  {
    int i = scaleChannel(color.getRed());
    int j = scaleChannel(color.getGreen());
    int k = scaleChannel(color.getBlue());
    return new Color2(color.getAlpha(), i, j, k);
  }
  
  @Override
  protected final DashedStrokeStyle createCopy()
  {
    return new ShadeFilter();
  }
}
