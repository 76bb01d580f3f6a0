/*
 * Base for filters that turn image bytes into new image bytes and remap colors. encode feeds the
 * input to an ImageProcessor, lets the subclass add its operations, flushes them and returns the
 * result. Any exception yields the no-image bytes instead. The other methods apply the filter to a
 * path element's brush and clip, or convert a text shape's colors through convert.
 */
package app.core;

public abstract class StreamFilter implements Codec {
   private void visit(Template template) {
      if (template != null) {
         template.apply(this);
      }
   }

   @Override
   public final byte[] encode(byte[] data) {
      try {
         ImageProcessor processor = new ImageProcessor(data);
         try {
            // The subclass queues its work on the processor; flushOperations must run before
            // toBytes so that the output includes that work.
            this.encodeTo(processor);
            processor.flushOperations();
            return processor.toBytes();
         } finally {
            // The processor is closed whether encoding succeeds or fails.
            processor.close();
         }
      } catch (Exception e) {
         // Any failure returns the no-image bytes instead of propagating.
         return ImageFormats.getNoImageBytes();
      }
   }

   public abstract void encodeTo(ImageProcessor processor);

   @Override
   public abstract Color2 convert(Color2 color);

   public final void collectFonts(PathElement element) {
      // A null state or clip is skipped, and visit also skips a null brush.
      if (element.getState() != null) {
         this.visit(element.getState().getBrush());
      }

      if (element.getClip() != null) {
         this.visit(element.getClip());
      }

   }

   public final void transformFields(TextShape shape) {
      // Both the fill color and the outline color pass through convert.
      shape.setColor(this.convert(shape.getColor()));
      shape.setOutlineColor(this.convert(shape.getOutlineColor()));
   }
}
