package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

import app.office.sheet.util.common.KeyUtil;
import app.office.sheet.util.common.ListUtil;

class PivotLayout {
  static boolean enabled;

  Bounds bounds;

  private ArrayList keys;
  private ArrayList records;
  private ArrayList cachedLines;

  ArrayList rowHeaders;
  ArrayList colHeaders;
  ArrayList colEntries;
  ArrayList colSpans;
  int[][] colOrder;
  int[][] colIndex;
  ArrayList boxes;

  boolean compact;
  boolean autoFill;
  boolean clipped;

  int mode = 0;
  int firstRowLevel = 0;

  private boolean building = false;
  private boolean dirty = false;
  private boolean ready = false;

  int rowOffset = 0;
  int rowCount = 0;
  int colCount = 0;
  int colDims = 0;
  int cellTotal = 0;

  private String caption = "";
  private String colLabel = "";
  private String colLabel2 = "";
  private String corner = "";

  private boolean expanded = false;
  boolean inSecondPass = false;

  private double[][] values = null;
  private int cellIndex = 0;

  CellStyle context;
  Workbook2 builder;
  Grid grid;

  // Per-level value maps and data planes built by buildAggregates.
  private class Snapshot {
    private HashMap map;
    private double[][] values;

    Snapshot(HashMap map, HashMap map1, double[][] values) {
      this.map = map;
      this.values = values;
    }

    HashMap getMap() { return map; }

    double[][] getValues() { return values; }
  }

  private void applyStyles(boolean statusTotals) {
    context.styleIndexes = null;
    context.cellRefs = null;
    context.styleLookup = null;
    int firstRow = context.firstRow;
    // theme is the table position of a freshly built default CellStyle2.
    int theme = builder.getStyleTable().indexOf(new CellStyle2(builder));
    int applied = 0;
    int row = firstRow;
    while (row <= context.lastRow) {
      int col = context.firstCol;
      while (col <= context.lastCol) {
        if (isStyled(row, col)) {
          Cell cell = grid.cellAt(row, col, false);
          applyIndent(theme, cell, statusTotals);
        }
        col++;
      }
      row++;
    }
    // Exactly cellTotal entries are styled; each entry covers a cell and the one to its right, and
    // entries sit 3 columns apart. With cellTotal=5 and bounds rows 10 to 12, the depth-0 branch
    // goes down column first+0 for rows 10, 11 and 12, then column first+3 for rows 10 and 11. The
    // other branch goes across row 10 at columns +0, +3 and +6, then row 11 at +0 and +3.
    if (cellTotal > 0) {
      if (context.getRowDepth() == 0) {
        int c = bounds.firstCol;
        while (c <= bounds.lastCol && applied < cellTotal) {
          int startRow = bounds.firstRow;
          int r = startRow;
          while (r <= bounds.lastRow && applied < cellTotal) {
            Cell cell = grid.cellAt(r, c, false);
            applyIndent(theme, cell, statusTotals);
            Cell summaryCell = grid.cellAt(r, c + 1, false);
            applyIndent(theme, summaryCell, statusTotals);
            r++;
            applied++;
          }
          c += 3;
        }
      } else {
        int r = bounds.firstRow;
        while (r <= bounds.lastRow && applied < cellTotal) {
          int col = bounds.firstCol;
          while (col <= bounds.lastCol && applied < cellTotal) {
            Cell cell = grid.cellAt(r, col, false);
            applyIndent(theme, cell, statusTotals);
            Cell summaryCell = grid.cellAt(r, col + 1, false);
            applyIndent(theme, summaryCell, statusTotals);
            applied++;
            col += 3;
          }
          r += 1;
        }
      }
    }
  }

  private void layoutCells(EvalContext ctx) {
    // In auto-fill mode nothing is written and cells keep their current content and style.
    if (autoFill) {
      return;
    }
    PivotLayout layout = this;
    CellStyle cs = context;
    int firstRow = cs.firstRow;
    int firstCol = cs.firstCol;
    int dataCol = cs.dataFirstCol;
    int labelRow = cs.labelRow;
    int dataRow = cs.dataFirstRow;
    Cell cell;
    CellStyle2 fmt;
    if (layout.compact) {
      if (colDims == 1) {
        int col = firstCol;
        // With no row labels in a non-flat layout, the caption moves over to the data column.
        if (layout.colCount == 0 && !context.isFlat()) {
          col = dataCol;
        }
        // The caption cell is excluded from the restyling loop below so its own formatting is not
        // overwritten.
        cell = grid.cellAt(firstRow, col, false);
        cell.setText(context.getColumnFields().getItem(0).getName());
        layout.writeCell(cell);
        int r = firstRow;
        while (r < dataRow) {
          int c = firstCol;
          while (c < dataCol) {
            if (r != firstRow || c != col) {
              fmt = layout.styleAt(r, c);
              if (fmt != null) {
                cell = layout.grid.cellAt(r, c, false);
                layout.applyStyle(cell, fmt);
              }
            }
            c++;
          }
          r++;
        }
      } else {
        for (int r = firstRow; r < dataRow; r++) {
          for (int c = firstCol; c < dataCol; c++) {
            fmt = layout.styleAt(r, c);
            if (fmt != null) {
              cell = layout.grid.cellAt(r, c, false);
              layout.applyStyle(cell, fmt);
            }
          }
        }
      }

      if (layout.colCount != 0 && context.colHeadersFirst) {
        for (int i = 0; i < layout.colCount; i++) {
          int c = dataCol + i;
          if (c <= context.lastCol) {
            if (i > 0) {
              HeaderList rowFields = context.getRowFields();
              int prev = i - 1;
              // A field merged into the previous one only keeps its formatting.
              if (rowFields.getItem(prev).isFirst() && context.getRowFields().getItem(prev).isLast()) {
                fmt = layout.styleAt(firstRow, c);
                if (fmt != null) {
                  cell = layout.grid.cellAt(firstRow, c, false);
                  layout.applyStyle(cell, fmt);
                }
                continue;
              }
            }
            String innerText = context.getRowFields().getItem(i).getName();
            cell = layout.grid.cellAt(firstRow, c, false);
            if (i == 0) {
              if (context.captionAsCorner) {
                innerText = context.getCaptionText() != null ? context.getCaptionText() : layout.colLabel;
              } else if (innerText == null || innerText.length() <= 0) {
                innerText = context.getRowFields().getItem(i).getDefaultText();
              }
              cell.setText(innerText);
            } else if (!context.captionAsCorner) {
              if (innerText == null || innerText.length() <= 0) {
                innerText = context.getRowFields().getItem(i).getDefaultText();
              }
              cell.setText(innerText);
            }
            layout.writeCell(cell);
          }
        }
        if (dataCol + layout.colCount <= context.lastCol) {
          for (int c = dataCol + layout.colCount; c <= context.lastCol; c++) {
            fmt = layout.styleAt(firstRow, c);
            if (fmt != null) {
              cell = layout.grid.cellAt(firstRow, c, false);
              layout.applyStyle(cell, fmt);
            }
          }
        }
        if (layout.clipped) {
          if (!context.isFlat() && layout.colCount == 1
              && (context.getRowFields().getItem(0).getLevel() < 0
                  || context.getRowFields().getItem(0).getLevel() == 65534)
              && context.rowLabelsInCorner) {
            layout.renderRows(firstRow, dataCol);
          } else {
            layout.renderRows(firstRow + 1, dataCol);
          }
        }
      } else if (layout.colCount != 0) {
        if (layout.clipped) {
          if (!context.isFlat() && (colDims != 1 || layout.colCount <= 0)) {
            layout.renderRows(firstRow, dataCol);
          } else {
            layout.renderRows(firstRow + 1, dataCol);
          }
        }
      } else if (layout.clipped && colDims != 0) {
        if (context.getRowGroup() == null) {
          ArrayList headers = layout.rowHeaders;
          int totalRow;
          // totalRow is assigned only when headers is non-empty, and it is used only if it still
          // lies above dataFirstRow.
          if (headers != null && headers.size() != 0 && (totalRow = firstRow + 1) < context.dataFirstRow) {
            cell = grid.cellAt(totalRow, dataCol, false);
            cell.setText("Total");
            layout.writeCell(cell);
          } else if (layout.rowCount == 0 && layout.colCount == 0 && colDims > 0) {
            cell = grid.cellAt(firstRow, dataCol, false);
            cell.setText("Total");
            layout.writeCell(cell);
          }
        } else {
          ArrayList headers = layout.rowHeaders;
          if (headers != null && headers.size() != 0) {
            cell = grid.cellAt(firstRow, dataCol, false);
            cell.setText("Total");
            layout.writeCell(cell);
          }
        }
      }
    } else if (layout.clipped) {
      layout.renderRows(firstRow, dataCol);
    }

    if (layout.rowCount != 0) {
      boolean interior = context.getBodyFields().getItem(0).isFirst();
      boolean boundary = context.getBodyFields().getItem(0).isLast();
      int rowStart = context.getRowGroup() == null && context.isFlat()
          || !builder.getSettings().isFull() && context.getDisplayMode() == 1 && layout.colCount == 0
              && layout.rowCount != 0 && colDims == 0
          ? firstRow + 1 : firstRow;
      int skip = 0;
      for (int i = 0; i < layout.rowCount; i++) {
        Annotation f = context.getBodyFields().getItem(i);
        // A field merged into the previous one takes no column, so skip moves later labels left.
        // With fields 0, 1 and 2 where 1 is merged, field 2 lands at firstCol+1.
        if (interior && i > 0 && boundary) {
          interior = context.getBodyFields().getItem(i).isFirst();
          boundary = context.getBodyFields().getItem(i).isLast();
          skip++;
        } else {
          if (layout.colCount != 0) {
            if (context.isSecondary()) {
              int row;
              if (layout.colCount == 1
                  && (context.getRowFields().getItem(0).code == -2
                      || context.getRowFields().getItem(0).code == 65534)
                  && context.rowLabelsInCorner && !context.isFlat()) {
                row = firstRow;
              } else {
                // This is firstRow + colCount, the last of the column-header rows.
                row = firstRow + 1 + layout.colCount - 1;
              }
              cell = grid.cellAt(row, firstCol + i - skip, false);
              layout.writeLabel(f, i, cell, interior, boundary);
            }
          } else {
            cell = grid.cellAt(rowStart, firstCol + i - skip, false);
            layout.writeLabel(f, i, cell, interior, boundary);
          }
          interior = context.getBodyFields().getItem(i).isFirst();
          boundary = context.getBodyFields().getItem(i).isLast();
        }
      }
      if (layout.clipped) {
        layout.renderCells(dataRow, firstCol);
      }
      // While building with pending changes, every non-summary row is filled with no collapse or
      // range checks.
      if (layout.building && layout.dirty) {
        int totalRows = rowHeaders.size();
        for (int i = 0; i < totalRows; i++) {
          DataRecord rec = (DataRecord) rowHeaders.get(i);
          if (rec.kind != 14) {
            layout.fillCellRange(dataRow + i, dataCol, rec, rec.children, ctx);
          }
        }
      } else {
        int totalRows = rowHeaders.size();
        int totalCols = colHeaders != null ? colHeaders.size() : 0;
        for (int i = 0; i < totalRows; i++) {
          DataRecord rec = (DataRecord) rowHeaders.get(i);
          boolean isSummary = rec.kind == 14;
          boolean collapsedParent = rec.level < layout.rowCount - 1
              && context.getBodyFields().getItem(rec.level).hasChildren()
              && rec.keys[rec.level] != 32767
              && !context.getBodyFields().getItem(rec.level).getAttributes().get(rec.keys[rec.level]).isFolded()
              && context.getBodyFields().getItem(rec.level).isLast()
              && rec.kind != 13;
          // When the first three tests hold, getRowGroup() must be non-null here.
          boolean edgeMember = rec.kind != 13 && rec.hasRange() && !rec.isSummary()
              && (context.getRowGroup().getLastIndex() < layout.rowCount - 1
                      && rec.position - 1 <= context.getRowGroup().getLastIndex()
                  || context.getRowGroup().getLastIndex() == layout.rowCount - 1
                      && rec.position <= context.getRowGroup().getLastIndex());
          // Summary rows, collapsed parents and range-edge members get restyled only; their values
          // are not filled.
          if (!isSummary && !collapsedParent && !edgeMember) {
            layout.fillCellRange(dataRow + i, dataCol, rec, rec.children, ctx);
          } else {
            for (int j = 0; j < totalCols; j++) {
              int rr = dataRow + i;
              int cc = dataCol + j;
              fmt = layout.styleAt(rr, cc);
              if (fmt != null) {
                cell = layout.grid.cellAt(rr, cc, false);
                layout.applyStyle(cell, fmt);
              }
            }
          }
        }
      }
    } else if (layout.clipped && colDims != 0) {
      cell = grid.cellAt(dataRow, firstCol, false);
      cell.setText("Total");
      layout.writeCell(cell);
      // The grand-total row has no record, so rec is passed as null; ready chooses between storing
      // and filling its values.
      boolean ready = layout.ready;
      ArrayList boxes = layout.boxes;
      if (ready) {
        layout.storeRowValues(dataRow, dataCol, null, boxes, ctx);
      } else {
        layout.fillCellRange(dataRow, dataCol, null, boxes, ctx);
      }
    }
  }

  /**
   * keys, records and cachedLines grow together, one entry per node, so an index in one matches
   * the others.
   */
  private void addKey(int[] node) {
    ListUtil.instance.add(keys, KeyUtil.keyOf(node));
    ListUtil.instance.add(records, new DataRecord(node));
    ArrayList snapshot = cachedLines;
    ListUtil.instance.add(snapshot, new DataRecord(node, snapshot));
  }

  // Returns the stored style of a cell when it differs from the one the grid holds now.
  private CellStyle2 styleAt(int row, int col) {
    CellStyle cs = context;
    // styleIndexes and styleLookup must be set and cover this row and column relative to firstRow
    // and firstCol. Once applyStyles or flushBounds has nulled them, this throws until they are
    // rebuilt.
    CellStyle2 style = cs.styleLookup.lookup(cs.styleIndexes[row - cs.firstRow][col - cs.firstCol]);
    int existing = grid.getStyleIndex(row, col);
    int candidateId = builder.getStyleTable().indexOf(style);
    // A style that resolves to index 15 of the style table is never reported, even if it differs
    // from the grid's current style.
    if (candidateId == 15) {
      return null;
    }
    if (candidateId != existing) {
      return style;
    }
    return null;
  }

  private void walkNodes(int[] node, int depth) {
    for (int c = 0; c < colDims; c++) {
      Annotation ff = context.getColumnFields().getItem(c);
      // Tag node[3] with the data-field index, then clear it again.
      node[3] |= c << 1;
      if (c > 255) {
        if (!context.isSmall()) {
          node[3] |= (c / 256) << 16;
        }
      }
      if (ff.isGroup()) {
        addRow(node, boxes);
      } else {
        addKey(node);
      }
      // The mask 0xfe01 keeps bit 0 and bits 9 to 15, including the 0x200 marker set by walkChild.
      // It drops the index bits 1 to 8 and everything from bit 16 up.
      node[3] &= 0xfe01;
    }
  }

  private void applyBorders() {
    CellStyle2 styWest = new CellStyle2(builder);
    styWest.setBorder(1, 1, Color3.defaultColor());
    // Edge loops exclude the corner cells; each corner then gets both codes used by its two edges.
    // With a single row, the north-west and south-west corners are the same cell and receive both
    // styles.
    for (int i = context.firstRow + 1; i < context.lastRow; i++) {
      Cell cell = grid.cellAt(i, context.firstCol, false);
      cell.addStyle(styWest);
    }

    CellStyle2 styEast = new CellStyle2(builder);
    styEast.setBorder(2, 1, Color3.defaultColor());
    for (int i = context.firstRow + 1; i < context.lastRow; i++) {
      Cell cell = grid.cellAt(i, context.lastCol, false);
      cell.addStyle(styEast);
    }

    CellStyle2 styNorth = new CellStyle2(builder);
    styNorth.setBorder(4, 1, Color3.defaultColor());
    for (int i = context.firstCol + 1; i < context.lastCol; i++) {
      Cell cell = grid.cellAt(context.firstRow, i, false);
      cell.addStyle(styNorth);
    }

    CellStyle2 styNorthSouth = new CellStyle2(builder);
    styNorthSouth.setBorder(8, 1, Color3.defaultColor());
    for (int i = context.firstCol + 1; i < context.lastCol; i++) {
      Cell cell = grid.cellAt(context.lastRow, i, false);
      cell.addStyle(styNorthSouth);
    }

    Cell cornerNW = grid.cellAt(context.firstRow, context.firstCol, false);
    CellStyle2 styNW = new CellStyle2(builder);
    styNW.setBorder(1, 1, Color3.defaultColor());
    styNW.setBorder(4, 1, Color3.defaultColor());
    cornerNW.addStyle(styNW);

    Cell cornerNE = grid.cellAt(context.firstRow, context.lastCol, false);
    CellStyle2 styNE = new CellStyle2(builder);
    styNE.setBorder(2, 1, Color3.defaultColor());
    styNE.setBorder(4, 1, Color3.defaultColor());
    cornerNE.addStyle(styNE);

    Cell cornerSW = grid.cellAt(context.lastRow, context.firstCol, false);
    CellStyle2 styComboW = new CellStyle2(builder);
    styComboW.setBorder(1, 1, Color3.defaultColor());
    styComboW.setBorder(8, 1, Color3.defaultColor());
    cornerSW.addStyle(styComboW);

    Cell cornerSE = grid.cellAt(context.lastRow, context.lastCol, false);
    CellStyle2 styComboE = new CellStyle2(builder);
    styComboE.setBorder(2, 1, Color3.defaultColor());
    styComboE.setBorder(8, 1, Color3.defaultColor());
    cornerSE.addStyle(styComboE);
  }

  private void walkLeaf(int[] node, int depth, HeaderList list, Annotation el) {
    // Returns before touching node, so node[1] keeps whatever value the caller left in it.
    if (el.hasFlag(0)) {
      return;
    }
    // When building, or when the element is collapsed, exactly one pass runs with node[1]=1.
    // Otherwise one pass runs per set flag, and none runs if no flag is set.
    boolean summaryOnly = !(building || el.isCollapsed());
    if (!summaryOnly) {
      node[1] = 1;
      walkNodes(node, depth);
    } else {
      if (el.hasFlag(2)) {
        node[1] = 2;
        walkNodes(node, depth);
      }
      // Flag 128 maps to 3 and is tested before flag 4, so this is the emission order; keep it
      // when adding kinds.
      if (el.hasFlag(128)) {
        node[1] = 3;
        walkNodes(node, depth);
      }
      if (el.hasFlag(4)) {
        node[1] = 4;
        walkNodes(node, depth);
      }
      if (el.hasFlag(8)) {
        node[1] = 5;
        walkNodes(node, depth);
      }
      if (el.hasFlag(16)) {
        node[1] = 6;
        walkNodes(node, depth);
      }
      if (el.hasFlag(32)) {
        node[1] = 7;
        walkNodes(node, depth);
      }
      if (el.hasFlag(64)) {
        node[1] = 8;
        walkNodes(node, depth);
      }
      if (el.hasFlag(256)) {
        node[1] = 9;
        walkNodes(node, depth);
      }
      if (el.hasFlag(512)) {
        node[1] = 10;
        walkNodes(node, depth);
      }
      if (el.hasFlag(1024)) {
        node[1] = 11;
        walkNodes(node, depth);
      }
      if (el.hasFlag(2048)) {
        node[1] = 12;
        walkNodes(node, depth);
      }
      // node[1] must go back to 0 on both exits so the next sibling starts from a clean kind.
      node[1] = 0;
      return;
    }
    node[1] = 0;
  }

  private void flushBounds() {
    context.totalCount = cellTotal;
    // The bounds range is marked only when there are totals, but the whole table range is always
    // marked.
    if (context.totalCount > 0) {
      grid.markDirty(bounds.firstRow, bounds.firstCol, bounds.lastRow, bounds.lastCol);
    }
    grid.markDirty(context.firstRow, context.firstCol, context.lastRow, context.lastCol);
    context.styleIndexes = null;
    context.cellRefs = null;
    context.styleLookup = null;
  }

  private void walkChild(int[] node, int depth, HeaderList parentAttrs, Annotation el, ArrayList taken) {
    node[2] = depth + 1;
    node[3] |= 0x200;
    boolean aggregateMode = parentAttrs.getKind() == mode;
    if (aggregateMode && depth < firstRowLevel) {
      walkLeaf(node, depth, parentAttrs, el);
    } else {
      // Unlike walkLeaf, this path still reaches the resets at the end, so node[3] and node[1] are
      // restored even when nothing is added.
      boolean hiddenFlag = el.hasFlag(0);
      if (!hiddenFlag) {
        boolean atBottom = !(building || el.isCollapsed());
        if (!atBottom) {
          node[1] = 1;
          addRow(node, taken);
        } else {
          if (el.hasFlag(2)) {
            node[1] = 2;
            addRow(node, taken);
          }
          if (el.hasFlag(128)) {
            node[1] = 3;
            addRow(node, taken);
          }
          if (el.hasFlag(4)) {
            node[1] = 4;
            addRow(node, taken);
          }
          if (el.hasFlag(8)) {
            node[1] = 5;
            addRow(node, taken);
          }
          if (el.hasFlag(16)) {
            node[1] = 6;
            addRow(node, taken);
          }
          if (el.hasFlag(32)) {
            node[1] = 7;
            addRow(node, taken);
          }
          if (el.hasFlag(64)) {
            node[1] = 8;
            addRow(node, taken);
          }
          if (el.hasFlag(256)) {
            node[1] = 9;
            addRow(node, taken);
          }
          if (el.hasFlag(512)) {
            node[1] = 10;
            addRow(node, taken);
          }
          if (el.hasFlag(1024)) {
            node[1] = 11;
            addRow(node, taken);
          }
          if (el.hasFlag(2048)) {
            node[1] = 12;
            addRow(node, taken);
          }
        }
      }
    }
    node[3] &= 0xfdff;
    node[1] = 0;
  }

  private Snapshot buildAggregates() {
    if (colHeaders == null) {
      return null;
    }

    int columnCount = colHeaders.size();
    // There is always at least one row, so this.values must hold a row 0 even when there are no
    // row headers.
    int rowCountGrid = (rowHeaders != null && rowHeaders.size() != 0) ? rowHeaders.size() : 1;

    HashMap map = new HashMap();
    HashMap map1 = new HashMap();

    // Separate planes exist only for several data fields laid out with rowLabels 2. Each leaf
    // record below takes the next plane, so there must be no more leaf records than planeCount.
    int planeCount = (colDims > 1 && context.getRowGroup().rowLabels == 2) ? colDims : 1;
    double[][] values = new double[planeCount][];
    for (int i = 0; i < planeCount; i++) {
      values[i] = new double[rowCountGrid];
    }

    // Both maps are keyed by row-field level from 0 to count-1, so a record level outside that
    // range gets a null map.
    for (int r = 0; r < context.getRowFields().getCount(); r++) {
      map.put(r, new HashMap());
      map1.put(r, new HashMap());
    }

    boolean naPresent = false;
    int levelCursor = 0;
    for (int c = 0; c < columnCount; c++) {
      DataRecord rec = (DataRecord) colHeaders.get(c);
      if (rec.kind == 14) {
        continue;
      }
      int[] keys = rec.keys;
      HashMap levelMap = (HashMap) map.get(rec.level);
      HashMap labelMap = (HashMap) map1.get(rec.level);
      context.getRowFields().getItem(rec.level);
      if (rec.isLeaf()) {
        for (int r = 0; r < rowCountGrid; r++) {
          values[levelCursor][r] = this.values[r][c];
        }
        levelCursor++;
        naPresent = true;
        continue;
      }
      if (rec.isSummary()) {
        collectSummaryValues(rowCountGrid, c, rec, levelMap, labelMap);
        continue;
      }
      int rowLevel = context.getRowFields().getCount() - 1;
      HashMap leafMap = (HashMap) map.get(rowLevel);
      HashMap leafLabelMap = (HashMap) map1.get(rowLevel);
      // The key always ends with the key at the last row field, whatever rec.level is. With 3 row
      // fields and keys [4,0,7], path is "4#0#7".
      int ordinal = rec.keys[rowLevel];
      // Key built from the record's member index at each level, joined by '#'.
      String path = "";
      for (int r = 0; r < rowLevel; r++) {
        path = path + rec.keys[r] + "#";
      }
      path = path + ordinal;
      // Each column's values are copied into a new array, so later changes to this.values do not
      // reach the map.
      double[] colv = new double[rowCountGrid];
      for (int r = 0; r < rowCountGrid; r++) {
        colv[r] = this.values[r][c];
      }
      leafMap.put(path, colv);
      leafLabelMap.put(path, c);
    }

    fillSeries(values, naPresent, map);
    boolean empty = hasEmptyBucket(map);
    if (empty) {
      propagateEmptyRows(map, map1, context.getRowFields());
    }

    return new Snapshot(map, map1, values);
  }

  private int countVisible(Annotation attrs) {
    int attrTotal = attrs.getAttrCount();
    int keptCount = 0;
    int r = 0;
    // Returns 0 when there are no attributes or all of them are hidden.
    while (r < attrTotal) {
      if (!attrs.getAttributes().get(r).isHidden()) {
        keptCount++;
      }
      r++;
    }
    return keptCount;
  }

  private void walkRoots(int[] node, HeaderList roots, Options axis) {
    PivotLayout layout = this;
    // The queue is a copy of boxes, and used has one flag per box, so takeUnvisited can mark boxes
    // without changing boxes itself.
    ArrayList queue = new ArrayList();
    int rootSlots = boxes.size();
    boolean[] used = new boolean[rootSlots];
    layout.cellIndex = 0;
    for (int i = 0; i < rootSlots; i++) {
      ListUtil.instance.add(queue, boxes.get(i));
    }

    int rootPos = roots.getCount() - 1;
    Annotation root = roots.getItem(rootPos);
    node[0] = rootPos;
    // node must hold at least rootFields+4 entries. Slots 4 up to rootFields+2 get 32767, the same
    // value layoutCells excludes when testing rec.keys, and the last slot receives each visible
    // member index in turn.
    int rootFields = roots.getCount();
    for (int i = 0; i < rootFields - 1; i++) {
      node[i + 4] = 32767;
    }
    int rootValues = root.getAttributes().getCount();
    for (int i = 0; i < rootValues; i++) {
      Attribute value = root.getAttributes().get(i);
      if (!value.isHidden()) {
        node[rootFields + 4 - 1] = value.getIndex();
        layout.walkChild(node, rootPos, roots, root, layout.takeUnvisited(queue, root.getLevel(), i, used));
      }
    }
  }

}
