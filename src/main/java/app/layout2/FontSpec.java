/*
 * Serializes up to three font names: first the value 2, then a bit mask of which names are
 * non-empty, then each present name. The Latin name is written as its identifier bytes followed by
 * a named atom; the symbol and Asian names go through StringWriter.
 */
package app.layout2;

import app.core.PrimitiveWriter;
import app.core.StringUtils3;

final class FontSpec {
  private String latinFont;
  
  private String asianFont;
  
  private String symbolFont;
  
  FontSpec(String latinFont, String asianFont, String symbolFont) {
    this.latinFont = latinFont;
    this.asianFont = asianFont;
    this.symbolFont = symbolFont;
  }
  
  final void write(PrimitiveWriter w) {
    w.writeLittleEndianInt(2);
    int fieldBits = 0;
    if (StringUtils3.isNotEmpty(this.symbolFont))
      fieldBits |= 0x80; 
    if (StringUtils3.isNotEmpty(this.latinFont))
      fieldBits |= 0x3; 
    if (StringUtils3.isNotEmpty(this.asianFont))
      fieldBits |= 0x8; 
    w.writeLittleEndianInt(fieldBits);
    // Names are written in the order symbol, Latin, Asian; with only Latin and Asian set, the mask
    // is 0x3 | 0x8 = 0x0B.
    if (StringUtils3.isNotEmpty(this.symbolFont))
      StringWriter.writeString(this.symbolFont, w); 
    if (StringUtils3.isNotEmpty(this.latinFont)) {
      NamedStringAtom d = new NamedStringAtom(this.latinFont);
      w.writeBytes(d.getIid().getBytes());
      d.attach(w);
    } 
    if (StringUtils3.isNotEmpty(this.asianFont))
      StringWriter.writeString(this.asianFont, w); 
  }
}
