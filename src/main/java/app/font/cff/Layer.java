/*
 * Base for paintable items that carry a visibility flag, visible by default, and an optional owner
 * set after construction.
 */
package app.font.cff;

public abstract class Layer {

  private boolean visible = true;
  private LayerOwner owner;

  public void setOwner(LayerOwner owner) {
    this.owner = owner;
  }

  public abstract void paint(TableCell context);

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public LayerOwner getOwner() {
    return this.owner;
  }

  public boolean isVisible() {
    return visible;
  }

}
