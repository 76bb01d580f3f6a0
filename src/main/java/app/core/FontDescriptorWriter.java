/*
 * Writes a font descriptor dictionary as an indirect object, wrapping whatever writeFields emits
 * in << and >>. Because writeEntries is final, subclasses add entries by overriding writeFields
 * and calling super first. Most fields come from the font metrics, and the extra entries printer
 * writes last, just before the closing bracket.
 */
package app.core;

class FontDescriptorWriter extends PdfIndirectObject {
  private   PdfFont metrics;
  private AbstractPatternPrinter extras;

  FontDescriptorWriter(  PdfDocument d, PdfFont fm,
                       AbstractPatternPrinter extraEntries) {
    super( d);
    metrics = fm;
    extras = extraEntries;
  } // c'tor

  @Override
  protected final void writeEntries( PdfWriter out) {
    out.append( "<<");
    writeFields( out);
    out.append( ">>");
  } // writeEntries

  protected void writeFields( PdfWriter out) {
    out.putEntry( "/Type", "/FontDescriptor");
    out.putText( "/FontName", metrics.getBaseFontSpec());
    // Fixed value, not taken from the font metrics.
    out.putInt( "/StemV", 80);
    out.putInt( "/Descent", metrics.getDescent());
    out.putInt( "/Ascent", metrics.getAscent());
    out.putInt( "/CapHeight", metrics.getCapHeight());
    out.putInt( "/Flags", metrics.getFlags());
    out.putNumber( "/ItalicAngle", metrics.getSize());
    out.putArray( "/FontBBox", metrics.getBBox());
    extras.writeTo( out);
  } // writeFields
}
