package app.layout2;

import java.util.ArrayList;

/**
 * The horizontal frame a paragraph's tab stops are found in (AxisTicks): where its lines start
 * (the left indent, in points), how far the first line is moved from there (the first-line
 * indent, negative for a hanging indent), the tab stops that apply (those of the paragraph style
 * chain with the paragraph's own laid over them, clear stops kept) and whether the paragraph runs
 * right to left.
 */
final class AxisBounds {
  private final double base;
  private final double offset;
  private final TabList tabs;
  private final boolean reversed;

  private AxisBounds(double base, double offset, TabList tabs, boolean reversed) {
    this.base = base;
    this.offset = offset;
    this.tabs = tabs;
    this.reversed = reversed;
  }

  /**
   * The frame of the paragraph box. props are the paragraph's properties (indents, bidi and its
   * own tab stops); markProps, the properties of its mark, and line, the line being measured, do
   * not change the frame: every line of a paragraph finds its tab stops in the same one.
   */
  static AxisBounds compute(StyledBox box, DocumentProperties props, DocumentProperties markProps, int line) {
    TabList tabs = new TabList();
    // Base styles first, so a derived style and then the paragraph replace stops at the same
    // position (a clear stop replaces the stop it clears).
    ArrayList<TabList> chain = new ArrayList<TabList>();
    DocumentNode2 document = box.getDocument();
    ElementNode style = document != null
        ? document.getAttachments().findStyleByStyleId(props.getCellOffset(), false)
        : null;
    for (; style != null; style = style.getBaseStyle()) {
      DocumentProperties styleProps = style.getParagraphProps();
      if (styleProps != null && styleProps.getTabStops() != null) {
        chain.add(0, styleProps.getTabStops());
      }
    }

    if (props.getTabStops() != null) {
      chain.add(props.getTabStops());
    }

    for (TabList list : chain) {
      for (int i = 0; i < list.size(); i++) {
        tabs.add(list.get(i).copy());
      }
    }

    return new AxisBounds(props.getLeftIndent() / 20.0, props.getFirstLineIndent() / 20.0, tabs,
        props.getFlagState());
  }

  /** Where the lines start: the left indent in points. */
  final double getBase() {
    return this.base;
  }

  /** The first-line indent in points; negative for a hanging indent. */
  final double getOffset() {
    return this.offset;
  }

  /** The tab stops that apply, in position order, clear stops included. */
  final TabList getTabs() {
    return this.tabs;
  }

  /** Whether the paragraph runs right to left. */
  final boolean isReversed() {
    return this.reversed;
  }
}
