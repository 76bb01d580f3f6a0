/*
 * Math layout element with an upper and a lower part, each a LayoutNode2 holding the children
 * routed to it by kind. The constructor fixes the stacking order of the two parts. updateChildren
 * shrinks the lower part's children before the shared column layout, then sets the baseline to the
 * upper part's baseline, offset by the lower part's height when the lower part comes first.
 */
package app.layout2;

final class UnderOverElement extends ColumnContainer {
  private boolean upperFirst;
  private LayoutNode2 upperPart, lowerPart;

  UnderOverElement(ContextHolder context, MathElement arg, boolean upperFirst) {
    super(context, arg);
    this.upperFirst = upperFirst;
    this.upperPart = new LayoutNode2(context, arg);
    this.lowerPart = new LayoutNode2(context, arg);

    // super.addChild puts the two parts straight into the column, bypassing the kind routing of
    // the override below.
    LayoutNode2 part = this.lowerPart;
    if (upperFirst) {
      super.addChild(this.upperPart);
      part = this.lowerPart;
    } else {
      super.addChild(this.lowerPart);
      part = this.upperPart;
    }

    super.addChild(part);
  }

  private void addToLower(LayoutNode2 node) {
    this.lowerPart.addChild(node);
  }

  private void addToUpper(LayoutNode2 node) {
    this.upperPart.addChild(node);
  }

  @Override
  final void updateChildren() {
    for (LayoutNode2 node : this.lowerPart.getChildren()) {
      // Each lower child is laid out once and scaled by 0.72, rounded through roundToFont, before
      // the parent layout runs.
      node.layoutOnce();
      node.scaleUniform(this.roundToFont(0.72f));
    }

    super.updateChildren();
    this.setBaseline(this.upperFirst ? this.upperPart.getBaseline()
        : this.lowerPart.getBoundsRect().getHeight() + this.upperPart.getBaseline());
  }

  @Override
  final void addChild(LayoutNode2 node) {
    // Kind 8 goes to the upper part and kind 16 to the lower part; any other kind throws.
    switch (node.getNode().getMathProperties().getKind()) {
      case 8:
        this.addToUpper(node);
        break;
      case 16:
        this.addToLower(node);
        break;
      default:
        throw new IllegalArgumentException(
            "Cannot add child of this type to the UpperLimit/LowerLimit element. Only Argument and Limit parts are allowed.");
    }
  }

}
