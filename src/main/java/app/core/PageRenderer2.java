/*
 * Font resource that writes a TrueType subset holding the glyphs tracked by its base class, either
 * as one stream or as tables through a ResourceArchive or a KeyedBlobWriter.
 */
package app.core;

public final class PageRenderer2 extends FontResources {
   private boolean useAlternate;

   public PageRenderer2(FontProgram font, boolean useAlternate) {
      super(font);
      // Set before initialize() is called, so it is already in place when initialization runs.
      this.useAlternate = useAlternate;
      this.initialize();
   }

   @Override
   public final void writeTo(ByteSink2 sink) {
      new TrueTypeSubsetter().subsetToStream(this.getFont(), this.getGlyphs(), this.getGlyphMap(), sink);
   }

   @Override
   public final void writeTables(ByteSink2 sink) {
      new TrueTypeSubsetter().subsetToTables(this.getFont(), this.getGlyphs(), this.getGlyphMap(), sink, new ResourceArchive(), this.useAlternate);
   }

   @Override
   public final void writeKeyedTables(ByteSink2 sink) {
      new TrueTypeSubsetter().subsetToTables(this.getFont(), this.getGlyphs(), this.getGlyphMap(), sink, new KeyedBlobWriter(), this.useAlternate);
   }

   @Override
   public final boolean isStandard() {
      return false;
   }

   @Override
   protected final int getGlyphLimit(int glyph) {
      // The glyph argument is ignored; the limit is the font's whole glyph count.
      return this.getFont().getGlyphCount();
   }
}
