package app.layout2;

/**
 * What places a paragraph's list label (LineMetrics.measure): the paragraph's indents, the label
 * text and its run properties, the picture bullet, the level's label alignment (w:lvlJc) and what
 * follows the label (w:suff). The label starts at the left indent plus the first-line indent (a
 * hanging indent is negative).
 */
final class ListLabelMetrics {
  private final StyledBox paragraph;
  private final DocumentProperties paragraphProps;
  private ParagraphFormat level;
  private double firstLineIndent;
  private double leftIndent;
  private String sampleText = "";
  private int alignment;
  private int suffix;
  private ShapeBase pictureBullet;
  private CharacterProperties runProperties;

  private ListLabelMetrics(StyledBox paragraph, DocumentProperties paragraphProps) {
    this.paragraph = paragraph;
    this.paragraphProps = paragraphProps;
  }

  /**
   * The metrics of the paragraph's label; paragraphProps are the paragraph's resolved properties
   * (with the list level's indents), which give the indents. The label's own properties come from
   * the list level, so the mark properties and the line are not read here.
   */
  static ListLabelMetrics create(StyledBox paragraph, DocumentProperties paragraphProps,
      DocumentProperties markProps, int line) {
    return new ListLabelMetrics(paragraph, paragraphProps);
  }

  /**
   * Reads the indents (twips, stored as points) and the list level's label settings. A paragraph
   * without a list level has an empty label, left aligned and followed by a tab.
   */
  final void resolve() {
    this.firstLineIndent = this.paragraphProps.getFirstLineIndent() / 20.0;
    this.leftIndent = this.paragraphProps.getLeftIndent() / 20.0;
    this.level = this.paragraph.getListLabel().getListParagraph();
    if (this.level == null) {
      return;
    }
    String text = this.paragraph.getListLabel().getLabelText();
    this.sampleText = text != null ? text : "";
    // In a list level the outline-level slot holds lvlJc and the left-indent slot holds suff
    // (see ListReader2).
    this.alignment = this.level.getOutlineLevel();
    this.suffix = this.level.getLeftIndent();
    this.pictureBullet = this.level.getListItem();
    this.runProperties = this.level.getBorders();
  }

  /** The first-line indent in points; negative for a hanging indent. */
  final double getHeight() {
    return this.firstLineIndent;
  }

  /** The left indent in points; where the text starts when no tab stop follows the label. */
  final double getDefaultAscent() {
    return this.leftIndent;
  }

  /** The label text, measured when the label has no picture bullet. */
  final String getSampleText() {
    return this.sampleText;
  }

  /** The label alignment: 0 left, 1 centred, 2 right. */
  final int getAlignment() {
    return this.alignment;
  }

  /** What follows the label: 0 a tab, 1 a space, 2 nothing. */
  final int getLineRule() {
    return this.suffix;
  }

  /** The picture bullet of the level, or null. */
  final ShapeBase getRange() {
    return this.pictureBullet;
  }

  /** The run properties of the label (the level's rPr), or null without a list level. */
  final CharacterProperties getRunProperties() {
    return this.runProperties;
  }
}
