/*
 * A span that stands for a run of spaces, one per level, with the level clamped into the range of
 * a short. Its text comes from a cache of space strings. Its widths, offsets and scaling depend on
 * usesDocumentMetrics, which is worked out once and kept in state bits. Splitting makes a fresh
 * span through the paragraph box's text operations. Collapsing copies this span's row into the
 * previous span before replacing this span with the next one.
 */
package app.layout2;

import app.core.FontMapper;
import app.core.StringUtils2;

class ListLevelParagraph extends Span {

  /**
   * Holds strings of 0 to 9 spaces, built once when the class loads.
   */
  private static String[] indentCache = new String[10];

  static {
    for (int i = 0; i < indentCache.length; ++i) {
      indentCache[i] = StringUtils2.repeat(' ', i);
    }

  }

  /**
   * Number of spaces; spans made by the no-argument constructor keep 1.
   */
  private short level = 1;

  private ListLevelParagraph() {
  }

  ListLevelParagraph(int level) {
    this.setLevel(level);
  }

  static String indentString(int count) {
    // Counts of 10 or more build a new string on each call. setLevel keeps the level at 0 or more,
    // so getText never asks for a negative count.
    return count < indentCache.length ? indentCache[count] : StringUtils2.repeat(' ', count);
  }

  /**
   * The width the spaces take in the line, in thousandths of a point (FrameListBuilder reads it
   * instead of measuring the text).
   */
  final int getSpacingValue() {
    return this.getWidth();
  }

  /** The text operations of the paragraph box the span is laid out in (as TextRun4 uses them). */
  private TextLayoutBase getFontMetrics() {
    return this.getTableContext().getFontMetrics();
  }

  private boolean isCollapsibleCandidate() {
    this.getRenderer();
    if (this.isNotStandardFlow()) {
      return false;
    } else {
      return this.hasFlagInSiblings(16);
    }
  }

  private boolean isTopLevelUnflagged() {
    return this.level == 1 && !this.hasFlagInSiblings(1);
  }

  private boolean isFirstOfRun() {
    return ((LayoutRun) this.getParent()).findRunOfType(true, true) == this;
  }

  @Override
  final int getTagCode() {
    return 10754;
  }

  @Override
  final boolean supportsSplit() {
    return true;
  }

  @Override
  final boolean isCollapsible() {
    return this.getFontAlign() == 5121;
  }

  @Override
  final int getStartWithOffset(int index) {
    return this.computeWidth(this.resolveBaseWidth(), 1) + this.getBorderExtra() + this.getBorderAt(index);
  }

  @Override
  final Span getChildAt(int index) {
    // The new span keeps the default level 1, not this span's level.
    ListLevelParagraph child = new ListLevelParagraph();
    this.getFontMetrics().insertCopy(this, child, index);
    this.setBorderMode(0);
    this.copyLayoutTo(child);
    return child;
  }

  @Override
  final int getChildCount() {
    // The child count and getHeight2 both report the level.
    return this.level;
  }

  final void setLevel(int value) {
    // Clamps into 0 to 32767 so the short cast never wraps: -3 gives 0 and 40000 gives 32767.
    if (value < 0) {
      this.level = 0;
    } else if (value > 32767) {
      this.level = 32767;
    } else {
      this.level = (short) value;
    }

  }

  @Override
  final String getText() {
    return indentString(this.level);
  }

  @Override
  final Span getParentSpanCopy() {
    ListLevelParagraph copy = new ListLevelParagraph(this.level);
    this.copyLayoutTo(copy);
    return copy;
  }

  @Override
  final boolean isReplaced() {
    // An inline renderer always makes the span replaced. A block-level one does so only in legacy
    // layout, for an unflagged level-1 span with no flag 2 among its siblings that is not the
    // first of its run.
    return this.getRenderer() != null && (!this.getRenderer().isBlockLevel() || this.getDocument().isLegacyLayout() && this.isTopLevelUnflagged() && !this.hasFlagInSiblings(2) && !this.isFirstOfRun());
  }

  final boolean usesDocumentMetrics() {
    // Bit 1024 marks the answer as computed and bit 2048 holds it, so the settings are read only
    // on the first call and later changes to them are not seen.
    if (!this.hasStateBit((short) 1024)) {
      this.setStateFlag((short) 2048, !this.getDocument().getSettings().getFormatOptions().isCompatible() && this.isBreakable() && !this.isGridAligned());
      this.setStateFlag((short) 1024, true);
    }

    return this.hasStateBit((short) 2048);
  }

  final int resolveBaseWidth() {
    return this.usesDocumentMetrics() ? this.getDocument().getSettings().getBaseWidth() :
        this.getDocument().getSettings().getDefaultWidth(32);
  }

  final int getHalfPadding(int mode) {
    // Returns half the cached width, rounded down, when all of these hold: no float context, no
    // flag 8, a mode other than 2, and an inline span or an unflagged level-1 span without flag 6.
    // Cached width 301 gives 150.
    return this.getFloatContext() == null && !this.hasFlagInSiblings(8) && mode != 2 && (!this.getRenderer().isBlockLevel() || this.isTopLevelUnflagged() && !this.hasFlagInSiblings(6)) ? this.getCachedWidth() / 2 : 0;
  }

  final int getLeadingWidth(int mode) {
    RowLayout floatContext = this.getFloatContext();
    if (floatContext != null) {
      return 0;
    } else {
      int width = 0;
      if (this.hasFlagInSiblings(8)) {
        return 0;
      } else {
        boolean blockLevel = this.getRenderer().isBlockLevel();
        boolean inline = !blockLevel;
        int flag;
        // Mode 1 gives a quarter of the cached width rounded up, so 301 gives 76, under the same
        // inline or top-level test as getHalfPadding; any mode other than 1 and 2 gives 0.
        switch (mode) {
          case 1:
            if (inline || this.isTopLevelUnflagged() && !this.hasFlagInSiblings(6)) {
              width = (int) Math.ceil((double) this.getCachedWidth() / 4.0D);
            }
            break;
          case 2:
            // Mode 2 gives 0 for a pass-through block renderer outside strict format options, and
            // for block-level spans that are not unflagged level-1 spans.
            flag = this.getRenderer().isPassThrough() && this.getRenderer().isBlockLevel() && !this.getDocument().getSettings().getFormatOptions().isStrict() ? 1 : 0;
            if (flag != 0 || !inline && !this.isTopLevelUnflagged()) {
              break;
            }

            flag = 0;
            // Otherwise scaleWidth gets a flag that is set for block-level spans outside legacy
            // layout.
            if (blockLevel && !this.getDocument().isLegacyLayout()) {
              flag = 1;
            }

            width = RunLayoutOptions.scaleWidth(this.getCachedWidth(), this.getDocument().getSettings(), flag != 0);
        }

        return width;
      }
    }
  }

  @Override
  final int getHeight2() {
    return this.level;
  }

  @Override
  final boolean isExpanded() {
    return true;
  }

  @Override
  protected final boolean isScaled() {
    // A replaced label (drawn by its story renderer) keeps its own size.
    return !this.isReplaced() && this.usesDocumentMetrics() && this.getDocument().isLegacyLayout();
  }

  @Override
  protected final float getScaleFactor() {
    if (!this.isScaled()) {
      super.getScaleFactor();
      throw new NullPointerException();
    }
    // Only reached when isScaled holds; the scale comes from the document settings.
    return this.getDocument().getSettings().getScale();
  }

  @Override
  final boolean isFloatBlock() {
    return !this.usesDocumentMetrics();
  }

  @Override
  final int getLineOffset() {
    // Line height 240 and grid spacing 10 give 240 + 120 + 10 = 370. A replaced span gives 380,
    // since the grid spacing then counts twice.
    if (this.getFloatContext() == null && this.usesDocumentMetrics() && this.getDocument().isLegacyLayout()) {
      int lineHeight = this.getDocument().getLineHeight();
      int halfLine = lineHeight / 2;
      return this.getDocument().getLineHeight() + halfLine + this.getGridSpacing() * (!this.isReplaced() ? 1 : 2);
    } else {
      return super.getLineOffset();
    }
  }

  @Override
  final int getBaseLength() {
    // Base width 500 at level 3 gives 1500.
    return this.usesDocumentMetrics() ? this.getDocument().getSettings().getBaseWidth() * this.level :
        super.getBaseLength();
  }

  @Override
  final boolean canCollapseWith(boolean force) {
    if (!this.isBreakAllowed(2048, force)) {
      return false;
    } else {
      // The row is copied into the previous span before this one is replaced by the next. The
      // previous node must be a ListLevelParagraph or the cast fails.
      this.getFontMetrics().copyRow(this, (ListLevelParagraph) this.getPreviousNode());
      this.replaceWithNext();
      return true;
    }
  }

  @Override
  final boolean isBreakable() {
    if (this.getRenderer() == null) {
      return false;
    } else if (!this.getRenderer().isBlockLevel()) {
      return false;
    } else {
      // Any one of these makes a block-level span breakable: being first of its run, a common
      // document font with an unbordered text style, or a collapsible renderer with a collapsible
      // candidate. Not being an unflagged level-1 span also counts. Failing all of these, flag 14
      // among the siblings decides.
      return this.isFirstOfRun() || FontMapper.isCommonFont(this.getDocument().getFontName()) && !this.getTableContext().getTextStyle().isBordered() ? true : this.getRenderer().isCollapsible() && this.isCollapsibleCandidate() ? true : (!this.isTopLevelUnflagged() ? true : this.hasFlagInSiblings(14));
    }
  }

  @Override
  final int getHashSeed() {
    return 1517910393;
  }

  /** How far the space may widen when its line is justified (see getHalfPadding). */
  final int getStretchWidth(int mode) {
    return this.getHalfPadding(mode);
  }

  /** How far the space may narrow when its line is justified (see getLeadingWidth). */
  final int getShrinkWidth(int mode) {
    return this.getLeadingWidth(mode);
  }
}
