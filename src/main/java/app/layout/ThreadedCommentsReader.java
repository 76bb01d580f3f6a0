/*
 * Reads a token stream of threadedComment elements and appends one comment entry per element to
 * the cell named by its ref attribute. readThreadedComments moves to the content, then walks the
 * children, passing each threadedComment to readThreadedComment and skipping all others. For each
 * comment the attributes are read first, then any text child through readCommentText. The last
 * cell looked up is kept in a field across elements, so consecutive comments on one cell avoid a
 * repeated lookup.
 */
package app.layout;

import app.core.TokenReader;

import app.text.codec.DateTimeUtils;

/**
 * Parses threaded comments into cell comment entries.
 */
class ThreadedCommentsReader {
  /**
   * The argument order fixes the indexes 0 to 3 that the switch in readThreadedComment uses, so
   * the two must change together.
   */
  private static final AttributeIndex COMMENT_ATTRIBUTES =
      new AttributeIndex("dT", "personId", "id", "parentId");

  private final Sheet workbook;
  /**
   * Holds the last cell returned by the lookup, including null when the lookup found none.
   */
  private Cell cachedCell;

  ThreadedCommentsReader(Sheet workbook) {
    this.workbook = workbook;
  }

  void readThreadedComments(TokenReader reader) {
    skipStart(reader);
    if (reader.isEmptyElement()) {
      // Element has no content.
      reader.skipPast();
      return;
    }

    reader.enterChildren();
    while (ElementUtils.readBooleanToken(reader)) {
      if ("threadedComment".equals(reader.getLocalName())) {
        readThreadedComment(reader);
      } else {
        reader.skipPast();
      }
    }
  }

  private void skipStart(TokenReader reader) {
    reader.moveToContent();
  }

  private void readThreadedComment(TokenReader reader) {
    String ref = reader.getAttribute("ref", null);
    if (StringUtil.isEmpty(ref)) {
      reader.skipPast();
      return;
    }

    // CellReferences.parse returns the row and column through these one-element arrays.
    int[] result = new int[]{0};
    int[] col = new int[]{0};
    CellReferences.parse(ref, result, col);
    int row = result[0];
    int column = col[0];

    Cell cell;
    if (cachedCell != null && cachedCell.getRow() == row && cachedCell.getColumn() == column) {
      cell = cachedCell;
    } else {
      cell = workbook.getCells().getCell(row, column);
      cachedCell = cell;
    }
    // When the ref names no cell, the whole element is skipped, including its text.
    if (cell == null) {
      reader.skipPast();
      return;
    }

    // The entry is added before attributes are read, so it exists even when no recognised
    // attribute is present.
    int noteIndex = cell.getComments().addNew();
    ThreadedComment note = cell.getComments().get(noteIndex);
    if (reader.startAttributes()) {
      while (reader.nextAttribute()) {
        String name = reader.getLocalName();
        switch (COMMENT_ATTRIBUTES.indexOf(name)) {
          case 0: {
            String val = reader.getAttributeValue();
            // Values with a date but no time part are skipped.
            if (val.indexOf('T') == -1 || val.indexOf(':') != -1) {
              val = reader.getAttributeValue();
              note.dateTime = DateTimeUtils.parseUtc(val);
            }
            break;
          }
          case 1: {
            note.personId = reader.getValue();
            break;
          }
          case 2: {
            note.id = reader.getValue();
            break;
          }
          case 3: {
            note.parentId = reader.getValue();
            break;
          }
          default: {
            // Other attributes are ignored.
            break;
          }
        }
      }
      reader.endAttributes();
    }

    if (reader.isEmptyElement()) {
      // Element has no content.
      reader.skipPast();
      return;
    }

    reader.enterChildren();
    while (ElementUtils.readBooleanToken(reader)) {
      String name = reader.getLocalName();
      if ("text".equals(name)) {
        readCommentText(reader, note);
      } else {
        reader.skipPast();
      }
    }
  }

  private void readCommentText(TokenReader reader, ThreadedComment note) {
    boolean preserveSpace = "preserve".equals(reader.getAttribute("space", null));
    if (reader.isEmptyElement()) {
      // Element has no content.
      reader.skipPast();
      return;
    }

    // Whitespace mode 1 is set only around reading this element's text and reset to 0 afterwards,
    // so other elements keep the default mode.
    if (preserveSpace) {
      reader.setWhitespaceMode(1);
    }
    note.text = reader.readElementString();
    if (preserveSpace) {
      reader.setWhitespaceMode(0);
    }
  }
}
