/*
 * Builds a list-box form field from a styled text run. It takes the options and the selected
 * index, sizes the field rectangle from the widest and tallest option, and draws an appearance
 * stream showing the selected option. It also registers every option's glyphs with the page font.
 * The constructor order matters because the appearance box is taken from the bounds that setRect
 * has just set.
 */
package app.core;

import java.util.ArrayList;

final class ListBoxField extends FormAnnotation {
  private int selectedIndex;
  private ArrayList<String> options;
  private FontLayout font;
  private FormXObject appearance;
  private static Color2 defaultFontType = Color2.DEFAULT;

  ListBoxField(PdfPage w, StyledTextRun nOption) {
    super(w, nOption);
    this.selectedIndex = nOption.getWordIndex();
    this.options = nOption.getWords();
    font = nOption.getStyle();
    setRect(computeRect());
    createAppearance();
    registerFont();
  }

  private void registerFont() {
    PdfFont fontXO = getPage().getResources().addFont(font);
    for (String option : options) {
      fontXO.markUsedGlyphs(option);
    }
  }

  private Buffer2 buildContentStream() {
    Buffer2 content = new Buffer2();
    PdfWriter writer = new PdfWriter(content);
    writeAppearanceHeader(writer, appearance.getBbox(), defaultFontType, getDefaultFontSize());
    writer.writeRaw("");
    writeBorder(writer, getInnerRect(), false);
    PdfFont fontXO = writeFont(writer, font);
    writeBaseline(writer, getBounds().getHeight() - font.getSize() - 1);
    writeTextOffset(writer, 0);
    writeSelectedText(writer, options.get(selectedIndex), fontXO);
    writer.writeRaw("");
    return content;
  }

  /**
   * Measures each option and keeps the largest low and high packed halves, each starting at the
   * font size. computeRect treats the low half as width and the high half as height.
   */
  private long computeTextBox() {
    float maxHeight = font.getSize();
    float maxDepth = font.getSize();

    for (int i = 0; i < options.size(); i++) {
      String mText = options.get(i);
      long dim = font.measurePacked(mText);

      if (Float.intBitsToFloat((int) dim) > maxHeight)
        maxHeight = Float.intBitsToFloat((int) dim);

      if (FloatPacker.highFloat(dim) > maxDepth) {
        maxDepth = FloatPacker.highFloat(dim);
      }
    }

    return FloatPacker.pack(maxHeight, maxDepth);
  }

  private Rectangle computeRect() {
    long textSize = computeTextBox();
    float llx = Float.intBitsToFloat((int) getOrigin()) - 1.75f;
    float ury = PackedPoint.getY(getOrigin());
    // Example: origin x of 100 and a widest option of 40 give llx 98.25 and urx 98.25 + 40 + 13.5
    // = 151.75, which is then clamped to the page width.
    float urx = llx + Float.intBitsToFloat((int) textSize) + 10.0f + 3.5f;
    float lly = ury - FloatPacker.highFloat(textSize) - 2;

    if (urx > page.getWidth()) urx = page.getWidth();

    if (lly < 0) lly = 0;

    return Rectangle.create(llx, lly, urx, ury);
  }

  private void createAppearance() {
    appearance = new FormXObject(getDocument());
    appearance.setBbox(new Rectangle(0, 0, getBounds().getWidth(), getBounds().getHeight()));
    appearance.setForm(buildContentStream());
  }

  @Override protected final int getFlags() {
    // Adds bit 0x20000 to the inherited field flags.
    return super.getFlags() | 0x20000;
  }

  @Override protected final void afterWrite(PageWriter writer) {
    super.afterWrite(writer);
    // The appearance object is written after the field itself.
    appearance.writeObject(writer);
  }

  @Override protected final int getFieldType() {
    return 2;
  }

  @Override protected final void writeContent(PdfWriter writer) {
    writer.writeRaw("");

    for (int i = 0; i < options.size(); i++) {
      writer.writeString(options.get(i));
      writer.writeRaw(" ");
    }

    writer.writeRaw("");

    // selectedIndex must be a valid index into options, or get throws.
    writer.writeNameValue("", options.get(selectedIndex));
    writer.writeKeyValue("", buildFontResource(font, getInnerRect()));
    writer.writeRaw("");
    writer.writeRaw("");
    writer.writeOperator("");
    writer.writeRaw(appearance.getContent());
    writer.writeRaw("");
  }
}
