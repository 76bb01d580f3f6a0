package app.layout2;

import app.core.StrokeStyle;

/**
 * What a {@link Painter} draws besides the page content: field and formatting marks, symbol
 * replacement, embedded files and the debug outlines of lines, margins and page borders. An
 * outline whose stroke is null is not drawn.
 */
public final class RenderSettings {
  private boolean showFieldMarkers;
  private boolean showFormattingMarks;
  private boolean replaceSymbols;
  private boolean embedFiles = true;
  private boolean charMapped;
  private StrokeStyle lineBox;
  private StrokeStyle margins;
  private StrokeStyle pageBorders;

  public boolean isShowFieldMarkers() {
    return showFieldMarkers;
  }

  public void setShowFieldMarkers(boolean value) {
    showFieldMarkers = value;
  }

  public boolean isShowFormattingMarks() {
    return showFormattingMarks;
  }

  public void setShowFormattingMarks(boolean value) {
    showFormattingMarks = value;
  }

  /** Whether symbol-font characters are drawn as their Unicode look-alikes. */
  public boolean isReplaceSymbols() {
    return replaceSymbols;
  }

  public void setReplaceSymbols(boolean value) {
    replaceSymbols = value;
  }

  /** Whether the data of OLE objects is embedded into the output. */
  public boolean isEmbedFiles() {
    return embedFiles;
  }

  public void setEmbedFiles(boolean value) {
    embedFiles = value;
  }

  /** Whether text is written with the glyph-to-character map of its font. */
  public boolean isCharMapped() {
    return charMapped;
  }

  public void setCharMapped(boolean value) {
    charMapped = value;
  }

  /** The stroke of the outline drawn around each line box, or null. */
  public StrokeStyle getLineBox() {
    return lineBox;
  }

  public void setLineBox(StrokeStyle value) {
    lineBox = value;
  }

  /** The stroke of the outline drawn around the page's text area, or null. */
  public StrokeStyle getMargins() {
    return margins;
  }

  public void setMargins(StrokeStyle value) {
    margins = value;
  }

  /** The stroke of the line drawn under the page's content, or null. */
  public StrokeStyle getPageBorders() {
    return pageBorders;
  }

  public void setPageBorders(StrokeStyle value) {
    pageBorders = value;
  }
}
