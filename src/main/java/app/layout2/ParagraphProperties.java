package app.layout2;

final class ParagraphProperties extends PropertyDefaults {
  private ItemList15 itemList;

  ParagraphProperties() {
    this.itemList = new ItemList15();
  }

  @Override
  final PropertySet4 copyResolved() {
    // The item list is copied separately, so the copy never shares it.
    ParagraphProperties props = (ParagraphProperties) super.copyResolved();
    props.itemList = this.itemList.copy();
    return props;
  }

  @Override
  final int getKind() {
    return 19;
  }

  @Override
  final boolean matchesKind(Node2 node) {
    // Matches only node type 35, a MathElement, whose properties report kind 20.
    return node.getNodeType() == 35 && ((MathElement) node).getMathProperties().getKind() == 20;
  }

  /** Hides the placeholders of empty cells (m:plcHide), key 15470. */
  final void setPlaceholderHidden(boolean paramValue) {
    this.setOrRemove(15470, paramValue, paramValue);
  }

  /** The column groups (m:mcs). */
  final ItemList15 getColumns() {
    return itemList;
  }

  /** The minimum column spacing (m:cSp), key 15480. */
  final int getColumnSpacing() {
    return (Integer) this.getOrDefault(15480);
  }

  /** The column gap rule (m:cGpRule), key 15490. */
  final int getColumnGapRule() {
    return (Integer) this.getOrDefault(15490);
  }

  /** The column gap (m:cGp), key 15500. */
  final int getColumnGap() {
    return (Integer) this.getOrDefault(15500);
  }

  /** The row spacing (m:rSp), key 15260. */
  final int getRowSpacing() {
    return (Integer) this.getOrDefault(15260);
  }

  /** The row spacing rule (m:rSpRule), key 15270. */
  final int getRowSpacingRule() {
    return (Integer) this.getOrDefault(15270);
  }

  final void setRowSpacing(int value) {
    // The third argument is false exactly when the value is 0. Alignment uses 2 instead.
    this.setOrRemove(15260, value, value != 0);
  }

  final void setRowSpacingRule(int value) {
    this.setOrRemove(15270, value, value != 0);
  }

  /** The vertical justification of the matrix (m:baseJc), key 15230. */
  final void setAlignment(int value) {
    this.setOrRemove(15230, value, value != 2);
  }

  final void setColumnSpacing(int val) {
    // The value is clamped from above only. For example, 40000 is stored as 31680, and negative
    // values pass through unchanged.
    if (val > 31680) val = 31680;

    this.setOrRemove(15480, val, val != 0);
  }

  final void setColumnGapRule(int val) {
    this.setOrRemove(15490, val, val != 0);
  }

  final void setColumnGap(int val) {
    this.setOrRemove(15500, val, val != 0);
  }

}
