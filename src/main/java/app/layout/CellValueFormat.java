/*
 * Holds the label formatting of a chart series or of one of its points, chosen by the owner given
 * at construction: a NumberUtil4 series or a CellRef2 point. Setters on a series-owned format also
 * push the value to every point format already created. Getters on a point-owned format fall back
 * to the series' data table format until this format's own bits or dirty flag say its values were
 * set. Display text is built from a value source or stored text, and a DateEvaluator text format
 * is built lazily and cached in textFormat.
 */
package app.layout;


import java.util.ArrayList;

public class CellValueFormat extends BaseCell {
  /**
   * Four color values that the constructor fills for series owners in a non-surface chart group.
   * sameFormatAs compares them, and getColorsAsStrings reports each one only when its matching
   * hasSymbol flag is true.
   */
  int leftColor;
  int rightColor;
  int topColor;
  int bottomColor;
  /**
   * Gate flags for getColorsAsStrings, paired as One with leftColor, Three with topColor, Two with
   * rightColor and Four with bottomColor.
   */
  boolean hasSymbolOne = false;
  boolean hasSymbolTwo = false;
  boolean hasSymbolThree = false;
  boolean hasSymbolFour = false;
  boolean hasDiagonalSet = false;
  /**
   * computeDisplayText returns this instead of text when the format is visible and this is
   * non-null; setRawText clears it.
   */
  String cachedText;

  String textValue;

  /**
   * The text format built for the value (a TextRun subclass; see getValueObject); null until it is
   * built, cleared by setRawText.
   */
  DateEvaluator textFormat;

  /**
   * Created on first use by getConditionList, while peekConditions reads it without creating it.
   * copyAllFrom assigns the reference, so both formats then share one list object.
   */
  private ConditionList conditions;
  /**
   * Bit CUSTOM_FORMAT_MASK marks the format code, index and text flag as set, and bit
   * CUSTOM_ALIGNMENT_MASK marks the alignment and separator as set. While a bit is clear, a point
   * format defers that part to its series' data table.
   */
  private byte flags;
  /** If the format is marked as text. */
  private boolean formatIsText = true;

  private boolean wrapText;

  /**
   * Decides every fallback below: a CellRef2 owner defers to its series' data table, and a
   * NumberUtil4 owner propagates its changes to its points.
   */
  private final Object owner;

  private boolean locked;

  private boolean leftBorder;
  boolean bottomBorder;
  private boolean topBorder;
  private boolean rightBorder;

  private boolean hasDiagonal;
  private boolean diagonalSet;

  /**
   * Set by the border-like setters. While it is false on a point format, the isXxxSet getters
   * return the data table's answer whenever that table is dirty.
   */
  boolean dirty = false;

  /**
   * Created on first use by getValueStore; hasItems checks it without creating it.
   */
  ValueStore sorted;

  ArrayList list;

  /**
   * Raw stored code, with no data-table fallback and no pie default, unlike getAlignmentEffective.
   */
  int getAlignmentValue() {
    return alignment;
  }
  /**
   * Null means no explicit code, and getFormatCodeText then falls back to the data table, a prompt
   * or a palette lookup.
   */
  private String formatCode = null;
  /**
   * getFormatIndex reports this only in the range 0 to 0x3a; any other value is reported as 0.
   */
  private int formatIndex = 0;
  private int alignment = 0;
  private String separator = "";

  private int indentLevel = 0;

  /**
   * Default 3. The constructor lowers it to 0 for stacked bar charts, and setFormatType or
   * setHorizontalAlignRaw overwrite it.
   */
  private int horizontalAlign = 3;

  /**
   * While true, getHorizontalAlign derives the value from the data table or the chart type instead
   * of returning horizontalAlign.
   */
  boolean autoAlign = true;

  private int fontSize = 9;
  /**
   * Stays true until setFontSizeRaw stores an explicit size and clears it.
   */
  boolean fontSizeSet = true;

  /**
   *
   * @param owner the series or point that owns this format
   * @param model the chart model
   */
  CellValueFormat(Object owner, ChartModel model) {
    super(model);
    this.owner = owner;
    // The model may be null, so the default font is taken only when both model and workbook exist.
    if (model != null && model.getWorkbook() != null) {
      defaultFont = model.getWorkbook().getDefaultFont();
    }
    // Stacked bar charts start with horizontal alignment 0; other bar charts and all other types
    // keep the default 3.
    if (model != null && ChartTypes.isBarType(model.getChartType())) {
      if (ChartTypes.isStackedType(model.getChartType())) {
        horizontalAlign = 0;
      }
    }
    // A Trendline owner gets element type 6; any other owner, null included, gets 5.
    setElementType(owner != null && owner instanceof Trendline
        ? 6 : 5);
    // Only a series owner that has a chart group and is not a surface type gets the four color
    // values; every other owner keeps them at 0.
    if (owner != null && owner instanceof NumberUtil4) {
      NumberUtil4 s = (NumberUtil4) owner;
      if (s.getChartGroup() != null
             && (!ChartTypes.isSurfaceType(s.getChartTypeId()))) {
                 leftColor = 36576;
                 rightColor = 36576;
                 topColor = 18288;
                 bottomColor = 18288;
      }
    }
  }

  /** Maps a code to its alignment group. */
  static int toAlignmentCode(int code) {
    // Groups codes as follows: 1 to 1; 3 to 6, 10 and 12 to 4; 7 to 9 to 2; 11 and 13 to 6.
    // Anything else, including 2 and 0, maps to 0, so toAlignmentCode(8) is 2 and
    // toAlignmentCode(2) is 0.
    switch(code) {
    case 1:
      return 1;
    case 3:
    case 4:
    case 5:
    case 6:
      return 4;
    case 7:
    case 8:
    case 9:
      return 2;
    case 10:
    case 12:
      return 4;
    case 11:
    case 13:
      return 6;
    default:
      return 0;
    }
  }

  /**
   * Codes 1 to 5 choose a fixed separator. Any other code returns early and leaves the previous
   * separator in place, which is why setSeparator stores its own string after calling
   * setAlignment.
   */
  private void applySeparatorCode(int code) {
    String sep = "";
    switch(code) {
    case 1:
      sep = " ";
      break;
    case 2:
      sep = ", ";
      break;
    case 3:
      sep = "; ";
      break;
    case 4:
      sep = ". ";
      break;
    case 5:
      sep = "\n";
      break;
    default:
      return;
    }
    separator = sep;
  }

  /** Applies the flag to the format of every point of the owning series. */
  private void propagateFlag(byte flag, boolean value) {
    // Only a series owner has points to update. For any other owner this returns at once, so a
    // point's own setter calling back in here does nothing.
    if (!(owner instanceof NumberUtil4)) {
      return;
    }
    NumberUtil4 series = (NumberUtil4)owner;
    if (series.getPointList() == null) {
      return;
    }
    int cnt = series.getPointList().size();
    for (int idx = 0; idx < cnt; ++idx) {
      CellRef2 ref = series.getPointList().get(idx);
      // Points whose format was never created are skipped, so propagation never creates point
      // formats.
      if (ref.peekFormat() == null) {
        continue;
      }
      // The flag codes select the point setter: 0 hidden, 1 top, 2 right, 3 left, 4 diagonal, 5
      // wrap text, 10 writes the hidden field directly, and 11 locked. Any other code changes
      // nothing.
      switch(flag) {
      case 0:
        ref.getFormat().setHidden(value); break;
      case 1:
        ref.getFormat().setTopBorder(value); break;
      case 2:
        ref.getFormat().setRightBorder(value); break;
      case 3:
        ref.getFormat().setLeftBorder(value); break;
      case 4:
        ref.getFormat().setDiagonal(value); break;
      case 5:
        ref.getFormat().setWrapText(value); break;
      case 10:
        ref.getFormat().hidden = value; break;
      case 11:
        ref.getFormat().setLocked(value); break;
      }
    }
  }

  /**
   * Returns the text of the value-formula item at the owner's position, only when the format is
   * treated as text. A series owner reads item 0 and a point owner reads its own index. The result
   * is null when no series is found, there is no value formula, or the index is past the end of
   * the list.
   */
  private String findPrompt() {
    ArrayList<CellReference2> collectedValues = null;
    NumberUtil4 series = null;
    CellRef2 pt = null;
    if (owner != null) {
      if (owner instanceof NumberUtil4) {
        series = (NumberUtil4) owner;
      } else if (owner instanceof CellRef2) {
        pt = (CellRef2) getOwner();
        series = pt.getSeries();
      }
    }
    if (series != null && isFormatText()) {
      if (series.getValueFormula() != null) {
        boolean[] conversionError = new boolean[1];
        conversionError[0] = false;
        collectedValues = series.getValueFormula().collect(true, false,
            conversionError, false);
        boolean conversionFailed = conversionError[0];
        int index = 0;
        if (pt != null) {
          index = pt.index;
        }
        if (collectedValues.size() > index) {
          CellReference2 ref = collectedValues.get(index);
          String refText = ref.text;
          // An item with empty text but a non-zero refId takes its string from the workbook's
          // shared string table.
          if (refText == null || "".equals(refText)) {
            if (ref.refId != 0) {
              refText = getModel().getWorkbook().getContext()
                  .getStringTable().getSst().getString(ref.refId);
            }
          }
          return refText;
        }
      }
    }
    return null;
  }

  /**
   * Builds a new list holding only the valid CellReference2 elements, in their original order.
   * Elements of other types and invalid references are dropped, and the input list is not changed.
   */
  private ArrayList filterValidItems(ArrayList items) {
    ArrayList updated = new ArrayList();
    for (Object element : items) {
      if (element instanceof CellReference2) {
        CellReference2 ref = (CellReference2) element;
        if (ref.isValid()) {
          ListUtil.add(updated, ref);
        }
      }
    }
    return updated;
  }

  /**
   * Returns a font size by the same precedence as getValueObject: the cached textFormat first,
   * then for a point format with no style index the series data table's font, then the font at
   * anchorIndex, and finally the workbook default font. Fonts built here are temporary and are
   * never stored in textFormat.
   */
  double computeValueRate() {
    if (textFormat != null) {
      return textFormat.getSize();
    }
    ChartModel model = getModel();
    TextRun font = null;
    if (getStyleIndex() == -1 && getOwner() != null
        && getOwner() instanceof CellRef2) {
      CellValueFormat dataTable = ((CellRef2) getOwner()).getSeries().getDataTable();
      if (dataTable != null && (dataTable.textFormat != null
          || dataTable.getStyleIndex() != -1)) {
        TextRun f = dataTable.getValueObject();
        TextRun tableFont = null;
        // The copy keeps the DateEvaluator subclass when the source font is one, and otherwise
        // uses a plain TextRun.
        if (f instanceof DateEvaluator) {
          tableFont = new DateEvaluator(
              model.getWorkbook(), null);
        } else {
          tableFont = new TextRun(model.getWorkbook(), null, true);
        }
        tableFont.copyFrom(f, null);
        if (isFallbackEnabled()) {
          tableFont.setAnchor(new Anchor(getModel(), f.getIndex(), true));
        }
        return tableFont.getSize();
      }
    }
    if (textFormat == null) {
      // anchorIndex -1 means no font of its own; any other value selects a workbook font and the
      // model anchor at the same index.
      if (anchorIndex != -1) {
        TextRun f = getModel().getWorkbook().getFonts().getFont(anchorIndex);
        if (f instanceof DateEvaluator) {
          font = new DateEvaluator(model.getWorkbook(),
              null);
        } else {
          font = new TextRun(model.getWorkbook(), null,
              true);
        }
        font.setKind(10);
        font.copyFrom(f, null);
        font.setFlag(true);
        Anchor anchor = getModel().getAnchorAt(anchorIndex);
        if (anchor != null) {
          // The font gets its own Anchor filled from the model's anchor rather than the model's
          // instance.
          Anchor refA = new Anchor(anchor.model, 0, false);
          refA.copyFrom(anchor);
          font.setAnchor(refA);
        }
      } else {
        TextRun f = model.getWorkbook().getDefaultFont();
        if (f instanceof DateEvaluator) {
          font = new DateEvaluator(model.getWorkbook(),
              null);
        } else {
          font = new TextRun(model.getWorkbook(), null,
              true);
        }
        font.setKind(10);
        font.copyFrom(f, null);
        if (isFallbackEnabled()) {
          font.setAnchor(new Anchor(getModel(),
              10, true));
        }
      }
    }
    return (font != null) ? font.getSize()
        : model.getWorkbook().getDefaultFont().getSize();
  }

  /**
   * Tests the alignment bit, which setAlignment sets directly and setSeparator sets through
   * setAlignment.
   */
  boolean isFormatSet() {
    return (flags & 0xFF & CUSTOM_ALIGNMENT_MASK) != 0;
  }

  /**
   * Sets the custom format code of the cell.
   * @param code the format code of the cell
   */
  public void setFormatCode(String code) {
    // Setting the custom bit makes the getters of this format stop deferring to the data table.
    // Index and text flag are reset so the code alone applies.
    this.flags |= CUSTOM_FORMAT_MASK;
    formatCode = code;
    formatIndex = 0;
    formatIsText = false;
    // The same code is pushed to each existing point format of a series owner; points without a
    // format are skipped.
    if (owner != null && owner instanceof NumberUtil4) {
      NumberUtil4 series = (NumberUtil4) owner;
      if (series.getPointList() == null) {
        return;
      }
      for (int i = 0; i < series.getPointList().size(); i++) {
        CellRef2 r = series.getPointList().get(i);
        if (r.peekFormat() == null) {
          continue;
        }
        r.getFormat().setFormatCode(code);
      }
    }
  }

  Object getOwner() {
    return owner;
  }

  /**
   * If this cell is formatted as text.
   * @param isText if this cell is formatted as text
   */
  public void setFormatText(boolean isText) {
    // This also sets the custom bit, so a point format stops reading the text flag from its data
    // table.
    formatIsText = isText;
    flags |= CUSTOM_FORMAT_MASK;
  }

  /**
   * True only for a NumberUtil4 owner; a null owner gives false.
   */
  boolean ownerIsCell() {
    return owner instanceof NumberUtil4;
  }

  /**
   * Sets the format type
   * @param code format type
   */
  public void setFormatType(int code) {
    // Each code is stored only for the chart types listed beside it, and a code that does not fit
    // is ignored without error. For example, code 3 is kept on a plain bar chart but ignored on a
    // stacked bar chart. Code 0 is always kept, and codes above 8 are always ignored.
    switch (code) {
      case 0:
        autoAlign = false;
        horizontalAlign = code;
        break;
      case 1:
      case 2:
        if (ChartTypes.isBarType(getCellType()) || ChartTypes.isPieType(getCellType())) {
          autoAlign = false;
          horizontalAlign = code;
          usesDefaultPosition = false;
        }
        break;
      case 3:
        if (ChartTypes.isBarType(getCellType()) && !ChartTypes.isStackedType(getCellType())
            || ChartTypes.isPieType(getCellType())
            || ChartTypes.isPieLikeType(getCellType())) {
          autoAlign = false;
          horizontalAlign = code;
          usesDefaultPosition = false;
        }
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        if (ChartTypes.isLineType(getCellType()) || ChartTypes.isScatterType(getCellType())
            || ChartTypes.isBubbleType(getCellType())) {
          autoAlign = false;
          horizontalAlign = code;
        }
        break;
      case 8:
        if (ChartTypes.isPieType(getCellType())) {
          autoAlign = false;
          horizontalAlign = code;
          usesDefaultPosition = false;
        }
        break;
    }
    // The series is refreshed whether or not the code was accepted.
    if (getChartSeries() != null) {
      getChartSeries().refresh();
    }
  }

  /**
   * Sets the format alignment.
   * @param code the format alignment
   */
  public void setAlignment(int code) {
    alignment = code;
    // The code also chooses the separator: setAlignment(3) stores "; ", while setAlignment(6)
    // leaves the separator unchanged.
    applySeparatorCode(code);
    flags |= CUSTOM_ALIGNMENT_MASK;
  }

  /**
   * Set the value of the specified flag
   * @param code  flag identified
   * @param value the value for this flag
   */
  void setFlagByIndex(int code, boolean value) {
    // Only a true value marks the format dirty; clearing a flag leaves dirty as it was.
    if (value) {
      dirty = true;
    }
    switch (code) {
    case 1:
      topBorder = value;
      break;
    case 2:
      bottomBorder = value;
      break;
    case 3:
      leftBorder = value;
      break;
    case 4:
      hasDiagonal = value;
      break;
    case 5:
      diagonalSet = value;
      break;
    case 6:
      rightBorder = value;
      break;
    }
  }

  public void setSeparator(String separator) {
    // A null or empty separator resets the alignment to 0 and clears the separator, because code 0
    // does not touch it in applySeparatorCode.
    if (separator == null || "".equals(separator)) {
      setAlignment(0);
      this.separator = "";
    } else {
      // A separator's position in SEPARATORS picks the matching alignment code. For example, ", "
      // is at index 0 and gives code 2, whose separator is ", " again. Any other string gets code
      // 6.
      switch (SEPARATORS.indexOf(separator)) {
      case 0:
        setAlignment(2);
        break;
      case 1:
        setAlignment(4);
        break;
      case 2:
        setAlignment(3);
        break;
      case 3:
        setAlignment(1);
        break;
      case 4:
        setAlignment(5);
        break;
      default:
        setAlignment(6);
      }
      // A custom separator is kept as given but cut to its first 255 characters.
      this.separator = (separator.length() > 0xff) ?
          separator.substring(0, 0xff) : separator;
    }
  }

  /**
   * Copies only the format code, index and text flag. The custom bit in flags is not copied, so
   * whether the target defers to its data table does not change.
   */
  void copyFormatFrom(CellValueFormat other) {
    formatCode = other.formatCode;
    formatIndex = other.formatIndex;
    formatIsText = other.formatIsText;
  }

  public void setIndentLevel(int level) {
    indentLevel = level;
  }

  /**
   * Copies the base state and every formatting field listed. Fields such as textFormat, runs,
   * sorted, elementType, autoText and autoSize are not assigned here, so the target keeps its own.
   */
  void copyAllFrom(CellValueFormat other, ReferenceMapper context) {
    super.copyFullFrom(other, context);
    flags = other.flags;
    alignment = other.alignment;
    separator = other.separator;
    leftBorder = other.leftBorder;
    bottomBorder = other.bottomBorder;
    topBorder = other.topBorder;
    wrapText = other.wrapText;
    hasDiagonal = other.hasDiagonal;
    diagonalSet = other.diagonalSet;
    rightBorder = other.rightBorder;
    dirty = other.dirty;
    horizontalAlign = other.horizontalAlign;
    autoAlign = other.autoAlign;
    formatCode = other.formatCode;
    formatIndex = other.formatIndex;
    formatIsText = other.formatIsText;
    indentLevel = other.indentLevel;
    conditions = other.conditions;
    hasSymbolOne = other.hasSymbolOne;
    hasSymbolThree = other.hasSymbolThree;
    hasSymbolTwo = other.hasSymbolTwo;
    hasSymbolFour = other.hasSymbolFour;
    leftColor = other.leftColor;
    topColor = other.topColor;
    rightColor = other.rightColor;
    bottomColor = other.bottomColor;
    cachedText = other.cachedText;
    hasDiagonalSet = other.hasDiagonalSet;
    locked = other.locked;
  }

  /**
   * Sets the left border.
   * @param border true if to be set
   */
  public void setLeftBorder(boolean border) {
    // Point formats get the value first. This format's own field changes only when getCellType is
    // 12 or 13, but dirty is set either way.
    propagateFlag((byte) 3, border);
    if (hasDiagonal != border) {
      int type = getCellType();
      if (type == 12 || type == 13) {
        hasDiagonal = border;
      }
    }
    dirty = true;
  }

  @Override
  String computeDisplayText() {
    // With a value source, the text is rebuilt from the collected items and stored in text, and
    // runs are dropped. Control then falls through to the visible and cachedText check at the end.
    if (valueSource != null) {
      int pointIndex = 0;
      boolean singleRef = false;
      if (getOwner() instanceof CellRef2) {
        CellRef2 point = (CellRef2)getOwner();
        pointIndex = point.index;
        // Only a point whose series has exactly one point shows a single item; every other case
        // joins all items.
        if (point.getSeries().getPointList() != null
                && point.getSeries().getPointList().size() == 1) {
          singleRef = true;
        }
      }
      boolean[] conversionError = new boolean[1];
      conversionError[0] = false;
      ArrayList evaluatedItems = valueSource.collect(false,
          getModel().isHiddenIncluded(), conversionError, true);
      boolean conversionFailed = conversionError[0];
      // A conversion error or an empty collection gives null rather than partial text.
      if (conversionFailed) {
        return null;
      } else if (evaluatedItems == null || evaluatedItems.size() == 0) {
        return null;
      }
      String valueText;
      if (!singleRef) {
        StringBuilder sb = new StringBuilder();
        for (Object i : evaluatedItems) {
          sb.append(valueSource.formatItem((CellReference2)i));
          sb.append(", ");
        }
        // Removes the trailing ", ", so items 1, 2 and 3 become "1, 2, 3".
        valueText = sb.substring(0, sb.length() - 2);
      } else {
        valueText = valueSource.getItemText(pointIndex);
      }
      text = valueText;
      setRuns(null);
    } else if (isBlankText()) {
      CellRef2 dataCell = (CellRef2) getOwner();
      NumberUtil4 dataSeries = dataCell.getSeries();
      CellValueFormat fmt = dataSeries.getDataTable();
      boolean[] conError = new boolean[1];
      conError[0] = false;
      ArrayList itms = fmt.valueSource.collect(false,
          false, conError, true);
      boolean conFailed = conError[0];
      if (conFailed || itms == null) {
        return null;
      }
      if (dataSeries.getValueFormula() != null) {
        dataSeries.getValueFormula().setValues(itms);
      }
      // When the model keeps valid items only, indexes count valid items only, so the point's
      // index is taken after filtering.
      if (fmt.getModel().isValidOnly()) {
        itms = filterValidItems(itms);
      }
      int pos = ((CellRef2) getOwner()).index;
      // An index past the end falls through to the code below, which returns the placeholder text
      // or cachedText.
      if (pos < itms.size()) {
        CellReference2 refItem = (CellReference2) itms.get(pos);
        Context2 ctx = ((CellRef2) getOwner()).getSeries()
            .getWorkbookRef().getContext();
        String refText = refItem.text;
        if (refText == null || "".equals(refText)) {
          if (refItem.refId != 0) {
            refText = ctx.getStringTable().getSst()
                .getString(refItem.refId);
          }
        }
        String displayText = ctx.getStringTable().getSst()
            .createEntry(refText, refItem.valueType, false).getText();
        return displayText;
      }
    }
    // A visible format prefers cachedText when it is present.
    if (isVisible()) {
      String displayText = cachedText;
      if (displayText != null) {
        return displayText;
      }
    }
    return text;
  }

  void linkToCell(NumberUtil4 srcSeries) {
    // Copies font and number format from the given series' data table. The font is copied only
    // when the table has a text format or style index, and the format only when the table's is
    // custom and this one's is not.
    CellValueFormat sourceFormat = srcSeries.getDataTable();
    if (sourceFormat != null) {
      if (sourceFormat.textFormat != null || sourceFormat.getStyleIndex() != -1) {
        textFormat = new DateEvaluator(getModel().getWorkbook(),
            getModel());
        TextRun sourceFont = sourceFormat.getValueObject();
        textFormat.copyFrom(sourceFont, null);
        if (isFallbackEnabled()) {
          textFormat.setAnchor(new Anchor(getModel(), sourceFont.getIndex(), true));
        }
      }
      if (sourceFormat.isFormatCustom() && !isFormatCustom()) {
        formatIndex = sourceFormat.formatIndex;
        formatCode = sourceFormat.formatCode;
        // Setting the custom bit makes this format's getters use the copied code and index from
        // now on. formatIsText is not copied and keeps its own value.
        setFlagBit(true);
      }
    }
  }

  /**
   * Sets the right border.
   * @param border true if to be set
   */
  public void setRightBorder(boolean border) {
    propagateFlag((byte) 2, border);
    // dirty is set before the comparison, so it becomes true even when the value does not change.
    dirty = true;
    if (leftBorder != border) {
      leftBorder = border;
    }
  }

  /**
   * Returns the series formats if the owner is a series or null otherwise.
   * @return the series
   */
  NumberUtil4 getChartSeries() {
    // Returns a series owner itself, or the series of a point owner; any other owner gives null.
    if (ownerIsCell()) {
      return (NumberUtil4) getOwner();
    } else if (getOwner() instanceof CellRef2) {
      NumberUtil4 series = ((CellRef2) getOwner()).getSeries();
      if (series instanceof NumberUtil4) {
        return (NumberUtil4) series;
      }
    }
    return null;
  }

  /**
   * If this cell is locked.
   * @param locked if this cell is locked
   */
  public void setLocked(boolean locked) {
    propagateFlag((byte) 11, locked);
    // An unchanged value returns early, so unlike setRightBorder, dirty is not set.
    if (rightBorder == locked) {
      return;
    }
    rightBorder = locked;
    dirty = true;
  }

  /**
   * diagonalSet alone gives true. Otherwise four flags are counted, and the result is true for two
   * or more, except when the two are exactly left and bottom. For example, left and bottom give
   * false, top and left give true, and left, bottom and top give true. The left and bottom values
   * come through the getters, which may defer to the data table.
   */
  boolean hasBottomOrTop() {
    if (diagonalSet) {
      return true;
    }
    int count = topBorder ? 1 : 0;
    if (isLeftBorderSet()) {
      ++count;
    }
    if (isBottomBorderSet()) {
      ++count;
    }
    if (hasDiagonal) {
      ++count;
    }
    if (count == 2) {
      if (isLeftBorderSet()) {
        if (isBottomBorderSet()) {
          return false;
        }
      }
    }
    if (count <= 1) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * If need to wrap text.
   * @param flag if the text of this cell will be wrapped
   */
  public void setWrapText(boolean flag) {
    propagateFlag((byte) 5, flag);
    wrapText = flag;
    dirty = true;
  }

  @Override
  public ActorHandle getBorderSet() {
    // When theme is null, the object from the base getter gets mode 1 before the theme field is
    // returned; needsRefresh treats any mode other than 1 as a change.
    if (theme == null) {
      super.getBorderSet().setMode(1);
    }
    return theme;
  }

  boolean hasBorderFlags() {
    // Radar charts swap the roles of leftBorder and diagonalSet: for radar, leftBorder decides at
    // once and diagonalSet is counted, and for other charts it is the reverse.
    if (ChartTypes.isRadarType(getModel().getChartType())) {
      if (leftBorder) {
        return true;
      }
    } else {
      if (diagonalSet) {
        return true;
      }
    }
    int count = this.topBorder ? 1 : 0;
    if (ChartTypes.isRadarType(getModel().getChartType())) {
      if (diagonalSet) {
        ++count;
      }
    } else {
      if (leftBorder) {
        ++count;
      }
    }
    if (bottomBorder) {
      ++count;
    }
    if (hasDiagonal) {
      ++count;
    }
    // Exactly two flags that are left and bottom give false only while alignment is 0. With
    // alignment 2 the same pair gives true.
    if (count == 2) {
      if (isLeftBorderSet()) {
        if (isBottomBorderSet()) {
          if (alignment == 0) {
            return false;
          }
        }
      }
    }
    if (count <= 1) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Sets the top border.
   * @param border true if to be set
   */
  public void setTopBorder(boolean border) {
    // Point formats are updated first. dirty is set for every call, but the own field changes only
    // for the cell type codes listed.
    propagateFlag((byte) 1, border);
    dirty = true;
    if (bottomBorder != border) {
      int type = getCellType();
      switch (type) {
      case 35:
      case 36:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
        bottomBorder = border;
        break;
      }
    }
  }

  /**
   * Reads only this format's own fields, with no data-table fallback. hasAnyBorderSet adds
   * isRightSet, which may defer.
   */
  boolean hasBorderSet() {
    return hasDiagonal || leftBorder || bottomBorder
        || topBorder;
  }

  /**
   * Sets the diagonal state.
   * @param diagonal if the diagonal has to be set
   */
  public void setDiagonal(boolean diagonal) {
    propagateFlag((byte) 4, diagonal);
    diagonalSet = diagonal;
    dirty = true;
  }

  @Override
  public int getFontIndex() {
    return fontIndex;
  }

  int getFontSize() {
    return fontSize;
  }

  boolean hasAnyBorderSet() {
    if (hasBorderSet() || isRightSet()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * set flag hidden
   * @param hidden if is true the cell is setting to be hidden
   */
  public void setHidden(boolean hidden) {
    propagateFlag((byte) 0, hidden);
    if (topBorder == hidden) {
      return;
    }
    topBorder = hidden;
    dirty = true;
  }

  @Override
  public ChartElement2 getFontStyle() {
    // Same pattern as getBorderSet: the base getter's object is disabled while pendingCount is
    // null.
    if (pendingCount == null) {
      super.getFontStyle().setEnabled(false);
    }
    return pendingCount;
  }

  boolean needsSeparatorOutput() {
    // Typed text with automatic text switched off always needs output.
    if (getCustomText() != null && !isAutoText()) {
      return true;
    }
    // Which flags count depends on the chart type: pie and pie-like charts count left, top and
    // bottom, bubble charts count left, top and hasDiagonal, and other charts count left and top.
    // isRightSet and isRightBorderSet count in every case.
    if (!ChartTypes.isPieType(getCellType())
        && !ChartTypes.isPieLikeType(getCellType())) {
      if (ChartTypes.isBubbleType(getCellType())) {
        if (isRightSet() || (leftBorder
            || topBorder || hasDiagonal)
            || isRightBorderSet()) {
          return true;
        } else {
          return false;
        }
      } else {
        if (isRightSet() || (leftBorder
            || topBorder) || isRightBorderSet()) {
          return true;
        } else {
          return false;
        }
      }
    } else if (isRightSet() || (leftBorder
        || topBorder || bottomBorder) || isRightBorderSet()) {
      return true;
    } else {
      return false;
    }
  }

  public void setText(String textContent) {
    setRawText(textContent);
  }

  @Override
  void setRawText(String stringValue) {
    // Dropping valueSource sends computeDisplayText to the stored text. A null argument also sets
    // nullText, and visibility and cachedText are reset.
    text = stringValue;
    valueSource = null;
    visible = false;
    cachedText = null;
    if (stringValue == null) {
      nullText = true;
    } else {
      nullText = false;
    }
    valueObject = null;
  }

  boolean isBlankText() {
    String txt = text;
    // Only the exact placeholder on a point counts, and only while the series' data table has a
    // value source to read from.
    if (txt != null && "[CELLRANGE]".equals(txt)
        && getOwner() instanceof CellRef2) {
      BaseCell ownerCell = ((CellRef2) getOwner())
          .getSeries().getDataTable();
      if (ownerCell != null && ownerCell.valueSource != null) {
        return true;
      }
    }
    return false;
  }

  ConditionList getConditionList() {
    if (conditions == null) {
      conditions = new ConditionList();
    }
    return conditions;
  }

  /**
   * Returns the format object corresponding to this cell.
   * @return the format
   */
  @Override
  public TextRun getValueObject() {
    ChartModel model = getModel();
    // A point format with no font of its own, in an enabled workbook, gets a copy of the workbook
    // default font. That copy is cached and returned without a kind or anchor.
    if (textFormat == null && getStyleIndex() == -1) {
      if (owner != null && owner instanceof CellRef2) {
        if (model.getWorkbook().isEnabled()) {
          textFormat = new DateEvaluator(model
              .getWorkbook(), model);
          TextRun workbookFont = model.getWorkbook()
              .getDefaultFont();
          textFormat.copyFrom(workbookFont, null);
          return textFormat;
        }
      }
    }
    // Built only once. Later calls return the same cached object.
    if (textFormat == null) {
      textFormat = new DateEvaluator(model.getWorkbook(), model);
      textFormat.setKind(10);
      TextRun f;
      if (anchorIndex != -1) {
        f = getModel().getWorkbook()
            .getFonts().getFont(anchorIndex);
        textFormat.copyFrom(f, null);
        textFormat.setFlag(true);
        // The text format gets its own Anchor filled from the model's anchor at anchorIndex, not
        // the model's instance.
        Anchor anchor = getModel().getAnchorAt(anchorIndex);
        if (anchor != null) {
          Anchor refA = new Anchor(anchor.model, 0, false);
          refA.copyFrom(anchor);
          textFormat.setAnchor(refA);
        }
      } else {
        f = model.getWorkbook().getDefaultFont();
        textFormat.copyFrom(f, null);
        // When the style sheet has a default font, its effective font is copied over the workbook
        // default just copied.
        if (model.getStyleSheet().getFonts()
            .getDefault() != null) {
          textFormat.copyFrom(model.getStyleSheet()
              .getFonts().getEffective().build(), null);
        }
        if (isFallbackEnabled()) {
          textFormat.setAnchor(new Anchor(getModel(),
              10, true));
        }
      }
    }
    return textFormat;
  }

  ValueStore getValueStore() {
    if (sorted == null) {
      sorted = new ValueStore();
    }
    return sorted;
  }

  boolean hasItems() {
    return sorted != null && sorted.getCount() > 0;
  }

  ConditionList peekConditions() {
    return conditions;
  }

  /**
   * Copies only flags, alignment and separator. flags carries both the format and alignment bits,
   * so the custom-format state is copied while the format code itself is not.
   */
  void copyMinimalFrom(CellValueFormat other) {
    flags = other.flags;
    alignment = other.alignment;
    separator = other.separator;
  }

  void copyBaseFrom(CellValueFormat other, ReferenceMapper context) {
    super.copyCommonFrom(other, context);
  }

  /**
   * Copies the boolean state, horizontal alignment and cachedText, but not the flags byte, so
   * which getters defer to the data table does not change.
   */
  void copyFlagsFrom(CellValueFormat other) {
    leftBorder = other.leftBorder;
    bottomBorder = other.bottomBorder;
    topBorder = other.topBorder;
    wrapText = other.wrapText;
    hasDiagonal = other.hasDiagonal;
    diagonalSet = other.diagonalSet;
    dirty = other.dirty;
    horizontalAlign = other.horizontalAlign;
    autoAlign = other.autoAlign;
    cachedText = other.cachedText;
    locked = other.locked;
    rightBorder = other.rightBorder;
  }

  /**
   * Same effect on this format as setFormatCode, but without pushing the code to point formats.
   */
  void setCodeAndFlags(String code) {
    formatCode = code;
    formatIndex = 0;
    formatIsText = false;
    flags |= CUSTOM_FORMAT_MASK;
  }

  /**
   * Compares field by field and stops at the first difference. Conditions must both be null, or
   * have equal counts and equal name pairs in the same order, and the base state must match last.
   * locked, cachedText and hasDiagonalSet are not compared.
   */
  boolean sameFormatAs(CellValueFormat other) {
    if (other == null) {
      return false;
    }
    if (flags != other.flags) {
      return false;
    }
    if (!StringUtil.areEqual(separator, other.separator)) {
      return false;
    }
    if (alignment != other.alignment) {
      return false;
    }
    if (leftBorder != other.leftBorder) {
      return false;
    }
    if (bottomBorder != other.bottomBorder) {
      return false;
    }
    if (topBorder != other.topBorder) {
      return false;
    }
     if (wrapText != other.wrapText) {
      return false;
    }
    if (hasDiagonal != other.hasDiagonal) {
      return false;
    }
    if (rightBorder != other.rightBorder) {
      return false;
    }
    if (diagonalSet != other.diagonalSet) {
      return false;
    }
    if (horizontalAlign != other.horizontalAlign) {
      return false;
    }
    if (autoAlign != other.autoAlign) {
      return false;
    }
    if (!StringUtil.areEqual(formatCode, other.formatCode)) {
      return false;
    }
    if (formatIndex != other.formatIndex) {
      return false;
    }
    if (formatIsText != other.formatIsText) {
      return false;
    }
    if (indentLevel != other.indentLevel) {
      return false;
    }
    if (hasSymbolOne != other.hasSymbolOne
        || hasSymbolThree != other.hasSymbolThree
        || hasSymbolTwo != other.hasSymbolTwo
        || hasSymbolFour != other.hasSymbolFour
        || leftColor != other.leftColor
        || topColor != other.topColor
        || rightColor != other.rightColor
        || bottomColor != other.bottomColor) {
      return false;
    }
    if (conditions == null && other.conditions != null
        || (conditions != null
            && other.conditions == null)) {
      return false;
    }
    if (conditions != null && other.conditions != null) {
      if (conditions.getCount() != other.conditions.getCount()) {
        return false;
      }
      for (int i = 0; i < conditions.getCount(); ++i) {
        NamePair thisItem = conditions.get(i);
        NamePair otherItem = other.conditions.get(i);
        if (!StringUtil.areEqual(
            thisItem.getFirst(), otherItem.getFirst())) {
          return false;
        }
        if (!StringUtil.areEqual(
            thisItem.getSecond(), otherItem.getSecond())) {
          return false;
        }
      }
    }
    if (!super.sameAs(other)) {
      return false;
    }
    return true;
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  public int getFormatIndex() {
    // A point format without the custom bit reports its data table's index when that table is
    // custom.
    if (!isFormatCustom()) {
      if (owner != null && owner instanceof CellRef2) {
        CellValueFormat ctbl = ((CellRef2) getOwner())
            .getSeries().getDataTable();
        if (ctbl != null && ctbl.isFormatCustom()) {
          // Only 0 to 0x3a (58) is reported; 14 gives 14, while 200 or -1 gives 0.
          if (ctbl.formatIndex >= 0
              && ctbl.formatIndex < 0x3b) {
            return (byte) ctbl.formatIndex;
          }
          return 0;
        }
      }
    }
    if (formatIndex >= 0 && formatIndex < 0x3b) {
      return (byte) formatIndex;
    }
    return 0x0;
  }

  public String getFormatCodeText() {
    // Precedence: a custom data table's code for a non-custom point, then this format's own code.
    // When no code is set, a text format returns findPrompt's result or null, index 0 returns
    // null, and any other index is looked up in the palette; index 3, for example, gives
    // lookup(3).
    if (!isFormatCustom()) {
      if (owner != null && owner instanceof CellRef2) {
        CellValueFormat seriesTable = ((CellRef2) getOwner())
            .getSeries().getDataTable();
        if (seriesTable != null && seriesTable.isFormatCustom()) {
          return seriesTable.formatCode;
        }
      }
    }
    if (formatCode == null) {
      if (isFormatText() || getFormatIndex() == 0) {
        if (isFormatText()) {
          String prompt = findPrompt();
          if (prompt != null) {
            return prompt;
          }
        }
      } else {
        String formatCode = getModel().getWorkbook().getContext().getSettings()
            .getPalette().lookup(getFormatIndex());
        return formatCode;
      }
    }
    return formatCode;
  }

  public boolean isFormatText() {
    // A non-custom point format takes the text flag of a custom data table.
    if (!isFormatCustom()) {
      if (owner != null && owner instanceof CellRef2) {
        CellValueFormat ctbl = ((CellRef2) getOwner())
            .getSeries().getDataTable();
        if (ctbl != null && ctbl.isFormatCustom()) {
          return ctbl.formatIsText;
        }
      }
    }
    return formatIsText;
  }

  public int getHorizontalAlign() {
    // A point format on automatic alignment uses the data table's alignment when the table is
    // automatic too, and otherwise its own stored value.
    if (owner != null && owner instanceof CellRef2
        && autoAlign) {
      CellValueFormat ctbl = ((CellRef2) getOwner()).getSeries().getDataTable();
      if (ctbl != null && ctbl.autoAlign) {
        return ctbl.getHorizontalAlign();
      }
    } else if (autoAlign) {
      if (ChartTypes.isPieType(getModel()
          .getChartType())) {
        return 8;
      } else {
        if (ChartTypes.isStackedType(
            getModel().getChartType())) {
          return 0;
        }
      }
    }
    return horizontalAlign;
  }

  public int getAlignmentEffective() {
    // A point format whose alignment bit is clear uses a data table that has its bit set.
    if (!isFormatSet() && getOwner() instanceof CellRef2) {
      CellValueFormat ctbl = ((CellRef2) getOwner())
          .getSeries().getDataTable();
      if (ctbl != null && ctbl.isFormatSet()) {
        return ctbl.getAlignmentEffective();
      }
    }
    // An alignment of 0 on a pie type with left and bottom set and right and top clear becomes 5.
    // Code 5 is the code whose separator is a newline, matching getSeparatorText. The type
    // defaults to 14 when the owner is neither a point nor a series.
    if (alignment == 0) {
      int type = 14;
      if (getOwner() instanceof CellRef2) {
        CellRef2 cell = (CellRef2) getOwner();
        NumberUtil4 series = cell.getSeries();
        type = series.getChartTypeId();
      } else if (getOwner() instanceof NumberUtil4) {
        NumberUtil4 series = (NumberUtil4) getOwner();
        type = series.getChartTypeId();
      }
      if (ChartTypes.isPieType(type)) {
        if (isLeftBorderSet()) {
          if (isBottomBorderSet()) {
            if (!isRightSet()) {
              if (!isTopSet()) {
                return 5;
              }
            }
          }
        }
      }
    }
    return alignment;
  }

  public String getSeparatorText() {
    // Uses the same data-table fallback as getAlignmentEffective, keyed on the alignment bit.
    if (!isFormatSet() && getOwner() instanceof CellRef2) {
      CellValueFormat ctbl = ((CellRef2) getOwner())
          .getSeries().getDataTable();
      if (ctbl != null && ctbl.isFormatSet()) {
        return ctbl.getSeparatorText();
      }
    }
    String separatorTxt = "";
    if (separator != null) {
      separatorTxt = separator;
    }
    // An empty separator with no alignment bit becomes a newline under the same pie condition that
    // makes getAlignmentEffective return 5.
    if ("".equals(separatorTxt) && !isFormatSet()) {
      int type = 14;
      if (getOwner() instanceof CellRef2) {
        CellRef2 cell = (CellRef2) getOwner();
        NumberUtil4 series = cell.getSeries();
        type = series.getChartTypeId();
      } else if (getOwner() instanceof NumberUtil4) {
        NumberUtil4 series = (NumberUtil4) getOwner();
        type = series.getChartTypeId();
      }
      if (ChartTypes.isPieType(type)) {
        if (isLeftBorderSet()) {
          if (isBottomBorderSet()) {
            if (!isRightSet()) {
              if (!isTopSet()) {
                separatorTxt = "\n";
              }
            }
          }
        }
      }
    }
    return separatorTxt;
  }

  public int getIndentLevel() {
    return indentLevel;
  }

  /**
   * If this cell is to be shown.
   * @param value if this cell is to be shown
   */
  @Override
  public void setVisible(boolean value) {
    // Showing the format drops text, value source and value object. A series owner also shows
    // every point format, creating the point list and formats as needed, unlike propagateFlag.
    // Hiding only stores the flag.
    if (value) {
      valueObject = null;
      text = null;
      valueSource = null;
      NumberUtil4 srcSeries = ObjectLookup
          .castOrNull(getOwner(), NumberUtil4.class);
      if (srcSeries != null) {
        int cnt = srcSeries.getOrCreatePointList().size();
        for (int idx = 0; idx < cnt; ++idx) {
          srcSeries.getOrCreatePointList().get(idx)
              .getFormat().setVisible(value);
        }
      }
    }
    visible = value;
  }

  public boolean isTopBorderSet() {
    // An untouched point format (dirty false) reports the data table's answer while that table is
    // dirty. The getters below follow the same rule, each for its own field.
    if (!dirty && (getOwner() != null)
        && getOwner() instanceof CellRef2) {
      CellValueFormat ctbl = ((CellRef2) getOwner()).getSeries().getDataTable();
      if (ctbl != null && ctbl.dirty) {
        return ctbl.isTopBorderSet();
      }
    }
    return hasDiagonal;
  }

  public boolean isLeftBorderSet() {
    if (!dirty && (getOwner() != null)
        && getOwner() instanceof CellRef2) {
      CellValueFormat ctbl = ((CellRef2) getOwner()).getSeries().getDataTable();
      if (ctbl != null && ctbl.dirty) {
        return ctbl.isLeftBorderSet();
      }
    }
    return leftBorder;
  }

  public boolean isRightBorderSet() {
    if (!dirty && (getOwner() != null)
        && getOwner() instanceof CellRef2) {
      CellValueFormat ctbl = ((CellRef2) getOwner()).getSeries().getDataTable();
      if (ctbl != null && ctbl.dirty) {
        return ctbl.isRightBorderSet();
      }
    }
    return rightBorder;
  }

  public boolean isWrapTextSet() { return wrapText; }

  public boolean isBottomBorderSet() {
    if (!dirty && (getOwner() != null)
        && getOwner() instanceof CellRef2) {
      CellValueFormat ctbl = ((CellRef2) getOwner()).getSeries().getDataTable();
      if (ctbl != null && ctbl.dirty) {
        return ctbl.isBottomBorderSet();
      }
    }
    return bottomBorder;
  }

  public boolean isRightSet() {
    if (!dirty && (getOwner() != null)
        && getOwner() instanceof CellRef2) {
      CellValueFormat ctbl = ((CellRef2) getOwner()).getSeries().getDataTable();
      if (ctbl != null && ctbl.dirty) {
        return ctbl.isRightSet();
      }
    }
    return diagonalSet;
  }

  public boolean isTopSet() {
    if (!dirty && (getOwner() != null)
        && getOwner() instanceof CellRef2) {
      CellValueFormat ctbl = ((CellRef2) getOwner()).getSeries().getDataTable();
      if (ctbl != null && ctbl.dirty) {
        return ctbl.isTopSet();
      }
    }
    return topBorder;
  }

  public String getDisplayText() {
    return computeDisplayText();
  }

  boolean needsRefresh() {
    // Calling both getters first applies their null-field setup to the base objects.
    if (getFontStyle().isChanged()
        || getBorderSet().getMode() != 1) {
      return true;
    }
    return false;
  }

  public boolean isLockedFlag() { return locked; }

  int getCellType() {
    // Points report their own type and series report their chart type id. Any other owner, null
    // included, gives 14.
    if (owner instanceof CellRef2) {
      CellRef2 cell = (CellRef2) owner;
      return cell.getType();
    } else if (owner instanceof NumberUtil4) {
      return ((NumberUtil4) owner).getChartTypeId();
    }
    return 14;
  }

  public boolean isHiddenFlag() { return hidden; }

  String getFormatCodeRaw() {
    return formatCode;
  }

  /**
   * @param format the data table format
   */
  void setFormatIndex(int format) {
    formatIndex = format;
  }

  /**
   * @return the format index
   */
  int getFormatIndexRaw() {
    return formatIndex;
  }

  void setWrapTextFlag(boolean flag) {
    wrapText = flag;
  }

  /**
   * Sets the font index.
   * @param size the index
   */
  @Override
  public void setFontIndex(int size) {
    // Existing point formats of a series owner get the same index before this format stores it.
    if (owner != null && owner instanceof NumberUtil4) {
      NumberUtil4 series = (NumberUtil4) owner;
      if (series.getPointList() != null) {
        for (int i = 0; i < series.getPointList().size(); i++) {
          CellRef2 r = series.getPointList().get(i);
          if (r.peekFormat() == null) {
            continue;
          }
          r.getFormat().setFontIndex(size);
        }
      }
    }
    fontIndex = size;
  }

  boolean isFormatTextRaw() {
    return formatIsText;
  }

  /**
   * @param align the horizontal alignment code for this cell
   */
  void setHorizontalAlignRaw(int align) {
    // Unlike setFormatType, this stores any value with no chart type check and switches automatic
    // alignment off.
    this.horizontalAlign = align;
    autoAlign = false;
  }

  boolean isFormatCustom() {
    return (flags & 0xFF & CUSTOM_FORMAT_MASK) != 0;
  }

  void setFormatCustom(boolean flag) {
    // Sets the custom bit, so the text flag written here stops a point format from deferring to
    // its data table.
    formatIsText = flag;
    flags |= CUSTOM_FORMAT_MASK;
  }

  boolean ownerIsRow() {
    return owner != null && owner instanceof CellRef2;
  }

  /**
   * @param size the font size
   */
  void setFontSizeRaw(int size) {
    fontSize = size;
    fontSizeSet = false;
  }

  String[] getColorsAsStrings() {
    // The order is left, top, right, bottom. A disabled entry is null, so only hasSymbolOne true
    // with leftColor 5 gives {"5", null, null, null}.
    String[] values = {
        hasSymbolOne ?
            String.valueOf(leftColor) : null,
        hasSymbolThree ?
            String.valueOf(topColor) : null,
        hasSymbolTwo ?
            String.valueOf(rightColor) : null,
        hasSymbolFour ?
            String.valueOf(bottomColor) : null
    };
    return values;
  }

  void setFlagBit(boolean status) {
    // Sets or clears only the custom-format bit; with flags 0x03, clearing gives 0x02 and the
    // alignment bit stays.
    flags = (byte) (status ?
        (flags | CUSTOM_FORMAT_MASK) : (flags & ~CUSTOM_FORMAT_MASK));
  }

  /**
   * The order of entries gives the indexes that setSeparator maps to alignment codes.
   */
  private static final AttributeIndex SEPARATORS =
      new AttributeIndex(", ",
          ". ", "; ", " ", "\n");

  /** Masks */
  private static final int CUSTOM_FORMAT_MASK = 0x01;
  private static final int CUSTOM_ALIGNMENT_MASK = 0x02;

  /*
   * The label's text settings: its kind of element (5 a data label, 6 a trendline label), whether
   * its text and its size follow the chart automatically, and the rich text runs of its text.
   */
  private int elementType;
  /**
   * autoText and needsSeparatorOutput work together: typed text counts as custom output only while
   * autoText is false.
   */
  private boolean autoText = true;
  private boolean autoSize = true;
  private ArrayList runs;

  void setElementType(int elementType) {
    this.elementType = elementType;
  }

  /** The text typed for the label (BaseCell's own text); null when it shows its values. */
  String getCustomText() {
    return text;
  }

  boolean isAutoText() {
    return autoText;
  }

  void setAutoText(boolean autoText) {
    // Marks the format dirty, like the border setters, so point getters stop deferring to the data
    // table.
    this.autoText = autoText;
    dirty = true;
  }

  void setAutoSize(boolean autoSize) {
    this.autoSize = autoSize;
    dirty = true;
  }

  /** Sets the rich text runs of the label's text; null for plain text. */
  void setRuns(ArrayList runs) {
    this.runs = runs;
  }

  /**
   * Whether the label's font follows the chart's font scaling (an anchor linked to the font is
   * attached to the text format built for it); off unless the chart turns it on.
   */
  private boolean fallbackEnabled;

  /**
   * Decides whether computeValueRate, getValueObject and linkToCell attach an Anchor to the fonts
   * they build.
   */
  boolean isFallbackEnabled() {
    return fallbackEnabled;
  }
}
