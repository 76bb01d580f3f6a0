/*
 * A named block of cell references under a RangeNode parent, with visible and locked flags; its
 * BlockList2 content is created with this as owner.
 */
package app.layout;

public class ShapeOptionsImpl {
  private String name;
  private BlockList2 content;
  /**
   * Both flags start true.
   */
  private boolean visible = true;

  private boolean locked = true;

  private RangeNode parent;

  ShapeOptionsImpl(RangeNode parent, String name) {
    this.name = name;
    this.parent = parent;
    this.content = new BlockList2(this);
  }

  RangeNode getParent() {
    return parent;
  }

  void addItem(int index, int level, CellStyle2 entry) {
    // Content can be null after setContent(null), so it is remade before the item is added.
    if (content == null)
      content = new BlockList2(this);
    CellRef4 item = new CellRef4(content, index);
    item.setLevel(level);
    item.setCell(entry);
    content.addItem(item);
  }

  /**
   * Copies name, flags and content into a new list owned by this; the parent stays as it was.
   */
  void copyFrom(ShapeOptionsImpl item, ReferenceMapper mapper) {
    name = item.name;
    visible = item.visible;
    locked = item.locked;
    content = new BlockList2(this);
    content.copyFrom(item.content, mapper);

  }

  void setContent(BlockList2 content) {
    this.content = content;
  }

  void setVisible(boolean visible) {
    this.visible = visible;
  }

  void setLocked(boolean locked) {
    this.locked = locked;
  }

  boolean isVisible() {
    return visible;
  }

  boolean isLocked() {
    return locked;
  }

  public String getName() {
    return name;
  }

  public BlockList2 getContent() {
    return content;
  }

}
