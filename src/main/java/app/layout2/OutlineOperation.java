/*
 * Shape whose apply writes its own width as the value of its bounds object and then enables that
 * object.
 */
package app.layout2;

final class OutlineOperation extends AbstractShape {
   public OutlineOperation(float width, ValueControl control) {
      super(width, control);
   }

   @Override
   public final void apply() {
      this.getBounds().setValue(this.getWidth());
      this.getBounds().setEnabled(true);
   }
}
