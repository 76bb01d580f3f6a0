package app.layout2;

/**
 * Node that hands its text to a visitor.
 */
final class TextWriterNode extends LayoutNode7 {
  // Text content.
  private String text;

  /**
   * Create a node with text content.
   */
  TextWriterNode(String value) {
    text = value;
  }

  @Override
  final void accept(BinaryXmlWriter v) {
    // The text is the condition of a conditional comment, passed on exactly as given.
    v.openConditionalComment(text);
  }
}
