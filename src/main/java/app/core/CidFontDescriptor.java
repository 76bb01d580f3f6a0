/*
 * Font descriptor that adds a /CIDSet entry only when the character index is incomplete and the
 * document's settings ask for PDF/A. writeFields puts the set's reference into the dictionary, and
 * afterWrite fills its bits and writes the set out.
 */
package app.core;

final class CidFontDescriptor extends FontDescriptorWriter {
  private BitArrayEncoder cidSet;
  CidFontDescriptor(PdfDocument d, PdfFont fm,                          AbstractPatternPrinter extraEntries,                           IndexCache chars) {
    super(d, fm, extraEntries);
    if (!chars.isComplete() && getDocument().getSettings().isPdfA())
      cidSet = new BitArrayEncoder(d, chars);
  } // c'tor

  @Override
  protected final void afterWrite(PageWriter out) {
    super.afterWrite(out);
    BitArrayEncoder set = cidSet;
    // Null when the constructor skipped the set, so no CIDSet object is written.
    if (set != null) {
      set.writeBits();
      cidSet.writeObject(out);
    }
  }

  @Override
  protected   final void writeFields(PdfWriter out) {
    super.writeFields(out);
    PdfIndirectObject ref = cidSet; /* reference to PdfIndirectObject */
    if (ref != null)
      out.putEntry("/CIDSet", ref.getReference());
  } // writeFields
}
