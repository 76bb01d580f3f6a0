/*
 * Builds a fixed 12-byte record from a StyleList and a row range: two 2-byte bounds, a scaled
 * width, a style index and two flag bytes; bytes 10–11 stay zero.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderWriter6 extends BiffRecord {
	
  HeaderWriter6 () {
	setType (0x7d);
	setLength (12);	
  }

	void fillHeader(StyleList style, int col, int ewFudge, int top, int bottom) {
		this.data = new byte[getLength()];
    System.arraycopy(ByteEncoder.toBytes(top), 0, data, 0, 2);
    System.arraycopy(ByteEncoder.toBytes(bottom), 0, data, 2, 2);
    //width scaled by 256, kept to 16 bits
    int width;
    double dw = style.getWidth();
    if (dw > 255)
      dw = 255;
    // Widths of 1 or more add the fudge once, smaller ones scale it with the width; e.g. 8.43 with
    // fudge 0 gives 2158 after rounding, and only its low 16 bits are kept.
    if (dw >= 1)
      width = (int) (dw * 256 + ewFudge + 0.5);
    else
      width = (int) (dw * (256  + ewFudge) + 0.5);
    width &= 0xffff;
    System.arraycopy (ByteEncoder.toBytes(width), 0, data, 4, 2);
    int alignment = style.getStyleIndex();
    if (alignment == -1)
      alignment = 0xf;
    System.arraycopy (ByteEncoder.toBytes(alignment), 0, data, 6, 2);
    byte flags = 0;
    if (style.isHidden())
      flags |= 1;
    if (!style.isDefaultWidth())
      flags |= 2;
    if (style.isBestFit())
      flags |= 4;
    data[8] = flags;
    // Byte 9 holds the outline level, with bit 0x10 marking collapsed.
    flags = style.getOutlineLevel();
    if (style.isCollapsed())
      flags |= 0x10;
    data[9] = flags;      
  }
}
