package app.layout2;

/**
 * Text of the markup tree that is written as it is, without escaping: the callers hand it over
 * already encoded.
 */
final class RawText extends LayoutNode7 {
  private final String text;

  RawText(String text) {
    this.text = text;
  }

  @Override
  final void accept(BinaryXmlWriter writer) {
    writer.writeText(this.text);
  }
}
