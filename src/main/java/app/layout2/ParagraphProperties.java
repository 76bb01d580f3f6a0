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

  final void setBooleanProperty(boolean paramValue) {
    this.setOrRemove(15470, paramValue, paramValue);
  }

  final ItemList15 getItemList() {
    return itemList;
  }

  final int getSpacingBefore() {
    return (Integer) this.getOrDefault(15480);
  }

  final int getSpacingAfter() {
    return (Integer) this.getOrDefault(15490);
  }

  final int getLineSpacing() {
    return (Integer) this.getOrDefault(15500);
  }

  final int getFirstIndent() {
    return (Integer) this.getOrDefault(15260);
  }

  final int getLeftIndent() {
    return (Integer) this.getOrDefault(15270);
  }

  final void setFirstIndent(int value) {
    // The third argument is false exactly when the value is 0. Alignment uses 2 instead.
    this.setOrRemove(15260, value, value != 0);
  }

  final void setLeftIndent(int value) {
    this.setOrRemove(15270, value, value != 0);
  }

  final void setAlignment(int value) {
    this.setOrRemove(15230, value, value != 2);
  }

  final void setSpacingBefore(int val) {
    // The value is clamped from above only. For example, 40000 is stored as 31680, and negative
    // values pass through unchanged.
    if (val > 31680) val = 31680;

    this.setOrRemove(15480, val, val != 0);
  }

  final void setSpacingAfter(int val) {
    this.setOrRemove(15490, val, val != 0);
  }

  final void setLineSpacing(int val) {
    this.setOrRemove(15500, val, val != 0);
  }

}
