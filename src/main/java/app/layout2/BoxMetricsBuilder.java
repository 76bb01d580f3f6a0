/*
 * Keeps a stack of box specs, one per open element, and derives from it the combined left, right,
 * top and bottom spacing at the current layout position. pushElement first adjusts the enclosing
 * box's modes, then builds a new spec from the tag name, display code and computed style, and
 * pushes it. popElement folds the closing box's horizontal extent into the float entry and then
 * pops the box. A second stack of float entries carries values between boxes: updateRight stores
 * the right extent as the entry's height, popElement copies it into the width, and updateLeft
 * subtracts that width. The four extents are cached and recomputed lazily, through the dirty flag,
 * when a getter or toSpacing reads them.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.ReverseStack;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 * Tracks the boxes opened within a block-level layout and computes the
 * accumulated left/right/top/bottom spacing from them.
 */
final class BoxMetricsBuilder {

  /**
   * The open boxes. The constructor seeds a root spec, so peekBox has an entry while no element is
   * open; each pushElement adds one spec and each popElement removes one.
   */
  private ReverseStack<BorderSpec3> boxes = new ReverseStack<BorderSpec3>();

  /** The float entries, each tied to the box that started it. */
  private ReverseStack<CellInfo> floatStack = new ReverseStack<CellInfo>();

  /**
   * The cached extents are valid only while dirty is false, so read them through the getters,
   * which refresh first.
   */
  private FieldElement bottom = FieldElement.EMPTY;
  private FieldElement top = FieldElement.EMPTY;
  /**
   * Set by pushElement and popElement. Cleared by refreshIfDirty only after all four extents are
   * recomputed.
   */
  private boolean dirty;
  private FieldElement left = FieldElement.EMPTY;
  private FieldElement right = FieldElement.EMPTY;

  /** The compatibility mode. */
  private int compatMode;

  /** True if default vertical margins are computed. */
  private boolean measureEnabled;

  /** The emulation flag. */
  private boolean emulateDefaults;

  /** Constructor. */
  BoxMetricsBuilder(int mode, boolean measure, boolean emulate) {
    compatMode = mode;
    measureEnabled = measure;
    emulateDefaults = emulate;

    // The root spec is shared by both stacks, so the root float entry's row is the root box.
    // popElement pops a float entry only when the box it names is the one being closed.
    BorderSpec3 rootSpacing = new BorderSpec3();
    boxes.push(rootSpacing);
    floatStack.push(new CellInfo(rootSpacing, true));
  }

  private CellInfo peekFloat() {
    floatStack.size();
    return floatStack.peek();
  }

  private BorderSpec3 peekBox() {
    boxes.size();
    return boxes.peek();
  }

  private void updateRight() {
    // Right spacing is dropped when the innermost box is enabled and has thickness 2, which
    // pushElement sets on the new box for a visible element.
    boolean hasRight = !(peekBox().isEnabled() && peekBox().getThickness() == 2);
    if (hasRight) {
      right = computeExtent(0, 3, false);
    } else {
      right = FieldElement.EMPTY;
    }

    // Stores the right extent as the float entry's height; popElement later copies it into the
    // width that updateLeft subtracts.
    peekFloat().setHeight(right.getValue());
  }

  private void updateLeft() {
    // Left spacing is dropped when the innermost box is enabled and has spacing 2.
    boolean hasLeft = !(peekBox().isEnabled() && peekBox().getSpacing() == 2);
    if (hasLeft) {
      left = computeExtent(0, 2, false);

      // Float index 1, set by popElement after a non-merged float entry closes, shortens the left
      // extent by the float width, clamped at zero: 30 with width 12 gives 18, and 30 with width
      // 40 gives 0. Index 2 zeroes the value but keeps its specified flag.
      if ((peekFloat().getIndex() == 1)) {
        double leftVal = Math.max(left.getValue() - peekFloat().getWidth(), 0d);
        left = new FieldElement(leftVal, left.isSpecified());
      } else if (peekFloat().getIndex() == 2) {
        left = new FieldElement(0D, left.isSpecified());
      }
    } else {
      left = FieldElement.EMPTY;
    }
  }

  /** Updates the top. */
  private void updateTop() {
    // Top and bottom pass ignoreNegative true, so negative vertical spacing is kept rather than
    // clipped to zero.
    top = computeExtent(0, 1, true);
  }

  /** Updates the bottom. */
  private void updateBottom() {
    bottom = computeExtent(0, 0, true);
  }

  /**
   * Updates the four fields left, top, right and bottom of this computer if
   * dirty.
   */
  private void refreshIfDirty() {
    if (dirty) {
      updateBottom();
      updateTop();
      updateLeft();
      updateRight();
      // The flag is cleared only after all four fields are refreshed, so a getter never returns a
      // mix of old and new values.
      dirty = false;
    }
  }

  /**
   * Returns true if the given display value gets a box with margins, padding
   * and borders.
   */
  private static boolean isInlineDisplay(int display) {
    // These display codes make pushElement and createListItemBox build a full block box; every
    // other code gets createDefaultBox.
    switch (display) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 15:
        return true;
    }
    return false;
  }

  /**
   * Returns the spacing accumulated on the given edge (0 bottom, 1 top, 2 left,
   * 3 right) over the boxes from the <tt>start</tt>-th one on.
   */
  private FieldElement computeExtent(int start, int edge, boolean ignoreNegative) {
    // The spacing accumulated so far
    double val = 0D;
    // The largest positive spacing of the current run
    double large = 0D;
    // The smallest negative spacing of the current run
    double mini = 0D;
    // True while no specified non-zero spacing was found in the current run
    boolean allZero = true;
    // True if the spacing of the last run collapses away
    boolean collapse = (edge == 2);
    // True if a specified spacing was encountered
    boolean specified = false;
    // index counts the entries in the order the stack yields them. The first start entries are
    // skipped, so a start of 1 leaves out the first entry yielded.
    int index = -1;
    for (BorderSpec3 border : boxes) {
      if (++index < start) {
        continue;
      }
      TextStyleKey space = border.getSide(edge);
      // Only specified spacings clear allZero or mark the result as specified. An unspecified
      // non-zero value still adds to the sum.
      if (space.getMode().isSpecified()) {
        if (!MathUtil.isZero(space.getMode().getValue())) {
          allZero = false;
        }
        specified = true;
      }

      // Within a run only the largest positive value and the most negative value count: 10 then 20
      // gives 20, and 20 with -5 gives 15.
      if ((space.getMode().getValue() > 0) && (space.getMode().getValue() > large)) {
        large = space.getMode().getValue();
      } else if ((space.getMode().getValue() < 0) && (space.getMode().getValue() < mini)) {
        mini = space.getMode().getValue();
      }

      // Mode 2 ends the scan; its value is already in large or mini, and its flag decides whether
      // that last run collapses. Mode 1 extends the run, and any other mode closes the run into
      // val. Example: 10 (mode 1), 20 (mode 1), -5 (mode 0) and then 8 (mode 2, specified) gives
      // val 15 and an offset of 23.
      if (space.getIndex() == 2) {
        collapse = space.isFlagSet();
        break;
      } else if (space.getIndex() != 1) {
        val += large + mini;
        large = mini = 0D;
        allZero = true;
      }
    }

    // A collapsing last run with no specified non-zero value adds nothing. collapse starts true
    // only for the left edge, so a left scan that never meets mode 2 drops its trailing run unless
    // that run holds a specified non-zero value.
    if (collapse && allZero) {
      large = mini = 0D;
    }

    // Clip the accumulated spacing
    double offset = val + large + mini;
    // For the left and right edges a negative total is clipped to zero; the top and bottom edges
    // keep it.
    if (!ignoreNegative && (offset < 0D)) {
      offset = 0D;
    }
    return new FieldElement(offset, specified);
  }

  /** Returns a border describing the interior padding for the given box. */
  private static BorderSpec3 createPaddingBox(ViewState state, ComputedStyle style) {

    // Each horizontal side is padding plus border width. It counts as specified only when
    // isDefinedStyle holds for the padding property.
    double edge = getPaddingAndBorder("padding-left", "border-left", style);
    FieldElement left = new FieldElement(edge, isDefinedStyle("padding-left", style));

    edge = getPaddingAndBorder("padding-right", "border-right", style);
    FieldElement right = new FieldElement(edge, isDefinedStyle("padding-right", style));

    TextStyleKey paddingLeft = TextStyleKey.create(left, 0, false);
    TextStyleKey paddingRight = TextStyleKey.create(right, 0, false);

    // The vertical sides carry no value in mode 2, and only the bottom is flagged.
    TextStyleKey paddingTop = TextStyleKey.create(FieldElement.EMPTY, 2, false);

    TextStyleKey paddingBottom = TextStyleKey.create(FieldElement.EMPTY, 2, true);

    return new BorderSpec3(paddingLeft, paddingRight, paddingTop, paddingBottom, state.isSelected(), state.isEnabled(),
            true, true, true);
  }

  private static boolean isPreformatted(ViewState state) {
    // Tags that createBlockBox tests when deciding whether a bottom margin becomes specified under
    // compatibility mode 2.
    return "p".equals(state.getTagName()) || "pre".equals(state.getTagName()) || "listing".equals(state
            .getTagName()) || "xmp".equals(state.getTagName()) || "plaintext".equals(state.getTagName());
  }

  private static double getLengthValue(ComputedStyle style, String name) {
    StringUtils2.isEmpty(name);
    Declaration decl = style.getProperty(name);
    // A missing declaration gives 0; otherwise only the first value of the list is converted.
    return (decl == null) ? 0D : CssConverter.getLength(decl.getValue().first());
  }

  private double getEmWidth(ViewState state) {
    // The em factor is 0 unless measureEnabled, which makes every default margin from
    // getMarginOrDefault 0.
    return (!(measureEnabled) ? 0D : DefaultMargins.getEmFactor(state));
  }

  private static double getStyleLength(String name, ComputedStyle style) {
    Declaration decl = style.getProperty(name);

    return (decl == null) ? 0D : CssConverter.getLength(decl.getValue().first());
  }

  private BorderSpec3 createTableBox(ViewState state, ComputedStyle style) {

    // Horizontal margins always count as specified; vertical ones count only when they are
    // non-zero.
    FieldElement left = new FieldElement(getStyleLength("margin-left", style), true);
    FieldElement right = new FieldElement(getStyleLength("margin-right", style), true);

    double h = getStyleLength("margin-top", style);
    FieldElement top = new FieldElement(h, !(MathUtil.isZero(h)));

    h = getStyleLength("margin-bottom", style);
    FieldElement bottom = new FieldElement(h, !(MathUtil.isZero(h)));

    TextStyleKey xleft = TextStyleKey.create(left, 0, false);
    TextStyleKey xright = TextStyleKey.create(right, 0, false);

    // The vertical modes copy the enclosing box's spacing and thickness, so changes pushElement
    // made to the parent carry into the table box.
    TextStyleKey ytop = TextStyleKey.create(top, peekBox().getSpacing(), true);
    TextStyleKey ybottom = TextStyleKey.create(bottom, peekBox().getThickness(), true);

    return new BorderSpec3(xleft, xright, ytop, ybottom, state.isSelected(), state.isEnabled(), true,
            peekBox().isBlank(), false);
  }

  private static boolean isFullWidth(ComputedStyle style) {
    Declaration widthDecl = style.getProperty("width");

    // True only for a single width value matching CssPercentValue(100).
    return (widthDecl != null) && widthDecl.getValue().matchesSingle(
            new CssPercentValue(100D));
  }

  private static double getPixelValue(ComputedStyle style, String name) {
    StringUtils2.isEmpty(name);
    Declaration decl = style.getProperty(name);
    return (decl == null) ? 0D : NumericProperty.readDouble(decl.getValue());
  }

  private static double getPaddingAndBorder(String padProp, String borderProp, ComputedStyle style) {
    return (getPixelValue(style, padProp) + getBorderWidth(style, borderProp));
  }

  private BorderSpec3 createCellBox(ViewState state) {

    TextStyleKey bottom = TextStyleKey.create(FieldElement.EMPTY, 2, true);
    TextStyleKey side = TextStyleKey.create(FieldElement.EMPTY, 2, false);

    TextStyleKey top = bottom;
    // The top normally reuses the flagged bottom key. Outside compatibility mode 2, a locked cell
    // takes the unflagged side key instead.
    if ((compatMode != 2) && state.isLocked()) {
      top = side;
    }

    return new BorderSpec3(side, side, top, bottom, state.isSelected(), state.isEnabled(), true, true, true);
  }

  private BorderSpec3 createCaptionBox(ViewState state, ComputedStyle style) {
    FieldElement l = new FieldElement(getStyleLength("margin-left", style), true);
    FieldElement r = new FieldElement(getStyleLength("margin-right", style), true);

    double h = getStyleLength("margin-top", style);
    FieldElement t = new FieldElement(h, !(MathUtil.isZero(h)));

    h = getStyleLength("margin-bottom", style);
    FieldElement b = new FieldElement(h, !(MathUtil.isZero(h)));

    // Every side of a caption uses mode 2, whatever the enclosing box's modes are.
    TextStyleKey left = TextStyleKey.create(l, 2, false);
    TextStyleKey right = TextStyleKey.create(r, 2, false);

    TextStyleKey top = TextStyleKey.create(t, 2, true);
    TextStyleKey bottom = TextStyleKey.create(b, 2, true);

    return new BorderSpec3(left, right, top, bottom, state.isSelected(), state.isEnabled(), true, peekBox()
            .isBlank(), true);
  }

  private BorderSpec3 createListItemBox(ViewState state, ComputedStyle style, int display) {
    BorderSpec3 spec;

    if (isInlineDisplay(display)) {
      spec = createBlockBox(state, style);
    } else {
      spec = createDefaultBox(state);
    }
    // An attachment forces spacing 2, which makes updateLeft drop the left spacing while this item
    // is the innermost box and is enabled.
    if (state.getAttachment() != null) {
      spec.setSpacing(2);
    }

    return spec;
  }

  private static boolean hasStyle(String name, ComputedStyle style) {
    return style.getProperty(name) != null;
  }

  private static double getBorderWidth(ComputedStyle style, String prefix) {
    StringUtils2.isEmpty(prefix);
    Declaration decl = style.getProperty(prefix + "-style");
    // Border width counts only when a style is declared and is not none; a missing width
    // declaration also gives 0.
    if ((decl != null) && !(decl.getValue().matchesSingle(CssValue.NONE))) {
      decl = style.getProperty(prefix + "-width");
      if (decl != null) {
        return CssConverter.getSpacingEm(decl.getValue());
      }
    }
    return 0D;
  }

  private double getMarginOrDefault(String name, ViewState state,
          ComputedStyle style) {
    // A declared margin uses its first value. Otherwise the em factor is multiplied by 12 when
    // defaults are emulated, or else by the font size: a factor of 0.5 with font size 16 gives 8,
    // or 6 when emulating.
    Declaration decl = style.getProperty(name);
    return (decl != null) ? CssConverter.getLength(decl.getValue().first())
            : (getEmWidth(state) * ((this.emulateDefaults) ? 12D : CssConverter
            .getFontSize(style)));
  }

  private static double getOuterSpacing(String margin, String padding,
          String border, ComputedStyle style) {
    // Outer spacing of one side is margin, padding and border width summed; any missing
    // declaration contributes 0.
    return getLengthValue(style, margin) + getPixelValue(style, padding) + getBorderWidth(
            style, border);
  }

  /**
   * Returns a box without spacing whose top and bottom modes are taken from the
   * enclosing box.
   */
  private BorderSpec3 createDefaultBox(ViewState state) {
    // A box with no spacing of its own; only its vertical modes follow the enclosing box.
    TextStyleKey marginLeft = TextStyleKey.create(FieldElement.EMPTY, 0, false);

    TextStyleKey marginRight = TextStyleKey.create(FieldElement.EMPTY, 0, false);

    TextStyleKey marginTop = TextStyleKey.create(FieldElement.EMPTY, peekBox().getSpacing(), false);

    TextStyleKey marginBottom = TextStyleKey.create(FieldElement.EMPTY, peekBox()
            .getThickness(), false);

    return new BorderSpec3(marginLeft, marginRight, marginTop, marginBottom, state.isSelected(), state.isEnabled(), true,
            peekBox().isBlank(), true);
  }

  private BorderSpec3 createBlockBox(ViewState state, ComputedStyle style) {
    double m = getOuterSpacing("margin-left", "padding-left", "border-left", style);
    FieldElement leftSpacing = new FieldElement(m, hasEitherStyle("margin-left", "padding-left", style));

    m = getOuterSpacing("margin-right", "padding-right", "border-right", style);

    FieldElement rightSpacing = new FieldElement(m, hasEitherStyle("margin-right", "padding-right", style));

    m = getMarginOrDefault("margin-top", state, style);
    FieldElement topMargin = new FieldElement(m, hasStyle("margin-top", style));

    m = getMarginOrDefault("margin-bottom", state, style);
    FieldElement bottomMargin = new FieldElement(m, hasStyle("margin-bottom", style));

    // A pending float extent, left by popElement for a modified box, raises the top margin when it
    // is larger. pushElement clears it right after the factory runs.
    if (peekFloat().getStyle() != null) {
      if (peekFloat().getStyle().getValue() > topMargin.getValue()) {
        topMargin = peekFloat().getStyle();
      }
    }
    // The bottom margin becomes specified only when all of these hold: the enclosing box is blank,
    // the margin is unspecified and non-zero, the element is locked, and it is not a preformatted
    // tag under mode 2 whose enclosing thickness differs from 2.
    if (!(!peekBox().isBlank() || bottomMargin.isSpecified() || MathUtil.isZero(bottomMargin.getValue()) || !state.isLocked()
            || (isPreformatted(state) && (compatMode == 2) && peekBox().getThickness() != 2))) {
      bottomMargin = new FieldElement(bottomMargin.getValue(), true);
    }

    Declaration decl = style.getProperty("border-top-style");
    // A border side counts only when its style is declared and is neither none nor hidden.
    boolean topBorder = (decl != null) && !(decl.getValue().matchesSingle(CssValue.NONE)) && !(decl
            .getValue().matchesSingle(CssValue.HIDDEN));

    decl = style.getProperty("border-bottom-style");
    boolean bottomBorder = (decl != null) && !(decl.getValue().matchesSingle(CssValue.NONE)) && !(decl
            .getValue().matchesSingle(CssValue.HIDDEN));

    TextStyleKey marginLeft = TextStyleKey.create(leftSpacing, 0, false);

    TextStyleKey marginRight = TextStyleKey.create(rightSpacing, 0, false);

    TextStyleKey marginTop = TextStyleKey.create(topMargin, peekBox().getSpacing(), false);

    TextStyleKey marginBottom = TextStyleKey.create(bottomMargin, peekBox().getThickness(), false);

    BorderSpec3 spec = new BorderSpec3(marginLeft, marginRight, marginTop, marginBottom, state.isSelected(), state
            .isEnabled(), !(bottomBorder), peekBox().isBlank(), true);

    // A top border sets the new box's spacing to 0, and a bottom border sets its thickness to 0.
    if (topBorder) {
      spec.setSpacing(0);
    }
    if (bottomBorder) {
      spec.setThickness(0);
    }
    return spec;
  }

  private BorderSpec3 createRowBox(ViewState state, ComputedStyle style, int display) {

    TextStyleKey left = TextStyleKey.create(FieldElement.EMPTY, 0, false);
    TextStyleKey right = TextStyleKey.create(FieldElement.EMPTY, 0, false);

    FieldElement top;
    // Only display 0 gets a top margin, which is the declared value or the computed default; every
    // other display leaves it empty.
    if (display == 0) {
      double h = getMarginOrDefault("margin-top", state, style);
      top = new FieldElement(h, hasStyle("margin-top", style));
    } else {
      top = FieldElement.EMPTY;
    }

    TextStyleKey t = TextStyleKey.create(top, peekBox().getSpacing(), false);

    TextStyleKey b = TextStyleKey.create(FieldElement.EMPTY, peekBox().getThickness(), false);

    return new BorderSpec3(left, right, t, b, state.isSelected(), state.isEnabled(), true, peekBox().isBlank(), true);
  }

  private static boolean isFloatedTable(String name, int display, ComputedStyle style) {
    // True only for a table tag with display 5 whose float is a single left or right value.
    if ("table".equals(name) && (display == 5)) {
      Declaration floatDecl = style.getProperty("float");
      if (floatDecl == null) {
        return false;
      }
      ValueList value = floatDecl.getValue();
      return value.matchesSingle(CssValue.LEFT) || value.matchesSingle(
              CssValue.RIGHT);
    }
    return false;
  }

  private static boolean isDefinedStyle(String id, ComputedStyle style) {
    StringUtils3.isNotEmpty(id);
    // True only when the style returns a declaration for id and hasProperty(id) is false.
    return (style.getProperty(id) != null) && (!(style.hasProperty(id)));
  }

  private static boolean hasEitherStyle(String id1, String id2, ComputedStyle style) {
    return isDefinedStyle(id1, style) || (isDefinedStyle(id2, style));
  }

  /**
   * Returns the left, top, right and bottom spacing returned by
   * <tt>getLeft</tt>, <tt>getTop</tt>, <tt>getRight</tt> and
   * <tt>getBottom</tt>.
   */
  final IndentState toSpacing() {
    // Each getter refreshes at most once here, because the first call clears dirty.
    IndentState spacing = new IndentState(getLeft().getValue(), getTop().getValue(), getRight()
            .getValue(), getBottom().getValue());
    spacing.setLeftSpecified(getLeft().isSpecified());
    spacing.setTopSpecified(getTop().isSpecified());
    spacing.setRightSpecified(getRight().isSpecified());
    spacing.setBottomSpecified(getBottom().isSpecified());
    return spacing;
  }

  final FieldElement getRight() {
    refreshIfDirty();
    return right;
  }

  final FieldElement getLeft() {
    refreshIfDirty();
    return left;
  }

  final FieldElement getTop() {
    refreshIfDirty();
    return top;
  }

  final FieldElement getBottom() {
    refreshIfDirty();
    return bottom;
  }

  final boolean hasLeadingContent() {
    // Starts at 1 to skip the first entry the stack yields, and uses only the specified flag of
    // the result.
    FieldElement top = computeExtent(1, 1, true);
    return top.isSpecified();
  }

  final boolean hasTrailingContent() {
    FieldElement bottom = computeExtent(1, 0, true);
    return bottom.isSpecified();
  }

  /**
   * Opens a box for the given element and marks the accumulated spacing for
   * recomputation.
   */
  final void pushElement(ViewState state, ComputedStyle style, int display, int pos,
          boolean gl) {
    boolean rowBox;

    BorderSpec3 border;
    // The enclosing box's modes are adjusted before the new box is built: a frame or body parent
    // gets a fixed spacing, and a hidden element under an unshaded parent sets the parent's
    // thickness.
    if (peekBox().isFrame()) {
      peekBox().setSpacing(2);
    }

    if ("body".equals(state.getTagName())) {
      peekBox().setSpacing(1);
    }

    if (state.isHidden() && !(peekBox().isShaded())) {
      peekBox().setThickness(peekBox().isVisible() ? 1 : 0);
    }
    String name = state.getTagName();

    // The factory is chosen by the first matching test: cell tags, then display 13, then the
    // table, caption, list and item tags, and only at the end isInlineDisplay.
    if (("td".equals(name) || "th".equals(name))) {
      border = createCellBox(state);
    } else if (display == 13) {
      border = createPaddingBox(state, style);
    } else if ("table".equals(name)) {
      border = createTableBox(state, style);
    } else if ("caption".equals(name)) {
      border = createCaptionBox(state, style);
    } else if ("ul".equals(name) || "ol".equals(name)) {
      // For these display codes ul and ol get a row box, which carries at most a top margin,
      // instead of a full block box.
      rowBox = (display == 0) || (display == 8) || (display == 13) || (display == 12) || (display == 11) || (display == 14);
      border = (rowBox) ? createRowBox(state, style, display) : createBlockBox(state,
              style);
    } else if ("li".equals(name)) {
      border = createListItemBox(state, style, display);
    } else if (("figure".equals(name) && emulateDefaults )) {
      border = new BorderSpec3();
    } else if (gl) {
      border = new BorderSpec3();
    } else if (!(isInlineDisplay(display))) {
      border = createDefaultBox(state);
    } else {
      border = createBlockBox(state, style);
    }
    // Clears the pending float extent after createBlockBox has read it, so that it raises the top
    // margin of at most one following box.
    peekFloat().setStyle(null);
    // A modified box tells popElement to fold its horizontal extent into the float entry.
    border.setModified((!(state.isLocked())) && display == 1);

    boolean floatedTable = isFloatedTable(name, display, style);
    // A locked element sets the parent's spacing to 2 unless it is a floated table, or an li
    // without attachment at display 0 and a non-zero pos.
    if (state.isLocked() && !(floatedTable) && ((state.getAttachment() != null) || !("li"
            .equals(state.getTagName())) || ((display != 0) || (pos == 0)))) {
      peekBox().setSpacing(2);
    }

    // A hidden li at pos 0 sets the parent's spacing to 2; any other hidden element sets the
    // parent's thickness to 1.
    if (state.isHidden()) {
      if (("li".equals(state.getTagName()) && pos == 0)) {
        peekBox().setSpacing(2);
      } else {
        peekBox().setThickness(1);
      }
    }
    if (floatedTable) {
      // The float entry names the new box before that box is pushed, so popElement pops the entry
      // when this same box closes. The entry also receives the isFullWidth result.
      floatStack.push(new CellInfo(border, isFullWidth(style)));
    }
    if (state.isVisible()) {
      border.setThickness(2);
    }

    // Push the new entry and mark the four values for recomputation.
    boxes.push(border);
    // The new innermost box changes every extent, so all four are marked for recomputation.
    dirty = true;
  }

  /**
   * Closes the innermost box, updating the float entry that belongs to it.
   */
  final void popElement() {
    boxes.size();
    BorderSpec3 floatRow = peekFloat().getRow();

    BorderSpec3 curr = peekBox();
    // Closing the box that opened the top float entry pops the entry and tags the entry beneath it
    // 2 if the closed one was merged, or 1 otherwise. Closing any other box sets index 0, so
    // updateLeft's reduction lasts only until the next pop.
    if (floatRow == curr) {
      boolean merged = peekFloat().isMerged();
      floatStack.pop();
      floatStack.size();
      peekFloat().setIndex(merged ? 2 : 1);
    } else {
      peekFloat().setIndex(0);
    }

    // The width becomes the last right extent that updateRight stored as the height.
    peekFloat().setWidth(peekFloat().getHeight());

    // The refresh runs while the closing box is still on the stack, so its extent includes that
    // box. The extent is combined by maximum with any pending one, and it is specified if either
    // is.
    if (peekBox().isModified()) {
      refreshIfDirty();
      FieldElement extent = new FieldElement(Math.max(left.getValue(), right.getValue()),
              left.isSpecified() || right.isSpecified());
      if (peekFloat().getStyle() == null) {
        peekFloat().setStyle(extent);
      } else {
        peekFloat().setStyle(new FieldElement(Math.max(peekFloat().getStyle()
                .getValue(), extent.getValue()), peekFloat().getStyle().isSpecified() || extent.isSpecified()));
      }
    }
    // The box is popped only after its extent has been read, and the extents are marked stale for
    // the enclosing box.
    boxes.pop();
    dirty = true;
  }
}
