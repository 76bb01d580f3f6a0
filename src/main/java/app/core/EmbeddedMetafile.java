/*
 * Lazily renders the stored metafile bytes into a drawable result, copying the owning context's
 * backend and enabled flag into fresh render settings.
 */
package app.core;

final class EmbeddedMetafile extends LazyValue2 {
   private PlaybackContext document;

   public EmbeddedMetafile(byte[] data, PlaybackContext document) {
      super(data);
      this.document = document;
   }

   @Override
   protected final Document createValue() {
      RenderSettings settings = new RenderSettings(this.document.getSettings().getBackend());
      settings.setLineJoin(1);
      settings.setLineCap(1);
      settings.setEnabled(this.document.getSettings().isEnabled());
      MetafileRenderer3 renderer = MetafileRenderer3.create(new Metafile(this.getData()), settings, null, 0L);
      Options result = renderer.render();
      // The renderer may leave no current matrix, so one is created to give the following concat a
      // target.
      if (result.getCurrent() == null) {
         result.setCurrent(new FloatMatrix());
      }

      // Maps the metafile's bounds onto its frame rectangle, so the drawing is scaled into the
      // frame.
      result.getCurrent().concat(FloatMatrix.fromRectToRect(renderer.getSource().getBounds(), Rectangle.fromIntRect(renderer.getSource().getFrame())), 0);
      if (renderer.isVectorFallback()) {
         this.document.warn("Embedded metafile contains not supported records.");
      }

      return result;
   }
}
