/*
 * Writes an embedded font program as a PDF stream resource named /FontFile3. The subtype passed to
 * the constructor becomes the dictionary's /Subtype entry. The resource's store supplies the
 * stream contents while the header extras are written.
 */
package app.core;

final class FontFile3Stream extends ResourceElement {
   private String subtype;

   FontFile3Stream(PdfDocument document, String subtype, IndexCache cache) {
      super(document, cache);
      this.subtype = subtype;
   }

   @Override
   protected final void writeHeaderExtras() {
      // the font program is the stream content
      this.getResource().getStore().writeTo(this.getContents());
   }

   @Override
   final String getName() {
      return "/FontFile3";
   }

   @Override
   final void writeDictionaryEntries(PdfWriter writer) {
      writer.writeNameValue("/Subtype", this.subtype);
   }
}
