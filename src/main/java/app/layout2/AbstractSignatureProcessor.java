/*
 * Base for Painter2 implementations that keep a ColumnSource, report order 0, and wrap themselves
 * with a ColorTransform into a TransformAdapter.
 */
package app.layout2;

abstract class AbstractSignatureProcessor implements Painter2 {

      protected ColumnSource provider;

      protected AbstractSignatureProcessor(ColumnSource provider) {
          this.provider = provider;
      }

      @Override
      public int getOrder() {
          return 0;
      }

      final TransformAdapter createTask(ColorTransform tolerance) {
          return new TransformAdapter(this, tolerance);
      }
}
