/*
 * Renders a shape's content part as a document when its content type is InkML; for any other type
 * it reports the type through the error listener and returns a new Options. For ink, renderInk
 * rewinds the part's byte sink and parses it. It then builds a matrix that moves and scales the
 * ink bounds onto the target size, appends the shape's full transform, and runs the stream
 * processor with a constant 1.0 node.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.CoordinateCodec;
import app.core.Document;
import app.core.FloatMatrix;
import app.core.FontParts;
import app.core.GlyphBounds2;
import app.core.InkParser;
import app.core.Options;
import app.core.ConstantNode;
import app.core.Rectangle;
import app.core.StreamProcessor;

final class InkmlContentRenderer implements ViewProvider {
   private StyleState2 shape;

   public InkmlContentRenderer(StyleState2 shape) {
      this.shape = shape;
   }

   // Scales the ink bounds onto the extent of the shape the ink stands in, or onto the geometry size
   // when the extent is too small.
   private FloatMatrix computeTransform(FontParts ink, ShapeGeometry2 geometry) {
      double width = CoordinateCodec.parseLength(this.shape.getDocument().getWidth());
      double height = CoordinateCodec.parseLength(this.shape.getDocument().getHeight());
      // If either document dimension is below 635 in parseLength units, the geometry size is used
      // instead; if that is also below 1 in either direction, a new default matrix is returned
      // unchanged.
      if (width < 635.0 || height < 635.0) {
         width = geometry.getWidth();
         height = geometry.getHeight();
         if (width < 1.0 || height < 1.0) {
            return new FloatMatrix();
         }
      }

      Rectangle bounds = GlyphBounds2.computeBounds(ink);
      // Example: bounds 200 wide starting at left 50, fitted onto a width of 1000, give offset -50
      // and scale 5. A zero-width or zero-height bound keeps scale 1 on that axis.
      float offsetX = -bounds.getLeft();
      float offsetY = -bounds.getTop();
      float scaleX;
      if (bounds.getWidth() > 0.0F) {
         scaleX = (float)(width / (double)bounds.getWidth());
      } else {
         scaleX = 1.0F;
      }

      float scaleY;
      if (bounds.getHeight() > 0.0F) {
         scaleY = (float)(height / (double)bounds.getHeight());
      } else {
         scaleY = 1.0F;
      }

      FloatMatrix matrix = new FloatMatrix();
      matrix.scale(scaleX, scaleY, 0);
      matrix.translate(offsetX, offsetY, 0);
      return matrix;
   }

   private Document renderInk() {
      ByteSink2 stream = this.shape.getSnapshot().getSink();
      // Seeks to offset 0 so the parser reads the stream from its start.
      stream.seek(0L, 0);
      FontParts ink = InkParser.parse(stream);
      FloatMatrix matrix = this.computeTransform(ink, this.shape.getTransform());
      matrix.concat(this.shape.getTransform().getFullTransform(), 0);
      return StreamProcessor.run(ink, new ConstantNode(1.0F), matrix);
   }

   @Override
   public final Document createView(StatsHolder stats) {
      if ("application/inkml+xml".equals(this.shape.getSnapshot().getContentType())) {
         return this.renderInk();
      }

      stats.getOwner().getErrorListener().onMessageWith(0, 2, "Rendering of '{0}' content part is not supported", this.shape.getSnapshot().getContentType());
      return new Options();
   }
}
