/*
 * Wraps a layout node and reports its measurements divided by 1000. getTop returns the node's
 * height, getBottom its width, getLeft its X and getRight its Y. Each of these returns 0 when
 * there is no node. getBounds builds a rectangle from the negated left value, the block box width
 * and the top value. accept treats the node as a FloatSide container and visits its children
 * between enter and leave calls.
 */
package app.layout2;

import app.core.Rectangle;

final class BoundedShape extends DetailEvent {

  /**
   * Supplies only the width used by getBounds, which reads it without a null check.
   */
  private BlockBox sizeInfo;

  BoundedShape(LayoutEntity treeNode, BlockBox sizeInfo) {
    super(treeNode);
    this.sizeInfo = sizeInfo;
  }

  @Override
  final float getTop() {
    LayoutEntity treeNode = super.node;
    if (treeNode == null) {
      return 0F;
    }
    // Example: a height of 72000 gives 72.0.
    return treeNode.getHeight() / 1000F;
  }

  @Override
  final float getBottom() {
    LayoutEntity treeNode = super.node;
    if (treeNode == null) {
      return 0F;
    }
    return treeNode.getWidth() / 1000F;
  }

  @Override
  final void accept(NodeVisitor6 visitor) {
    LayoutEntity treeNode = super.node;
    if (treeNode == null) {
      return;
    }
    // A node that is not a FloatSide throws ClassCastException here, before the visitor is called.
    FloatSide container = (FloatSide)treeNode;
    visitor.enterBoundedShape(this);
    // Child traversal starts from the container's last child and runs between the enter and leave
    // calls.
    visitChildren(visitor, container.getLastChild());
    visitor.leaveBoundedShape(this);
  }

  @Override
  final float getLeft() {
    LayoutEntity treeNode = super.node;
    if (treeNode == null) {
      return 0F;
    }
    return treeNode.getX() / 1000F;
  }

  @Override
  final float getRight() {
    LayoutEntity treeNode = super.node;
    if (treeNode == null) {
      return 0F;
    }
    return treeNode.getY() / 1000F;
  }

  @Override
  final Rectangle getBounds() {
    // Example: X 5000, block width 100000 and height 20000 give Rectangle(-5, 0, 100, 20).
    return new Rectangle(-getLeft(), 0F,
        sizeInfo.getWidth() / 1000F,
        getTop());
  }

  /**
   * Unlike the other getters this has no null check, and it requires the node to be a
   * FloatSide (a header or footer area); true for a header.
   */
  final boolean isFloating() {
    FloatSide container = (FloatSide)super.node;
    return container.isLeftSide();
  }
}
