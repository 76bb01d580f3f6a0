/*
 * Writes a truncated, brace-delimited text of a range into a caller-supplied StringBuilder through
 * ChartSink callbacks. setIndex opens with '{'. Row calls (setRange, setRowRange, fillCells) start
 * each entry and turn the previous row's trailing item separator into the row separator. Item
 * calls (setSpan, setTriple, setNode) append each value followed by the item separator. getContent
 * overwrites the last character with '}'. Once a row exceeds maxDepth items, or the whole exceeds
 * maxEntries rows, "..." is written once and later calls of that kind are ignored.
 */
package app.layout;

/**
 * Schreibt die Felder eines Bereichs gekuerzt als Text in einen StringBuilder.
 */
class CollectionFormatter implements ChartSink {
  private final GridBase grid;
  private final StringBuilder builder;
  /**
   * Rows started since setIndex; a value above maxEntries means "..." has already been written for
   * the rows.
   */
  private int entryCount = 0;
  private final int maxEntries;
  private final int maxDepth;
  /**
   * Items written in the current row; a value above maxDepth means the row was already cut off
   * with "...".
   */
  private int sequenceCount = 0;
  /**
   * Text of the grid's default cell plus an item separator, built on first use in setSpan and then
   * appended for each repeated default item.
   */
  private String cachedRepeated;
  /**
   * A complete row of default items ending in the row separator, captured the first time
   * setRowRange renders one and reused by fillCells for the following rows.
   */
  private String cachedElement;
  private final FormulaPrinter format;
  private final char lastSeparator;
  private final char itemSeparator;

  public CollectionFormatter(GridBase options, FormulaPrinter format, StringBuilder dest, int entries, int depth) {
    this.grid = options;
    this.format = format;
    this.builder = dest;
    if (format == null) {
      lastSeparator = ';';
      itemSeparator = ',';
    } else {
      lastSeparator = format.pairSeparator;
      itemSeparator = format.pointSeparator;
    }
    maxEntries = entries;
    maxDepth = depth;
  }

  //-------------------------------------------------------------------
  @Override
  public void fillCells(int firstRow, int lastRow, int firstColumn) {
    // The first row of the range is rendered through setRowRange, which also builds cachedElement;
    // the remaining rows are appended as cached copies.
    if (firstRow >= lastRow || entryCount > maxEntries) {
      return;
    }
    setRowRange(firstRow, firstColumn);
    if (entryCount > maxEntries) {
      return;
    }
    if (++firstRow >= lastRow) {
      return;
    }
    if (++entryCount <= maxEntries) {
      // end is the exclusive row up to which copies fit; for example with firstRow now 1,
      // entryCount 2 and maxEntries 5, end is 4, so rows 1 to 3 are copied and "..." follows
      // unless lastRow is 4 or less.
      int end = firstRow - entryCount + maxEntries;
      if (end >= lastRow) {
        while (firstRow < lastRow) {
          builder.append(cachedElement);
          ++firstRow;
        }
        return;
      }
      while (firstRow < end) {
        builder.append(cachedElement);
        ++firstRow;
      }
    }
    // Marks the row budget as used up, so every later row call returns at once.
    entryCount = maxEntries + 1;
    builder.append("...");
  }

  //-------------------------------------------------------------------
  @Override
  public Object getContent() {
    // The last character is the separator left by the final item or row, and it becomes the
    // closing brace; null is returned because the text lives in the caller's builder.
    builder.setCharAt(builder.length() - 1, '}');
    return null;
  }

  //-------------------------------------------------------------------
  @Override
  public void setIndex(int entity) {
    entryCount = 0;
    builder.append('{');
  }

  //-------------------------------------------------------------------
  @Override
  public void setRange(int length, int i) {
    if (entryCount > maxEntries) {
      return;
    }
    // Closes the previous row: a cut-off row ends in "...", so a separator is appended; otherwise
    // the trailing item separator is overwritten with the row separator.
    if (sequenceCount > 0) {
      if (sequenceCount > maxDepth) {
        builder.append(itemSeparator);
      } else {
        builder.setCharAt(builder.length() - 1, lastSeparator);
      }
      sequenceCount = 0;
    }
    ++entryCount;
    if (entryCount > maxEntries) {
      builder.append("...");
    }
  }

  //-------------------------------------------------------------------
  @Override
  public void setSpan(int i, int length) {
    if (sequenceCount > maxDepth) {
      return;
    }
    ++sequenceCount;
    if (sequenceCount > maxDepth) {
      builder.append("...");
      return;
    }
    // On first use, one default cell is rendered to capture its text, and it counts as the first
    // of the requested items.
    if (cachedRepeated == null) {
      ++i;
      int pos = builder.length();
      grid.getDefaultCell().appendTo(builder, format);
      builder.append(itemSeparator);
      // The end index simplifies to builder.length(), so the substring is exactly the text
      // appended since pos.
      cachedRepeated = builder.substring(pos, builder.length() - pos + pos);
      if (i >= length) {
        return;
      }
      ++sequenceCount;
      if (sequenceCount > maxDepth) {
        builder.append("...");
        return;
      }
    }

    // end bounds the copies by the items left in the row; for example with maxDepth 4,
    // sequenceCount 2 and i 1, end is 3, so items 1 and 2 are appended and the count reaches 4.
    int end = i - sequenceCount + maxDepth;
    if (end >= length) {
      end = length;
      sequenceCount += end - i;
      while (i < end) {
        builder.append(cachedRepeated);
        ++i;
      }
      return;
    }
    while (i < end) {
      builder.append(cachedRepeated);
      ++i;
    }
    // Marks the row as cut off, so later items in it are ignored.
    sequenceCount = maxDepth + 1;
    builder.append("...");
  }

  //-------------------------------------------------------------------
  @Override
  public void setRowRange(int length, int i) {
    if (entryCount > maxEntries) {
      return;
    }
    if (sequenceCount > 0) {
      if (sequenceCount > maxDepth) {
        builder.append(itemSeparator);
      } else {
        builder.setCharAt(builder.length() - 1, lastSeparator);
      }
      sequenceCount = 0;
    }
    ++entryCount;
    if (entryCount > maxEntries) {
      builder.append("...");
      return;
    }

    // The first row is rendered through setSpan with the second argument as its item count, and
    // its trailing item separator is turned into the row separator before the text is cached.
    if (cachedElement == null) {
      int pos = builder.length();
      setSpan(0, i);
      builder.setCharAt(builder.length() - 1, lastSeparator);
      cachedElement = builder.substring(pos, builder.length() - pos + pos);
    } else {
      builder.append(cachedElement);
    }
  }

  //-------------------------------------------------------------------
  @Override
  public void setTriple(int entry, int column, int row) {
    if (sequenceCount > maxDepth) {
      return;
    }
    ++sequenceCount;
    if (sequenceCount > maxDepth) {
      builder.append("...");
      return;
    }
    // The cell text comes from the grid at the given column and row, formatted with the shared
    // printer.
    grid.appendCell(column, row, builder, format);
    builder.append(itemSeparator);
  }

  //-------------------------------------------------------------------
  @Override
  public void setNode(int entity, Operand exp) {
    if (sequenceCount > maxDepth) {
      return;
    }
    ++sequenceCount;
    if (sequenceCount > maxDepth) {
      builder.append("...");
      return;
    }
    exp.appendTo(builder, format);
    builder.append(itemSeparator);
  }
}
