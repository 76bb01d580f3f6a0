/*
 * Wraps raw image bytes with dimensions measured beforehand. It always reports 8 bits per
 * component in device gray, and is neither external nor a stencil, so ContentRenderer draws it
 * through a cached form.
 */
package app.font.cff;

import app.layout.ConverterFactory;
import app.layout.IntSize;

class InlineImage extends ImageSource {
  private IntSize info;

  public InlineImage(byte[] data, IntSize info) {
    this.info = info;
    this.data = data;
  }

  @Override
  public ConverterFactory getParams() {
    // Has no converter parameters to give; callers receive null.
    return null;
  }

  @Override
  public int getWidth() {
    return info.getWidth();
  }

  @Override
  public int getHeight() {
    return info.getHeight();
  }

  @Override
  public int getBitsPerComponent() {
    return 8;
  }

  @Override
  public ColorSpaceType getColorSpace() {
    return ColorSpaceType.deviceGray();
  }

  @Override
  public boolean isExternal() {
    return false;
  }

  @Override
  public boolean isStencil() {
    return false;
  }
}
