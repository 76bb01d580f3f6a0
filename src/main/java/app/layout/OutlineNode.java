/*
 * Tree node that keeps its parent and owner object, holds children in a WrappedList bound to
 * itself, starts enabled, unchecked and collapsed with empty text, and stores a settable depth
 * beginning at 6.
 */
package app.layout;

class OutlineNode extends CategoryNode {

  private WrappedList         children;
  private OutlineNode parent;
  private int                  depth = 6;

  OutlineNode(OutlineNode parent, Object owner) {
    this.parent = parent;
    this.data = owner;

    this.children = new WrappedList( this );
    this.enabled = true;
    this.text = "";
    setChecked(false);
    setExpanded(false);
  }

  @Override
  public void setDepth(int depthNew) {
    this.depth = depthNew;
  }

  @Override
  public CoordSource getChildren() {
    return this.children;
  }

  @Override
  public CategoryNode getParent() {
    return this.parent;
  }

  @Override
  public int getDepth() {
    return this.depth;
  }
}
