/*
 * Lays out a row of child boxes side by side, using column widths shared through a ListItemLayout2
 * grid. updateChildren must run first: it lays out each child once and feeds its widths into the
 * grid. layoutChildren then places each child by its column's maximum width and its resolved
 * column type, and sets this box's width. In centered mode every column is aligned within one
 * shared width instead.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.Rectangle;

class ColumnBox extends LayoutNode2 {
  private ListItemLayout2 grid;
  private float offset;
  private int columnCount;
  private boolean centered;

  private int[] columnTypes;
  private int defaultType;

  ColumnBox(ContextHolder context, ListItemLayout2 list, MathElement host) {
    super(context, host);
    defaultType = 0;
    grid = list;
    // Only a host whose math properties have kind 20 can turn on centered mode, and the mode is
    // read from the BooleanFlagNode flag.
    if (host.getMathProperties().getKind() == 20) {
      centered = ((BooleanFlagNode) host.getMathProperties()).getFlag();
    }
  }

  /**
   * Type 2 stays at 0, type 3 moves by the whole gap, and other types split it: maxWidth 100 and
   * rightSide 60 give 0, 40 or 20.
   */
  private float computeAlignedOffset(int index, float maxWidth, float rightSide) {
    int type = resolveType(index);

    if (type == 2) {
      return 0;
    } else {
      float space = maxWidth - rightSide;
      return type == 3 ? space : space / 2;
    }
  }

  /**
   * Type 2 places the child at the offset, type 3 puts its far edge at offset + maxWidth, and type
   * 1 centres it. With offset 10, maxWidth 50 and child width 20, these give 10, 40 and 25. Other
   * types align the child's preferred width, or half its bounds width when that is NaN, against
   * the grid's right width.
   */
  private float computeCellPosition(int type, LayoutNode2 childBox, float maxWidth, int index) {
    switch (type) { 
      case 2: 
        return offset;
      case 3: 
        return offset + maxWidth - childBox.getWidth();
      case 1: 
        return offset + maxWidth / 2 - childBox.getWidth() / 2;
      default: 
        break;
    } 
    float sidewidth = grid.getRightWidth(index);
    float childwidth = Float.isNaN(childBox.getPreferredWidth()) ? childBox.getBoundsRect().getWidth() / 2 
        : childBox.getPreferredWidth();
    return offset + sidewidth - childwidth;
  }

  @Override
  final boolean canGrow() {
    return false;
  }

  @Override
  protected final void layoutChildren() {
    float centeredLeftWidth = 0;

    if (centered) {
      for (int i = 0; i < getChildren().size(); i++) {
        // Centered mode takes the widest grid column among this box's children as the shared
        // width.
        centeredLeftWidth = Math.max(centeredLeftWidth, grid.getMaxWidth(i));
      }
    }

    for (int i = 0; i < getChildren().size(); i++) {
      LayoutNode2 childBox = (LayoutNode2) getChildren().get(i);
      getBoxes().append(childBox.getBoxes());
      float maxWidth = grid.getMaxWidth(i);
      float xOffset = centered ? computeAlignedOffset(i, centeredLeftWidth, maxWidth) : computeCellOffset(i, childBox);
      float yOffset = getBaseline() - childBox.getBaseline();

      // A transform is created when one is missing, so the translation always has a matrix to add
      // to.
      if (childBox.getBoxes().getTransform() == null) {
        childBox.getBoxes().setTransform(new FloatMatrix());
      }

      childBox.getBoxes().getTransform().translate(xOffset, yOffset, 1);
      // The offset advances by each column width plus the grid's indent between columns, but not
      // after the last column; it becomes the box width when not centered.
      offset += maxWidth;

      if (i < getChildren().size() - 1) {
        offset += grid.getIndentStart();
      }
    }

    setBounds(new Rectangle(getBoundsRect().getX(), getBoundsRect().getY(), 
        centered ? centeredLeftWidth : offset, getBoundsRect().getHeight()));
    drawOperators();
  }

  @Override
  void updateChildren() {
    for (int i = 0; i < getChildren().size(); i++) {
      LayoutNode2 childBox = (LayoutNode2) getChildren().get(i);
      childBox.layoutOnce();
      grid.updateWidths(childBox.getWidth(), childBox.getPreferredWidth(), i);
      adjustHeight(childBox);
    }
  }

  @Override
  final void addChild(LayoutNode2 child) {
    // Rejects more children than the grid has columns; columnCount rises only after super.addChild
    // returns.
    if (columnCount >= grid.getCount()) {
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Cannot add column at this index");
    }

    super.addChild(child);
    columnCount++;
  }

  final int getDefaultType() {
    return defaultType;
  }

  final ListItemLayout2 getGrid() {
    return grid;
  }

  float computeCellOffset(int index, LayoutNode2 childBox) {
    float maxWidth = grid.getMaxWidth(index);
    int type = resolveType(index);
    return computeCellPosition(type, childBox, maxWidth, index);
  }

  final void setDefaultType(int columnType) {
    defaultType = columnType;
  }

  /**
   * Resolution order is the per-index array, then a non-zero default type, then the grid's item
   * types, else 0, which computeCellPosition handles with the right-width rule.
   */
  int resolveType(int index) {
    if (columnTypes != null && columnTypes.length > index) {
      return columnTypes[index];
    } else if (defaultType != 0) {
      return defaultType;
    } else if (grid.getItemTypes().length > index) {
      return grid.getItemTypes()[index];
    } else {
      return 0;
    }
  }

}
