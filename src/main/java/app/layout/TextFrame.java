/*
 * Represents a table frame anchored at a cell with a bounds range. It holds up to two input cell
 * references as (row, column) pairs plus a flag byte. The constructors set the flags and fill the
 * primary and secondary fields from numbers or reference strings. The shift methods move stored
 * references and bounds when rows or columns change, clamping at row 1048575 and column 16383.
 * copy builds a relocated frame with the same inputs.
 */
package app.layout;

class TextFrame extends AbstractFrame {

  private byte flags;

  /**
   * Start fields hold a row and end fields a column: shiftRangeStart moves starts with rows, and
   * shiftRangeEnd moves ends with columns.
   */
  int primaryStart;
  int primaryEnd;
  int secondaryStart;
  int secondaryEnd;

  TextFrame(int row, int col, CellRange range) {
    super(row, col, range);
  }

  TextFrame(int row, int col, CellRange range, CellFactory ctx, boolean dualMode, boolean flag1,
            int start1, int end1, int start2, int end2, boolean renderSide, boolean visualCue) {
    super(row, col, range);
    bytes = ParseContext.create(row, col, !ctx.sheet.getWorkbook().getContext().isLargeGrid(), (byte) 2);
    setWrapped(renderSide);
    setLocked(visualCue);
    // dualMode sets primary mode and stores both pairs. Otherwise flag1 sets bit 0x04 and puts the
    // single pair into the primary fields; without flag1 it goes into the secondary fields.
    if (dualMode) {
      setPrimaryMode(true);
      primaryStart = start1;
      primaryEnd = end1;
      secondaryStart = start2;
      secondaryEnd = end2;
    } else {
      setPrimaryMode(false);
      if (flag1) {
        setSecondaryMode(true);
        primaryStart = start1;
        primaryEnd = end1;
      } else {
        setSecondaryMode(false);
        secondaryStart = start1;
        secondaryEnd = end1;
      }
    }
  }

  TextFrame(int row, int col, CellRange range, CellFactory ctx, boolean dualMode, boolean flag1,
            String firstRef, String secondRef, boolean renderSide, boolean visualCue) {
    super(row, col, range);
    bytes = ParseContext.create(row, col, !ctx.sheet.getWorkbook().getContext().isLargeGrid(), (byte) 2);
    setWrapped(renderSide);
    setLocked(visualCue);
    if (dualMode) {
      setPrimaryMode(true);
      setPrimaryRange(firstRef);
      setSecondaryRange(secondRef);
    } else {
      setPrimaryMode(false);
      if (flag1) {
        setSecondaryMode(true);
        setPrimaryRange(firstRef);
      } else {
        setSecondaryMode(false);
        setSecondaryRange(firstRef);
      }
    }
  }

  @Override
  boolean canSplit(boolean flag) {
    return false;
  }

  @Override
  boolean isSizeable(boolean flag) {
    return true;
  }

  @Override
  boolean isTable() {
    return true;
  }

  /**
   * Copies only the reference fields and flags; bounds and bytes are left as they are.
   */
  void copyFrom(TextFrame other) {
    primaryStart = other.primaryStart;
    primaryEnd = other.primaryEnd;
    secondaryStart = other.secondaryStart;
    secondaryEnd = other.secondaryEnd;
    flags = other.flags;
  }

  void setPrimaryRange(String startRef) {
    // Both fields are zeroed first, so an unparsable reference leaves (0, 0). A -1 component from
    // the parser also becomes 0, and the limits passed are row 1048575 and column 16383.
    primaryEnd = 0;
    primaryStart = 0;
    int[] parsedRange = CellReferences.parse(startRef.toCharArray(), 0, startRef.length() - 1, true,
        1048575, 16383);
    if (parsedRange != null) {
      primaryStart = parsedRange[0] == -1 ? 0 : parsedRange[0];
      primaryEnd = parsedRange[1] == -1 ? 0 : parsedRange[1];
    }
  }

  void setFlags(byte value) {
    flags = value;
  }

  @Override
  ArrayValue2 copy(int targetRow, int targetCol, Workbook2 sourceSheet, Workbook2 targetSheet, ReferenceMapper mapper) {
    // The new bounds keep the source size: 3 rows × 2 columns copied to (10, 4) span rows 10–12
    // and columns 4–5.
    TextFrame copy = new TextFrame(targetRow, targetCol,
        CellRange.of(targetRow, targetCol, bounds.rowCount() + targetRow - 1,
            bounds.columnCount() + targetCol - 1));
    copy.copyAttributes(this);
    copy.setState((byte) 0);
    copy.primaryStart = primaryStart;
    copy.primaryEnd = primaryEnd;
    copy.secondaryStart = secondaryStart;
    copy.secondaryEnd = secondaryEnd;
    // The formula bytes are rewritten through the mapper, while the state is reset to 0.
    copy.bytes = ContourPoint.transform(bytes, -1, mapper);
    copy.flags = flags;
    return copy;
  }

  void setSecondaryRange(String endRef) {
    secondaryEnd = 0;
    secondaryStart = 0;
    int[] parsedRange = CellReferences.parse(endRef.toCharArray(), 0, endRef.length() - 1, true,
        1048575, 16383);
    if (parsedRange != null) {
      secondaryStart = parsedRange[0] == -1 ? 0 : parsedRange[0];
      secondaryEnd = parsedRange[1] == -1 ? 0 : parsedRange[1];
    }
  }

  // flag bits: 0x01 active, 0x04 secondary mode, 0x08 primary mode, 0x10 wrapped, 0x20 locked
  void setPrimaryActive(boolean flag) {
    // Each setter sets or clears one bit and keeps the others; for example, mask 0xfe clears only
    // 0x01.
    flags = (byte) (flag ? flags | 1 : flags & 0xfe);
  }

  void setWrapped(boolean renderSide) {
    flags = (byte) (renderSide ? flags | 0x10 : flags & 0xef);
  }

  void setLocked(boolean visualCue) {
    flags = (byte) (visualCue ? flags | 0x20 : flags & 0xdf);
  }

  void setPrimaryMode(boolean flag) {
    flags = (byte) (flag ? flags | 8 : flags & 0xf7);
  }

  void setSecondaryMode(boolean flag) {
    flags = (byte) (flag ? flags | 4 : flags & 0xfb);
  }

  @Override
  void shiftRangeStart(int index, int offset, int colFrom, int colTo) {
    super.shiftRangeStart(index, offset, colFrom, colTo);
    // A stored row shifts when the change index is at or above it and either colFrom is negative
    // or the column span covers the stored column.
    if (hasPrimaryRange() && index <= primaryStart
        && (colFrom < 0 || (colFrom <= primaryEnd && colTo >= primaryEnd))) {
      primaryStart += offset;
      if (primaryStart > 1048575) {
        primaryStart = 1048575;
      }
    }
    if (hasSecondaryRange() && index <= secondaryStart
        && (colFrom < 0 || (colFrom <= secondaryEnd && colTo >= secondaryEnd))) {
      secondaryStart += offset;
      if (secondaryStart > 1048575) {
        secondaryStart = 1048575;
      }
    }
    // Bounds move only when the whole column span is affected. For rows 5–8 with index 6 and
    // offset 2, firstRow stays 5 and lastRow becomes 10.
    if (colFrom < 0 || (colFrom <= bounds.firstColumn && colTo >= bounds.lastColumn)) {
      if (index <= bounds.lastRow && index <= bounds.firstRow) {
        bounds.firstRow += offset;
      }
      if (index <= bounds.lastRow) {
        bounds.lastRow += offset;
        if (bounds.lastRow > 1048575) {
          bounds.lastRow = 1048575;
        }
      }
    }
  }

  byte getFlags() {
    return flags;
  }

  boolean isActive() {
    return ((flags & 0xFF) & 1) != 0;
  }

  boolean isWrapped() {
    return ((flags & 0xFF) & 0x10) != 0;
  }

  boolean isLocked() {
    return ((flags & 0xFF) & 0x20) != 0;
  }

  boolean isPrimaryFlag() {
    return ((flags & 0xFF) & 8) != 0;
  }

  /**
   * In dual mode both ranges exist; otherwise bit 0x04 makes exactly one of the two exist.
   */
  boolean hasPrimaryRange() {
    return isPrimaryFlag() || ((flags & 0xFF) & 4) != 0;
  }

  boolean hasSecondaryRange() {
    return isPrimaryFlag() || ((flags & 0xFF) & 4) == 0;
  }

  /**
   * A one-input table whose input cell is kept in the secondary fields (neither primary mode nor
   * bit 0x04). FrameRecord moves those fields into the first input slot then.
   */
  boolean useSecondaryRange() {
    return !isPrimaryFlag() && ((flags & 0xFF) & 4) == 0;
  }

  /**
   * The first deleted-input flag (bit 0x10, set by the constructors' renderSide argument); the
   * XLSB reader's bit 4 of the table record's flags.
   */
  boolean hasStartFlag() {
    return isWrapped();
  }

  /** The second deleted-input flag (bit 0x20, visualCue); the XLSB reader's bit 8. */
  boolean hasEndFlag() {
    return isLocked();
  }

  /** The always-calculate flag (bit 0x01); the XLSB reader's bit 0x10. */
  boolean hasExtraFlag() {
    return isActive();
  }

  String getPrimaryRange() {
    // Returns null when the frame has no such input.
    return hasPrimaryRange() ? CellReferences.format(primaryStart, primaryEnd) : null;
  }

  String getSecondaryRange() {
    return hasSecondaryRange() ? CellReferences.format(secondaryStart, secondaryEnd) : null;
  }

  @Override
  void shiftRangeEnd(int column, int offset, int rowFrom, int rowTo) {
    super.shiftRangeEnd(column, offset, rowFrom, rowTo);
    // The column counterpart of shiftRangeStart: a stored column shifts when the change column is
    // at or left of it and the row span covers the stored row. For example, column 3 with offset 1
    // moves end 5 to 6.
    if (hasPrimaryRange() && column <= primaryEnd
        && (rowFrom < 0 || (rowFrom <= primaryStart && rowTo >= primaryStart))) {
      primaryEnd += offset;
      if (primaryEnd > 16383) {
        primaryEnd = 16383;
      }
    }
    if (hasSecondaryRange() && column <= secondaryEnd
        && (rowFrom < 0 || (rowFrom <= secondaryStart && rowTo >= secondaryStart))) {
      secondaryEnd += offset;
      if (secondaryEnd > 16383) {
        secondaryEnd = 16383;
      }
    }
    // For columns 2–4 with column 2 and offset 1, firstColumn becomes 3 and lastColumn becomes 5.
    if (rowFrom < 0 || (rowFrom <= bounds.firstRow && rowTo >= bounds.lastRow)) {
      if (column <= bounds.lastColumn && column <= bounds.firstColumn) {
        bounds.firstColumn += offset;
      }
      if (column <= bounds.lastColumn) {
        bounds.lastColumn += offset;
        if (bounds.lastColumn > 16383) {
          bounds.lastColumn = 16383;
        }
      }
    }
  }

}
