/*
 * Describes a bitmap to be drawn: its pixels, optional alpha bytes and palette, its dimensions,
 * bit depth, color space and its external and stencil flags. ContentRenderer reads the stencil
 * flag and color space to choose between inline output and a form.
 */
package app.font.cff;

import app.core.Color2;
import app.layout.ConverterFactory;

public abstract class ImageSource {

  protected byte[] data;
  protected byte[] alphaData;
  protected Color2[] palette;

  public abstract ConverterFactory getParams();

  public abstract int getWidth();

  public abstract int getHeight();

  public abstract int getBitsPerComponent();

  public abstract ColorSpaceType getColorSpace();

  public abstract boolean isExternal();

  public abstract boolean isStencil();

  /**
   * Does nothing by default; subclasses can override it to free what they hold.
   */
  public void release() {
  }

  public byte[] getData() {
    return this.data;
  }

  public byte[] getAlphaData() {
    return alphaData;
  }

  public Color2[] getPalette() {
    return this.palette;
  }

}
