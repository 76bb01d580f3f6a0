/*
 * Keeps a sheet's color, zoom and drawing group for a WorkbookRef owner; close releases the group
 * once and calls ViewUtil.suppressFinalize, while finalize releases without disposing.
 */
package app.layout;

import app.core.Color2;

import app.layout.core.util.GroupHolder;

class WorkbookSheet
     extends ChartModel {
  private int index = 0;
  private boolean closed = false;
  private WorkbookRef owner;

  WorkbookSheet(WorkbookRef book) {
    this.owner = book;
    super.color = Color2.create();
    super.zoom = 100;
  }

  void setIndex(int index1) {
    index = index1;
  }

  @Override
  public void setColor(Color2 color1) {
    color = color1;
  }

  int getIndex() {
    return index;
  }

  /**
   * The closed flag makes release run once; only a true flag disposes the group, and finalize
   * never passes true.
   */
  protected void release(boolean flag) {
    if (!closed) {
      if (flag) {
        if (group != null) {
          group.dispose();
        }
      }
      closed = true;
    }
  }

  @Override
  public Color2 getColor() {
    return color;
  }

  @Override
  protected void finalize() {
    release(false);
  }

  @Override
  CanvasBase getCanvas() {
    return owner;
  }

  @Override
  public GroupHolder.Group getGroup() {
    // The group is built on first access from the book document's root, and the color is then
    // reset to the document defaults.
    if (super.group == null) {
      WorkbookRef book = getBook();
      super.group = MathUtil3.createGroup(book.getDocument().getRoot());
      setColor(owner.getDocument().getDefaults());
    }
    return super.group;
  }

  @Override
  public void close() {
    release(true);
    ViewUtil.suppressFinalize(this);
  }

  WorkbookRef getBook() {
    return owner;
  }

  @Override
  public void setGroup(GroupHolder.Group group1) {
    super.group = group1;
  }
}
