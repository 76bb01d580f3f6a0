package app.layout2;

public class DocumentPart2 extends BaseContainer {
  private String text;
  private int height, spacing, width;
  private CharFormat style;
  /** How lists are written: 0 as Markdown list items, 1 as plain text (labels kept as text). */
  private int listMode;
  /** How table cells are aligned: 0 as each cell's first paragraph, 1 left, 2 center, 3 right. */
  private int alignmentMode;

  /**
   * Defaults: empty text, colour index 96, scale 1, bold, not underlined.
   */
  public DocumentPart2() {
    text = "";
    style = new CharFormat();
    style.colorIndex = 96;
    style.scale = 1;
    style.underline = false;
    style.bold = true;
  }


  /**
   * Reports the style's underline flag.
   */
  public boolean isHidden() {
    return style.underline;
  }

  public ChangeListener3 getContent() {
    return style.shading;
  }

  public String getText() {
    return text;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  final int getSpacing() {
    return spacing;
  }

  /**
   * Refreshes the hidden flag on every call and returns the shared format object, so callers see
   * and can change this part's style.
   */
  final CharFormat getCharFormat() {
    style.hidden = isHidden();
    return style;
  }
 
  /**
   * How lists are exported: 0 as Markdown list items (the default), 1 as plain text, where the
   * writer adds no list markup of its own.
   */
  public int getMode() {
    return listMode;
  }

  public void setMode(int value) {
    listMode = value;
  }

  /**
   * How table columns are aligned in the separator row: 0 (the default) as each column's first
   * cell paragraph is aligned, 1 all left, 2 all centered, 3 all right.
   */
  public int getAlignmentMode() {
    return alignmentMode;
  }

  public void setAlignmentMode(int value) {
    alignmentMode = value;
  }

  @Override
  public int getSaveFormat() {
    return 73;
  }
}
