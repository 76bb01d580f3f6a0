/*
 * Scales a colour's HSL luminance by the factor held in the inherited stroke-width value and keeps
 * the alpha; the same factor is written as a lumMod attribute, and getOrder reports 18.
 */
package app.layout2;

import app.core.Color2;
import app.core.HslColor;

final class LumModifier extends DashedStrokeStyle {
    @Override
    public final void apply(String key, AttributeWriter w) {
      writeAttribute("lumMod", key, getStrokeWidth(), w);
    }
    
    @Override
    public final int getOrder() {
      return 18;
    }
    
    @Override
    public final Color2 transform(Color2 c) {
      HslColor channels = new HslColor(c);
      channels.setLuminance(channels.getLuminance() * getStrokeWidth());
      return new Color2(c.getAlpha(), channels.toRgb());
    }
    
    @Override
    protected final DashedStrokeStyle createCopy() {
      return new LumModifier();
    }
  }
