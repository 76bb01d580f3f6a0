/*
 * Measures a table's cell content into per-column sizes, then, when the table allows auto-fit,
 * spreads the available width across the columns and writes each cell's width back. computeLayout
 * drives it: ensureLayout measures once per instance (processCellMerges for single-column cells,
 * layoutRows for cells spanning several columns, computeColumnWidths for the overall extent).
 * After that the target width is derived from the container and distributed in a fixed series of
 * grow and shrink passes. rowInfos holds one SectionLayoutState per grid column, and the leftover
 * field carries the unassigned width from one pass to the next. Tables inside cells are measured
 * by their own nested instances, and only the outermost layout updates their grids.
 */
package app.layout2;

import static java.lang.Math.max;
import static java.lang.Math.min;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import app.core.CoordinateCodec;
import app.core.Lists;

final class TableLayout2 {
  /**
   * The table being measured; the constructor requires it to already have a parent node.
   */
  private DocumentContext3 table;
  /**
   * Measures the text runs found in cell content; initialize recreates it.
   */
  private TextWidthMeasurer layoutCache;
  /**
   * Set only through the private constructor used for tables inside cells; such instances leave
   * nested grid updates to the outermost layout.
   */
  private boolean isNested;
  /**
   * Cells spanning more than one grid column, queued while single-column cells are measured and
   * sized afterwards by layoutRows.
   */
  private ArrayList<IndexedRange> spanCells;
  /**
   * Tables found inside cells at any depth, with deeper tables added before the table that
   * contains them.
   */
  private ArrayList<DocumentContext3> nestedTables;
  /**
   * Last cell whose positive fixed width set a column's fixed size; processCellMerges compares it
   * with widestCell when deciding whether that fixed size stays.
   */
  private PropertyElement pendingCell;
  /**
   * Last cell whose measured maximum exceeded its column's running maximum; neither this nor
   * pendingCell is reset between columns.
   */
  private PropertyElement widestCell;
  /**
   * Set by any single-column cell with a percent preferred width, even a non-positive one;
   * distributeToPercentRows runs only when it is true.
   */
  private boolean hasPercentRows;
  /**
   * Overall extent: summed column minimums in width and maximums in height plus edge spacing, each
   * capped at 1584; computeLayout returns this object.
   */
  private DoubleExtent totalSize;
  /**
   * Target width chosen by computeTableWidth before it is raised to the summed minimum.
   */
  private double widthValue;
  /**
   * Room in the container after the table's vertical offset, capped at 6000.
   */
  private double maxHeight;
  /**
   * The width actually distributed: the larger of widthValue and the summed minimum.
   */
  private double computedHeight;
  /**
   * Largest total implied by a percent span cell (its size times 100 over its percent); it is a
   * floor for the total maximum.
   */
  private double maxPercent;
  /**
   * Cleared after the first ensureLayout and never set again, so measurement happens once per
   * instance.
   */
  private boolean needsLayout = true;
  /**
   * Width still to hand out, negative when the minimums overflow, passed between the distribution
   * steps.
   */
  private double leftover;
  /**
   * One entry per grid column, sized from ColumnWidths and indexed by column everywhere.
   */
  private SectionLayoutState[] rowInfos;
  /**
   * Counts and totals per saved layout kind, rebuilt by collectRowStats before every distribution.
   */
  private int absoluteRowCount;
  private int proportionalRowCount;
  private int percentRowCount;
  private double absoluteTotal;
  private double absoluteContentTotal;
  private double proportionalTotal;
  private double percentTotal;

  /**
   * Rejects a table with no parent node; the container lookups later walk upward from the table.
   */
  TableLayout2(DocumentContext3 table) {
    super();
    if (table.getParentNode() == null) throw new IllegalStateException("The table must be in the document tree before it can be updated.");
    this.table = table;
  }

  /**
   * The byte argument only selects this overload; the instance is marked nested so computeLayout
   * skips updating nested grids.
   */
  private TableLayout2(DocumentContext3 table, byte nested) {
    this(table);
    this.isNested = true;
  }

  /**
   * Takes the container's size from containerHeight, subtracts the table's vertical offset and
   * caps it at 6000; computeTableWidth uses this as the bound for auto and percent table widths.
   */
  private void computeMaxHeight() {
    ContentNode4 container = this.table.getParentSkippingMarkers();
    this.maxHeight = containerHeight(container);
    this.maxHeight = (double) this.maxHeight - this.table.getVerticalOffset();
    this.maxHeight = min(this.maxHeight, 6000.0);
  }

  /**
   * Decides whether computeColumnWidths may widen the total from percent shares. Starting at this
   * table, an absolute preferred width ends the walk with true, as does finding no enclosing cell
   * or a cell with an absolute width. A non-absolute cell ends it with false when the current
   * width is a percent, the cell spans several columns, or the table holding the cell is auto or
   * zero; otherwise the walk moves on to that outer table.
   */
  private boolean allowsRowExpansion() {
    DocumentContext3 current = this.table;
    boolean allowed = true;

    while (current != null) {
      PreferredWidth width = current.getPreferredWidth();
      if (!width.isAbsolute()) {
        // The enclosing cell is always looked up from this table.
        Node2 node = this.table;
        // Climbs to the nearest ancestor of node type 7, which is then cast to a cell.
        do {
          node = node.getParentNode();
        } while (node != null && node.getNodeType() != 7);

        if (node != null && node.getNodeType() == 7) {
          PropertyElement cell = (PropertyElement) node;
          if (!cell.getSiblingView().getBorder().isAbsolute()) {
            if (width.isPercent() || cell.getProperties().getGridSpan() > 1 || cell.getParentLayoutNode().getRootNode().getPreferredWidth().isAutoOrZero()) {
              current = null;
              allowed = false;
              continue;
            }

            current = cell.getParentLayoutNode().getRootNode();
            continue;
          }
        }
      }

      current = null;
    }

    return allowed;
  }

  /**
   * Adds every column's saved minimum and maximum into totalSize, then widens the maximum so
   * percent columns can get their share. A percent column holding 30 with a maximum of 60 needs a
   * total of 60*100/30 = 200. The non-percent maxima must fit the unused percent: 200 points with
   * 40 percent left gives (20000+50)/40 = 501.25.
   */
  private void computeColumnWidths() {
    double autoHeight = 0.0;
    double maxPercentHeight = 0.0;
    double remainingPercent = 100.0;

    for (int index = 0; index < this.rowInfos.length; ++index) {
      SectionLayoutState info = this.rowInfos[index];
      this.totalSize.setWidth(this.totalSize.getWidth() + info.getSavedMargins().getWidth());
      this.totalSize.setHeight(this.totalSize.getHeight() + info.getSavedMargins().getHeight());
      if (info.getSavedLayoutKind().isPercent()) {
        // Later columns get only what is left of 100, so remainingPercent never drops below zero.
        double percent = min(info.getSavedLayoutKind().getValue(), remainingPercent);
        // max(percent, 1) keeps a zero percent from dividing by zero.
        double scaled = info.getSavedMargins().getHeight() * 100.0 / max(percent, 1.0);
        remainingPercent -= percent;
        maxPercentHeight = max(maxPercentHeight, scaled);
      } else {
        autoHeight += info.getSavedMargins().getHeight();
      }
    }

    double value;
    // The percent-derived totals are applied only when allowsRowExpansion permits.
    if (this.allowsRowExpansion()) {
      value = (100.0 * autoHeight + 50.0) / max(remainingPercent, 1.0);
      this.totalSize.setHeight(max(this.totalSize.getHeight(), value));
      this.totalSize.setHeight(max(this.totalSize.getHeight(), maxPercentHeight));
    }

    // The size implied by a percent span cell, found by distributeFixedHeight, applies regardless
    // of expansion.
    this.totalSize.setHeight(max(this.totalSize.getHeight(), this.maxPercent));
    value = tableSpacing(this.table);
    this.totalSize.setWidth(this.totalSize.getWidth() + value);
    this.totalSize.setHeight(this.totalSize.getHeight() + value);
    // A positive absolute table width raises the minimum to it and pins the maximum to the same
    // value.
    if (this.table.getPreferredWidth().isAbsolute() && this.table.getPreferredWidth().hasPositiveValue()) {
      this.totalSize.setWidth(max(this.totalSize.getWidth(), this.table.getPreferredWidth().getValue()));
      this.totalSize.setHeight(this.totalSize.getWidth());
    }

    // Both components are capped at 1584, the same ceiling applyCellWidths uses.
    this.totalSize.setWidth(min(this.totalSize.getWidth(), 1584.0));
    this.totalSize.setHeight(min(this.totalSize.getHeight(), 1584.0));
  }

  /**
   * Resets maxPercent, orders the queued span cells with KeyComparator2 and calls saveState on
   * every column; the span passes then read and adjust the saved fields, which computeColumnWidths
   * and collectRowStats consume.
   */
  private void sortAndResetCells() {
    this.maxPercent = 0.0;
    Collections.sort(this.spanCells, new KeyComparator2());

    for (int index = 0; index < this.rowInfos.length; ++index) {
      this.rowInfos[index].saveState();
    }

  }

  /**
   * For each queued span cell, builds a ByteReader2 holding the remaining span count in X, the
   * first column in Y and the running column in Z, with the cell's size as start node and the
   * covered columns' saved sizes as end node. The four passes run in this order:
   * distributeSpanLength fills in totals and flags, distributeFixedHeight handles percent cells,
   * distributeMinWidth spreads a too-large minimum and expandRows a too-large maximum.
   */
  private void layoutRows() {
    this.sortAndResetCells();

    for (int index = 0; index < this.spanCells.size(); ++index) {
      ByteReader2 shape = new ByteReader2();
      IndexedRange range = this.spanCells.get(index);
      PropertyElement cell = range.getRange();
      shape.setX(range.getSize());
      shape.setY(range.getIndex());
      shape.setZ(shape.getY());
      shape.setFill(cell.getSiblingView().getBorder());
      // A cell width that is not positive counts as auto, so the later passes treat the cell as
      // non-percent.
      if (!shape.getFill().hasPositiveValue()) {
        shape.setFill(PreferredWidth.AUTO);
      }

      shape.setStartNode(this.computeCellSize(cell));
      // Spacing is added once here and removed once per covered column in distributeSpanLength: a
      // 100-point cell with spacing 2 over 3 columns ends at 100 + 2 - 6 = 96.
      shape.getStartNode().setWidth(shape.getStartNode().getWidth() + this.table.getCellSpacing());
      shape.getStartNode().setHeight(shape.getStartNode().getHeight() + this.table.getCellSpacing());
      shape.setEndNode(new DoubleExtent());
      this.distributeSpanLength(shape);
      this.distributeFixedHeight(shape);
      this.distributeMinWidth(shape);
      this.expandRows(shape);
    }

  }

  /**
   * Measures every cell that starts in a column and spans only that column, queuing wider cells
   * for layoutRows; cells with vertical merge 2 or horizontal merge 2 add nothing. After each
   * column, a fixed size below the content maximum reverts to auto unless the cell that set it was
   * also the widest one, and the maximum is raised to at least the minimum.
   */
  private void processCellMerges() {
    for (int column = 0; column < this.rowInfos.length; ++column) {
      SectionLayoutState info = this.rowInfos[column];

      for (int rowIndex = 0; rowIndex < this.table.getRows().getCount(); ++rowIndex) {
        PropertyElement cell = getCell(this.table, column, rowIndex);
        if (cell != null) {
          SettingsAccessor settings = cell.getSiblingView();
          if (settings.getVerticalMerge() != 2) {
            int merge = settings.getHorizontalMerge();
            switch (merge) {
              case 0:
              case 1:
                info.clampMargins();
                // A cell over several columns cannot be sized against this column alone, so it
                // waits for layoutRows.
                if (cell.getProperties().getGridSpan() > 1) {
                  this.queueMergedCell(cell, column);
                } else {
                  this.updateCellLength(cell, info);
                }
              // Cases 0 and 1 fall through to this break, so continuation cells (2) skip
              // measurement.
              case 2:
                break;
              default:
                throw new IllegalStateException("Unknown cell merge.");
            }
          }
        }
      }

      // Example: a column fixed at 72 by one cell whose maximum reaches 90 through another cell
      // goes back to auto.
      if (info.getLayoutKind().isAbsolute() && info.getMargins().getHeight() > info.getLayoutKind().getValue() && this.pendingCell != this.widestCell) {
        info.setLayoutKind(PreferredWidth.AUTO);
        this.pendingCell = null;
      }

      // Keeps the maximum at least as large as the minimum for the passes that follow.
      info.getMargins().setHeight(max(info.getMargins().getWidth(), info.getMargins().getHeight()));
    }

  }

  /**
   * Resets all per-measurement state; rowInfos gets one fresh SectionLayoutState per column width
   * from ColumnWidths, so a table with no columns leaves the column loops with nothing to do.
   */
  private void initialize() {
    this.layoutCache = new TextWidthMeasurer();
    this.spanCells = new ArrayList<>();
    this.nestedTables = new ArrayList<>();
    this.pendingCell = null;
    this.widestCell = null;
    this.hasPercentRows = false;
    this.totalSize = new DoubleExtent();
    this.absoluteRowCount = 0;
    this.proportionalRowCount = 0;
    this.percentRowCount = 0;
    this.rowInfos = new SectionLayoutState[new ColumnWidths(this.table).getColumnWidths().length];

    for (int index = 0; index < this.rowInfos.length; ++index) {
      this.rowInfos[index] = new SectionLayoutState();
    }

  }

  /**
   * The order matters: span cells are sized against the saved single-column results, and
   * computeColumnWidths reads what both passes left.
   */
  private void ensureLayout() {
    if (this.needsLayout) {
      this.initialize();
      this.processCellMerges();
      this.layoutRows();
      this.computeColumnWidths();
      this.needsLayout = false;
    }

  }

  /**
   * Merges one single-column cell's measured size into its column and lets the cell's preferred
   * width set the column's kind. A positive fixed width (type 3) adds the left and right padding,
   * leaves percent columns alone and replaces an existing fixed size only when larger; a positive
   * percent (type 2) keeps the larger percent. Example: width 100 with paddings 5 and 5 fixes the
   * column at 110 unless it is already fixed above 110.
   */
  private void updateCellLength(PropertyElement cell, SectionLayoutState info) {
    DoubleExtent size = this.computeCellSize(cell);
    // Compared before the merge, against the column's previous maximum.
    if (size.getHeight() > info.getMargins().getHeight()) {
      this.widestCell = cell;
    }

    info.getMargins().max(size);
    PreferredWidth width = cell.getSiblingView().getBorder();
    int type = width.getType();
    switch (type) {
      case 3:
        if (width.hasPositiveValue()) {
          if (!info.getLayoutKind().isPercent()) {
            double preferredWidth = width.getValue() + cell.getSiblingView().getLeftPadding();
            double total = preferredWidth + cell.getSiblingView().getRightPadding();
            if (info.getLayoutKind().isAbsolute()) {
              if (total > info.getLayoutKind().getValue() || total > info.getLayoutKind().getValue() && cell == this.widestCell) {
                info.setLayoutKind(PreferredWidth.fromPoints(total));
                // pendingCell records which cell set the fixed size, for the check at the end of
                // processCellMerges.
                this.pendingCell = cell;
              }
            } else {
              info.setLayoutKind(PreferredWidth.fromPoints(total));
              this.pendingCell = cell;
            }
          }
        }
        break;
      case 2:
        // Any percent cell sets the flag, even one whose value is not positive.
        this.hasPercentRows = true;
        if (width.hasPositiveValue() && (!info.getLayoutKind().isPercent() || width.getValue() > info.getLayoutKind().getValue())) {
          info.setLayoutKind(PreferredWidth.fromPercent(width.getValue()));
        }
        break;
      default:
        break;
    }

  }

  /**
   * Walks the columns a span cell covers, stopping at the last grid column, adding percent values
   * into the shape's width, positive fixed values into its height, and the columns' saved minimum
   * and maximum into the end node. Percent and auto columns clear the visible flag, fixed and auto
   * columns the locked flag; auto columns also clear the selected flag and become auto in their
   * saved kind. Each step removes one cell spacing from the start node.
   */
  private void distributeSpanLength(ByteReader2 shape) {
    while (shape.getZ() < this.rowInfos.length && shape.getX() > 0) {
      SectionLayoutState info = this.rowInfos[shape.getZ()];
      int type = info.getLayoutKind().getType();
      switch (type) {
        case 2:
          shape.setWidth(shape.getWidth() + info.getLayoutKind().getValue());
          shape.clearVisible();
          break;
        case 3:
          if (info.getLayoutKind().hasPositiveValue()) {
            shape.setHeight(shape.getHeight() + info.getLayoutKind().getValue());
            shape.clearLocked();
            break;
          }
          // a fixed length without a positive value is treated as auto
        case 1:
          shape.clearSelected();
          shape.clearVisible();
          shape.clearLocked();
          info.setSavedLayoutKind(PreferredWidth.AUTO);
          break;
        default:
          throw new IllegalStateException("Unknown length type.");
      }

      shape.getEndNode().setWidth(shape.getEndNode().getWidth() + info.getSavedMargins().getWidth());
      shape.getEndNode().setHeight(shape.getEndNode().getHeight() + info.getSavedMargins().getHeight());
      shape.getStartNode().setWidth(shape.getStartNode().getWidth() - this.table.getCellSpacing());
      shape.getStartNode().setHeight(shape.getStartNode().getHeight() - this.table.getCellSpacing());
      shape.setX(shape.getX() - 1);
      shape.setZ(shape.getZ() + 1);
    }

  }

  /**
   * Takes the largest content extents of the cell's children and forces the maximum to be at least
   * the minimum; a positive absolute cell width then sets the maximum to the larger of the minimum
   * and that width, so content 40/200 with width 120 gives 40/120. Padding is added last.
   */
  private DoubleExtent computeCellSize(PropertyElement cell) {
    DoubleExtent size = new DoubleExtent();

    // The loop body is empty; accumulateContent runs as the update step for each child.
    for (Iterator children = cell.getChildNodes().iterator(); children.hasNext(); this.accumulateContent((Node2) children.next(), size)) {
    }

    size.setHeight(max(size.getWidth(), size.getHeight()));
    PreferredWidth width = cell.getSiblingView().getBorder();
    if (width.isAbsolute() && width.hasPositiveValue()) {
      size.setHeight(max(size.getWidth(), width.getValue()));
    }

    size.add(paddingOf(cell));
    return size;
  }

  /**
   * Derives the size for a node of type 3 from the page settings: the usable width divided by 20,
   * or, when the column helper has entries, either the usable height split evenly among them if
   * the settings report columns, or the smallest of the first value and the entry spacings.
   */
  private static double measureRowHeight(FieldResult result) {
    result.getPageSetup();
    Document document = result.getMainDocument();
    // The split flag selects which usable width and height the settings return.
    boolean split = PageLayout2.needsSplit(result.getSettings(), document.getRangeSet(), document.getFirstSection().getSettings().getLineHeight());
    double spacing = result.getSettings().getUsableWidth(split) / 20.0;
    DrawingIdAccessor columns = result.getPageSetup().getLayoutHelper();
    if (columns != null && columns.getCount() > 0) {
      if (result.getSettings().hasColumns()) {
        spacing = result.getSettings().getUsableHeight(split) / columns.getCount() / 20.0;
      } else {
        for (int index = 0; index < columns.getCount(); ++index) {
          double entrySpacing = columns.getEntry(index).getSpacing();
          if (entrySpacing < spacing) {
            spacing = entrySpacing;
          }
        }
      }
    }

    return spacing;
  }

  /**
   * Returns the size a table may use inside its container, chosen by the container's node type;
   * unlisted types throw. Types 4 and 19 use the content height of the nearest type-2 ancestor's
   * page setup, a cell (7) uses its own width and a type-37 holder uses the main document's first
   * section.
   */
  static double containerHeight(ContentNode4 container) {
    FieldResult result = (FieldResult) container.getAncestorOfType(2);

    return switch (container.getNodeType()) {
      case 4 -> result.getPageSetup().getContentHeight();
      case 19 -> result.getPageSetup().getContentHeight();
      case 3 -> measureRowHeight(result);
      // A chart placed with kind 2 takes the size of its enclosing type 3 or 4 node. Otherwise the
      // chart height less placement extent and visible stroke weight is used, plus 0.75 unless the
      // range set flag is set and the chart is outside any cell: 200 - 10 - 1.5 + 0.75 = 189.25.
      case 18 -> {
        ChartPart chart = (ChartPart) container;

        ControlPlacement placement = new ControlPlacement(chart);

        ContentNode4 enclosing = null;
        if (placement.getKind() == 2) {
          enclosing = findEnclosingContainer(chart);
        }

        if (enclosing != null) {
          yield containerHeight(enclosing);
        } else {
          double height = chart.getHeight() - placement.getExtent();
          ShapeStroke props = chart.getStroke();
          if (props.isVisible()) {
            height -= props.getWeight();
          }

          boolean flagged = chart.getDocument() != null && chart.getDocument().getRangeSet().flagHolder.isSet();
          boolean insideCell = chart.getAncestorOfType(7) != null;
          if (!flagged || insideCell) {
            height += 0.75;
          }

          yield height;
        }
      }
      case 20 -> {
        // A type-1 footnote in print mode 3 takes its page setup from the main document's last
        // section instead of its own ancestor.
        if (((Footnote) container).getFootnoteType() == 1 && result.getPageSetup().getPrintHelper().getMode() == 3) {
          result = result.requireMainDocument().getLastSection();
        }
        yield result.getPageSetup().getContentHeight();
      }
      case 7 -> ((PropertyElement) container).getSiblingView().getWidth();
      case 37 -> {
        if (!(container instanceof SingleNodeHolder)) {
          throw new IllegalStateException("Unexpected table container.");
        }

        yield container.requireMainDocument().getFirstSection().getPageSetup().getContentHeight();
      }
      default -> throw new IllegalStateException("Unexpected table container.");
    };
  }

  /**
   * Sums the scale of count columns from start, clamped to the grid: start 2, count 3 over 4
   * columns adds indices 2 and 3 only; a negative start begins at 0.
   */
  private double sumHeights(int start, int count) {
    int index = max(start, 0);
    int end = min(count + index, this.rowInfos.length);

    double total;
    for (total = 0.0; index < end; ++index) {
      total += this.rowInfos[index].getScale();
    }

    return total;
  }

  /**
   * A starting or plain cell (merge 0 or 1) gets the combined scale of the columns it spans; a
   * continuation (merge 2) gets 0 and other values throw.
   */
  private double cellSpanHeight(PropertyElement cell, int column) {
    int merge = cell.getSiblingView().getHorizontalMerge();
    double height;
    switch (merge) {
      case 0:
      case 1:
        height = this.sumHeights(column, cell.getProperties().getGridSpan());
        return height;
      case 2:
        return 0.0;
      default:
        throw new IllegalStateException("Unknown cell merge.");
    }
  }

  /**
   * For a percent span cell, only raises each covered column's live maximum to its minimum.
   * Otherwise, when the cell's maximum exceeds the covered columns' saved total, each column is
   * scaled up with running totals so the whole excess is placed: 300 over 120 and 80 gives 180,
   * then 120 from the remaining 120 over 80.
   */
  private void expandRows(ByteReader2 shape) {
    if (shape.getFill().isPercent()) {
      for (int index = shape.getY(); index < shape.getZ(); ++index) {
        SectionLayoutState info = this.rowInfos[index];
        info.getMargins().setHeight(max(info.getMargins().getWidth(), info.getMargins().getHeight()));
      }
    } else if (shape.getStartNode().getHeight() > shape.getEndNode().getHeight()) {
      // The loop stops once the end total reaches zero, which also keeps the division defined.
      for (int index = shape.getY(); index < shape.getZ() && shape.getEndNode().getHeight() > 0.0; ++index) {
        SectionLayoutState info = this.rowInfos[index];
        double height = max(info.getSavedMargins().getHeight(), shape.getStartNode().getHeight() * info.getSavedMargins().getHeight() / shape.getEndNode().getHeight());
        shape.getEndNode().setHeight(shape.getEndNode().getHeight() - info.getSavedMargins().getHeight());
        shape.getStartNode().setHeight(shape.getStartNode().getHeight() - height);
        info.getSavedMargins().setHeight(height);
      }
    }

  }

  /**
   * Returns the nearest ancestor of node type 3 or 4, or null when there is none.
   */
  private static ContentNode4 findEnclosingContainer(Node2 node) {
    ContentNode4 parent;
    do {
      parent = node.getParentNode();
      node = parent;
    } while (node != null && node.getNodeType() != 3 && node.getNodeType() != 4);

    return parent;
  }

  /**
   * Returns the cell whose grid position starts exactly at column, adding each cell's grid span to
   * find positions; a column inside a span, past the row or below zero, and a row out of range,
   * give null. Example: spans 2 and 1 start at 0 and 2, so column 1 finds nothing. Any exception
   * while reading the row is rethrown wrapped in a RuntimeException.
   */
  private static PropertyElement getCell(DocumentContext3 table, int column, int rowIndex) {
    if (rowIndex >= 0) {
      try {
        if (rowIndex < table.getRows().getCount()) {
          if (column < 0) {
            return null;
          }

          int position = 0;
          Iterator cells = table.getRows().get(rowIndex).getStyles().iterator();

          while (cells.hasNext()) {
            PropertyElement cell = (PropertyElement) cells.next();
            if (position == column) {
              return cell;
            }

            if (position >= column) {
              return null;
            }

            position += cell.getProperties().getGridSpan();
          }

          return null;
        }
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }

    return null;
  }

  /**
   * Records the cell with its starting column; layoutRows later takes the range's size and index
   * as span count and first column.
   */
  private void queueMergedCell(PropertyElement cell, int column) {
    Lists.addAndGetIndex(this.spanCells, new IndexedRange(cell, column));
  }

  /**
   * Runs only when the cell's minimum exceeds the covered columns' saved total. If the visible
   * flag is still set, the excess is spread by each column's fixed value with running totals: 120
   * over fixed 60 and 40 gives 72, then 48. Otherwise fixed columns first take their fixed value
   * when the selected flag is set and the summed fixed values fit the remaining minimum, and the
   * others share by saved maximum.
   */
  private void distributeMinWidth(ByteReader2 shape) {
    if (shape.getStartNode().getWidth() > shape.getEndNode().getWidth()) {
      double width;
      if (shape.isVisible()) {
        for (int index = shape.getY(); index < shape.getZ() && shape.getHeight() > 0.0; ++index) {
          SectionLayoutState info = this.rowInfos[index];
          width = max(info.getSavedMargins().getWidth(), shape.getStartNode().getWidth() * info.getLayoutKind().getValue() / shape.getHeight());
          shape.setHeight(shape.getHeight() - info.getLayoutKind().getValue());
          shape.getStartNode().setWidth(shape.getStartNode().getWidth() - width);
          info.getSavedMargins().setWidth(width);
        }
      } else {
        double remainingWidth = shape.getEndNode().getWidth();
        double remainingHeight = shape.getEndNode().getHeight();

        int index;
        SectionLayoutState info;
        for (index = shape.getY(); index < shape.getZ() && remainingHeight > 0.0; ++index) {
          info = this.rowInfos[index];
          if (info.getLayoutKind().isAbsolute() && shape.isSelected() && shape.getHeight() <= shape.getStartNode().getWidth()) {
            width = max(info.getSavedMargins().getWidth(), info.getLayoutKind().getValue());
            shape.setHeight(shape.getHeight() - info.getLayoutKind().getValue());
            remainingWidth -= info.getSavedMargins().getWidth();
            remainingHeight -= info.getSavedMargins().getHeight();
            shape.getStartNode().setWidth(shape.getStartNode().getWidth() - width);
            info.getSavedMargins().setWidth(width);
          }
        }

        for (index = shape.getY(); index < shape.getZ() && remainingWidth < shape.getStartNode().getWidth() && remainingHeight > 0.0; ++index) {
          info = this.rowInfos[index];
          if (!info.getLayoutKind().isAbsolute() || !shape.isSelected() || !(shape.getHeight() <= shape.getStartNode().getWidth())) {
            double share = max(info.getSavedMargins().getWidth(), shape.getStartNode().getWidth() * info.getSavedMargins().getHeight() / remainingHeight);
            // The cap keeps one column from taking more than its minimum plus the excess still
            // outstanding.
            share = min(share, info.getSavedMargins().getWidth() + (shape.getStartNode().getWidth() - remainingWidth));
            remainingWidth -= info.getSavedMargins().getWidth();
            remainingHeight -= info.getSavedMargins().getHeight();
            shape.getStartNode().setWidth(shape.getStartNode().getWidth() - share);
            info.getSavedMargins().setWidth(share);
          }
        }
      }
    }

  }

  /**
   * Merges one content node's extent into size by taking maxima. A nested table (type 5) is
   * measured by its own nested instance, whose nested tables are collected ahead of it; a text run
   * (type 8) is measured by layoutCache; a type-28 container is walked backwards from its last
   * in-flow node while nodes stay inside it; other types add nothing.
   */
  private void accumulateContent(Node2 node, DoubleExtent size) {
    switch (node.getNodeType()) {
      case 5 -> {
        DocumentContext3 nestedTable = (DocumentContext3) node;
        TableLayout2 nestedLayout = new TableLayout2(nestedTable, (byte) 0);
        size.max(nestedLayout.computeLayout());
        this.nestedTables.addAll(nestedLayout.nestedTables);
        // Added after its descendants, so updateNestedTables reaches inner grids before the table
        // holding them.
        Lists.addAndGetIndex(this.nestedTables, nestedTable);
      }
      case 8 -> {
        StyledBox run = (StyledBox) node;
        size.max(this.layoutCache.measure(run));
      }
      case 28 -> {
        ContentNode4 container = (ContentNode4) node;
        for (Node2 child = container.getLastInFlow(false); child != null && child.isDescendantOf(container); child = child.getPreviousNodeInFlow()) {
          this.accumulateContent(child, size);
        }
      }
      default -> {
      }
    }

  }

  /**
   * Applies only to percent span cells. If the covered columns' percents already exceed the cell's
   * percent, or the locked flag is set, the cell drops to auto. Otherwise the percent's implied
   * total goes into maxPercent and the unclaimed percent is split among the non-percent columns by
   * saved maximum, truncated to whole numbers, with columns that get 0 becoming auto.
   */
  private void distributeFixedHeight(ByteReader2 shape) {
    if (shape.getFill().isPercent()) {
      if (shape.getWidth() > shape.getFill().getValue() || shape.isLocked()) {
        shape.setFill(PreferredWidth.AUTO);
        return;
      }

      double largest = max(shape.getEndNode().getHeight(), shape.getStartNode().getHeight());
      // A cell worth 25 percent whose largest size is 100 implies a total of 400.
      this.maxPercent = max(this.maxPercent, largest * 100.0 / shape.getFill().getValue());
      double remainingPercent = shape.getFill().getValue() - shape.getWidth();
      double otherHeight = 0.0;

      int index;
      SectionLayoutState info;
      for (index = shape.getY(); index < shape.getZ(); ++index) {
        info = this.rowInfos[index];
        if (!info.getLayoutKind().isPercent()) {
          otherHeight += info.getSavedMargins().getHeight();
        }
      }

      for (index = shape.getY(); index < shape.getZ() && otherHeight > 0.0; ++index) {
        info = this.rowInfos[index];
        if (!info.getLayoutKind().isPercent()) {
          // Example: 30 unclaimed percent over maxima 60 and 40 gives (int)(60*30/100) = 18, then
          // (int)(40*12/40) = 12.
          int percent = (int) (info.getSavedMargins().getHeight() * remainingPercent / otherHeight);
          otherHeight -= info.getSavedMargins().getHeight();
          double assigned = percent;
          remainingPercent -= assigned;
          info.setSavedLayoutKind(percent > 0 ? PreferredWidth.fromPercent(assigned) : PreferredWidth.AUTO);
        }
      }
    }

  }

  /**
   * Called only by a layout that is not nested, after applyCellWidths when auto-fit runs.
   */
  private void updateNestedTables() {
    for (int index = 0; index < this.nestedTables.size(); ++index) {
      // The nested table's grid follows the cell widths its layout wrote.
      this.nestedTables.get(index).updateGrid();
    }

  }

  /**
   * Writes each starting cell's width as the sum of its spanned columns' scales, capped at 1584
   * and rounded through CoordinateCodec.roundTwips; continuation cells (merge 2) get 0. The scales
   * come from distributeRowHeight.
   */
  private void applyCellWidths() {
    for (int rowIndex = 0; rowIndex < this.table.getRows().getCount(); ++rowIndex) {
      for (int column = 0; column < this.rowInfos.length; ++column) {
        PropertyElement cell = getCell(this.table, column, rowIndex);
        if (cell != null) {
          double width = min(this.cellSpanHeight(cell, column), 1584.0);
          cell.getProperties().setWidth(CoordinateCodec.roundTwips(width));
        }
      }
    }

  }

  /**
   * Rounds each scale through CoordinateCodec.roundTwips and divides by 20; it runs last in
   * distributeRowHeight, so applyCellWidths sums the rounded values.
   */
  private void normalizeHeights() {
    for (int index = 0; index < this.rowInfos.length; ++index) {
      SectionLayoutState info = this.rowInfos[index];
      info.setScale(CoordinateCodec.roundTwips(info.getScale()) / 20.0);
    }

  }

  /**
   * Last shrink step: removes the remaining overflow from columns whose saved kind is percent,
   * each in proportion to its slack above the saved minimum, from the last column back, stopping
   * once leftover is no longer negative. Example: leftover -30 with slack 20 in the last column
   * and 40 before it takes 10, then 20.
   */
  private void reduceAbsoluteRows() {
    if (this.leftover < 0.0) {
      double available = 0.0;

      int index;
      SectionLayoutState info;
      for (index = this.rowInfos.length - 1; index >= 0; --index) {
        info = this.rowInfos[index];
        if (info.getSavedLayoutKind().isPercent()) {
          available += info.getScale() - info.getSavedMargins().getWidth();
        }
      }

      for (index = this.rowInfos.length - 1; index >= 0 && available > 0.0; --index) {
        info = this.rowInfos[index];
        if (info.getSavedLayoutKind().isPercent()) {
          double slack = info.getScale() - info.getSavedMargins().getWidth();
          double change = this.leftover * slack / available;
          info.setScale(info.getScale() + change);
          this.leftover -= change;
          available -= slack;
          if (this.leftover >= 0.0) {
            return;
          }
        }
      }

    }
  }

  /**
   * Same proportional shrink as reduceAbsoluteRows, applied to columns whose saved kind is
   * absolute, between the auto and percent steps.
   */
  private void reducePercentRows() {
    if (this.leftover < 0.0) {
      double available = 0.0;

      int index;
      SectionLayoutState info;
      for (index = this.rowInfos.length - 1; index >= 0; --index) {
        info = this.rowInfos[index];
        if (info.getSavedLayoutKind().isAbsolute()) {
          available += info.getScale() - info.getSavedMargins().getWidth();
        }
      }

      for (index = this.rowInfos.length - 1; index >= 0 && available > 0.0; --index) {
        info = this.rowInfos[index];
        if (info.getSavedLayoutKind().isAbsolute()) {
          double slack = info.getScale() - info.getSavedMargins().getWidth();
          double change = this.leftover * slack / available;
          info.setScale(info.getScale() + change);
          this.leftover -= change;
          available -= slack;
          if (this.leftover >= 0.0) {
            return;
          }
        }
      }

    }
  }

  /**
   * First shrink step, taking from columns whose saved kind is auto or zero by the same
   * proportional rule; nothing changes when their combined slack is not positive.
   */
  private void reduceProportionalRows() {
    if (this.leftover < 0.0) {
      double available = 0.0;

      int index;
      SectionLayoutState info;
      for (index = this.rowInfos.length - 1; index >= 0; --index) {
        info = this.rowInfos[index];
        if (info.getSavedLayoutKind().isAutoOrZero()) {
          available += info.getScale() - info.getSavedMargins().getWidth();
        }
      }

      for (index = this.rowInfos.length - 1; index >= 0 && available > 0.0; --index) {
        info = this.rowInfos[index];
        if (info.getSavedLayoutKind().isAutoOrZero()) {
          double slack = info.getScale() - info.getSavedMargins().getWidth();
          double change = this.leftover * slack / available;
          info.setScale(info.getScale() + change);
          this.leftover -= change;
          available -= slack;
          if (this.leftover >= 0.0) {
            return;
          }
        }
      }

    }
  }

  /**
   * Hands out any width still left after the targeted steps so leftover ends at zero: 30 over
   * three columns gives 10 each.
   */
  private void distributeRemainingEvenly() {
    if (this.leftover > 0.0) {
      // Walks from the last entry, giving each an equal share of what is left.
      int remaining = this.rowInfos.length;
      for (int index = remaining - 1; index >= 0; --index) {
        double share = this.leftover / remaining;
        this.leftover -= share;
        remaining--;
        this.rowInfos[index].setScale(this.rowInfos[index].getScale() + share);
      }

    }
  }

  /**
   * Gives what is left to columns whose saved kind is absolute, in proportion to their saved
   * maximum over proportionalTotal (the type-3 maxima summed by collectRowStats), shrinking both
   * as it goes.
   */
  private void distributeToProportionalRows() {
    if (this.leftover > 0.0 && this.proportionalRowCount > 0) {
      for (int index = 0; index < this.rowInfos.length; ++index) {
        SectionLayoutState info = this.rowInfos[index];
        if (info.getSavedLayoutKind().isAbsolute()) {
          double share = this.leftover * info.getSavedMargins().getHeight() / this.proportionalTotal;
          this.leftover -= share;
          this.proportionalTotal -= info.getSavedMargins().getHeight();
          info.setScale(info.getScale() + share);
        }
      }

    }
  }

  /**
   * Only while the percents sum below 100, shares leftover among percent columns by their value
   * with running totals, stopping when either total reaches exactly zero: 60 over 20 and 10
   * percent gives 40, then 20.
   */
  private void distributeToPercentRows() {
    if (this.leftover > 0.0 && this.hasPercentRows && this.percentTotal < 100.0) {
      for (int index = 0; index < this.rowInfos.length; ++index) {
        SectionLayoutState info = this.rowInfos[index];
        PreferredWidth width = info.getSavedLayoutKind();
        if (width.isPercent()) {
          double share = this.leftover * width.getValue() / this.percentTotal;
          this.leftover -= share;
          this.percentTotal -= width.getValue();
          info.setScale(info.getScale() + share);
          if (this.leftover == 0.0 || this.percentTotal == 0.0) {
            return;
          }
        }
      }

    }
  }

  /**
   * When type-1 columns exist, adds their summed minimum back into leftover and gives each auto or
   * zero column a share by its saved maximum over absoluteContentTotal, never below its current
   * scale. Example: 50 left plus minimums 60 and 40 gives 150, split over maxima 120 and 80 as 90
   * and 60.
   */
  private void distributeToMinRows() {
    if (this.leftover > 0.0 && this.absoluteRowCount > 0) {
      this.leftover += this.absoluteTotal;

      for (int index = 0; index < this.rowInfos.length; ++index) {
        SectionLayoutState info = this.rowInfos[index];
        // The nonzero check keeps the division defined once the weights are used up.
        if (info.getSavedLayoutKind().isAutoOrZero() && this.absoluteContentTotal != 0.0) {
          double scale = max(info.getScale(), this.leftover * info.getSavedMargins().getHeight() / this.absoluteContentTotal);
          this.leftover -= scale;
          this.absoluteContentTotal -= info.getSavedMargins().getHeight();
          info.setScale(scale);
        }
      }

    }
  }

  /**
   * Raises each absolute column whose scale is below its fixed value up to that value and charges
   * the difference to leftover, which can turn it negative.
   */
  private void clampToMaxHeight() {
    if (this.leftover > 0.0) {
      for (int index = 0; index < this.rowInfos.length; ++index) {
        SectionLayoutState info = this.rowInfos[index];
        PreferredWidth width = info.getSavedLayoutKind();
        if (width.isAbsolute() && width.getValue() > info.getScale()) {
          this.leftover += info.getScale() - width.getValue();
          info.setScale(width.getValue());
        }
      }

    }
  }

  /**
   * First grow step: sets each percent column to its percent of the distributable width, no less
   * than its saved minimum, and books the change against leftover. Example: 25 percent of 400
   * gives 100, so a column at minimum 60 takes 40 from leftover.
   */
  private void distributeToFlexRows() {
    if (this.leftover > 0.0 && this.percentRowCount > 0) {
      double available = this.computedHeight - tableSpacing(this.table);

      for (int index = 0; index < this.rowInfos.length; ++index) {
        SectionLayoutState info = this.rowInfos[index];
        PreferredWidth width = info.getSavedLayoutKind();
        if (width.isPercent()) {
          double scale = max(info.getSavedMargins().getWidth(), width.getValue() * available / 100.0);
          this.leftover += info.getScale() - scale;
          info.setScale(scale);
        }
      }

    }
  }

  /**
   * Starts every column at its saved minimum, sets leftover to the target less edge spacing and
   * all minimums, and sums counts and totals by saved kind: type 1 feeds the absolute fields, type
   * 2 the percent fields, type 3 the proportional fields. Example: target 500, spacing 2 and
   * minimums 100 and 150 leave 500 - 4 - 250 = 246.
   */
  private void collectRowStats() {
    this.leftover = this.computedHeight - tableSpacing(this.table);
    this.absoluteRowCount = 0;
    this.proportionalRowCount = 0;
    this.percentRowCount = 0;
    this.absoluteTotal = 0.0;
    this.absoluteContentTotal = 0.0;
    this.proportionalTotal = 0.0;
    this.percentTotal = 0.0;

    for (int index = 0; index < this.rowInfos.length; ++index) {
      SectionLayoutState info = this.rowInfos[index];
      // Keeps each saved maximum at least its minimum, since later steps use the maxima as
      // weights.
      info.getSavedMargins().setHeight(max(info.getSavedMargins().getWidth(), info.getSavedMargins().getHeight()));
      info.setScale(info.getSavedMargins().getWidth());
      this.leftover -= info.getSavedMargins().getWidth();
      switch (info.getSavedLayoutKind().getType()) {
        case 1:
          ++this.absoluteRowCount;
          this.absoluteTotal += info.getSavedMargins().getWidth();
          this.absoluteContentTotal += info.getSavedMargins().getHeight();
          break;
        case 2:
          ++this.percentRowCount;
          this.percentTotal += info.getSavedLayoutKind().getValue();
          break;
        case 3:
          ++this.proportionalRowCount;
          this.proportionalTotal += info.getSavedMargins().getHeight();
          break;
        default:
          break;
      }
    }

  }

  /**
   * Runs the grow steps in a fixed order, each drawing on leftover, then three shrink steps if the
   * minimums overflowed, and rounds last; reordering changes which columns get the width, since
   * each step sees only what earlier ones left.
   */
  private void distributeRowHeight() {
    this.collectRowStats();
    this.distributeToFlexRows();
    this.clampToMaxHeight();
    this.distributeToMinRows();
    this.distributeToPercentRows();
    this.distributeToProportionalRows();
    this.distributeRemainingEvenly();
    if (this.leftover < 0.0) {
      this.reduceProportionalRows();
      this.reducePercentRows();
      this.reduceAbsoluteRows();
    }

    this.normalizeHeights();
  }

  /**
   * Picks the target from the table's preferred width: type 1, or a non-positive percent or fixed
   * value, uses the smaller of maxHeight and the content maximum; a positive percent takes that
   * share of maxHeight; a positive fixed value is used as is. The result never falls below the
   * content minimum: 80 percent of 500 is 400, raised to 450 if the minimum is 450.
   */
  private void computeTableWidth() {
    PreferredWidth width = this.table.getPreferredWidth();
    switch (width.getType()) {
      case 1:
        this.widthValue = min(this.maxHeight, this.totalSize.getHeight());
        break;
      case 2:
        if (width.hasPositiveValue()) {
          this.widthValue = this.maxHeight * width.getValue() / 100.0;
        } else {
          this.widthValue = min(this.maxHeight, this.totalSize.getHeight());
        }
        break;
      case 3:
        if (width.hasPositiveValue()) {
          this.widthValue = width.getValue();
        } else {
          this.widthValue = min(this.maxHeight, this.totalSize.getHeight());
        }
        break;
      default:
        throw new IllegalStateException("Unknown length type.");
    }

    this.computedHeight = max(this.widthValue, this.totalSize.getWidth());
  }

  /**
   * Measures once, then on every call with auto-fit allowed recomputes the widths from the current
   * container and writes them to the cells; without auto-fit the cells are left as they were.
   * Returns the totalSize field itself, which an outer layout merges into its own cell size.
   */
  final DoubleExtent computeLayout() {
    this.ensureLayout();
    if (this.table.getAllowAutoFit()) {
      this.computeMaxHeight();
      this.computeTableWidth();
      this.distributeRowHeight();
      this.applyCellWidths();
    }

    if (!this.isNested) {
      this.updateNestedTables();
    }

    return this.totalSize;
  }

  /**
   * The left and right padding of a cell, in points.
   */
  private static double paddingOf(PropertyElement cell) {
    return cell.getSiblingView().getLeftPadding() + cell.getSiblingView().getRightPadding();
  }

  /**
   * The cell spacing kept at the table's two outer edges, in points.
   */
  private static double tableSpacing(DocumentContext3 table) {
    return 2 * table.getCellSpacing();
  }
}
