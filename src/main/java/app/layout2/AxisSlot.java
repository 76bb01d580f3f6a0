package app.layout2;

/**
 * Layout container holding one primary and one secondary node. getLayoutKind reports the index
 * given at construction.
 */
final class AxisSlot extends ContainerRenderer {
  private LayoutEntity primary;
  private LayoutEntity secondary;
  private int index;

  AxisSlot(DocumentLayout layout, int index) {
    super(layout);
    this.index = index;
  }

  @Override
  final int getLayoutKind() {
    return index;
  }

  final LayoutEntity getSecondary() {
    return secondary;
  }

  @Override
  final boolean isPassThrough() {
    return false;
  }

  final LayoutEntity getPrimary() {
    return primary;
  }

  final void setSecondary(LayoutEntity node) {
    secondary = node;
  }

  final void setPrimary(LayoutEntity node) {
    primary = node;
  }

  /**
   * Creates and attaches an empty FrameLayout2 on first use and stores it as primary.
   */
  final FrameLayout2 getOrCreatePrimary() {
    if (primary == null) {
      FrameLayout2 frame = new FrameLayout2();
      attachCopy(null, null, frame, false);
      primary = frame;
    }
    return (FrameLayout2) primary;
  }

  /**
   * The slot keeps its parts in its own fields (primary, secondary), not as a list of layout
   * entities: attaching a part only makes the slot its box.
   */
  @Override
  final void attachCopy(LayoutEntity original, LayoutEntity previousNode, CompositeLayoutEntity copy, boolean after) {
    copy.setSession(this);
    onChildAdded(copy);
  }

  @Override
  final ContainerBox buildRootBlock(BreakElement2 element) {
    return buildBlock(element);
  }
}
