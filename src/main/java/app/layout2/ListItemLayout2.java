/*
 * Lays out a math element's children, each a ColumnBox, stacked one below another, and keeps
 * per-column width data that the columns report through updateWidths. The constructor reads column
 * modes and the column spacing from kind-19 paragraph properties. It also derives the spacing
 * between children and the start indent from the font size and spacing rules. layoutChildren first
 * has the column boxes update and lay out once. It then stacks the children, sets the bounds,
 * draws operators and picks the baseline last.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.Rectangle;

class ListItemLayout2 extends LayoutNode2 {

  /**
   * Per-column codes from readItemTypes: mode 1 gives 2, mode 2 gives 1, mode 3 gives 3 and any
   * other mode gives 0. All codes stay 0 unless the element has kind 19.
   */
  private int[] itemTypes = null;
  /**
   * Number of columns; each per-column array has this length.
   */
  private int count;
  /**
   * Widest entry per column, seeded with the column spacing for kind 19 and raised by
   * updateWidths.
   */
  private float[] maxWidths;
  /**
   * Largest width beyond the anchor per column, or half the width when no anchor is given.
   */
  private float[] leftWidths;
  /**
   * Largest anchor offset per column, or half the width when no anchor is given.
   */
  private float[] rightWidths;
  private float indentStart;
  private float spacing;

  ListItemLayout2(ContextHolder contextHolder, MathElement mathElement) {
    // The count comes from the properties' column list; the cast fails when the properties are not
    // ParagraphProperties.
    this(contextHolder, mathElement, ((ParagraphProperties) mathElement.getMathProperties()).getColumns().size());
  }

  ListItemLayout2(ContextHolder contextHolder, MathElement mathElement, int count) {
    super(contextHolder, mathElement);
    this.count = count;
    this.maxWidths = new float[count];
    this.leftWidths = new float[count];
    this.rightWidths = new float[count];
    this.itemTypes = new int[count];
    // readItemTypes writes one slot per column into these arrays, so they must exist first, and
    // count must be at least the column list size.
    this.readItemTypes(mathElement);
    this.indentStart = computeIndent(mathElement);
    this.spacing = computeSpacing(mathElement);
  }

  /**
   * Spacing type 1 gives a quarter of the font size (half points, w:sz) and type 2 half of it. Type 3 gives value /
   * 20 / 2, so 240 gives 6. Type 4 gives half the width times (value / 2 - 1), or 0 for NaN.
   */
  private static float computeSpacing(MathElement mathElement) {
    int kind = mathElement.getMathProperties().getKind();
    float value = 0.0F;
    int spacingType = 0;
    // Only kinds 1, 9, 10 and 19 choose a spacing type; any other kind keeps type 0 and gives 0.
    switch (kind) {
      case 1:
        spacingType = 1;
        break;
      case 9:
        StyleProperties2 styleProps = (StyleProperties2) mathElement.getMathProperties();
        spacingType = styleProps.getRightIndent();
        value = styleProps.getLeftIndent();
        break;
      case 10:
        TableCellTextRun cellRun = (TableCellTextRun) mathElement.getMathProperties();
        if (cellRun.getStyleId() == 0 || cellRun.getStyleId() == 2) {
          spacingType = 1;
        }
        break;
      case 19:
        ParagraphProperties paragraphProps = (ParagraphProperties) mathElement.getMathProperties();
        spacingType = paragraphProps.getRowSpacingRule();
        value = paragraphProps.getRowSpacing();
    }

    // For type 4, font size 20 gives a half width of 10, and value 6 then gives 10 * (3 - 1) = 20.
    float halfWidth = (float) (mathElement.getRunProperties().getFontSize() / 2.0D);
    switch (spacingType) {
      case 1:
        return halfWidth / 2.0F;
      case 2:
        return halfWidth;
      case 3:
        return (float) (value / 20.0D) / 2.0F;
      default:
        if (spacingType == 4) {
          return Float.isNaN(value) ? 0.0F : halfWidth * (value / 2.0F - 1.0F);
        } else {
          return 0.0F;
        }
    }
  }

  private void readItemTypes(MathElement elements) {
    if (elements.getMathProperties().getKind() != 19) {
      return;
    } else {
      ParagraphProperties props = (ParagraphProperties) elements.getMathProperties();

      for (int i = 0; i < props.getColumns().size(); ++i) {
        int itemType = 0;
        switch (props.getColumns().get(i).getMode()) {
          case 1:
            itemType = 2;
            break;
          case 2:
            itemType = 1;
            break;
          case 3:
            itemType = 3;
        }

        this.itemTypes[i] = itemType;
        this.maxWidths[i] = props.getColumnSpacing();
      }

    }
  }

  /**
   * For example, font size 10 (half points) gives a half width of 5. Type 1 then gives 7.5, type 2 gives 10,
   * and type 4 with value 3 gives 7.5. Type 3 with value 200 gives 5.
   */
  private static float computeIndent(MathElement elements) {
    float halfWidth = (float) (elements.getRunProperties().getFontSize() / 2.0D);
    // Any kind other than 19 uses the plain half width, and so does an unknown gap rule.
    if (elements.getMathProperties().getKind() != 19) {
      return halfWidth;
    } else {
      ParagraphProperties props = (ParagraphProperties) elements.getMathProperties();
      switch (props.getColumnGapRule()) {
        case 1:
          return halfWidth * 1.5F;
        case 2:
          return halfWidth * 2.0F;
        case 3:
          return (float) (props.getColumnGap() / 20.0D) / 2.0F;
        case 4:
          return halfWidth * props.getColumnGap() / 2.0F;
        default:
          return halfWidth;
      }
    }
  }

  private void applyTabAlignment() {
    // Only kinds 19 and 9 set their own baseline; others keep the one layout gave them.
    if (this.getNode().getMathProperties().getKind() != 19 && this.getNode().getMathProperties().getKind() != 9) {
      return;
    }

    // Alignment 0 takes the first child's baseline. Alignment 1 keeps the last child's distance
    // from baseline to bottom, measured up from this box's bottom, and any other value leaves the
    // baseline unchanged. For bottom 50 and a last child with bottom 12 and baseline 9, the
    // baseline becomes 47.
    int alignment = (Integer) this.getNode().getMathProperties().getOrDefault(15230);
    switch (alignment) {
      case 0:
        this.setBaseline(((LayoutNode2) this.getChildren().get(0)).getBaseline());
        return;
      case 1:
        LayoutNode2 last = (LayoutNode2) this.getChildren().get(this.getChildren().size() - 1);
        this.setBaseline(this.getBoundsRect().getBottom() - (last.getBoundsRect().getBottom() - last.getBaseline()));
    }
  }

  final void setSpacing(float value) {
    this.spacing = value;
  }

  final void setIndentStart(float value) {
    this.indentStart = value;
  }

  final float getRightWidth(int index) {
    return this.rightWidths[index];
  }

  final float getMaxWidth(int index) {
    return this.maxWidths[index];
  }

  @Override
  final boolean canGrow() {
    return false;
  }

  /**
   * Spacing goes between children, never before the first. For example, start 0, spacing 2 and
   * child bottoms 10 and 5 place the second child at 12 and give bottom 17. right takes the widest
   * child's right edge.
   */
  @Override
  protected void layoutChildren() {
    // Children are refreshed before their boxes and bounds are read below.
    this.updateChildren();
    float right = this.getBoundsRect().getRight();
    float bottom = this.getBoundsRect().getBottom();

    for (int i = 0; i < this.getChildren().size(); ++i) {
      LayoutNode2 child = (LayoutNode2) this.getChildren().get(i);
      this.getBoxes().append(child.getBoxes());
      // A child without a transform gets a new matrix so it can be moved into place.
      if (child.getBoxes().getMatrix() == null) {
        child.getBoxes().setMatrix(new FloatMatrix());
      }

      float gap = i > 0 ? this.spacing : 0.0F;
      bottom = bottom + gap;
      child.getBoxes().getMatrix().translate(0.0F, bottom, 1);
      bottom = bottom + child.getBoundsRect().getBottom();
      // The box's own right edge survives only when there are no children; the first child
      // replaces it.
      right = i > 0 ? Math.max(right, child.getBoundsRect().getRight()) : child.getBoundsRect().getRight();
    }

    // Left and top stay as they were; only right and bottom change.
    this.setBounds(new Rectangle(this.getBoundsRect().getLeft(), this.getBoundsRect().getTop(), right, bottom));
    this.drawOperators();
    // Baseline alignment reads the new bounds, so it runs after setBounds.
    this.applyTabAlignment();
  }

  void updateChildren() {
    // Columns update their children before each box lays out once; every child must be a ColumnBox
    // or the cast fails.
    this.updateColumns();
    for (LayoutNode2 child : this.getChildren()) {
      ((ColumnBox) child).layoutOnce();
    }

  }

  final int getCount() {
    return this.count;
  }

  final void updateWidths(float width, float anchor, int index) {
    // With no anchor the width is split evenly, so width 10 raises both sides to at least 5. With
    // anchor 3, width 10 raises rightWidths to 3 and leftWidths to 7. A later entry of width 8 and
    // anchor 6 makes them 6 and 7, so maxWidths becomes at least 13.
    if (Float.isNaN(anchor)) {
      this.rightWidths[index] = Math.max(this.rightWidths[index], width / 2.0F);
      this.leftWidths[index] = Math.max(this.leftWidths[index], width / 2.0F);
    } else {
      this.rightWidths[index] = Math.max(this.rightWidths[index], anchor);
      this.leftWidths[index] = Math.max(this.leftWidths[index], width - anchor);
    }

    // maxWidths only ever grows.
    this.maxWidths[index] = Math.max(this.maxWidths[index], this.rightWidths[index] + this.leftWidths[index]);
  }

  final int[] getItemTypes() {
    // The array itself is returned, so changes made by callers reach this layout.
    return this.itemTypes;
  }

  final float getSpacing() {
    return this.spacing;
  }

  final float getIndentStart() {
    return this.indentStart;
  }

  void updateColumns() {
    for (LayoutNode2 child : this.getChildren()) {
      ((ColumnBox) child).updateChildren();
    }

  }

  /** The widest entry of each column (see updateWidths); callers may overwrite the entries. */
  float[] getChildSizes() {
    return this.maxWidths;
  }

  /** The widths of all columns added up. */
  float totalChildSize() {
    float total = 0.0F;
    for (float width : this.maxWidths) {
      total += width;
    }
    return total;
  }

  /** True for a grid of one column: its entries are simply stacked. */
  boolean isStacked() {
    return this.count == 1;
  }
}
