package app.layout2;

final class ParagraphProperties extends PropertyDefaults {
  private ItemList15 itemList;

  ParagraphProperties() {
    this.itemList = new ItemList15();
  }

  @Override
  final PropertySet4 copyProperties() {
    // The item list is copied separately, so the copy never shares it.
    ParagraphProperties props = (ParagraphProperties) super.copyProperties();
    props.itemList = this.itemList.copy();
    return props;
  }

  @Override
  final int getKind() {
    return 19;
  }

  @Override
  final boolean matchesKind(DocumentNode2 node) {
    // Matches only node type 35, a MathElement, whose properties report kind 20.
    return node.getNodeType() == 35 && ((MathElement) node).getProperties().getKind() == 20;
  }

  final void setBooleanProperty(boolean paramValue) {
    this.setProperty(15470, paramValue, paramValue);
  }

  final ItemList15 getItemList() {
    return itemList;
  }

  final int getSpacingBefore() {
    return (Integer) this.getProperty(15480);
  }

  final int getSpacingAfter() {
    return (Integer) this.getProperty(15490);
  }

  final int getLineSpacing() {
    return (Integer) this.getProperty(15500);
  }

  final int getFirstIndent() {
    return (Integer) this.getProperty(15260);
  }

  final int getLeftIndent() {
    return (Integer) this.getProperty(15270);
  }

  final void setFirstIndent(int value) {
    // The third argument is false exactly when the value is 0. Alignment uses 2 instead.
    this.setProperty(15260, value, value != 0);
  }

  final void setLeftIndent(int value) {
    this.setProperty(15270, value, value != 0);
  }

  final void setAlignment(int value) {
    this.setProperty(15230, value, value != 2);
  }

  final void setSpacingBefore(int val) {
    // The value is clamped from above only. For example, 40000 is stored as 31680, and negative
    // values pass through unchanged.
    if (val > 31680) val = 31680;

    this.setProperty(15480, val, val != 0);
  }

  final void setSpacingAfter(int val) {
    this.setProperty(15490, val, val != 0);
  }

  final void setLineSpacing(int val) {
    this.setProperty(15500, val, val != 0);
  }

}
