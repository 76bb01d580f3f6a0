package app.layout2;

/**
 * Layout of a group character (m:groupChr, kind 15): the base with a character such as a brace
 * beside it, above the base (pos top) or below it (pos bottom, the default). The character is
 * drawn with the run properties of the object's control character.
 */
final class GroupCharLayout extends ColumnContainer {
  private boolean charOnTop;
  private LayoutNode2 basePart, charPart;

  GroupCharLayout(ContextHolder context, MathElement element) {
    super(context, element);
    PaintSettings settings = (PaintSettings) element.getMathProperties();
    // pos: 0 top, 1 bottom.
    this.charOnTop = settings.getMarkerWidth() == 0;
    this.basePart = new LayoutNode2(context, element);
    this.charPart = new LayoutNode2(context, element);
    this.charPart.addChild(new TextElement2(context, Character.toString(settings.getMarkerChar()),
        element.getRunProperties()));

    if (this.charOnTop) {
      super.addChild(this.charPart);
      super.addChild(this.basePart);
    } else {
      super.addChild(this.basePart);
      super.addChild(this.charPart);
    }
  }

  @Override
  final void updateChildren() {
    super.updateChildren();
    // The baseline stays on the base; a character on top pushes it down by its own height.
    this.setBaseline(this.charOnTop ? this.charPart.getBoundsRect().getHeight() + this.basePart.getBaseline()
        : this.basePart.getBaseline());
  }

  @Override
  final void addChild(LayoutNode2 node) {
    // Every child of the object is part of the base (m:e).
    this.basePart.addChild(node);
  }
}
