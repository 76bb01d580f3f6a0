/*
 * Holds the line, fill and font formatting of one chart element and reaches that element's ranges
 * and borders through a source object whose concrete type is chosen by the integer kind. The three
 * state objects stay null until an ensure method, mergeFrom or initialization creates them, and
 * mergeFrom, mergeAll and sameAs all treat null as "not set". The range and border getters switch
 * on kind and cast source, so source must have the type that kind expects or a ClassCastException
 * follows. The constructor stores the context, source and kind, then initState may create line
 * state from the source's default-line flag.
 */
package app.layout;

/**
 * Formatting state of a chart element: line, fill and font state, plus the
 * ranges and borders reached through the source object, whose type is
 * selected by the kind value.
 */
public class ElementState {

  // -------------------------------------------------------------------------
  // Member Variables
  // -------------------------------------------------------------------------

  Object source;

  /**
   * Selects which cast the switch getters apply to source; a kind outside a getter's cases makes
   * that getter return null.
   */
  int kind;

  /**
   * Taken from the model's workbook at construction and handed to every StyleState this object
   * creates.
   */
  private Context2 format;

  /**
   * Each of these three fields is null until first needed; callers must use the get methods only
   * when null is acceptable, or the ensure methods otherwise.
   */
  private StyleState fillState;

  private FontSettings fontState;

  private Transformer lineState;


  // -------------------------------------------------------------------------
  // Construction & Initialization.
  // -------------------------------------------------------------------------

  /**
   * Creates the state for the given source object of the given kind.
   */
  ElementState(ChartModel model, Object source, int kind) {
    this.format = model.getWorkbook().getContext();
    this.source = source;
    this.kind = kind;
    // Must run after source and kind are assigned, since initState casts source according to kind.
    initState();
  }

  /**
   * Returns true for area or box types other than 43, and for polar types or types 57 and 58
   * whatever else they are; for example, type 43 counts only if it is also polar.
   */
  private boolean isTextOpcode(int type) {
    boolean isText;
    if (!ChartTypes.isAreaType(type) && !ChartTypes.isBoxType(type)) {
      isText = false;
    } else {
      isText = true;
    }
    boolean polar = ChartTypes.isPolarType(type);
    if (isText && (type != 43)) {
      return true;
    }
    return polar || (type == 57) || (type == 58);
  }

  /**
   * The type tested is that of the chart group reached through the record's parent.
   */
  private boolean isRecordOpcode(CellRef2 record) {
    return isTextOpcode(record.getParent().getChartGroup().getType());
  }

  /**
   * The type tested is that of the property's own chart group.
   */
  private boolean isTextLike(NumberUtil4 property) {
    return isTextOpcode(property.getChartGroup().getType());
  }

  /**
   * Only kinds 8 and 5 read the source's default-line flag. Because initState runs only from the
   * constructor, lineState is still null here, so hasLineStyle is false and a true flag always
   * leads to setFillEnabled(true), which creates the line state.
   */
  private void initState() {
    boolean setFill;

    if (kind == 8) {
      setFill = ((NumberUtil4) source).hasDefaultLine();
    } else if (kind == 5) {
      setFill = ((CellRef2) source).hasDefaultLine();
    } else {
      setFill = false;
    }

    if (setFill) {
      if (!hasLineStyle()) {
        setFillEnabled(true);
      }
    }
  }

  Context2 getFormat() {
    return format;
  }

  // -------------------------------------------------------------------------
  // Merging & Equality.
  // -------------------------------------------------------------------------

  /**
   * Replaces the line, fill and font state with copies of those present in
   * the given state.
   *
   * @param state the state to copy from.
   */
  void mergeFrom(ElementState state) {
    // Each present state is copied into a fresh object owned by this element rather than shared; a
    // null state in the other element leaves this element's state as it was instead of clearing
    // it.
    if (state.lineState != null) {
      lineState = new Transformer(this);
      lineState.copyFrom(state.lineState, null);
    }
    if (state.fillState != null) {
      fillState = new StyleState(format, this);
      fillState.copyFrom(state.fillState);
    }
    if (state.fontState != null) {
      fontState = new FontSettings(this);
      fontState.copyFrom(state.fontState);
    }
  }

  /**
   * Copies the formatting, the primary range and the start border of the
   * given state into this one.
   */
  void mergeAll(ElementState state, ReferenceMapper refMapper) {
    // The other element's primary range is copied into this element's secondary range, and its
    // start border into this element's end border; either copy is skipped when this source has no
    // such target.
    mergeFrom(state);

    if (state.getPrimaryRange() != null) {
      ActorHandle range2 = getSecondaryRange();
      if (range2 != null) {
        range2.copyFrom(state.getPrimaryRange(), refMapper);
      }
    }
    if (state.getStartBorder() != null) {
      ChartElement2 border2 = getEndBorder();
      if (border2 != null) {
        border2.copyFrom(state.getStartBorder(), refMapper);
      }
    }
  }

  /**
   * Clears the line state, or applies the option to it when enabled.
   */
  void setFillEnabled(boolean enabled) {
    // Disabling discards the whole line state rather than clearing one option; enabling creates
    // the line state if it is missing.
    if (!enabled) {
      lineState = null;
      return;
    } else {
      ensureLineState().applyOption(enabled);
    }
  }

  /**
   * Returns true if the line, fill and font state, the primary ranges and
   * the start borders are the same.
   */
  boolean sameAs(ElementState other, EmptyHolder2 ctx) {

    // Compare essential Formatting.
    if (lineState != null || other.lineState != null) {
      // Both sides null counts as equal, exactly one null as different, and otherwise the state's
      // own comparison decides; the same pattern repeats for fill, font, range and border.
      if (lineState == null || other.lineState == null) {
        return false;
      } else if (!lineState.isSameFormat(other.lineState)) {
        return false;
      }
    }
    if (fillState != null || other.fillState != null) {
      if (fillState == null || other.fillState == null) {
        return false;
      } else if (!fillState.sameAs(other.fillState)) {
        return false;
      }
    }
    if (fontState != null || other.fontState != null) {
      if (fontState == null || other.fontState == null) {
        return false;
      } else if (!fontState.isSameAs(other.fontState)) {
        return false;
      }
    }

    // Compare ranges and borders.
    if (getPrimaryRange() != null || other.getPrimaryRange() != null) {
      // Only the range comparison receives ctx; the border comparison below does not.
      if (getPrimaryRange() == null || other.getPrimaryRange() == null) {
        return false;
      } else if (!getPrimaryRange().isSameAs(other.getPrimaryRange(), ctx)) {
        return false;
      }
    }
    if (getStartBorder() != null || other.getStartBorder() != null) {
      if (getStartBorder() == null || other.getStartBorder() == null) {
        return false;
      } else if (!getStartBorder().isSameAs(other.getStartBorder())) {
        return false;
      }
    }

    return true;
  }


  // -------------------------------------------------------------------------
  // Getters & Setter Methods.
  // -------------------------------------------------------------------------

  StyleState getFillState() {
    return this.fillState;
  }

  /**
   * Creates the state once and returns the same instance on later calls, so changes made through
   * it persist on this element.
   */
  StyleState ensureFillState() {
    if (fillState == null) {
      fillState = new StyleState(format, this);
    }
    return fillState;
  }

  FontSettings getFontState() {
    return this.fontState;
  }

  FontSettings ensureFontState() {
    if (fontState == null) {
      fontState = new FontSettings(this);
    }
    return fontState;
  }

  Transformer getLineState() {
    return this.lineState;
  }

  Transformer ensureLineState() {
    if (lineState == null) {
      lineState = new Transformer(this);
    }
    return lineState;
  }

  boolean hasLineStyle() {
    // True only when line state exists and reports itself hidden; a missing line state counts as
    // not hidden.
    return lineState != null && lineState.isHidden();
  }

  /**
   * Sets flag value 2 on the fill state, creating it if needed.
   */
  void setSolidFill() {
    ensureFillState().setFlags(2);
  }

  /**
   * Returns the primary range of the source object, or null.
   */
  ActorHandle getPrimaryRange() {
    // For kinds 10 the source is itself the range, yet the border getters cast the same source to
    // ShapeBase3, so such a source must be both types. Kinds 1 to 3, 6, 7, 12 to 16 and 19 have
    // borders but always yield a null range.
    switch (kind) {
      case 0: {
        return ((ScrollBar) source).getPrimaryRange();
      }
      case 4: {
        return ((TextProps) source).getPrimaryRange();
      }
      case 5: {
        // When the chart group type passes isTextOpcode, the element reports no primary range, so
        // mergeAll and sameAs treat it as having none.
        if (isRecordOpcode((CellRef2) source)) {
          return null;
        }
        return ((CellRef2) source).getPrimaryRange();
      }
      case 8: {
        if (isTextLike((NumberUtil4) source)) {
          return null;
        }
        return ((NumberUtil4) source).getPrimaryRange();
      }
      case 9: {
        return ((PlotSection) source).getPrimaryRange();
      }
      case 10: {
        return (ActorHandle) source;
      }
      case 11:
      case 17: {
        return ((FontDescriptor) source).getPrimaryRange();
      }
      case 18: {
        return ((ChartPart) source).getPrimaryRange();
      }
      default: {
        return null;
      }
    }
  }

  /**
   * Returns the secondary range of the source object, or null.
   */
  ActorHandle getSecondaryRange() {
    switch (kind) {
      case 0: {
        return ((ScrollBar) source).getSecondaryRange();
      }
      case 4: {
        return ((TextProps) source).getSecondaryRange();
      }
      case 5: {
        // Unlike getPrimaryRange, kind 5 here does not apply the isTextOpcode check; only kind 8
        // does.
        return ((CellRef2) source).getSecondaryRange();
      }
      case 8: {
        if (isTextLike((NumberUtil4) source)) {
          return null;
        }
        return ((NumberUtil4) source).getSecondaryRange();
      }
      case 9: {
        return ((PlotSection) source).getSecondaryRange();
      }
      case 10: {
        return (ActorHandle) source;
      }
      case 11:
      case 17: {
        return ((FontDescriptor) source).getSecondaryRange();
      }
      case 18: {
        return ((ChartPart) source).getSecondaryRange();
      }
      default: {
        return null;
      }
    }
  }

  /**
   * Returns the start border of the source object, or null.
   */
  ChartElement2 getStartBorder() {
    switch (kind) {
      case 0: {
        return ((ScrollBar) source).getStartBorder();
      }
      case 1: {
        return ((ScrollBar) source).getInnerStartBorder();
      }
      case 2: {
        return ((ScrollBar) source).getOuterStartBorder();
      }
      case 3: {
        return ((FrameElement) source).getStartBorder();
      }
      case 4: {
        return ((TextProps) source).getStartBorder();
      }
      case 5: {
        return ((CellRef2) source).getStartBorder();
      }
      case 6:
      case 7: {
        // For kinds 6 and 7 the source is the border itself, so the start and end border getters
        // return the same object.
        return (ChartElement2) source;
      }
      case 8: {
        return ((NumberUtil4) source).getStartBorder();
      }
      case 9: {
        return ((PlotSection) source).getStartBorder();
      }
      case 10: {
        return ((ShapeBase3) source).getBorder();
      }
      case 11:
      case 17: {
        return ((FontDescriptor) source).getStartBorder();
      }
      case 12: {
        return ((ShapeInfo) source).getTopStartBorder();
      }
      case 13: {
        return ((ShapeInfo) source).getBottomStartBorder();
      }
      case 14: {
        return ((ShapeInfo) source).getLeftStartBorder();
      }
      case 15: {
        return ((ShapeInfo) source).getRightStartBorder();
      }
      case 16: {
        return ((NumberUtil4) source).getAlternateStartBorder();
      }
      case 18: {
        return ((ChartPart) source).getStartBorder();
      }
      case 19: {
        return ((NumberUtil4) source).getExtraStartBorder();
      }
      default: {
        return null;
      }
    }
  }

  /**
   * Returns the end border of the source object, or null.
   */
  ChartElement2 getEndBorder() {
    switch (kind) {
      case 0: {
        return ((ScrollBar) source).getEndBorder();
      }
      case 1: {
        return ((ScrollBar) source).getInnerEndBorder();
      }
      case 2: {
        return ((ScrollBar) source).getOuterEndBorder();
      }
      case 3: {
        return ((FrameElement) source).getEndBorder();
      }
      case 4: {
        return ((TextProps) source).getEndBorder();
      }
      case 5: {
        return ((CellRef2) source).getEndBorder();
      }
      case 6:
      case 7: {
        return (ChartElement2) source;
      }
      case 8: {
        return ((NumberUtil4) source).getEndBorder();
      }
      case 9: {
        return ((PlotSection) source).getEndBorder();
      }
      case 10: {
        return ((ShapeBase3) source).getBorder();
      }
      case 11:
      case 17: {
        return ((FontDescriptor) source).getEndBorder();
      }
      case 12: {
        return ((ShapeInfo) source).getTopEndBorder();
      }
      case 13: {
        return ((ShapeInfo) source).getBottomEndBorder();
      }
      case 14: {
        return ((ShapeInfo) source).getLeftEndBorder();
      }
      case 15: {
        return ((ShapeInfo) source).getRightEndBorder();
      }
      case 16: {
        return ((NumberUtil4) source).getAlternateEndBorder();
      }
      case 18: {
        return ((ChartPart) source).getEndBorder();
      }
      case 19: {
        return ((NumberUtil4) source).getExtraEndBorder();
      }
      default: {
        return null;
      }
    }
  }

  /**
   * Applies the line state to its owner, creating the line state if needed.
   */
  void resetAlignment() {
    // Creates the line state first when absent, so the call always has a target.
    ensureLineState().applyToOwner();
  }
}
