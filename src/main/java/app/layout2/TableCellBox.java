/*
 * Wraps a table cell layer for emission. It derives a merge state for how the cell takes part in a
 * merged range, and resolves per-side border styles by falling back from the cell's own slots to
 * the table box's slots. One constructor copies geometry relative to a template cell and fixes the
 * state at 4; the other derives the state from the cell's position type and the following cells.
 * Static helpers compute bounds, overflow and line formats, and accept emits the cell's lists only
 * for spanning states.
 */
package app.layout2;

import app.core.Rectangle;

final class TableCellBox extends DetailEvent {
  /** An explicit "no border": style 0 like DEFAULT, but not the unset slot, so it never falls back. */
  private static final DimensionHelper NO_BORDER = DimensionHelper.copyOf(DimensionHelper.DEFAULT);

  /**
   * Takes values 1 to 4. States 1 to 3 can count as merge candidates in hasContent, while states 1
   * and 4 count as spanning.
   */
  private int mergeState = 0;
  /**
   * Rectangle.EMPTY means not yet computed. getCachedBounds fills it on first use and keeps it
   * once it is non-empty.
   */
  private Rectangle bounds = Rectangle.EMPTY;
  private boolean allowMergeUp;

  TableCellBox(GroupLayer cell, GroupLayer template) {
    super(cell);
    this.mergeState = 4;
    // Shifts the cell by the difference between the template's and this cell's parent offsets,
    // divided by 1000. Example: offsets X 5000 and 2000 reduce left by 3.0.
    setLeft(getLeft() - (((Paragraph)template.getParent()).getOffsetX() - ((Paragraph)((GroupLayer)this.node).getParent()).getOffsetX())/1000.0F);
    setTop(getTop() - (((Paragraph)template.getParent()).getOffsetY() - ((Paragraph)((GroupLayer)this.node).getParent()).getOffsetY())/1000.0F);
  }

  TableCellBox(GroupLayer cell, boolean allowMergeUp) {
    super(cell);
    this.allowMergeUp = allowMergeUp;
    computeMergeState();
  }

  private void computeMergeState() {
    // Position type 0 gives 1. Type 1 gives 1 if the parent is mergeable, else 2; type 2 gives 3
    // if mergeable, else 2. Type 3 gives 3, and any other value throws.
    switch (((LayoutNode5)((GroupLayer)node).getContainer()).getPositionType()) {
    case 0:
      mergeState = 1;
      break;
    case 1:
      mergeState = ((Paragraph)((GroupLayer)node).getParent()).isMergeable() ? 1 : 2;
      break;
    case 2:
      mergeState = ((Paragraph)((GroupLayer)node).getParent()).isMergeable() ? 3 : 2;
      break;
    case 3:
      mergeState = 3;
      break;
    default:
      throw new IllegalStateException("Unexpected cell merge type.");
    }
    LayoutBox row = ((LayoutNode5)((GroupLayer)node).getContainer()).getParentRow();
    // A state of 2 becomes 3 when merging up is allowed and the row is spanned and non-empty while
    // the next box is not spanned.
    if (mergeState == 2 && row.isSpanned() && allowMergeUp && !row.isEmptyRow() && !((LayoutBox)row.getNextBox()).isSpanned()) {
      mergeState = 3;
    }
    // look through the following empty cells for one that closes the merge or is mergeable
    if (mergeState == 2) {
      LayoutNode5 n = ((LayoutNode5)((GroupLayer)node).getContainer());
      while (true) {
        n = n.getNextInMerge();
        // The scan ends, leaving state 2, at the end of the merge chain or at the first following
        // cell that has lines.
        if (n == null || ((Paragraph)n.getBox().firstAsBox()).getLineCount() > 0) {
          break;
        }
        if (n.getPositionType() == 3 || ((Paragraph)n.getBox().firstAsBox()).isMergeable()) {
          mergeState = 3;
          break;
        }
      }
    }
  }

  static DimensionHelper resolveStyle(int state, GroupLayer paragraph) {
    // state is used as the slot index for the cell's own border settings. Indexes 0 and 3 go
    // through resolveStyleFor, 1 and 2 may fall back to box slot 5, and any other index returns
    // the cell slot unchanged.
    LayoutNode5 n = (LayoutNode5)paragraph.getContainer();
    boolean paraFilled = ((LayoutBox)n.getLayoutBox()).isFilled();
    DimensionHelper style = n.getTextProperties().getFontSettings().getSlot(state);
    // the cell sets no line of its own on this side (falls back to the table style)
    boolean cellFilled = !style.isSet();
    int positionType = n.getPositionType();

    switch (state) {
    case 0:
      boolean isForegroundCell = ((Paragraph)paragraph.getParent()).isMergeAllowed() || cellFilled;
      boolean isTrailingEdge = positionType == 2 || positionType == 1;
      // An overflowing cell always gets NO_BORDER in slot 0, bypassing every fallback.
      if (isOverflowing(paragraph)) {
        style = NO_BORDER;
      }
      else {
        style = resolveStyleFor(state, n, isForegroundCell, isTrailingEdge);
      }
      break;

    case 1:
      // The fallback applies only when the slot is the DEFAULT object itself (an identity check),
      // the layout box is filled, and the cell is at the trailing edge. Slot 2 does the same at
      // the leading edge.
      if (paraFilled && style == DimensionHelper.DEFAULT && n.isTrailingEdge()) {
        style = ((LayoutBox)n.getLayoutBox()).getStyle().getBoxInfo().getSlot(5);
      }
      break;

    case 2:
      if (paraFilled && style == DimensionHelper.DEFAULT && n.isLeadingEdge()) {
        style = ((LayoutBox)n.getLayoutBox()).getStyle().getBoxInfo().getSlot(5);
      }
      break;

    case 3:
      isForegroundCell = ((Paragraph)paragraph.getParent()).isRowStart() && !((Paragraph)paragraph.getParent()).isRowEnd();
      isTrailingEdge = positionType == 2 || positionType == 3;
      style = resolveStyleFor(state, n, isForegroundCell, isTrailingEdge);
      break;
    }
    return style;
  }

  private static DimensionHelper resolveStyleFor(int state, LayoutNode5 n,
  boolean isForegroundCell, boolean isTrailingEdge) {
    // A non-foreground cell on a trailing edge gets NO_BORDER. Because that is a separate object,
    // the DEFAULT check below leaves it alone.
    DimensionHelper style = !isForegroundCell && isTrailingEdge
        ? NO_BORDER
        : n.getTextProperties().getFontSettings().getSlot(state);
    if (style == DimensionHelper.DEFAULT) {
      // Falls back to box slot 4 when the cell is not in the foreground or its box is filled, and
      // otherwise to the same slot. Example: a foreground, unfilled cell with state 3 reads slot
      // 3.
      int borderType = !isForegroundCell || ((LayoutBox)n.getLayoutBox()).isFilled() ? 4 : state;
      style = ((LayoutBox)n.getLayoutBox()).getStyle().getBoxInfo().getSlot(borderType);
    }
    return style;
  }

  static Rectangle getCellBounds(GroupLayer cell) {
    Rectangle r = LayoutMath3.buildRect(cell);
    EmitEvent margins = new EmitEvent((Paragraph)cell.getParent());
    // The cell's position is divided by 1000 and added to the margin offsets. The result shifts
    // the rectangle's origin, while its width and height are kept.
    float x = cell.getX()/1000.0F + margins.getLeftOffset();
    float y = cell.getY()/1000.0F + margins.getTopOffset();
    return new Rectangle(r.getX() + x, r.getY() + y, r.getWidth(), r.getHeight());
  }

  /** Same as {@link #isOverflowing(GroupLayer)}: the cell's content must be clipped vertically. */
  static boolean needsVerticalClip(GroupLayer cell) {
    return isOverflowing(cell);
  }

  static boolean isOverflowing(GroupLayer cell) {
    LayoutNode5 container = (LayoutNode5)cell.getContainer();
    // True only when the box is filled and the bottom margin is below the first child's width
    // limit.
    return ((LayoutBox)container.getLayoutBox()).isFilled() && container.getTextProperties().getBottomMargin() < ((Paragraph)((LayoutBox)container.getLayoutBox()).getFirstChild()).getWidthLimit();
  }

  static LineFormat buildCellDraw(GroupLayer cell, int style) {
    LayoutNode5 node = (LayoutNode5)cell.getContainer();
    node.getTextProperties().getFontSettings();
    DimensionHelper border = resolveStyle(style, cell);
    // Passes 16 for a filled layout box and 32 otherwise.
    return BoxBuilder.buildStyle(border, style, ((LayoutBox)node.getLayoutBox()).isFilled() ? 16 : 32);
  }

  /** Returns <code>TRUE</code> if the cell has content and must be considered a merge candidate. */
  final boolean hasContent() {
    // Requires at least one line in the parent and a state of 1 to 3. State 4 never counts.
    return !(((Paragraph)((GroupLayer)node).getParent()).getLineCount() <= 0) && (mergeState == 1 || mergeState == 2 || mergeState == 3);
  }

  /** Returns a flag telling how the cell occupies the range. */
  final int getMergeState() {
    return mergeState;
  }

  /** Returns the cell bounds with cell's offset applied to it. */
  final Rectangle getAbsoluteBounds() {
    // Built from the cached text rectangle, moved by this cell's left and top offsets.
    Rectangle r = getCachedBounds();
    return new Rectangle(r.getX() + getLeft(), r.getY() + getTop(), r.getWidth(), r.getHeight());
  }

  final Rectangle getCachedBounds() {
    if (bounds.isEmpty()) {
      bounds = LayoutMath3.buildTextRect((GroupLayer)node);
    }
    return bounds;
  }

  @Override
  final void accept(NodeVisitor6 visitor) {
    ((GroupLayer)node).refreshFromLayout();
    visitor.beginCell(this);
    if (isSpanning()) {
      emitStart(visitor, ((GroupLayer)node).getOrCreateSecondaryList(false));
      emitEnd(visitor, ((GroupLayer)node).getOrCreatePrimaryList(false));
    }
    visitor.endCell(this);
  }

  @Override
  final Rectangle getBoundsForLayout() {
    return getCachedBounds();
  }

  final BorderDescriptor getCellMargins() {
    Spacing spacing = ((LayoutNode5)((GroupLayer)node).getContainer()).getTextProperties().getSpacing();
    // The spacing's start, end and weight are copied into the descriptor's foreground color,
    // background color and texture fields respectively.
    BorderDescriptor margins = new BorderDescriptor();
    margins.setForegroundColor(spacing.getStart());
    margins.setBackgroundColor(spacing.getEnd());
    margins.setTexture(spacing.getWeight());
    return margins;
  }

  final boolean isSpanning() {
    return mergeState == 1 || mergeState == 4;
  }

  final boolean hasRowEnd() {
    return ((LayoutNode5)((GroupLayer)node).getContainer()).hasContent();
  }
}
