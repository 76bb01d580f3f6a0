/*
 * Math converter built with argument 10 that stores each created shape's math, rendered to bytes,
 * as property 780.
 */
package app.layout2;

final class ValueSettingHandler extends MathConverter {

   ValueSettingHandler(Document document) {
      super(document, 10);
   }

   @Override
   protected final void onShapeCreated(MathElement math, ChartPart shape) {
      shape.setProperty(780, DocumentSerializer.renderToBytes(math, false));
   }
}
