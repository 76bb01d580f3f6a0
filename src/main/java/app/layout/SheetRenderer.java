/*
 * Works out the used area of one sheet and gathers the parts that row slices will later consume.
 * The constructor fixes the bounds, either from a given range or from scanning cells, merged areas
 * and shapes, and writes shape, image and sparkline files. It then builds sorted queues of merged
 * blocks, hyperlinks, hyperlink target ranges, positioned items and anchors. createSlice drains
 * these queues row by row, removing entries once their rows are passed, so slices must be
 * requested in ascending row order. Every queue field becomes null once it is empty.
 */
package app.layout;

import app.font.cff.DataBlockReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

// Prepares a sheet for rendering: computes its used bounds and hands merged blocks,
// hyperlinks, ranges, drawables and anchored items to each row slice.
class SheetRenderer
{
	/**
	 * Sheet being laid out; every scan in this class reads its cells, rows, columns, shapes and
	 * models.
	 */
	private Sheet sheet = null;
	private int sheetIndex = 0;
	/**
	 * Anchored items waiting for the slice whose row equals their range's first row;
	 * attachAnchored removes each one as it is handed out.
	 */
	ArrayList pendingAnchors;
	/**
	 * Name map taken out of the context's name maps for this sheet name; the constructor removes
	 * it from the context, so only this renderer holds it.
	 */
	HashMap existingNames;
	/**
	 * This sheet's hyperlinks, sorted by RuleComparator; attachRules removes them as rows pass.
	 */
	private ArrayList sortedRules = null;
	/**
	 * Merged ranges as CellNode entries, kept sorted by BoundsComparator(1) through insertBlock,
	 * so equal entries are stored once.
	 */
	private ArrayList pendingBlocks;
	/**
	 * Target ranges of document hyperlinks that resolve into this sheet, sorted by
	 * BoundsComparator(0).
	 */
	private ArrayList mergedRanges = null;
	/**
	 * Shared sorted list of positioned items: both drawn shapes and sparklines are inserted here
	 * through insertSorted.
	 */
	private ArrayList sparklines = null;
	/**
	 * Used area: the given range in reuse mode, otherwise built from minRow, minCol, maxRow and
	 * lastRow.
	 */
	private CellRange cachedBounds;
	private int maxRow = 0;
	/**
	 * Holds the last column index, not a row: it is filled from computeRowHeight, which returns a
	 * column, or from cachedBounds.lastColumn.
	 */
	private int lastRow = -1;
	/**
	 * minCol and minRow change only in reuse mode; otherwise they stay 0, so the computed bounds
	 * start at the top-left cell.
	 */
	int minCol = 0;
	int minRow = 0;
	/**
	 * Column layout runs produced by collectLayouts, one entry per run of joinable columns from
	 * column 0 to lastRow.
	 */
	private ArrayList columnLayouts = new ArrayList();
	private long stamp;
	int pageCount;
	RenderContext context = null;
	HashMap pendingNames = null;
	/**
	 * True when the bounds come from the options or the print area instead of a scan of the sheet.
	 */
	private boolean reuseMode = false;
	/**
	 * Style indexes already found distinct, mapped to a marker; matchesStyle reads it as a cache.
	 */
	private HashMap checkedTypes = new HashMap();
	IntStack ruleSet = new IntStack();
	/**
	 * Cache of written drawing items used to reuse an image path for identical shapes; created
	 * only when the sheet has more than 4096 shapes.
	 */
	ArrayList recentEntries;

	// Collects everything the row slices need from the sheet
	SheetRenderer(RenderContext context, Sheet sheet, RenderOptions flags)
	{
	  this.sheet = sheet;
	  this.pendingAnchors = new ArrayList();
	  this.sheetIndex = sheet.getIndex();
	  this.context = context;
	  // The map is looked up by sheet name and removed from the context right after, so a second
	  // renderer for the same name would find none.
	  this.existingNames = (HashMap)context.getNameMaps().get(this.getSheet().getName());
	  if (this.existingNames != null)
	  context.getNameMaps().remove(sheet.getName());
	  // Must run before prepareSheet and the bounds step, since it sets cachedBounds and
	  // reuseMode, which decide which branch fills the bounds.
	  this.reuseMode = this.useSheetRange(flags);
	  this.buildNameMap();
	  this.prepareSheet(this.sheet);
	  // Models whose rows or columns are all hidden are removed before anything else reads the
	  // models.
	  this.dropFilteredItems(flags);
	  if (this.reuseMode)
	  {
	    // In reuse mode the range is copied as is; lastRow takes the last column of the range.
	    this.lastRow = this.cachedBounds.lastColumn;
	    this.maxRow = this.cachedBounds.lastRow;
	    this.minCol = this.cachedBounds.firstColumn;
	    this.minRow = this.cachedBounds.firstRow;
	  }
	  else
	  {
	    // Row bound first: the last used row, then raised toward the display range if the gap is
	    // at most 1000 rows.
	    this.maxRow = this.computeMaxRow();
	    ObjectData s = sheet.getCells().getDisplayRange();
	    this.updateMaxRow(s);
	    // Column bound: the last used column, then raised toward the display range if the gap is
	    // at most 20 columns.
	    this.lastRow = this.computeRowHeight();
	    this.updateLastRow(s);
	    SheetColumns oe = sheet.getCells().getColumns();
	    StyleList d = oe.getTail();
	    // The tail entry stands for every column from its index to the last one, so a hidden tail
	    // cuts lastRow to the column before it. Example: a hidden tail from column 10 gives 9.
	    if (d != null && d.isHidden() && d.getIndex() > 1)
	      this.lastRow = d.getIndex() - 1;
	    this.cachedBounds = CellRange.of(this.minRow, this.minCol, this.maxRow, this.lastRow);
	  }
	  // Files for shapes and sparklines are produced only when there is a writer or output is
	  // inline; otherwise the item list stays null.
	  if (context.writer != null || context.options.isInline())
	  {
	    String h = IntParser.format(sheet.getIndex());
	    this.collectDrawables(h);
	    this.addSparklines(h);
	  }
	  // Runs after the bounds are final, since the oversize test reads lastRow and maxRow.
	  this.limitOversize(flags);
	  this.collectMergedBounds();
	  this.sortRules();
	  this.collectMatchingBounds();
	  // collectLayouts walks columns 0 through lastRow, so it needs the final column bound.
	  this.collectLayouts();
	  this.addFinalShape();
	}

	// Queues the sheet's anchored item, if it has one
	private void addFinalShape()
	{
	  if (this.sheet.hasAnchor())
	    this.pendingAnchors.add(this.sheet.getAnchor());
	}

	// Writes the shape's image to a new output entry and returns its path
	private String registerFile(SheetContext so, String h)
	{
	  RenderContext ctx = this.context;
	  RenderOptions flags = ctx.options;
	  String fileName = ctx.resolvePath(h);
	  // Inline output needs only the resolved path; no entry is opened and nothing is written.
	  if (flags.isInline())
	    return fileName;
	  HyperlinkInfo link = new HyperlinkInfo();
	  link.isFile = true;
	  link.path = fileName;
	  this.context.entries.begin(link);
	  // The finally block closes the entry even when writeImage throws, and the exception still
	  // reaches collectDrawables, which falls back to a stored image.
	  try
	  {
	    so.writeImage(link.getStream(), flags.getImageFormat());
	  }
	  finally
	  {
	    this.context.entries.end(link);
	  }
	  return this.context.relativePath(link);
	}

	// Maps each name entry of the sheet to its position
	private void buildNameMap()
	{
	  this.pendingNames = new HashMap();
	  AbstractItemList names = this.sheet.nameList;
	  if (names == null || names.getCount() == 0)
	    return;
	  this.sheet.getCells();
	  int count = this.sheet.getNameEntries().getCount();
	  int i = 0;
	  while (i < count)
	  {
	    NameEntry entry = this.sheet.getNameEntries().get(i);
	    // The pre-increment gives 1-based positions: the first entry gets 1, the second 2. Entries
	    // with the same name and scope share a key, so the later one replaces the earlier.
	    this.pendingNames.put(NameKeys.makeKey(entry.getName(), entry.getScope()), new NameInfo(entry, this.sheetIndex, ++i));
	  }
	}

	// Returns the layout entry for a column, or a standard one when none is stored
	private LayoutEntry getLayoutEntry(int i)
	{
	  StyleList d;
	  int j;


	  j = this.sheet.getCells().getColumns().indexOf(i);
	  // A negative index means the column has no stored entry; such columns get the standard
	  // layout.
	  if (j < 0)
	    return this.fallbackLayout(i);
	  d = this.sheet.getCells().getColumns().getAt(j);
	  return this.toLayout(d);
	}

	// Returns whether the first stored row within the range is hidden
	private boolean isMarkedBlock(CellRange f)
	{
	  RowList g;
	  int index;


	  g = this.getSheet().getCells().getRows();
	  index = g.indexOf(f.firstRow, f.lastRow);
	  // Rows without a stored entry count as not hidden, so a range whose rows are all unstored is
	  // not split.
	  if (index == -1)
	    return false;
	  if (!g.getAt(index).isHidden())
	    return false;
	  return true;
	}

	// Renders sparklines as image files and adds them to the sorted sparkline list
	private void addSparklines(String h)
	{
	  AbstractItemList sparks;
	  int i;


	  sparks = this.sheet.sparklineGroups;
	  if (sparks == null || sparks.getCount() == 0)
	    return;
	  // Runs after collectDrawables, so sparkline items are merged by position into the list that
	  // already holds shapes.
	  for (i = 0; i < this.sheet.sparklineGroups.getCount(); i++)
	  {
	    SparklineGroup gb1 = this.sheet.sparklineGroups.get(i);
	    for (int j = 0; j < gb1.getSparklines().getCount(); j++)
	    {
	      Sparkline sl = gb1.getSparklines().get(j);
	      String file = this.writeSparklineFile(sl, h, i, j);
	      PositionedItem item = new PositionedItem(j, file);
	      item.setPosition(sl.getRow(), sl.getColumn(), this.getSheet().getCells());
	      this.insertSorted(item, j);
	    }
	  }
	}

	// Creates slice layout and appends data for the given row
	SliceLayout createSlice(CellRef row, int cs, int ce)
	{
	  SliceLayout slice = new SliceLayout(this.context, this, row, cs, this.context.options, ce);
	  // Order matters: attachBlocks sets slice.blocks and slice.lastRow, which attachSparklines
	  // reads to decide whether items below the row belong to this slice.
	  if (this.pendingBlocks != null)
	    this.attachBlocks(slice);
	  if (this.sortedRules != null)
	    this.attachRules(slice);
	  if (this.mergedRanges != null)
	    this.attachMerged(slice);
	  if (this.sparklines != null)
	    this.attachSparklines(slice);
	  if (this.pendingAnchors != null)
	    this.attachAnchored(slice);
	  return slice;
	}

	// Takes a fixed range from the options or from the single print area; returns false when there is none
	private boolean useSheetRange(RenderOptions flags)
	{
	  CellRange r = null;
	  // A range from the options takes precedence over the print area.
	  if (!flags.hasRange(this.sheet))
	  {
	    if (!flags.usePrintArea() || this.sheet.getPrintAreaMode() != 1)
	      return false;
	    ObjectData[] a = this.sheet.getPageSetup().getPrintAreas(false);
	    // Only a single print area is accepted; several areas or none leave the bounds to be
	    // scanned.
	    if (a == null || a.length > 1)
	      return false;
	    r = a[0].getRange();
	  }
	  else
	    r = flags.getRange();
	  this.cachedBounds = r;
	  return true;
	}

	// Returns true when every column within the model's range is hidden
	private boolean hasFreeRow(SheetModel model)
	{
	  CellRange range = model.getRange();
	  SheetColumns columns = this.getSheet().getCells().getColumns();
	  int count = columns.getCount();
	  int next = range.firstColumn;
	  // Stored columns are read in index order. A column of the range with no stored entry counts
	  // as visible, unless a hidden tail entry covers it.
	  for (int i = 0; i < count; i++)
	  {
	    StyleList column = columns.getAt(i);
	    if (column.getIndex() >= range.firstColumn)
	    {
	      if (column.getIndex() > range.lastColumn)
	        break;
	      if (column.getIndex() != next || !column.isHidden())
	        return false;
	      next++;
	    }
	  }
	  StyleList tail = columns.getTail();
	  // A hidden tail stands for all columns from its index on. Example: range columns 2 to 4,
	  // columns 2 and 3 stored hidden, hidden tail from 4: next ends at 4, which the tail covers,
	  // so the result is true. If column 3 were missing, column 4 would differ from next 3 and the
	  // result would be false.
	  if (tail != null && tail.isHidden() && next >= tail.getIndex())
	    return true;
	  return next > range.lastColumn;
	}

	// Merges consecutive matching column layout entries into runs
	private void collectLayouts()
	{
	  int i = 0;
	  LayoutEntry lastRow = null;
	  while (i <= this.lastRow)
	  {
	    LayoutEntry row;


	    row = this.getLayoutEntry(i);
	    // With hidden-column mode 1, hidden columns are skipped, so the columns on either side of
	    // a skipped one may join into one run.
	    if (!row.hidden || context.options.getHiddenColumnMode() != 1)
	    {
	      // canJoin decides whether the new column extends the current run; if it does, only the
	      // count grows and no entry is added.
	      if (lastRow != null && lastRow.canJoin(row))
	      {
	        lastRow.count++;
	      }
	      else
	      {
	        if (lastRow != null)
	          ListUtil.add(this.columnLayouts, lastRow);
	        lastRow = row;
	      }
	    }
	    i++;
	  }
	  // The last open run is not added inside the loop, so it is added here.
	  if (lastRow != null)
	    ListUtil.add(this.columnLayouts, lastRow);
	}

	// Moves the first anchored item starting on the slice's row into the slice
	private void attachAnchored(SliceLayout si)
	{
	  for (int i = 0; i < this.pendingAnchors.size(); i++)
	  {
	    ColorRef d = (ColorRef)this.pendingAnchors.get(i);
	    // Items whose first row differs stay queued; only one item is moved per call because of
	    // the break.
	    if (d.range.firstRow != si.row)
	      continue;
	    if (si.anchors == null)
	      si.anchors = new ArrayList();
	    si.anchors.add(d);
	    this.pendingAnchors.remove(i);
	    break;
	  }
	}

	// Refreshes the models that have not been refreshed yet
	private void prepareSheet(Sheet sheet)
	{
	  if (!sheet.needsRefresh())
	    return;
	  int  cc = sheet.getModels().getCount();
	  for (int c = 0; c < cc; c++)
	  {
	    SheetModel cf = sheet.getModels().get(c);
	    // Models already refreshed are skipped, so repeated preparation refreshes each model at
	    // most once.
	    if (cf.refreshed)
	      continue;
	    cf.refresh();
	  }
	}

	// Flags the options when the sheet is too large
	private void limitOversize(RenderOptions flags)
	{
	  // Only sets the flag; it never clears one set for an earlier sheet. Example: 2001 columns or
	  // 100001 rows mark the options oversized.
	  if (this.lastRow > 2000 || this.maxRow > 100000)
	    flags.setOversized(true);
	}

	// Moves the hyperlinks covering the slice's row into the slice and drops those already passed
	private void attachRules(SliceLayout si)
	{
	  int r = si.row;
	  si.hyperlinks = new ArrayList(this.sortedRules.size());
	  for (int i = 0; i < this.sortedRules.size(); i++)
	  {
	    Hyperlink2 uba = (Hyperlink2)this.sortedRules.get(i);
	    if (StringUtil.isEmpty(uba.address))
	      continue;
	    CellRange pa = uba.getRange();
	    // The break relies on the sorted order: later entries start even further down and cannot
	    // cover this row.
	    if (r < pa.firstRow)
	      break;
	    if (r <= pa.lastRow)
	    {
	      // A hyperlink whose target matches that of the link added just before it is not added
	      // again, so runs of links with the same target appear once.
	      if (si.hyperlinks.size() <= 0 || !((Hyperlink2)si.hyperlinks.get(si.hyperlinks.size() - 1)).target.matches(uba.target))
	        ListUtil.add(si.hyperlinks, uba);
	    }
	    // Every entry reached here is removed, both ones that end above the row and ones added to
	    // this slice, so a link spanning rows goes only to the first slice it meets. Entries with
	    // an empty address are skipped and stay in the list.
	    this.sortedRules.remove(i);
	    i--;
	  }
	  if (this.sortedRules.size() == 0)
	    this.sortedRules = null;
	}

	// Moves the ranges covering the slice's row into the slice and drops those already passed
	private void attachMerged(SliceLayout si)
	{
	  int r = si.row;
	  si.ranges = new ArrayList(this.mergedRanges.size());
	  for (int i = 0; i < this.mergedRanges.size(); i++)
	  {
	    CellRange range = (CellRange)this.mergedRanges.get(i);
	    // A covering range is added and then removed below, so it goes only to the first slice
	    // whose row falls inside it; ranges that end above the row are removed without being
	    // added.
	    if (r >= range.firstRow && r <= range.lastRow)
	      ListUtil.add(si.ranges, range);
	    else
	    {
	      if (r < range.firstRow)
	        break;
	      if (r <= range.lastRow)
	        continue;
	    }
	    this.mergedRanges.remove(i);
	    i--;
	  }
	  if (this.mergedRanges.size() == 0)
	    this.mergedRanges = null;
	}

	// Moves the items starting on the slice's row, or lying inside one of its blocks, into the slice
	private void attachSparklines(SliceLayout si)
	{
	  int r = si.row;
	  si.items = new ArrayList();
	  for (int i = 0; i < this.sparklines.size(); i++)
	  {
	    PositionedItem item = (PositionedItem)this.sparklines.get(i);
	    if (r == item.getRow())
	    {
	      this.sparklines.remove(i);
	      ListUtil.add(si.items, item);
	      i--;
	    }
	    else if (r < item.getRow())
	    {
	      // Items further down are kept unless they fall within the rows reached by this slice's
	      // blocks; the break relies on the list being ordered so that later items lie no higher.
	      if (si.lastRow < item.getRow() || si.blocks == null)
	        break;
	      for (int j = 0; j < si.blocks.size(); j++)
	      {
	        CellRange block = ((CellNode)si.blocks.get(j)).cell;
	        // The block must start at or before the item's first row and column and reach at least
	        // that row and column with its last row and column.
	        if (block.firstRow <= item.getRow()
	            && (block.lastRow >= item.getEndRow() || block.lastRow >= item.getRow() && block.lastRow < item.getEndRow())
	            && block.firstColumn <= item.getColumn()
	            && (block.lastColumn >= item.getEndColumn() || block.lastColumn < item.getEndColumn() && block.lastColumn >= item.getColumn()))
	        {
	          this.sparklines.remove(i);
	          ListUtil.add(si.items, item);
	          i--;
	        }
	      }
	    }
	    else if (r > item.getRow())
	    {
	      // Items above the slice's row were never claimed by an earlier slice and are dropped.
	      this.sparklines.remove(i);
	      i--;
	    }
	  }
	  if (this.sparklines.size() == 0)
	    this.sparklines = null;
	}

	// Collects the merged ranges, splitting those that start on hidden rows
	private void collectMergedBounds()
	{
	  RegionList list = this.sheet.getCells().mergedCells;
	  BoundsComparator comparator = new BoundsComparator(1);

	  int i, sc;

	  sc = list.getCount();
	  if (sc == 0)
	  {
	    this.pendingBlocks = null;
	    return;
	  }
	  // insertBlock adds to this list, so it must exist before the loop.
	  this.pendingBlocks = new ArrayList();
	  for (i = 0; i < sc; i++)
	  {
	    CellRange r = list.getRange(i);
	    if (this.isMarkedBlock(r))
	    {
	      // A range whose first stored row is hidden is split into pieces; each piece becomes its
	      // own node.
	      ArrayList e = this.expandRun(CellRange.copyOf(r));
	      int qc = e.size();
	      CellNode sp = null;
	      for (int q = 0; q < qc; q++)
	      {
	        CellRange et = (CellRange)e.get(q);
	        CellNode eq = new CellNode(et);
	        this.insertBlock(eq, comparator);
	        // When there are several pieces, the last piece's next points back to the first piece,
	        // tying the split range together; a single piece gets no link.
	        if (q == 0)
	          sp = eq;
	        else if (q == qc - 1 && qc > 1)
	          eq.next = sp;
	      }
	    }
	    else
	      this.insertBlock(new CellNode(r), comparator);
	  }
	}

	// Builds the layout entry for a stored column
	private LayoutEntry toLayout(StyleList b)
	{
	  LayoutEntry a = new LayoutEntry();
	  a.column = b.getIndex();
	  a.styleIndex = b.getStyleIndex();
	  b.loadStyle();
	  a.width = this.columnWidth(b.getIndex());
	  if (b.isHidden())
	  {
	    a.hidden = true;
	    // Hidden columns report a width of 0 whatever the stored width.
	    a.width = 0;
	  }
	  // A column counts as standard only with style index 15 and exactly the sheet's standard
	  // width.
	  if (b.getStyleIndex() == 15 && a.width == this.sheet.getCells().getStandardWidth())
	    a.standard = true;
	  return a;
	}

	// Writes a sparkline image and returns its path, or returns the image encoded inline when no files are written
	private String writeSparklineFile(Sparkline sl, String h, int i, int j)
	{
	  RenderContext ctx = this.context;
	  RenderOptions flags = ctx.options;
	  if (!flags.isInline())
	  {
	    // The name is built from the sheet string h, the group index i and the sparkline index j,
	    // so each sparkline gets its own file.
	    String t = "Sparkline_" + h + "_" + IntParser.format(i) + "_" + IntParser.format(j) + ".";
	    t += CharUtils.getExtension(flags.getImageFormat());
	    String fileName = ctx.resolvePath(t);
	    HyperlinkInfo link = new HyperlinkInfo();
	    link.isFile = true;
	    link.path = fileName;
	    this.context.entries.begin(link);
	    sl.writeImage(link.getStream(), flags.getImageFormat());
	    this.context.entries.end(link);
	    return this.context.relativePath(link);
	  }
	  else
	  {
	    // Inline output returns the encoded image bytes from AngleMath.encode instead of a path;
	    // the buffer is closed in the finally block.
	    ByteBuffer2 eb = new ByteBuffer2();
	    try
	    {
	      sl.writeImage(eb, flags.getImageFormat());
	      return AngleMath.encode(eb.getBuffer(), 0, (int)eb.getLength());
	    }
	    finally
	    {
	      eb.close();
	    }
	  }
	}

	// Sorts the sheet's hyperlinks for attachment row by row
	private void sortRules()
	{
	  Hyperlink2[] ra;
	  SheetList rules = this.sheet.getHyperlinks();
	  int rc = rules.getCount();
	  if (rc == 0)
	  {
	    this.sortedRules = null;
	    return;
	  }
	  ra = new Hyperlink2[rc];
	  // The hyperlinks are copied in reverse order before sorting; Arrays.sort on objects is
	  // stable, so links that compare equal end up in reverse of the sheet's order.
	  for (int i = rc - 1, j = 0; i >= 0; i--, j++)
	    ra[j] = rules.get(i);
	  Arrays.sort(ra, new RuleComparator());
	  this.sortedRules = new ArrayList(rc);
	  for (int i = 0; i < rc; i++)
	    ListUtil.add(this.sortedRules, ra[i]);
	}

	// Collects the sorted target ranges of the hyperlinks that point into this sheet
	private void collectMatchingBounds()
	{
	  ArrayList list = this.context.getHyperlinks();
	  int i, j, sc;
	  sc = list.size();
	  if (sc == 0)
	  {
	    this.mergedRanges = null;
	    return;
	  }
	  CellRange[] ra = new CellRange[sc];
	  for (i = 0, j = 0; i < sc; i++)
	  {
	    Hyperlink2 bq = (Hyperlink2)list.get(i);
	    String[] d = new String[1];
	    CellRange[] sb = new CellRange[1];
	    // resolveTarget reports through the one-element arrays the target sheet name and range;
	    // links that fail to resolve or point at another sheet are skipped.
	    boolean c = CharUtils.resolveTarget(this.context.document.getWorksheets(), bq, d, sb);
	    String siteName = d[0];
	    CellRange o = sb[0];
	    if (!c || !StringUtil.areEqual(siteName, this.sheet.getName()))
	      continue;
	    ra[j++] = o;
	  }
	  // When no target falls in this sheet, mergedRanges stays null and no range is handed to
	  // slices.
	  if (j == 0)
	    return;
	  // Only the first j slots are filled, so only that prefix is sorted and copied.
	  Arrays.sort(ra, 0, j + 0, new BoundsComparator(0));
	  this.mergedRanges = new ArrayList(j);
	  for (i = 0; i < j; i++)
	    ListUtil.add(this.mergedRanges, ra[i]);
	}

	// Writes an embedded image and records its path under the image index
	private void writeImageFile(ImageData z, int rid, RenderOptions flags)
	{
	  byte[] ba;

	  int t = z.getType();
	  String d = ImageUtils.getExtension(t);
	  // An unknown image type is written as type 5 with the ".jpg" extension.
	  if (d == null)
	  {
	    t = 5;
	    d = ".jpg";
	  }
	  String fileName = "image" + CharUtils.pad(rid, 3) + d;
	  fileName = this.context.resolvePath(fileName);
	  // The resolved path is recorded first, so inline output gets a path without any bytes being
	  // written; otherwise it is replaced below by the relative path of the written entry.
	  this.context.getImagePaths().put(rid, fileName);
	  if (this.context.options.isInline())
	    return;
	  ba = z.getBytes();
	  // Type 6 bytes are passed through DataBlockReader; if reading fails or yields no data, the
	  // original bytes are written unchanged.
	  if (t == 6)
	  {
	    try
	    {
	      DataBlockReader dc = new DataBlockReader();
	      dc.read(new ByteBuffer2(ba));
	      byte[] a = dc.getData();
	      if (a != null)
	        ba = a;
	    }
	    catch (Exception _e)
	    {
	    }
	  }
	  HyperlinkInfo link = new HyperlinkInfo();
	  link.isFile = true;
	  link.path = fileName;
	  this.context.entries.begin(link);
	  link.stream.write(ba, 0, ba.length);
	  this.context.getImagePaths().put(rid, this.context.relativePath(link));
	  this.context.entries.end(link);
	}

	// Collects the sheet's drawable shapes together with the files that render them
	private void collectDrawables(String h)
	{
	  int size, j;
	  boolean addToRE;
	  PositionedItem item;


	  Container cells = this.sheet.getShapes();
	  if (cells == null || cells.getCount() == 0)
	    return;
	  RenderOptions flags = this.context.options;
	  ObjectResolver ra = flags.getResolver();
	  size = cells.getCount();
	  // Entries are cached only on sheets with more than 4096 shapes; below that, recentEntries
	  // stays null and no lookup happens.
	  if (size > 4096)
	    this.recentEntries = new ArrayList();

	  for (j = 0; j < size; j++)
	  {
	    String filePath = null;

	    SheetContext so = cells.get(j);
	    if (so.getType() == 25)
	      continue;
	    // In reuse mode shapes outside the given bounds are skipped before the visibility test.
	    if (this.isReuse() && CharUtils.isOutside(so, this.cachedBounds))
	      continue;
	    else if (!this.isRenderable(so))
	      continue;

	    // When the options provide a resolver, its answer replaces the file logic: a String result
	    // is the path, and any other result leaves the shape out.
	    if (ra != null)
	    {
	      Object ad = ra.resolve(new ObjectHolder(so));
	      if (ad != null && ad instanceof String)
	        filePath = (String)ad;

	      addToRE = true;
	    }
	    else
	    {
	      PictureCell picture = ObjectLookup.castOrNull(so, PictureCell.class);
	      addToRE = true;

	      // specific logic for PictureCell
	      if (picture != null)
	      {
	        // A linked picture whose picture index is outside 1 to the image count uses its source
	        // path, if one is set.
	        if (picture.isLinked()
	            && (picture.getPictureIndex() < 1 || picture.getPictureIndex() > this.sheet.workbook.getImageStore().getImages().getCount())
	            && !StringUtil.isEmpty(picture.getSourcePath()))
	          filePath = picture.getSourcePath();
	        else if (this.recentEntries != null && this.recentEntries.size() < 64 && !flags.isInline())
	          for (int q = 0; q < this.recentEntries.size(); q++)
	          {
	            item = (PositionedItem)this.recentEntries.get(q);
	            if (picture.matchesImage(item.getSource()))
	            {
	              filePath = item.getLabel();
	              addToRE = false;
	              break;
	            }
	          }
	      }
	      else
	      {
	        // Non-picture shapes look up the cache only on sheets with more than 1024 shapes; a
	        // match reuses its path and keeps the shape out of the cache.
	        if (size > 1024 && this.recentEntries != null && this.recentEntries.size() < 256 && !flags.isInline())
	          for (int q = 0; q < this.recentEntries.size(); q++)
	          {
	            item = (PositionedItem)this.recentEntries.get(q);
	            if (so.matchesImage(item.getSource()))
	            {
	              filePath = item.getLabel();
	              addToRE = false;
	              break;
	            }
	          }
	      }
	      // With no path yet, the shape either has a stored image (index not -1) or is rendered to
	      // its own file.
	      if (filePath == null)
	      {
	        int i = CharUtils.getImageIndex(so, flags);

	        // no stored image: render the shape itself
	        if (i == -1)
	        {
	          String fileName = CharUtils.getShapePrefix(so.getType()) + h + "_" + IntParser.format(j) + ".";
	          fileName += CharUtils.getExtension(flags.getImageFormat());
	          filePath = CharUtils.sanitize(fileName);
	          try
	          {
	            filePath = this.registerFile(so, filePath);
	          }
	          catch (Exception e)
	          {
	            // If rendering fails, image objects (type 24) and pictures (type 8) fall back to
	            // their stored image, converted from 1-based to 0-based; other types keep i at -1,
	            // the path stays null and the shape is dropped.
	            filePath = null;
	            int type = so.getType();
	            switch (type)
	            {
	              case 24:
	                ImageObject image = (ImageObject)so;
	                i = image.getImageIndex() - 1;
	                break;

	              case 8:
	                PictureCell pc = (PictureCell)so;
	                i = pc.getPictureIndex() - 1;
	                break;

	            }
	          }
	        }
	        if (i != -1)
	        {
	          // Each stored image is written once per context; later shapes with the same index
	          // reuse the recorded path.
	          if (this.context.getImagePaths().get(i) == null)
	          {
	            ImageData z = ImageData.from(this.sheet.workbook.getImageStore().getImages().getItem(i));
	            this.writeImageFile(z, i, flags);
	          }
	          filePath = (String)this.context.getImagePaths().get(i);
	        }
	      }
	    }
	    if (filePath != null)
	    {
	      item = new PositionedItem(so, j, filePath);
	      this.insertSorted(item, j);
	      // At most 65 entries are cached, and only for paths not already taken from the cache.
	      if (addToRE && !flags.isInline())
	        if (this.recentEntries != null && recentEntries.size() < 65)
	          this.recentEntries.add(item);
	    }
	  }
	}

	// Returns true when every stored row within the model's range is hidden
	private boolean isEmptyAt(SheetModel model)
	{
	  CellRef  row;
	  CellRange l = model.getRange();
	  RowList set = getSheet().getCells().getRows();
	  // A value of -1 means no stored row lies in the range, which counts as not empty; unstored
	  // rows in the range are not checked.
	  int idx = set.indexOf(l.firstRow, l.lastRow);
	  if (idx == -1)
	    return false;
	  int sc = set.getCount();
	  for (int i = idx; i < sc; i++)
	  {
	    row = set.getAt(i);
	    if (row.getRowNumber() > l.lastRow)
	      break;
	    if (!row.isHidden())
	      return false;
	  }
	  return true;
	}

	// Returns true when a formatted cell of the row has a style distinct from the default one
	private boolean hasVisibleRun(CellRef key)
	{
	  for (Cell cell : (Iterable<Cell>)key)
	  {
	    // Only cells with a format are compared; matchesStyle caches the style indexes found
	    // distinct.
	    if (cell.hasFormat())
	      if (this.matchesStyle(cell.getColumn(), cell.getStyleIndex(), this.sheet.workbook.getDefaultStyle()))
	        return true;
	  }
	  return false;
	}

	// Returns whether the shape is visible and large enough to render
	private boolean isRenderable(SheetContext so)
	{
	  if (so.isHidden() || so.isGrouped() || !so.isPrintable())
	    return false;
	  if (so.getWidthPixels() <= 0 && so.getHeightPixels() <= 0)
	    return false;
	  Rect3 r = so.getSize();
	  if (r.getWidth() <= 0 && r.getHeight() <= 0)
	    return false;
	  // With empty-shape skipping on, shapes of type 2 or 6 without text are kept only if they
	  // have a fill or a line.
	  if (this.context.options.skipEmptyShapes())
	  {
	    int t = so.getType();
	    if (t == 2 || t == 6)
	      if (StringUtil.isEmpty(so.getText()))
	      {
	        if (so.hasFill() || so.hasLine())
	          return true;
	        return false;
	      }
	  }
	  return true;
	}

	// Returns the part of the range covered by the run of hidden rows at its start
	private CellRange extendBounds(CellRange range)
	{
	  int eq = range.firstRow - 1;
	  RowList row = getSheet().getCells().getRows();
	  // Called only for ranges that isMarkedBlock accepted, so the index is a stored hidden row
	  // within the range.
	  int i = row.indexOf(range.firstRow, range.lastRow);
	  int sc = row.getCount();
	  while (i < sc)
	  {
	    CellRef set = row.getAt(i);
	    if (set.getRowNumber() > range.lastRow || !set.isHidden())
	      break;
	    if (set.isHidden())
	      eq++;
	    i++;
	  }
	  // eq counts consecutive hidden stored rows from the first one. Example: range rows 10 to 20,
	  // stored rows 10 and 11 hidden, 12 visible: eq goes 9, 10, 11, giving rows 10 to 11.
	  return CellRange.of(range.firstRow, range.firstColumn, eq, range.lastColumn);
	}

	// Splits a range that starts on hidden rows into pieces
	private ArrayList expandRun(CellRange range)
	{
	  CellRange head = this.extendBounds(range);
	  ArrayList list = new ArrayList();
	  ListUtil.add(list, range);
	  // The list starts with the full range; the leading hidden part is passed to splitFrom
	  // together with it.
	  head.splitFrom(0, list);
	  return list;
	}

	// Returns a standard layout entry for a column that has no stored entry
	private LayoutEntry fallbackLayout(int row)
	{
	  LayoutEntry entry = new LayoutEntry();
	  entry.column = row;
	  entry.styleIndex = 15;
	  this.sheet.getStandardStyle().update();
	  entry.width = this.sheet.getCells().getStandardWidth();
	  entry.standard = true;
	  return entry;
	}

	// Finds the last row holding content, styled empty rows near the data, merged areas or shapes
	private int computeMaxRow()
	{
	  Cells cells = this.sheet.getCells();
	  int last = cells.getMaxDataRow();
	  int columnCount;
	  // The array is sized by the highest stored column index plus one, so every stored column's
	  // index fits.
	  if (cells.getColumns().getCount() > 0)
	    columnCount = cells.getColumns().getAt(cells.getColumns().getCount() - 1).getIndex() + 1;
	  else
	    columnCount = 1;
	  boolean[] hiddenColumns = new boolean[columnCount];
	  Iterator iterator = cells.getColumns().iterator();
	  int i = 0;
	  int hiddenCount = 0;
	  while (iterator.hasNext())
	  {
	    StyleList column = (StyleList)iterator.next();
	    if (column.isHidden())
	    {
	      hiddenColumns[column.getIndex()] = true;
	      hiddenCount++;
	    }
	  }
	  // Rows are scanned from the bottom up, and the scan stops at the first row that counts or at
	  // the last data row.
	  rows:
	  for (int r = cells.getRows().getCount() - 1; r >= 0; r--)
	  {
	    CellRef row = cells.getRows().getAt(r);
	    if (row.getRowNumber() <= last)
	      break;
	    // A non-blank row counts unless the exception below applies. A blank row counts only if it
	    // lies fewer than 32 rows below the data and has a distinct style. Example: last data row
	    // 100, styled blank row 120 counts, row 140 does not.
	    if (!row.isBlank())
	    {
	      // Past row 4096, with hidden-column mode 1 and fewer cells than hidden columns, a row
	      // whose every cell lies in a hidden column is passed over.
	      if (row.getRowNumber() > 4096 && this.context.options.getHiddenColumnMode() == 1 && row.size() < hiddenCount)
	      {
	        // rows whose cells all lie in hidden columns do not count
	        boolean allHidden = true;
	        Iterator rowCells = row.iterator();
	        while (rowCells.hasNext())
	        {
	          int column = ((Cell)rowCells.next()).getColumn();
	          if (column < columnCount && hiddenColumns[column])
	            continue;
	          allHidden = false;
	          break;
	        }
	        if (allHidden)
	          continue rows;
	      }
	    }
	    else if (row.getRowNumber() >= last + 32 || !this.hasVisibleRun(row))
	      continue;
	    last = row.getRowNumber();
	    break;
	  }
	  RegionList areas = this.sheet.getCells().mergedCells;
	  // Only the last merged range is read, and only if it ends within the sheet's maximum row.
	  if (areas != null && areas.getCount() > 0)
	  {
	    CellRange range = areas.getRange(areas.getCount() - 1);
	    int end = range.lastRow;
	    if (last < end && end <= this.sheet.getCells().getMaxRow())
	      last = range.lastRow;
	  }
	  Container shapes = this.sheet.getShapes();
	  if (shapes != null && shapes.getCount() > 0)
	  {
	    // i is still 0 here; the earlier loop never changes it, so every shape is checked. Shapes
	    // of type 25 use their anchor cell's row.
	    for (; i < shapes.getCount(); i++)
	    {
	      SheetContext shape = shapes.get(i);
	      if (!shape.isHidden())
	      {
	        int end;
	        if (shape.getType() != 25)
	          end = shape.getLowerRightRow();
	        else
	          end = ((AnchoredShape)shape).getAnchorCell().getRow();
	        if (end > last)
	          last = end;
	      }
	    }
	  }
	  // The result is capped at 1048575.
	  return last > 1048575 ? 1048575 : last;
	}

	// Finds the last column holding content, overflowing text, styled cells, merged areas or shapes
	private int computeRowHeight()
	{
	  Cells cells = this.sheet.getCells();
	  int maxColumn = 0;
	  for (int r = 0; r < cells.getRows().getCount(); r++)
	  {
	    CellRef row = cells.getRows().getAt(r);
	    int lastColumn = -1;
	    // Cells are read from right to left, so the first one that counts gives the row's
	    // rightmost used column.
	    for (int c = row.size() - 1; c >= 0; c--)
	    {
	      Cell cell = row.getCellAtIndex(c);
	      if (lastColumn == -1)
	        lastColumn = cell.getColumn();
	      // The first cell not of type 3 decides the row: its column, possibly widened by
	      // overflowing text, is taken and the scan ends.
	      if (cell.getType() != 3)
	      {
	        int column = cell.getColumn();
	        CellStyle2 style = cell.getStyle();
	        if (!style.isWrapText() && cell.getType() == 5)
	        {
	          String text = cell.getText();
	          int textWidth;
	          if (cell.isRichText())
	          {
	            ArrayList runs = cell.getRuns();
	            textWidth = 0;
	            for (int k = 0; k < runs.size(); k++)
	            {
	              TextRun2 run = (TextRun2)runs.get(k);
	              // Each run's measured width is stored on the run as well as added to the total.
	              textWidth += run.width = this.context.getMeasurer().measureRun(run.style, run.text);
	            }
	          }
	          else if (text.indexOf("\n") != -1)
	          {
	            String[] lines = StringUtil.split(text, '\n');
	            textWidth = 0;
	            for (int k = 0; k < lines.length; k++)
	            {
	              int lineWidth = this.context.getMeasurer().measureText(style, lines[k]);
	              if (lineWidth > textWidth)
	                textWidth = lineWidth;
	            }
	          }
	          else
	            textWidth = this.context.getMeasurer().measureText(style, text);
	          int width = this.columnWidth(column);
	          // text wider than its column spills into the following columns
	          if (width != 0 && textWidth > width)
	          {
	            // Overflow may extend the column by at most 128, and only while the current
	            // maximum is below that limit.
	            int limit = column + 128;
	            if (maxColumn < limit)
	            {
	              int overflow = textWidth - width;
	              if (style.getHorizontalAlignment() == 1802)
	                overflow /= 2;
	              // spread receives the next column and the excess width and reports in span[0]
	              // the column the text reaches. Example: column 3, width 64, text 200 wide: the
	              // excess is 136 (68 with alignment 1802); if spread reports 5, the column
	              // becomes 5, capped at 131.
	              int[] span = {column + 1, 0, overflow};
	              cell.cells.columnInfo.spread(span);
	              int reached = span[0];
	              if (reached > column)
	              {
	                if (reached > limit)
	                  column = limit;
	                else
	                  column = reached;
	              }
	            }
	          }
	        }
	        if (maxColumn < column)
	          maxColumn = column;
	        break;
	      }
	      // Type 3 cells count only when their style differs from the context's default style; the
	      // first such cell ends the row.
	      if (maxColumn < cell.getColumn() && this.matchesStyle(cell.getColumn(), cell.getStyleIndex(), this.context.getDefaultStyle()))
	      {
	        maxColumn = cell.getColumn();
	        break;
	      }
	    }
	  }
	  RegionList areas = this.sheet.getCells().mergedCells;
	  if (areas != null)
	  {
	    for (int r = 0; r < areas.getCount(); r++)
	    {
	      CellRange range = areas.getRange(r);
	      // A merged range extends the bound only if its bottom-right cell has a distinct style
	      // and the current maximum is within the sheet's column limit.
	      if (maxColumn < range.lastColumn && maxColumn <= this.sheet.getColumnLimits().getMaxColumn() && this.hasDistinctCornerStyle(range))
	        maxColumn = range.lastColumn;
	    }
	  }
	  Container shapes = this.sheet.getShapes();
	  if (shapes != null && shapes.getCount() > 0)
	  {
	    for (int i = 0; i < shapes.getCount(); i++)
	    {
	      SheetContext shape = shapes.get(i);
	      // Anchored shapes, hidden shapes and shapes with a zero width or height are ignored; the
	      // column is capped at 16383.
	      if (!(shape instanceof AnchoredShape) && shape.getSize().getWidth() != 0.0F && shape.getSize().getHeight() != 0.0F && !shape.isHidden())
	      {
	        int column = shape.getLowerRightColumn();
	        if (column > maxColumn)
	        {
	          if (column > 16383)
	            maxColumn = 16383;
	          else
	            maxColumn = column;
	        }
	      }
	    }
	  }
	  return maxColumn <= 16383 ? maxColumn : 16383;
	}

	// Returns true when the bottom-right cell of the range has a style distinct from the default one
	private boolean hasDistinctCornerStyle(CellRange range)
	{
	  int styleIndex = this.sheet.getCells().getStyleIndex(range.lastRow, range.lastColumn);
	  CellStyle2 style = this.sheet.workbook.getDefaultStyle();
	  return this.matchesStyle(range.lastColumn, styleIndex, style);
	}

	// Raises the maximum row to the display range's last row when the gap is small
	private void updateMaxRow(ObjectData s)
	{
	  int lastIdx;
	  if (s == null)
	    lastIdx = 1;
	  else
	    lastIdx = s.range.lastRow;
	  // Example: maxRow 50 and display last row 900 give 900; a display last row of 2000 leaves
	  // 50, since the gap of 1950 exceeds 1000. A null display range gives 1, which raises only a
	  // maxRow of 0.
	  if (lastIdx > this.maxRow)
	  {
	    if (lastIdx - this.maxRow <= 1000)
	      this.maxRow = lastIdx;
	  }
	}

	// Raises the last column to the display range's last column, capped by the stored columns, when the gap is small
	private void updateLastRow(ObjectData s)
	{
	  int lastRow;
	  if (s == null)
	    lastRow = 1;
	  else
	    lastRow = s.range.lastColumn;
	  SheetColumns oe = this.sheet.getCells().getColumns();
	  // The display column is capped by the highest stored column index. Example: lastRow 5,
	  // display last column 30, last stored column 12: the result is 12, since the gap of 7 is at
	  // most 20.
	  if (oe.getCount() > 0)
	  {
	    StyleList d = oe.getAt(oe.getCount() - 1);
	    lastRow = Math.min(lastRow, d.getIndex());
	  }

	  if (lastRow > this.lastRow)
	  {
	    int diff = lastRow - this.lastRow;
	    if (diff <= 20)
	      this.lastRow = lastRow;
	  }
	}

	// Removes models whose rows or columns are all hidden, as the options request
	private void dropFilteredItems(RenderOptions flags)
	{
	  if (flags == null)
	    return;
	  int cs = this.sheet.getModels().getCount();

	  if (flags.getHiddenRowMode() == 1)
	  {
	    // Models are walked from the end so that removeAt does not shift the ones still to be
	    // checked.
	    for (int i = cs - 1; i >= 0; i--)
	    {
	      SheetModel cf = this.sheet.models.get(i);

	      if (this.isEmptyAt(cf))
	      {
	        this.sheet.models.removeAt(i);
	      }
	    }
	  }
	  if (flags.getHiddenColumnMode() == 1)
	  {
	    // The count is read again, since the row pass may have removed models.
	    for (int i = this.sheet.getModels().getCount() - 1; i >= 0;  i--)
	    {
	      SheetModel  cf = this.sheet.models.get(i);

	      if (this.hasFreeRow(cf))
	        this.sheet.models.removeAt(i);
	    }
	  }
	}

	// Moves the merged blocks covering the slice's row into the slice, ordered by column
	private void attachBlocks(SliceLayout si)
	{
	  int r = si.row;
	  // xd holds the last column of the block most recently appended, so a block starting left of
	  // it is inserted in column order instead.
	  int xd = -1;
	  si.blocks = new ArrayList(this.pendingBlocks.size());
	  int rd = r;
	  for (int j = 0; j < this.pendingBlocks.size(); j++)
	  {
	    CellNode pe = (CellNode)this.pendingBlocks.get(j);
	    CellRange f = pe.cell;
	    if (r < f.firstRow)
	      break;
	    if (r <= f.lastRow)
	    {
	      // The block goes before the first attached block with a greater first column.
	      if (f.firstColumn < xd)
	      {
	        for (int i = 0; i < si.blocks.size(); i++)
	          if (((CellNode)si.blocks.get(i)).cell.firstColumn > f.firstColumn)
	          {
	            si.blocks.add(i, pe);
	            break;
	          }
	      }
	      else
	      {
	        si.blocks.add(pe);
	        xd = f.lastColumn;
	      }

	      // Multi-row blocks stay queued for the following rows and raise rd to their last row;
	      // single-row blocks fall through and are removed.
	      if (f.firstRow != f.lastRow)
	      {
	        if (f.lastRow > rd)
	          rd = f.lastRow;
	        continue;
	      }
	    }
	    else
	    {
	      if (r < f.firstRow)
	        break;
	      if (r <= f.lastRow)
	        continue;
	    }
	    // Blocks ending above the row, and single-row blocks already attached, are removed; the
	    // index steps back to match the shift.
	    this.pendingBlocks.remove(j);
	    j--;
	  }
	  // The slice's last row is the furthest last row among multi-row blocks covering it, or the
	  // row itself. Example: row 5 with a block over rows 5 to 8 gives 8.
	  si.lastRow = rd;
	  if (this.pendingBlocks.size() == 0)
	    this.pendingBlocks = null;
	}

	// Inserts the item into the sorted item list
	private void insertSorted(PositionedItem ie, int i)
	{
	  int e, mid;

	  if (this.sparklines == null)
	  {
	    this.sparklines = new ArrayList();
	    ListUtil.add(this.sparklines, ie);
	    return;
	  }
	  int less = 0;
	  int higher = this.sparklines.size() - 1;
	  if (higher < 0)
	  {
	    ListUtil.add(this.sparklines, ie);
	    return;
	  }
	  // An item not less than the last one is appended, so items with equal keys keep their
	  // insertion order at the end of the list.
	  if (ie.compareTo((PositionedItem)this.sparklines.get(higher)) >= 0)
	  {
	    ListUtil.add(this.sparklines, ie);
	    return;
	  }
	  // The last element was already compared, so the search covers only the others.
	  higher--;
	  mid = 0;
	  while (less <= higher)
	  {
	    mid = (less + higher) / 2;
	    e = ie.compareTo((PositionedItem)this.sparklines.get(mid));

	    // On an equal key the item is inserted before the equal element found.
	    if (e == 0)
	    {
	      this.sparklines.add(mid, ie);
	      return;
	    }
	    if (e > 0)
	      less = mid + 1;
	    else
	      higher = mid - 1;
	  }
	  // When the search ends without a match, mid is the last probe; the item goes after it if
	  // that element is smaller.
	  if (((PositionedItem)this.sparklines.get(mid)).compareTo(ie) < 0)
	    mid++;
	  this.sparklines.add(mid, ie);
	}

	// Inserts the node into the sorted block list unless an equal one is already there
	private void insertBlock(CellNode pe, Comparator comparator)
	{
	  int r;
	  // The list must already be sorted by the same comparator; a match means an equal node exists
	  // and the new one is dropped.
	  r = Collections.binarySearch(this.pendingBlocks, pe, comparator);
	  if (r > -1)
	  {
	    return;
	  }
	  // Collections.binarySearch returns minus the insertion point minus one when nothing matches,
	  // so -r - 1 is the slot that keeps the order.
	  this.pendingBlocks.add(-r - 1, pe);
	}

	int getLastRow()
	{
	  return this.lastRow;
	}
	int getMaxRow()
	{
	  return this.maxRow;
	}
	Sheet getSheet()
	{
	  return this.sheet;
	}
	long getStamp()
	{
	  return this.stamp;
	}
	boolean matchesStyle(int rs, int ri, CellStyle2 style)
	{
	  // Columns from 5000 on and negative style indexes never count as distinct.
	  if (rs >= 5000 || ri < 0)
	    return false;
	  // The cache is keyed by style index only and holds only positive results, so a hit returns
	  // true whatever style is passed, and misses are recomputed each time.
	  Object o =this.checkedTypes.get(ri);
	  if (o != null)
	    return true;
	  CellStyle2 br = this.sheet.workbook.getStyles().get(ri);
	  if (br == null)
	    return false;
	  boolean tf = CharUtils.isDistinct(br, style);
	  if (tf)
	  {
	    this.checkedTypes.put(ri, WorkbookConstants.MARKER);
	  }
	  return tf;
	}

	int columnOffset(int row, int col)
	{
	  return this.sheet.getCells().columnInfo.getOffset(row, col);
	}
	ArrayList getColumnLayouts()
	{
	  return this.columnLayouts;
	}
	CellRange getBounds()
	{
	  // In scan mode the bounds start at row 0 and column 0, since minRow and minCol stay 0.
	  return this.cachedBounds;
	}
	int columnWidth(int col)
	{
	  return this.sheet.getCells().columnInfo.getWidth(col);
	}

	// Returns the height reported by the sheet's row collection
	int rowHeight(int r, int total)
	{
	  return this.getSheet().getCells().getRows().heights.getHeight(r, total);
	}

	boolean isReuse()
	{
	  return this.reuseMode;
	}
}
