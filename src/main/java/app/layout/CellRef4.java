/*
 * Holds a level, an offset and a cell style for one entry of a BlockList2, reaching the workbook's
 * style list through owner, its owner and that owner's parent. The style is kept either as a
 * direct object in cell or as a position in that list in cellIndex. getCell prefers the direct
 * object and falls back to the index. copyFrom clears the direct object so later reads resolve
 * through the index.
 */
package app.layout;

public class CellRef4 {
  private BlockList2 owner;

  private int offset;
  private int level = 1;

  private CellStyle2 cell;
  int cellIndex = -1;

  CellRef4(BlockList2 owner2, int initialOffset) {
    owner = owner2;
    offset = initialOffset;
  }

  private Workbook2 document() {
    return owner.getOwner().getParent().getSheetModel();
  }

  /**
   * Returns null only when neither a direct style nor an index is held; -1 means no style.
   */
  CellStyle2 getCell() {
    CellStyle2 current = cell;
    if (current == null) {
      if (cellIndex == -1) {
        return null;
      }

      return document().getStyles().get(cellIndex);
    }

    return current;
  }

  /**
   * The index is taken from the current style list, so a later copyFrom can share it without the
   * object.
   */
  void setCell(CellStyle2 style) {
    cell = style;

    cellIndex = document().getStyles().indexOf(style);
  }

  void copyFrom(CellRef4 srcCellRef, ReferenceMapper mapper) {
    level = srcCellRef.level;
    offset = srcCellRef.offset;
    cell = null;

    // Refs in the same workbook share the index; otherwise the index is that of a clone of the
    // source style in this workbook's list.
    if (srcCellRef.cellIndex == -1 || document() == srcCellRef.document()) {
      cellIndex = srcCellRef.cellIndex;
    } else {
      cellIndex = document().getStyles().indexOf(srcCellRef.cloneCell());
    }
  }

  public CellStyle2 cloneCell() {
    CellStyle2 copy = new CellStyle2(document());

    if (cell != null) {
      copy.copyFrom(cell);
    } else if (cellIndex != -1) {
      copy.copyFrom(document().getStyles().get(cellIndex));
    }

    return copy;
  }

  public int getLevel() {
    return level;
  }

  public int getOffset() {
    return offset;
  }

  public void setLevel(int value) {
    level = value;
  }
}
