/*
 * Collects one sheet's layout data for a later row-by-row walk. The constructor registers a root
 * column style and reads the pane splits. build must run before advance, and its order matters:
 * loadOverrides fills the column-break map that registerStyles reads, buildRows fills the row
 * ranges, each add method appends an ItemRow group for one source to chunks, and addRefLists
 * merges header and footer text runs into the shared context. advance then hands out row spans,
 * moving currentRange forward as the chunks narrow the matcher on each step.
 */
package app.layout;

import app.layout.NameRecord;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class ShapeBuilder
{
	/**
	 * The matcher's first row from before the latest reset in advance; it is passed to
	 * chunks.updateAll.
	 */
	int				previousRow;
	/**
	 * Assigned only by build, so calling advance before build fails on this null iterator.
	 */
	private Iterator	rangeIterator;
	/**
	 * The range still being consumed; advance moves its first row forward until the matcher covers
	 * it.
	 */
	private ParentNode	currentRange;
	/**
	 * Maps a column-break index to its PageBreak; it stays null when the sheet has no column
	 * breaks.
	 */
	HashMap			overrides;
	/**
	 * Set once any column style has an outline level above zero, and never cleared.
	 */
	boolean			hasFlaggedStyle;

	boolean			hasAltHeaderFooter;
	/**
	 * Three slots (0 for the &L part, 1 for &C, 2 for &R); filled from headers here and from
	 * footers in rightLists; each array is created only when a part parses to a non-empty list.
	 */
	ArrayList[]		leftLists;
	ArrayList[]		rightAltLists;
	ArrayList[]		leftAltLists;
	ArrayList[]		rightLists;
	/**
	 * Validation ranges for which exceeds(65535) holds; they are kept out of the chunk grid,
	 * ordered by first row.
	 */
	ArrayList		valEntries;
	/**
	 * The conditional-format counterpart of valEntries, searched by findValName.
	 */
	ArrayList		slotEntries;

	int				rowMask	= 1048575;

	int				colMask	= 1023;

	private RangeList	rowRanges;

	Context4			context;

	Sheet				sheet;

	int				sheetIndex;

	String			sheetName;

	CellFactory			cells;

	/**
	 * Maps a column style index to a shared style label; columns that match the root style have no
	 * entry.
	 */
	HashMap			styleLabels;

	ValueType			defaultValueType;

	StyleNode			rootStyle;

	String			flagText;

	/**
	 * Filled from PaneLayout.getSplits in this order; a splitRow of -1 means no split.
	 */
	int				splitRow, firstVisibleRow, splitColumn, firstVisibleColumn;

	ChunkList		chunks;
	SegmentMatcher	matcher;

	ShapeBuilder(Context4 workbook, Sheet sheet)
	{
		rowRanges = new RangeList();
		context = workbook;
		this.sheet = sheet;
		sheetIndex = sheet.getIndex();
		sheetName = sanitizeName(sheet.getName());
		cells = sheet.getCells();
		styleLabels = new HashMap();
		defaultValueType = workbook.valueTypes.getDefault(cells);
		// The id is size + 1 and the label is taken after the add, so both carry the same number:
		// with two nodes already present, the id is 3 and the label is co3.
		rootStyle = new StyleNode(cells, workbook.styleNodes.size() + 1);
		ListUtil.add(workbook.styleNodes, rootStyle);
		rootStyle.setLabel("co" + workbook.styleNodes.size());
		flagText = "false";
		// The sanitized name is stored back on the sheet so that later output uses the same text.
		sheet.setSafeName(sheetName);
		// splitRow of -1 means no split; buildRows checks that value.
		int[] splits = PaneLayout.getSplits(sheet);
		splitRow = splits[0];
		firstVisibleRow = splits[1];
		splitColumn = splits[2];
		firstVisibleColumn = splits[3];
		chunks = new ChunkList();
		matcher = new SegmentMatcher(-1);
	}

	// Replaces punctuation characters with underscores
	private String sanitizeName(String str)
	{
		// Replacement is one character for one, so the length is kept; "Q1-Sales!" becomes
		// "Q1_Sales_". Letters, digits, spaces, underscores and non-ASCII characters pass through.
		char[] ach = str.toCharArray();

		for(int i = 0; i < ach.length; i++)
			switch(ach[i])
			{
				default:
					break;

				case '!':
				case '"':
				case '#':
				case '$':
				case '%':
				case '&':
				case '\'':
				case '(':
				case ')':
				case '*':
				case '+':
				case ',':
				case '-':
				case '.':
				case '/':

				case '`':

				case ':':
				case ';':
				case '<':
				case '=':
				case '>':
				case '?':
				case '@':

				case '[':
				case '\\':
				case ']':
				case '^':

				case '{':
				case '|':
				case '}':
				case '~':

					ach[i] = '_';
					break;
			}

		return new String(ach);
	}

	private void loadLeftLists(String header, int col_index, String tag)
	{
		if(!StringUtil.isEmpty(header))
		{
			// Drops the two-character &L, &C or &R prefix only when the part starts with the
			// expected tag.
			if(header.startsWith(tag))
				header = header.substring(2);

			ArrayList nfrs = RefLookup.parse(sheet.getWorkbook(), header);

			// A null or empty parse leaves the slot and the array untouched.
			if(nfrs != null && nfrs.size() != 0)
			{
				if(leftLists == null)
					leftLists = new ArrayList[3];

				leftLists[col_index] = nfrs;
			}
		}
	}

	// Inserts after the last entry whose first row is not greater
	private void insertSorted(ArrayList dest, ValEntry val)
	{
		// Scans from the end for the last entry whose first row is not greater. For first rows
		// [2,5,5,9] and a new row 5, it stops at index 2, so the entry goes in at index 3, after
		// the equal ones.
		int pos = dest.size() - 1;
		for(; pos >= 0; pos--)
		{
			ValEntry existing = (ValEntry)dest.get(pos);

			if(val.range.firstRow >= existing.range.firstRow)
			{
				pos++;
				break;
			}
		}

		// No such entry was found, so the loop ended at -1 and the entry goes to the front.
		if(pos < 0)
			pos = 0;

		dest.add(pos, val);
	}

	private void mergeLists(ArrayList dest, ArrayList[] sources)
	{
		for(int k = 0; k < sources.length; k++)
		{
			ArrayList nfr_list = sources[k];

			if(nfr_list != null)
				for(int nfr_index = 0; nfr_index < nfr_list.size(); nfr_index++)
				{
					RefLookup nfr = (RefLookup)nfr_list.get(nfr_index);

					// Run indexes are 1-based: a run matching dest entry r gets r + 1, and a new
					// run appended to a list of two gets 3.
					if(nfr.getRun() != null)
					{
						boolean found = false;

						for(int r_index = 0; r_index < dest.size(); r_index++)
							if(((TextRun)dest.get(r_index)).sameAs(nfr.getRun()))
							{
								nfr.getRun().setIndex(r_index + 1);
								found = true;
								break;
							}

						if(!found)
						{
							ListUtil.add(dest, nfr.getRun());
							nfr.getRun().setIndex(dest.size());
						}
					}
				}
		}
	}

	private void loadRightLists(String header, int col_index, String tag)
	{
		if(!StringUtil.isEmpty(header))
		{
			if(header.startsWith(tag))
				header = header.substring(2);

			ArrayList nfrs = RefLookup.parse(sheet.getWorkbook(), header);

			if(nfrs != null && nfrs.size() != 0)
			{
				if(rightLists == null)
					rightLists = new ArrayList[3];

				rightLists[col_index] = nfrs;
			}
		}
	}

	private void addOverrideRows()
	{
		if(sheet.getQueryTables() == null || sheet.getQueryTables().size() == 0)
			return;

		ItemRow mergeGroup = new ItemRow();

		// Only query tables whose target is a Sheet are used, and only those whose style record
		// has alignment 6 (text settings) or 4 (named record).
		for(MethodInfo override : (Iterable<MethodInfo>)sheet.getQueryTables())
		{
			if(!(override.getTarget() instanceof Sheet))
				continue;

			RecordBase record = sheet.getWorkbook().getSettings().getStyles().findRecord(override.getClassName());
			// Without a sort state the default bounds apply; otherwise the bounds come from the
			// table info.
			CellRange bounds = override.sortState == null ? override.getDefaultBounds() : override.getInfo().getBounds();

			if(record != null && bounds != null)
				if(record.getAlignment() == 6 || record.getAlignment() == 4)
				{
					ParsedEntry entry = new ParsedEntry();
					entry.value = bounds;
					entry.name = record.label;

					if(record.getAlignment() == 6)
					{
						entry.kind = ((TextSettings)record).getText();
						entry.name = record.label;
					}
					else if(record.getAlignment() == 4)
					{
						NameRecord2 nameRecord = (NameRecord2)record;
						entry.kind = nameRecord.getCaption();
						entry.name = nameRecord.label;

						// When the first style attribute has parameter type 0, its name replaces
						// the record label.
						if(nameRecord.getStyle() != null && nameRecord.getStyle().getCount() != 0 && ((Attribute) nameRecord.getStyle().get(0)).parameterType == 0)
						{
							String fmla = ((Attribute) nameRecord.getStyle().get(0)).name;
							entry.name = BuilderResults.asString(fmla);
						}
					}

					// Entries are appended in iteration order, not sorted like the other groups.
					mergeGroup.add(new MatchState(entry));
				}
		}

		if(mergeGroup.size() > 0)
			chunks.add(mergeGroup);
	}

	private void loadLeftAltLists(String header, int col_index, String tag)
	{
		if(!StringUtil.isEmpty(header))
		{
			if(header.startsWith(tag))
				header = header.substring(2);

			ArrayList nfrs = RefLookup.parse(sheet.getWorkbook(), header);

			if(nfrs != null && nfrs.size() != 0)
			{
				if(leftAltLists == null)
					leftAltLists = new ArrayList[3];

				leftAltLists[col_index] = nfrs;
			}
		}
	}

	/**
	 * The cells the sheet's comments are attached to, as the single-cell items (kind 4) the walk
	 * writes with their cells: row and column, sorted by row (start) then column (end).
	 */
	private ArrayList<XrefTable> commentAnchors()
	{
		ArrayList<XrefTable> anchors = new ArrayList<XrefTable>();
		CommentCollection comments = sheet.getComments();
		for(int i = 0; i < comments.getCount(); i++)
		{
			Comment comment = comments.get(i);
			XrefTable anchor = new XrefTable();
			anchor.row = comment.getRow();
			anchor.column = comment.getColumn();
			anchor.start = comment.getRow();
			anchor.end = comment.getColumn();
			anchors.add(anchor);
		}
		return anchors;
	}

	private void addSegmentRows()
	{
		if(sheet.getComments() == null || sheet.getComments().getCount() <= 0)
			return;

		ItemRow group = new ItemRow();
		// Added before it is filled; the early return ensures it gets at least one anchor.
		chunks.add(group);

		for(XrefTable segment : commentAnchors())
		{
			MatchState token = new MatchState(segment);
			// Ordered by anchor start and end, which commentAnchors sets to the comment's row and
			// column.
			group.insertSorted(segment.getStart(), segment.getEnd(), token);
		}
	}

	private void loadRightAltLists(String header, int col_index, String tag)
	{
		if(!StringUtil.isEmpty(header))
		{
			if(header.startsWith(tag))
				header = header.substring(2);

			ArrayList nfrs = RefLookup.parse(sheet.getWorkbook(), header);

			if(nfrs != null && nfrs.size() != 0)
			{
				if(rightAltLists == null)
					rightAltLists = new ArrayList[3];

				rightAltLists[col_index] = nfrs;
			}
		}
	}

	private void addColumnRows()
	{
		SheetList columns = sheet.getHyperlinks();

		if(columns.getCount() == 0)
			return;

		ItemRow group = new ItemRow();
		context.book.getWorkbook();

		for(int i = 0; i < columns.getCount(); i++)
		{
			Hyperlink2 column = columns.get(i);
			MatchState col = new MatchState(column);
			// Ordered by the hyperlink's start position and anchor.
			group.insertSorted(col.startPos, col.anchor, col);
		}

		if(group.size() > 0)
			chunks.add(group);
	}

	private void addCellRows()
	{
		RegionList ranges = sheet.getMergeList();

		ItemRow group = new ItemRow();
		Workbook2 layout = context.book.getWorkbook();

		for(int i = 0; i < ranges.getCount(); i++)
		{
			CellRange range = ranges.getRange(i);
			int style_id = cells.getStyleIndex(range.firstRow, range.firstColumn);

			// A cell without a style index falls back to style 15.
			if(style_id == -1)
				style_id = 15;

			int end_style_id;

			// A single-cell region reuses the first style id rather than reading the same cell
			// twice.
			if(range.firstRow == range.lastRow && range.firstColumn == range.lastColumn)
				end_style_id = style_id;
			else
			{
				end_style_id = cells.getStyleIndex(range.lastRow, range.lastColumn);

				if(end_style_id == -1)
					end_style_id = 15;
			}

			// When both corners carry custom styles, combine them into a new style
			if(style_id != end_style_id)
			{
				CellStyle2 cs_left = context.book.getWorkbook().getStyles().get(style_id);
				CellStyle2 cs_right = context.book.getWorkbook().getStyles().get(end_style_id);

				if(cs_left.hasBorders())
				{
					if(cs_right.hasBorders())
					{
						CellStyle2 cs_new = new CellStyle2(layout);
						// The new style copies the first corner and merges borders 2 and 8 from
						// the last corner; it is added to the workbook and its id is used.
						cs_new.copyFrom(cs_left);

						cs_new.getBorders().get(2).merge(cs_right.getBorders().get(2));

						cs_new.getBorders().get(8).merge(cs_right.getBorders().get(8));

						style_id = layout.addStyle(cs_new);
					}
				}
				else if(cs_right.hasBorders())
					style_id = end_style_id;
			}

			ParseSnapshot nrange = new ParseSnapshot(range);
			// The chosen style id travels with the region through the extra field.
			nrange.extra = style_id;
			MatchState element = new MatchState(nrange);
			group.insertByKey(element);
		}

		if(group.size() > 0)
			chunks.add(group);
	}

	private void addSpanRows()
	{
		if(sheet.getShapes() == null || sheet.getShapes().getCount() == 0)
			return;

		ItemRow grid = new ItemRow();
		for(int i = 0; i < sheet.getShapes().getCount(); i++)
		{
			SheetContext span = sheet.getShapes().get(i);
			SpanEntry nspan = new SpanEntry(span);
			MatchState element = new MatchState(nspan);
			// Shapes are ordered by the start and end the SpanEntry takes from each shape.
			grid.insertSorted(nspan.start, nspan.end, element);
		}

		if(grid.size() != 0)
			chunks.add(grid);
	}

	private void addValueRows()
	{
		if(sheet.getDataValidations().getCount() == 0)
			return;

		// Counts every validation, including those with no ranges.
		context.valueCount += sheet.getDataValidations().getCount();

		ItemRow grid = new ItemRow();
		valEntries = new ArrayList();

		for(int d_index = 0; d_index < sheet.getDataValidations().getCount(); d_index++)
		{
			DataValidation validation = sheet.getDataValidations().get(d_index);

			java.util.List ranges = validation.ranges;

			if(ranges != null)
			{
				for(int rg_index = 0; rg_index < ranges.size(); rg_index++)
				{
					CellRange merged_region = (CellRange) ranges.get(rg_index);
					// Every range of one validation shares a name: validation 0 on sheet 2 gives
					// "val2_0".
					String cellMsg = "val" + sheetIndex + "_" + d_index;

					// Oversized ranges go only to valEntries; the others go into the grid as kind
					// 2.
					if(merged_region.exceeds(65535))
					{
						ValEntry name_e = new ValEntry();
						name_e.range = merged_region;
						name_e.name = cellMsg;
						insertSorted(valEntries, name_e);
					}
					else
						grid.insertByKey(new MatchState(merged_region, 2, cellMsg));
				}
			}
		}

		if(grid.size() > 0)
			chunks.add(grid);
	}

	private void addSlotRows()
	{
		if(sheet.getConditionalFormats().getCount() == 0)
			return;

		ItemRow grid = new ItemRow();
		// Replaced on each call that finds formats, so entries never carry over.
		slotEntries = new ArrayList();

		for(int rg_index = 0; rg_index < sheet.getConditionalFormats().getCount(); rg_index++)
			if(sheet.getConditionalFormats().get(rg_index).getRuleCount() > 0)
			{
				java.util.List ranges = sheet.getConditionalFormats().get(rg_index).ranges;

				if(ranges != null)
				{
					for(int rd_index = 0; rd_index < ranges.size(); rd_index++)
					{
						CellRange range = (CellRange) ranges.get(rd_index);
						// Format 3 on sheet 2 gives "_2_3"; oversized ranges go to slotEntries,
						// the others to the grid as kind 3.
						String cellMsg = "_" + sheetIndex + "_" + rg_index;

						if(range.exceeds(65535))
						{
							ValEntry name_e = new ValEntry();
							name_e.range = range;
							name_e.name = cellMsg;
							insertSorted(slotEntries, name_e);
						}
						else
							grid.insertByKey(new MatchState(range, 3, cellMsg));
					}
				}
			}

		if(grid.size() > 0)
			chunks.add(grid);
	}

	String labelFor(int style_id)
	{
		Object id = styleLabels.get(style_id);

		if(id != null)
			return (String)id;

		return rootStyle.getLabel();
	}

	void registerStyles(SheetColumns styles)
	{
		for(StyleList style : (Iterable<StyleList>) styles)
		{
			if(!hasFlaggedStyle)
				if(style.getOutlineLevel() > 0)
					hasFlaggedStyle = true;

			int override_depth = 0;

			if(overrides != null)
			{
				// A column with a column break gets override depth 2; others get 0.
				PageBreak override = overrides.containsKey(style.getIndex()) ? (PageBreak)overrides.get(style.getIndex()) : null;
				if(override != null)
					override_depth = 2;
			}

			double max_width = cells.getColumnWidth(style.getIndex());

			StyleNode root_cs = rootStyle;
			// Columns that match the root style get no label entry, so labelFor returns the root
			// label for them.
			if(root_cs.matches(style, max_width, override_depth))
				continue;

			boolean found = false;

			// context.styleNodes is shared across sheets, so a match may reuse another sheet's
			// style; the first match wins.
			for(int ca_index = 0; ca_index < context.styleNodes.size(); ca_index++)
			{
				StyleNode candidate = (StyleNode)context.styleNodes.get(ca_index);

				if(!candidate.matches(style, max_width, override_depth))
					continue;
				found = true;
				styleLabels.put(style.getIndex(), candidate.getLabel());
				break;
			}

			if(!found)
			{
				// A new node takes the next label: with four nodes it becomes co5.
				StyleNode created = new StyleNode(style, max_width, override_depth);
				ListUtil.add(context.styleNodes, created);
				created.setLabel("co" + context.styleNodes.size());
				styleLabels.put(style.getIndex(), created.getLabel());
			}
		}
	}

	void buildRows(RowSet rows)
	{
		IndexSet records = rows.owner.getIndexSet();
		IndexIterator iter = records.iterate(-1, -1, false);
		RecordState tmp_item = new RecordState();

		ParentNode lastRange = null;
		ValueType valueType = null;

		while(true)
		{
			int symId = iter.next();

			if(symId < 0)
				break;

			ChunkReader reader = records.getReader(symId);
			// Row hidden state and height select a value type; the previous one is reused while it
			// still matches, so the shared cache is queried only when a row differs.
			RecordState record = reader.read(tmp_item, 15);
			boolean row_hidden = record.isBit6Clear();
			short height = record.code;

			if(valueType == null || !valueType.matches(row_hidden, height, 0))
				valueType = context.valueTypes.obtain(row_hidden, height, 0);

			ParentNode range = ParentNode.create(this, rows, reader, valueType);

			// ParentNode.create returns null for rows that produce no range; they are skipped.
			if(range == null)
				continue;
			// Consecutive rows that fit the previous range extend it
			if(lastRange != null && lastRange.canAppend(this, range))
				lastRange.last++;
			else
			{
				rowRanges.add(range);
				lastRange = range;
			}
		}

		if(sheet.getRowBreaks() != null && sheet.getRowBreaks().getCount() > 0)
			for(int mc_index = 0, mc_count = sheet.getRowBreaks().getCount(); mc_index < mc_count; mc_index++)
			{
				PageBreak mark = sheet.getRowBreaks().get(mc_index);

				if(mark != null)
				{
					// Takes the range for the break row and keeps its hidden state and height (or
					// the default type's) but obtains the type with third argument 2, marking the
					// row.
					ParentNode range = rowRanges.claimRange(mark.getIndex());
					ValueType existing_cs = range.valueType != null ? range.valueType : defaultValueType;
					range.valueType = context.valueTypes.obtain(existing_cs.isHidden(), existing_cs.getHeight(), 2);
					range.marked = true;
				}
			}

		if(splitRow != -1)
		{
			int split_positions[];

			// Equal split positions give one entry. Otherwise splitRow gets splitIndex 1 and firstVisibleRow
			// gets 2. For splits 5 and 10, row 5 gets 1 and row 10 gets 2.
			if(splitRow != firstVisibleRow)
				split_positions = new int[]{ splitRow, firstVisibleRow };
			else
				split_positions = new int[]{ splitRow };

			// k starts at 1 so the index is never 0.
			for(int k = 1; k <= split_positions.length; ++k)
				rowRanges.claimRange(split_positions[k - 1]).splitIndex = (byte)k;
		}
	}

	void build(Context4 ctx)
	{
		loadOverrides(ctx);
		buildRows(cells.getRowSet());
		registerStyles(cells.getColumns());
		addSlotRows();
		addValueRows();
		addCellRows();
		addColumnRows();
		addRefLists();
		addSpanRows();
		addSegmentRows();
		addOverrideRows();
		rangeIterator = rowRanges.iterator();
	}

	boolean advance()
	{
		// The matcher is reset on every call, so its previous first row is saved beforehand.
		SegmentMatcher mc = matcher;

		previousRow = mc.first;

		mc.reset(context);

		// A new range is taken only after the previous one has been fully consumed.
		if(currentRange == null && rangeIterator.hasNext())
			currentRange = (ParentNode)rangeIterator.next();

		if(currentRange != null)
		{
			mc.first = currentRange.first;
			mc.last = currentRange.last;
		}

		if(chunks.size() > 0)
			chunks.updateAll(previousRow, matcher);

		mc = matcher;
		if(mc.first != -1 && currentRange != null)
		{
			// The range becomes the host only when the matcher starts at its first row. With a
			// range of 10..20 and a matcher ending at 14, the range becomes 15..20 for the next
			// call; a matcher ending at 20 or later consumes it.
			if(currentRange.first == mc.first)
			{
				mc.host = currentRange;

				if(mc.last >= currentRange.last)
					currentRange = null;
				else
					currentRange.first = mc.last + 1;
			}
		}

		// A first row of -1 after the chunk update ends the walk.
		return mc.first != -1;
	}

	String findValName(int col)
	{
		// Searches slotEntries by column only and returns the first entry covering it; null when
		// no conditional formats were loaded or none cover the column.
		if(slotEntries == null)
			return null;

		for(int id_index = 0; id_index < slotEntries.size(); id_index++)
		{
			ValEntry entry = (ValEntry)slotEntries.get(id_index);
			CellRange merged_region = entry.range;
			if(merged_region.firstColumn <= col && col <= merged_region.lastColumn)
				return entry.name;
		}

		return null;
	}

	void addRefLists()
	{
		HeaderFooterInfo headerFooter = sheet.getPageSetup();

		// Header parts go into leftLists and footer parts into rightLists, each at slot 0, 1 or 2
		// for &L, &C and &R.
		loadLeftLists(headerFooter.getHeader(0), 0, "&L");
		loadLeftLists(headerFooter.getHeader(1), 1, "&C");
		loadLeftLists(headerFooter.getHeader(2), 2, "&R");
		loadRightLists(headerFooter.getFooter(0), 0, "&L");
		loadRightLists(headerFooter.getFooter(1), 1, "&C");
		loadRightLists(headerFooter.getFooter(2), 2, "&R");

		// do/while(false) lets the break skip the merge when no part parsed.
		do
		{
			if(leftLists == null && rightLists == null)
				break;

			ArrayList runs = context.textRuns;

			// An empty shared run list first gets the workbook's default font at index 1, so
			// parsed runs are numbered from 2.
			if(runs.size() == 0)
			{
				TextRun nfr = new TextRun(sheet.workbook, null, false);

				nfr.copyFrom(sheet.workbook.getDefaultFont(), null);
				nfr.setIndex(1);

				ListUtil.add(runs, nfr);
			}

			if(leftLists != null)
				mergeLists(runs, leftLists);

			if(rightLists != null)
				mergeLists(runs, rightLists);
		}
		while(false);

		hasAltHeaderFooter = headerFooter.hasAltHeaderFooter();

		// The alternate lists are read only when the page setup reports alternate headers and
		// footers; they reuse the same steps.
		if(!hasAltHeaderFooter)
			return;

		loadLeftAltLists(headerFooter.getAltHeader(0), 0, "&L");
		loadLeftAltLists(headerFooter.getAltHeader(1), 1, "&C");
		loadLeftAltLists(headerFooter.getAltHeader(2), 2, "&R");
		loadRightAltLists(headerFooter.getAltFooter(0), 0, "&L");
		loadRightAltLists(headerFooter.getAltFooter(1), 1, "&C");
		loadRightAltLists(headerFooter.getAltFooter(2), 2, "&R");

		do
		{
			if(leftAltLists == null && rightAltLists == null)
				break;

			ArrayList runs = context.textRuns;

			if(runs.size() == 0)
			{
				TextRun nfr = new TextRun(sheet.workbook, null, false);

				nfr.copyFrom(sheet.workbook.getDefaultFont(), null);
				nfr.setIndex(1);

				ListUtil.add(runs, nfr);
			}

			if(leftAltLists != null)
				mergeLists(runs, leftAltLists);

			if(rightAltLists != null)
				mergeLists(runs, rightAltLists);
		}
		while(false);
	}

	void loadOverrides(Context4 ctx)
	{
		if(sheet.getColumnBreaks() == null || sheet.getColumnBreaks().getCount() <= 0)
			return;

		int i = 0, count = sheet.getColumnBreaks().getCount();

		overrides = new HashMap();

		for(; i < count; i++)
		{
			PageBreak override = sheet.getColumnBreaks().get(i);

			// Null breaks are skipped; a later break with the same index replaces the earlier one.
			if(override != null)
			{
				cells.getColumns().get(override.getIndex());
				overrides.put(override.getIndex(), override);
			}
		}
	}
}
