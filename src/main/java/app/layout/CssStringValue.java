/*
 * Writes a chart workbook's globals to output as a stream of records. write emits an opening
 * record, then each section in a fixed order, then a closing record. Most sections follow one
 * pattern: an opening record carrying the item count, one record per item, then a closing record,
 * and nothing at all when their list is empty. The axes, series groups and color palette sections
 * are written every time, even with no items. Every section reads the shared workbook globals, and
 * the five FormatGroup sections also read the chart model's formatGroup.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.Iterator;

class CssStringValue extends BaseWriter {

	/**
	 * The chart model whose formatGroup supplies the format, data-format, legend, label and marker
	 * lists.
	 */
	private PartContext chartModel;

	/**
	 * Taken from the chart model at construction; every section reads its globals from here.
	 */
	private Context2 workbook;

	CssStringValue(PartContext chartModel) {
		this.chartModel = chartModel;
		workbook = chartModel.book;
	}

	/**
	 * Unlike the data-point section, this section is preceded by a PrefixedBytes block and
	 * followed by an extra 0x0024 record. Both the count record and each entry carry four zero
	 * bytes in front of their data.
	 */
	private void writeSeriesData() {
		DocumentPropertyNode tree = workbook.getGlobals().getSeriesDataFormats();
		int count = tree.getCount();
		if (count == 0)
			return;
		new PrefixedBytes().write(output);
		BaseRecord record = new BaseRecord(1172, count);

		// Padding is applied after the record is built, so its original payload moves to offset 4.
		byte[] data = padBytes(record.data);

		record.data = data;

		record.write(output);

		for (int i = 0; i < tree.getCount(); i++) {
			CellStyle2 format = tree.get(i);

			// Entries here are built with id 1171, while writeDataPoints uses the default
			// constructor instead.
			RecordListBuilder builder = new RecordListBuilder(1171);

			// A format without options is written as not enabled instead of failing on the null.
			builder.init(format, format.getOptions() == null ? false : format
					.getOptions().enabled, workbook);

			data = padBytes(builder.data);
			builder.data = data;
			builder.write(output);
		}

		// The closing record is followed by a 0x0024 record, the same one that ends the axes,
		// error-bar and series-group sections.
		record = new BaseRecord(1173);
		record.write(output);

		record = new BaseRecord(0x0024);
		record.write(output);
	}

	/**
	 * Always writes exactly 64 palette entries, for indices 0 to 63, between two nested pairs of
	 * opening and closing records; there is no empty check.
	 */
	private void writeColorPalette() {
		BaseRecord record = new BaseRecord(473);
		record.write(output);

		record = new BaseRecord(565);
		record.write(output);

		for (int i = 0; i < 64; i++) {
			// Each color is split into red, green, blue and alpha for its entry record.
			Color2 color = workbook.getGlobals().getPalette().getColor(i);
			ColorPaletteEntry entry = new ColorPaletteEntry(color.getRed(), color
					.getGreen(), color.getBlue(), color.getAlpha());
			entry.write(output);
		}

		record = new BaseRecord(566);
		record.write(output);

		record = new BaseRecord(474);
		record.write(output);
	}

	/**
	 * Only a null tree skips the section. An empty tree still writes the list header and the
	 * closing record. Each name is written by writeSeriesRecord with its own nested cell
	 * references.
	 */
	private void writeSeriesNames() {
		RangeNode tree = workbook.getGlobals().getSeriesNameRanges();
		if (tree == null) {
			return;
		}
		int count = tree.getCount();

		// The list header is produced from the whole tree, not from the count read above.
		RangeListWriter listWriter = new RangeListWriter(tree);

		listWriter.write(output);

		for (int i = 0; i < count; i++) {
			ShapeOptionsImpl name = tree.get(i);

			writeSeriesRecord(name);
		}

		BaseRecord record = new BaseRecord(509);
		record.write(output);
	}

	/**
	 * Each DefinedName is written as its name and formula. The list is untyped, so any other
	 * element type fails the cast.
	 */
	private void writeExternalLinks() {
		ArrayList names = workbook.getGlobals().getExternalLinks();
		if (names.size() == 0) {
			return;
		}

		BaseRecord record = new BaseRecord(615, names.size());
		record.write(output);

		for (int i = 0; i < names.size(); i++) {
			DefinedName name = (DefinedName) names.get(i);

			DefinedNameRecord record2 = new DefinedNameRecord();
			record2.init(name.getName(), name.getFormula());
			record2.write(output);
		}
		BaseRecord endRecord = new BaseRecord(616);
		endRecord.write(output);
	}

	/**
	 * Same layout as writeSeriesData but with no PrefixedBytes block, no padding and no trailing
	 * 0x0024 record.
	 */
	private void writeDataPoints() {
		DocumentPropertyNode tree = workbook.getGlobals().getDataPointFormats();

		int count = tree.getCount();
		if (count == 0)
			return;

		BaseRecord record = new BaseRecord(505, count);
		record.write(output);

		for (int i = 0; i < tree.getCount(); i++) {
			CellStyle2 format = tree.get(i);

			RecordListBuilder builder = new RecordListBuilder();

			builder.init(format, format.getOptions() == null ? false : format.getOptions().enabled,
					workbook);

			builder.write(output);
		}

		BaseRecord endRecord = new BaseRecord(506);
		endRecord.write(output);
	}

	/**
	 * Walks the table with its iterator, not by index, and encodes each TextRun against the
	 * workbook.
	 */
	private void writeTrendlines() {
		StyleTable table = workbook.getGlobals().getTrendlines();
		if (table.getCount() == 0)
			return;

		BaseRecord record = new BaseRecord(611, table
				.getCount());
		record.write(output);

		for (Iterator iten = table.iterator(); iten.hasNext();) {
			TextRun entry = (TextRun) iten.next();

			StyleEntryRecord record2 = new StyleEntryRecord();
			record2.init(entry, workbook);
			record2.write(output);
		}
		BaseRecord endRecord = new BaseRecord(612);
		endRecord.write(output);
	}

	/**
	 * Unlike the list sections, this writes no count record, and it writes the header and closing
	 * record even when the content is empty.
	 */
	private void writeSeriesRecord(ShapeOptionsImpl name) {
		ChartHeaderRecord record = new ChartHeaderRecord(name);
		record.write(output);

		int count = name.getContent().getCount();

		for (int i = 0; i < count; i++) {
			CellRef4 entry = name.getContent().get(i);
			CellRefRecord record2 = new CellRefRecord(entry);
			record2.write(output);
		}

		BaseRecord endRecord = new BaseRecord(511);
		endRecord.write(output);
	}

	/**
	 * A new HeaderWriter2 is created per entry, so no header state carries from one format to the
	 * next.
	 */
	private void writeFormatRecords(FormatGroup group) {
		ArrayList formats = group.formatRecords;

		if (formats.size() == 0)
			return;

		BaseRecord record = new BaseRecord(603, formats
				.size());
		record.write(output);

		for (Iterator iter = formats.iterator(); iter.hasNext();) {
			HeaderEntry format = (HeaderEntry) iter.next();

			HeaderWriter2 formatWriter = new HeaderWriter2(workbook);

			formatWriter.writeHeader(format);

			formatWriter.write(output);
		}

		BaseRecord endRecord = new BaseRecord(604);
		endRecord.write(output);
	}

	/**
	 * The filter block, with its own opening and closing records, appears only when the group has
	 * filters; the group record and its closing record are always written.
	 */
	private void writeAxisGroup(StyleGroup group) {
		StyleGroupRecord record = new StyleGroupRecord(group);
		record.write(output);

		ArgCache filters = group.getFilters();

		int count = filters.getCount();
		if (count > 0) {
			BaseRecord record2 = new BaseRecord(2100);
			record2.write(output);

			for (int i = 0; i < count; i++) {
				NameFilter filter = filters.getFilter(i);

				NameFilterRecord record3 = new NameFilterRecord(filter);

				record3.write(output);
			}

			BaseRecord endRecord2 = new BaseRecord(2101);
			endRecord2.write(output);
		}

		BaseRecord endRecord = new BaseRecord(2094);
		endRecord.write(output);
	}

	/**
	 * Same nesting as writeAxisGroup: the item records sit inside their own block only when the
	 * axis has items.
	 */
	private void writeAxis(AxisInfo axis) {
		AxisRecord record = new AxisRecord(axis);
		record.write(output);

		AxisList items = axis.getItems();
		int count = items.getCount();

		if (count > 0) {
			BaseRecord record2 = new BaseRecord(1144);
			record2.write(output);

			for (int i = 0; i < count; i++) {
				AxisItem item = items.getItem(i);

				AxisItemRecord record3 = new AxisItemRecord(item);
				record3.write(output);
			}

			BaseRecord endRecord2 = new BaseRecord(1145);
			endRecord2.write(output);
		}

		BaseRecord endRecord = new BaseRecord(1129);
		endRecord.write(output);
	}

	// copies the data behind four empty leading bytes
	private byte[] padBytes(byte[] data) {
		// A 6-byte input gives a 10-byte buffer with the data at offsets 4 to 9; the first four
		// bytes stay zero because new Java arrays are zero-filled.
		byte[] buffer = new byte[data.length + 4];
		System.arraycopy(data, 0, buffer, 4, data.length);
		return buffer;
	}

	/**
	 * Each Transport gets a fresh PacketWriter that encodes it before it is written.
	 */
	private void writeDataFormats(FormatGroup group) {
		ArrayList formats = group.dataFormats;

		if (formats.size() == 0)
			return;

		BaseRecord record = new BaseRecord(613,
				formats.size());
		record.write(output);

		for (Iterator iter = formats.iterator(); iter.hasNext();) {
			Transport format = (Transport) iter.next();

			PacketWriter formatWriter = new PacketWriter(workbook);

			formatWriter.encode(format);

			formatWriter.write(output);
		}

		BaseRecord endRecord = new BaseRecord(614);
		endRecord.write(output);
	}

	/**
	 * Legend and label entries are both CellCompareState items encoded by CompareRecord; the two
	 * sections differ only in their list and their opening and closing ids.
	 */
	private void writeLegendEntries(FormatGroup group) {
		ArrayList items = group.legendEntries;

		if (items.size() == 0)
			return;

		BaseRecord record = new BaseRecord(626, items
				.size());
		record.write(output);

		for (int i = 0; i < items.size(); i++) {
			CellCompareState font = (CellCompareState) items.get(i);

			CompareRecord record3 = new CompareRecord();
			record3.init(font);
			record3.write(output);
		}

		BaseRecord endRecord = new BaseRecord(627);
		endRecord.write(output);
	}

	/**
	 * Same encoding as writeLegendEntries, under its own opening and closing ids.
	 */
	private void writeLabelEntries(FormatGroup group) {
		ArrayList labels = group.labelEntries;

		if (labels.size() == 0)
			return;

		BaseRecord record = new BaseRecord(617, labels.size());
		record.write(output);

		for (int i = 0; i < labels.size(); i++) {
			CellCompareState state = (CellCompareState) labels.get(i);

			CompareRecord record1 = new CompareRecord();

			record1.init(state);
			record1.write(output);
		}

		BaseRecord endRecord = new BaseRecord(618);
		endRecord.write(output);
	}

	/**
	 * The PrefixedBytes block, the opening record and the ChartBlockRecord are written even when
	 * there are no axes. The two closing records come innermost first, then the 0x0024 record.
	 */
	private void writeAxes() {
		AxisCollection axes = workbook.getGlobals().getAxes();
		int count = axes.getCount();

		new PrefixedBytes().write(output);
		
		BaseRecord record = new BaseRecord(1131);
		record.write(output);

		ChartBlockRecord record2 = new ChartBlockRecord();
		record2.write(output);

		for (int i = 0; i < count; i++) {
			AxisInfo axis = axes.getAxis(i);

			writeAxis(axis);
		}

		BaseRecord endRecord2 = new BaseRecord(1143);
		endRecord2.write(output);

		BaseRecord endRecord = new BaseRecord(1132);
		endRecord.write(output);

		endRecord = new BaseRecord(0x0024);
		endRecord.write(output);
	}

	/**
	 * Each NameData is loaded into its record with writeHeader before the record is written.
	 */
	private void writeMarkers(FormatGroup group) {
		ArrayList markers = group.markers;

		if (markers.size() == 0)
			return;

		BaseRecord record = new BaseRecord(619,
				markers.size());
		record.write(output);

		for (int i = 0; i < markers.size(); i++) {
			NameData entry = (NameData) markers.get(i);

			NameRecord record3 = new NameRecord();
			record3.writeHeader(entry);

			record3.write(output);
		}

		BaseRecord endRecord = new BaseRecord(620);
		endRecord.write(output);
	}

	/**
	 * Follows writeSeriesData's layout, with a padded count record and padded entries built with
	 * id 2102, but opens with a BeginRecord instead of a PrefixedBytes block.
	 */
	private void writeErrorBars() {
		DocumentPropertyNode tree = workbook.getGlobals().getErrorBarFormats();

		int count = tree.getCount();
		if (count == 0)
			return;

		BeginRecord beginRec = new BeginRecord();
		beginRec.write(output);

		BaseRecord record = new BaseRecord(2103, count);
		byte[] data = record.data;
		data = padBytes(data);

		record.data = data;

		record.write(output);

		for (int i = 0; i < tree.getCount(); i++) {
			CellStyle2 format = tree.get(i);

			RecordListBuilder builder = new RecordListBuilder(2102);
			builder.init(format, format.getOptions() == null ? false : format
					.getOptions().enabled, workbook);

			data = builder.data;
			data = padBytes(data);
			builder.data = data;

			builder.write(output);
		}

		BaseRecord endRecord = new BaseRecord(2104);
		endRecord.write(output);

		endRecord = new BaseRecord(0x0024);
		endRecord.write(output);
	}

	/**
	 * Always written: a BeginRecord, an opening record and a LightThemeStyle record, one
	 * writeAxisGroup call per group, then two closing records and the 0x0024 record.
	 */
	private void writeSeriesGroups() {
		TimeSlicerStyleList styles = workbook.getGlobals().getSeriesGroups();

		int count = styles.getCount();

		BeginRecord startRecord = new BeginRecord();
		startRecord.write(output);

		BaseRecord record = new BaseRecord(2096);
		record.write(output);

		LightThemeStyle startLtsRecord = new LightThemeStyle();
		startLtsRecord.write(output);

		for (int i = 0; i < count; i++) {
			StyleGroup group = styles.getStyleGroup(i);

			writeAxisGroup(group);
		}

		BaseRecord endRecord = new BaseRecord(2099);
		endRecord.write(output);

		endRecord = new BaseRecord(2097);
		endRecord.write(output);

		endRecord = new BaseRecord(0x0024);
		endRecord.write(output);
	}

	/**
	 * The section order is fixed between the 278 and 279 records, and reordering these calls
	 * reorders the stream.
	 */
	@Override
	void write() {

        BaseRecord record = new BaseRecord(278);
		record.write(output);
		writeExternalLinks();
		writeTrendlines();
		writeFormatRecords(chartModel.formatGroup);
		writeDataFormats(chartModel.formatGroup);
		writeLegendEntries(chartModel.formatGroup);
		writeLabelEntries(chartModel.formatGroup);
		writeMarkers(chartModel.formatGroup);
		writeDataPoints();
		writeSeriesNames();
		writeSeriesData();
		writeAxes();
		
        writeErrorBars();
        writeSeriesGroups();
        writeColorPalette();
		record = new BaseRecord(279);
		record.write(output);
	}

	/**
	 * The type is a constant and does not depend on what write emits.
	 */
	@Override
	int getRecordType() {
		return 51;
	}
}
