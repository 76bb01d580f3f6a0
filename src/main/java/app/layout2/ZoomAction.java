/*
 * Shape action that, when applied, sets its bounds' scale to its own width value.
 */
package app.layout2;

final class ZoomAction extends AbstractShape {
   public ZoomAction(float value, ValueControl control) {
      super(value, control);
   }

   @Override
   public final void apply() {
      this.getBounds().setScale(this.getWidth());
   }
}
