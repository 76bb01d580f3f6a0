/*
 * Applies a fixed width to the bounds, locks the value and sets the enabled state given at
 * construction.
 */
package app.layout2;

final class FlagOperation extends AbstractShape {
  private boolean enabled;

  public FlagOperation(float width, ValueControl control, boolean flag) {
    super(width, control);
    this.enabled = flag;
  }

  @Override
  public final void apply() {
    getBounds().setValue(getWidth());
    getBounds().setLocked(true);
    getBounds().setEnabled(this.enabled);
  }
}
