/*
 * Writes the workbook-level record stream in one fixed order driven by writeAll. The order runs:
 * header, protection and encryption, code page and tab ids, workbook settings, fonts, number
 * formats, cell formats with their extra properties, named styles, palette, sheet names, external
 * books with cached cells, and closing view and compatibility records. Each private helper appends
 * one group of records to the same OutputSink. writeAll also stores the chosen encryption state on
 * the shared Sheets context and fills sheetOffset with a position inside each sheet's name record,
 * both for the caller's later use.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.layout.output.checksum.ChecksumBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class WorkbookWriter {
	private Context2 sheet;
	private Workbook2 workbook;
	private final int sheetCount;
	/**
	 * A name's position in this list is what the named-style loop in writeAll maps to a built-in
	 * style id.
	 */
	private static final AttributeIndex STYLE_NAMES = new AttributeIndex(
			new String[] { "Normal", "Comma", "Currency", "Percent", "Comma [0]", "Currency [0]" });
	private Sheets context;

	public WorkbookWriter(Context2 sheet, Sheets context) {
		this.sheet = sheet;
		workbook = sheet.getWorkbook();
		sheetCount = workbook.getCount();
		this.context = context;
	}

	/**
	 * rec2 is one reused record: it is reset, filled from the style and fed to recordCounter
	 * before the caller writes it. Extra properties go into the returned FormulaCache: key 14 for
	 * a scheme of 1 or 2 when flag 11 is set, and key 13 for the color. The cache is kept in
	 * formulaRecordsMap under cellIndex only when it holds something.
	 */
	private void writeCellRecord(CellStyle2 cell, int cellIndex, XfRecord rec2, ChecksumBuilder recordCounter,
			HashMap formulaRecordsMap) {
		rec2.reset();
		TextRun run = cell.getFont();
		rec2.setFontIndex(cell.getFont().getIndex());
		FormulaCache record = rec2.build(cell, cellIndex);
		recordCounter.update(rec2.getChecksumInput());
		boolean writeValueFormat = true;
		if (run.isSet(11) && run.getScheme() != 0) {
			if (run.getScheme() == 2) {
				record.put(14, Byte.valueOf((byte) 2));
			} else if (run.getScheme() == 1) {
				record.put(14, Byte.valueOf((byte) 1));
			}
		}
		// Color types 0, 1 and 3 add nothing, type 4 always adds the color, and other types add it
		// only when resolveColor clears the flag in out1.
		switch (run.getColor().getColorType()) {
		case 0:
		case 1:
		case 3:
			break;
		case 4:
			writeValueFormat = false;
			break;
		default:
			boolean[] out1 = new boolean[] { true };
			run.resolveColor(false, out1);
			writeValueFormat = out1[0];
		}
		if (!writeValueFormat) {
			record.put(13, run.getColor());
		}
		if (record.getCount() != 0) {
			formulaRecordsMap.put(cellIndex, record);
		}
	}

	/**
	 * Writes one view record for the range, then one record per field in field order.
	 */
	private void writeObjects(PivotSourceRange sp, OutputSink w) throws Exception {
		PivotViewRecord r = new PivotViewRecord(sp);
		r.write(w);
		int count = sp.getFields().getCount();
		for (int i = 0; i < count; ++i) {
			CellRef4 series = sp.getFields().get(i);
			FormatRecord2 record = new FormatRecord2(series);
			record.write(w);
		}
	}

	/**
	 * Nothing is written unless there are pivot tables and at least one pivot style; then each
	 * style gets its own record.
	 */
	private void writeDrawings(OutputSink w) throws Exception {
		AbstractItemList shapes = sheet.getWorkbook().getPivotTables();
		if (shapes == null || shapes.getCount() == 0) {
			return;
		}
		InternedList formatList = sheet.getWorkbook().getPivotStyles();
		if (formatList.getCount() == 0) {
			return;
		}
		for (int i = 0; i < formatList.getCount(); ++i) {
			CellStyle2 cf = formatList.get(i);
			PivotStyleRecord drawing = new PivotStyleRecord();
			drawing.init(cf, false, sheet);
			drawing.write(w);
		}
	}

	/**
	 * Every column range gets a record, followed by a name record only when the range has a
	 * non-empty name.
	 */
	private void writeStyles(OutputSink w, int styleId) throws Exception {
		ColumnRangeList styles = workbook.getColumnRanges();
		for (int i = 0; i < styles.getCount(); ++i) {
			ColumnRange s = styles.get(i);
			ColumnRangeRecord record = new ColumnRangeRecord(s);
			record.write(w);
			if (StringUtil.isEmpty(s.getName())) {
				continue;
			}
			ColumnRangeNameRecord rec2 = new ColumnRangeNameRecord();
			rec2.setRange(s);
			rec2.write(w);
		}
	}

	/**
	 * Consecutive items with the same getKind value go into one CachedRowRecord, so the iterator
	 * must deliver items grouped by kind; a kind that reappears later starts another record. n
	 * counts the records, and n + 1 is patched into the header. For example, kinds A, A, B write
	 * two records and patch 3. An iterator with no items writes nothing.
	 */
	private void writeFilters(OutputSink w, BaseFormula filterCriteria, int sheetId) throws Exception {
		if (!filterCriteria.hasNext()) {
			return;
		}
		long offset = w.position();
		// the count at offset 4 is patched once every row has been written
		byte[] headerRecord = new byte[8];
		headerRecord[0] = 89;
		headerRecord[2] = 4;
		// sheetId fills bytes 6 and 7 of the header.
		System.arraycopy(ByteEncoder.toBytes(sheetId), 0, headerRecord, 6, 2);
		w.writeBytes(headerRecord);
		ArrayList criteriaSet = new ArrayList();
		int n = 1;
		int colId = filterCriteria.getKind();
		while (true) {
			if (filterCriteria.hasNext()) {
				// getKind is checked before next, so a change of kind closes the current group
				// before the new item is added.
				if (filterCriteria.getKind() != colId) {
					++n;
					CachedRowRecord record = new CachedRowRecord();
					record.set(colId, criteriaSet);
					record.write(w);
					criteriaSet.clear();
					colId = filterCriteria.getKind();
				}
				ListUtil.add(criteriaSet, filterCriteria.next());
				continue;
			}
			CachedRowRecord record = new CachedRowRecord();
			record.set(colId, criteriaSet);
			record.write(w);
			long offset2 = w.position();
			// After the patch the writer seeks back to the end, so later records follow the rows.
			w.seek(offset + 4L);
			w.writeShort((short) (n + 1));
			w.seek(offset2);
			break;
		}
	}

	/**
	 * A single record for the whole list comes before the per-table records written by
	 * writeObjects.
	 */
	private void writeCharts(OutputSink w) throws Exception {
		PivotStyleList pivotTables = sheet.getWorkbook().getPivotTables();
		if (pivotTables == null) {
			return;
		}
		int pivotTableCount = pivotTables.getCount();
		if (pivotTableCount == 0) {
			return;
		}
		TitlePacket p = new TitlePacket(pivotTables);
		p.write(w);
		for (int i = 0; i < pivotTableCount; ++i) {
			PivotSourceRange pt = pivotTables.get(i);
			writeObjects(pt, w);
		}
	}

	private void writeWindowSettings(OutputSink w, int windowId) throws Exception {
		ViewSettingsRecord record = new ViewSettingsRecord();
		workbook.getViewSettings().copyTo(record.options);
		record.write(w);
	}

	/**
	 * The first visible tab is moved so the active tab is at most 10 tabs past it; for example,
	 * active 15 with first visible 2 sets first visible to 5. The remaining settings are written
	 * directly as short triples of record id, length 2 and value.
	 */
	private void writeSheetSettings(OutputSink w) throws Exception {
		SectionInfo inf = sheet.getSettings();
		if (workbook.getActiveIndex() - workbook.getFirstVisibleSheet() > 10) {
			workbook.setFirstVisibleSheet(workbook.getActiveIndex() - 10);
		}
		for (RenderSettings3 left : (ArrayList<RenderSettings3>) inf.renderSettings) {
			StyleContainer rec1 = new StyleContainer(left);
			rec1.write(w);
		}
		w.writeIntAsShort(64);
		w.writeIntAsShort(2);
		w.writeIntAsShort(0);
		w.writeIntAsShort(141);
		w.writeIntAsShort(2);
		// Modes 0 to 2 are written as they are; any other mode is written as 0.
		switch (inf.getHideObjectsMode()) {
		case 0: {
			w.writeIntAsShort(0);
			break;
		}
		case 1: {
			w.writeIntAsShort(1);
			break;
		}
		case 2: {
			w.writeIntAsShort(2);
			break;
		}
		default: {
			w.writeIntAsShort(0);
			break;
		}
		}
		w.writeIntAsShort(34);
		w.writeIntAsShort(2);
		if (inf.isDate1904()) {
			w.writeIntAsShort(1);
		} else {
			w.writeIntAsShort(0);
		}
		w.writeIntAsShort(14);
		w.writeIntAsShort(2);
		// The value is inverted: precision as displayed writes 0.
		if (inf.calcSettings.isPrecisionAsDisplayed()) {
			w.writeIntAsShort(0);
		} else {
			w.writeIntAsShort(1);
		}
		w.writeIntAsShort(439);
		w.writeIntAsShort(2);
		w.writeIntAsShort(0);
		w.writeIntAsShort(218);
		w.writeIntAsShort(2);
		w.writeInt16(inf.getBookFlags());
	}

	/**
	 * sheetOffset needs at least sheetCount slots. The blocks below appear in the stream in this
	 * order, and some later steps rely on state set earlier, such as the encryption objects stored
	 * on context.
	 */
	void writeAll(OutputSink w, PacketWriter3 record, int[] sheetOffset) throws Exception {
		int n = 0;
		HeaderRecord2 headerRecord = new HeaderRecord2();
		headerRecord.write(w);
		if (sheet.getSettings().writeProtection != null && sheet.getSettings().writeProtection.isWriteProtected()) {
			w.writeEmptyRecord(134);
		}
		// A password selects the encryption. Type 0 writes a record from the password itself. Type
		// 1 derives a key from the password and a new Guid and keeps the result on context. Other
		// types build their state through ArrayFormula.create. Without a password, a protected
		// workbook whose password hash has nonzero low 16 bits uses the default-password state.
		if (!StringUtil.isEmpty(sheet.getSettings().getPassword())) {
			if (sheet.getSettings().getEncryptionType() != 0) {
				if (sheet.getSettings().getEncryptionType() == 1) {
					byte[] optionFlags = Guid.newGuid().toByteArray();
					byte[] verifierKey = new byte[32];
					byte[] passwordArray = TextDecoder.unicode().getBytes(sheet.getSettings().getPassword());
					// The encoded password is copied into the start of a zero-filled 32-byte
					// buffer.
					System.arraycopy(passwordArray, 0, verifierKey, 0, passwordArray.length);
					EncryptionKeyDeriver builder = new EncryptionKeyDeriver();
					byte[] encryptedVerifier = new byte[16];
					byte[] md5Hash = new byte[16];
					builder.deriveKey(verifierKey, optionFlags);
					builder.encryptBlock(optionFlags, encryptedVerifier, md5Hash);
					this.context.rc4Encryption = new ColorSet(sheet.getSettings().getPassword(),
							optionFlags, encryptedVerifier, md5Hash, 1024);
					ChartRecord currentElement = new ChartRecord();
					currentElement.writeColors(this.context.rc4Encryption);
					currentElement.write(w);
				} else {
					this.context.cryptoApiEncryption = ArrayFormula.create(sheet.getSettings().getPassword(),
							sheet.getSettings().getEncryptionType(), sheet.getSettings().getEncryptionOption());
					ChartRecord currentElement = new ChartRecord();
					currentElement.writeFormula(this.context.cryptoApiEncryption);
					currentElement.write(w);
				}
			} else {
				ChartRecord currentElement = new ChartRecord();
				currentElement.writeSize(sheet.getSettings().getPassword());
				currentElement.write(w);
			}
		} else if (sheet.getWorkbook().isProtected()) {
			int selValue = sheet.getWorkbook().getProtectionInfo().getPasswordHash() & 65535;
			if (selValue != 0) {
				this.context.rc4Encryption = ColorSet.forDefaultPassword();
				ChartRecord currentElement = new ChartRecord();
				currentElement.writeColors(this.context.rc4Encryption);
				currentElement.write(w);
			}
		}
		if (this.context.saveOptions != null && this.context.saveOptions.isTemplate) {
			w.writeEmptyRecord(96);
		}
		if (sheet.getSettings().writeProtection != null && sheet.getSettings().writeProtection.isFileShared()) {
			FileSharingRecord record2 = new FileSharingRecord(sheet);
			record2.write(w);
		}
		// Leading raw records are written verbatim before the code page record.
		if (workbook.getRawRecords() != null && workbook.getRawRecords().getLeading() != null
				&& workbook.getRawRecords().getLeading().size() != 0) {
			for (int i = 0; i < workbook.getRawRecords().getLeading().size(); ++i) {
				w.writeBytes((byte[]) workbook.getRawRecords().getLeading().get(i));
			}
		}
		// Bytes 4 and 5 are overwritten with the code page, so only the first four bytes are
		// fixed.
		byte[] b = { 66, 0, 2, 0, -80, 4 };
		System.arraycopy(ByteEncoder.toBytes(sheet.getSettings().codePage), 0, b, 4, 2);
		w.writeBytes(b);
		// Both records need the stored project entry; the second also needs the macro flag.
		if ((workbook.hasMacros() || workbook.getVbaProject() != null)
				&& workbook.getStorage().getRoot().getEntry("_VBA_PROJECT_CUR") != null) {
			w.writeEmptyRecord(211);
			if (workbook.hasMacroFlag()) {
				w.writeEmptyRecord(445);
			}
		}
		// The tab id list is a length of sheetCount * 2 bytes followed by one short per sheet;
		// with 4113 or more sheets it is left out.
		if (sheetCount < 4113) {
			w.writeIntAsShort(317);
			w.writeIntAsShort(sheetCount * 2);
			for (int i = 0; i < sheetCount; ++i) {
				w.writeShort(workbook.get(i).getTabId());
			}
		}
		if (workbook.functionGroups != null) {
			StringMessage r = new StringMessage();
			r.setValue(workbook.functionGroups);
			r.write(w);
		}
		if (workbook.getNameRange() != null) {
			NameRangeRecord rec3 = new NameRangeRecord((CellRange) workbook.getNameRange());
			rec3.write(w);
		}
		// Writes three triples: the windows lock, the structure lock, then the password hash
		// written unsigned.
		if (workbook.isProtected()) {
			WorkbookProtection rr = workbook.getProtection();
			w.writeIntAsShort(25);
			w.writeIntAsShort(2);
			if (rr.windowsLocked) {
				w.writeIntAsShort(1);
			} else {
				w.writeIntAsShort(0);
			}
			w.writeIntAsShort(18);
			w.writeIntAsShort(2);
			if (rr.structureLocked) {
				w.writeIntAsShort(1);
			} else {
				w.writeIntAsShort(0);
			}
			w.writeIntAsShort(19);
			n = rr.getPasswordHash();
			w.writeIntAsShort(2);
			w.writeUnsignedShort(n);
		}
		if (workbook.getRawRecords() != null) {
			workbook.getRawRecords().writeMiddle(w);
		}
		this.writeSheetSettings(w);
		RawStreamDecoder record5 = new RawStreamDecoder();
		// legacyFonts counts as false when there are no save options.
		for (int i = 0; i < workbook.getFonts().getCount(); ++i) {
			TextRun rf = workbook.getFonts().get(i);
			record5.setFont(rf, this.context.saveOptions != null ? this.context.saveOptions.legacyFonts : false);
			record5.write(w);
		}
		for (int i = 0; i < workbook.getNumberFormats().size(); ++i) {
			NumberFormatRecord rec4 = (NumberFormatRecord) workbook.getNumberFormats().get(i);
			rec4.write(w);
		}
		// Every style's record must be built before the header below, because the header carries
		// recordCounter's value over all of them.
		XfRecord rec2 = new XfRecord();
		HashMap formulaRecordsMap = new HashMap();
		ChecksumBuilder recordCounter = new ChecksumBuilder();
		StylePool cells = workbook.getStyles();
		int size = cells.getCount();
		for (int i = 0; i < size; ++i) {
			writeCellRecord(cells.get(i), i, rec2, recordCounter, formulaRecordsMap);
			rec2.write(w);
		}
		// Extra property records follow in style index order, skipping styles with an empty cache.
		if (formulaRecordsMap.size() != 0) {
			HeaderRecord hf = new HeaderRecord();
			hf.set(workbook.getStyles().getCount(),
					recordCounter.getValue());
			hf.write(w);
			for (int i = 0; i < workbook.getStyles().getCount(); ++i) {
				FormulaCache complexFormulaRecord = (FormulaCache) formulaRecordsMap.get(i);
				if (complexFormulaRecord == null) {
					continue;
				}
				SerializedTablePacket sr = new SerializedTablePacket();
				sr.set(i, complexFormulaRecord);
				sr.write(w);
			}
		}
		writeDrawings(w);
		// Only named styles get a record. The six built-in names map to ids 0, 3, 4, 5, 6 and 7 in
		// STYLE_NAMES order, so "Percent" gives 5. Any other name is written as user-defined.
		for (int i = 0; i < size; ++i) {
			CellStyle2 currentCell = cells.get(i);
			if (StringUtil.isEmpty(currentCell.getName())) {
				continue;
			}
			StyleRecord cl = new StyleRecord();
			switch (STYLE_NAMES.indexOf(currentCell.getName())) {
			case 0: {
				cl.setBuiltIn(i, (byte) 0);
				break;
			}
			case 1: {
				cl.setBuiltIn(i, (byte) 3);
				break;
			}
			case 2: {
				cl.setBuiltIn(i, (byte) 4);
				break;
			}
			case 3: {
				cl.setBuiltIn(i, (byte) 5);
				break;
			}
			case 4: {
				cl.setBuiltIn(i, (byte) 6);
				break;
			}
			case 5: {
				cl.setBuiltIn(i, (byte) 7);
				break;
			}
			default: {
				cl.setUserDefined(i, currentCell.getName());
			}
			}
			cl.write(w);
		}
		writeCharts(w);
		PaletteRecord record6 = new PaletteRecord();
		record6.setPalette(workbook.getPalette());
		record6.write(w);
		// Extra fonts, when present, are followed by a record whose value reflects
		// natural-language formulas.
		ItemList8 fonts = workbook.getExtraFonts();
		if (fonts != null) {
			for (int i = 0; i < fonts.getCount(); ++i) {
				FontRecord fr = new FontRecord();
				fr.setValue(fonts.itemAt(i));
				fr.write(w);
			}
			w.writeIntAsShort(352);
			w.writeIntAsShort(2);
			if (workbook.usesNaturalLanguageFormulas()) {
				w.writeIntAsShort(1);
			} else {
				w.writeIntAsShort(0);
			}
		}
		ExternalLinkBuilder[] refs = this.context.externalLinks;
		if (refs != null) {
			ExternalLinkBuilder link;
			for (ExternalLinkBuilder ref : refs) {
				link = ref;
				new ExternalLinkWriter(link).write(w);
			}
		}
		if (workbook.usesNaturalLanguageFormulas()) {
			w.writeIntAsShort(352);
			w.writeIntAsShort(2);
			w.writeIntAsShort(1);
		}
		for (int i = 0; i < sheetCount; ++i) {
			// Each offset is taken before the name record is written and points 4 bytes into it.
			sheetOffset[i] = (int) (w.position() + 4L);
			Sheet s = workbook.get(i);
			String name = s.getName();
			// low byte: visibility, high byte: sheet kind
			int seltab = s.getVisibility() & 255;
			// Type 0 adds 1536, type 2 adds 512, type 3 adds 256 and other types add nothing; for
			// example, visibility 1 with type 0 gives 1537.
			if (s.getType() == 0) {
				seltab = (short) (seltab + 1536);
			} else if (s.getType() == 2) {
				seltab = (short) (seltab + 512);
			} else if (s.getType() == 3) {
				seltab = (short) (seltab + 256);
			}
			SheetNameRecord tb = new SheetNameRecord((short) seltab, name);
			tb.write(w);
		}
		if (workbook.getRawRecords() != null && workbook.getRawRecords().afterSheets != null) {
			Iterator selDict = workbook.getRawRecords().afterSheets.iterator();
			while (selDict.hasNext()) {
				byte[] a = (byte[]) selDict.next();
				w.writeBytes(a);
			}
		}
		LocaleTag rec4 = new LocaleTag(sheet.getSettings().getDefaultCountry(), sheet.getSettings().getSystemCountry());
		rec4.write(w);
		// Each external book gets its record and its defined-name records. A loaded book then
		// writes cached cells for each of its type 1 sheets that has a non-empty range set from
		// ExternalCacheBuilder. An unloaded book writes each cached sheet that has data, over the
		// area from 0,0 to 65535,255. The sheet's index within the book is the id passed to
		// writeFilters.
		if (workbook.getExternalBooks().getCount() != 0) {
			SheetOwner refs2 = workbook.getExternalBooks();
			RangeSet[][] selDict2 = ExternalCacheBuilder.build(sheet);
			for (int i = 0; i < refs2.getCount(); ++i) {
				ExternalLink2 eb = refs2.get(i);
				SupBookRecord r = new SupBookRecord();
				r.set(eb, this.sheetCount);
				r.write(w);
				for (int j = 0; j < eb.getDefinedNames().size(); ++j) {
					ExternNameEntryRecord rbb = new ExternNameEntryRecord();
					rbb.set((DefinedNameRecord) eb.getDefinedNames().get(j));
					rbb.write(w);
				}
				if (eb.book != null) {
					if (selDict2 == null || selDict2[i] == null) {
						continue;
					}
					RangeSet[] ars = selDict2[i];
					for (int j = 0; j < ars.length; ++j) {
						if (ars[j] == null || ars[j].isEmpty()) {
							continue;
						}
						Sheet s = eb.book.getWorkbook().get(j);
						if (s.getType() != 1) {
							continue;
						}
						ConditionalIterator iter = new ConditionalIterator(ars[j], s.getCellData(), false);
						writeFilters(w, iter, j);
					}
					continue;
				}
				if (eb.getCachedSheets() == null) {
					continue;
				}
				ArrayList filters = eb.getCachedSheets();
				for (int j = 0; j < filters.size(); ++j) {
					SortedEntries ssl = (SortedEntries) filters.get(j);
					if (ssl == null || !ssl.hasData()) {
						continue;
					}
					EntryAreaIterator ef = new EntryAreaIterator(ssl, 0, 0, 65535, 255);
					writeFilters(w, ef, j);
				}
			}
		}
		writeWindowSettings(w, -1);
		writeStyles(w, -1);
		// Any exception while parsing or writing this record is dropped, and the stream continues
		// with the next block.
		try {
			CalcSettingsRecord sywt = new CalcSettingsRecord(
					ColorFormat.parse(workbook.getContext().getSectionInfo().calcSettings.getOptions()));
			sywt.write(w);
		} catch (Exception ignored) {
			;
		}
		if (workbook.extension != null && workbook.extension.getItems().getCount() != 0) {
			ExtensionWriter x = new ExtensionWriter();
			x.init(workbook, workbook.extension);
			x.write(w);
		}
		if (workbook.getDataBlock() != null) {
			BlockWriter s = new BlockWriter(workbook, 0);
			s.setData(workbook.getDataBlock());
			s.write(w);
		}
		WorkbookExtensionRecord rr = new WorkbookExtensionRecord();
		rr.setData(workbook.extensionData);
		rr.write(w);
		if (sheet.getSettings().rawExtension != null && sheet.getSettings().rawExtension.count != 0) {
			byte[] a = sheet.getSettings().rawExtension.toBytes();
			w.writeBytes(a);
		}
		if (workbook.getRawRecords() != null) {
			workbook.getRawRecords().writeTail(w);
		}
		// Pending records are encoded through ClassEncoder with the caller's PacketWriter3.
		if (sheet.pendingRecords != null) {
			ClassEncoder ser = new ClassEncoder(sheet, record);
			Iterator iterator = sheet.pendingRecords.iterator();
			while (iterator.hasNext()) {
				ser.encode((RecordBase) iterator.next());
			}
		}
		// An explicit state writes its stored count and a computed one derives the record from the
		// sheet. Otherwise a record is written only when count is not -1.
		BookViewState fc = sheet.getBookViewState();
		if (fc.isExplicit) {
			BookViewRecord cr = new BookViewRecord(fc.count);
			cr.write(w);
		} else if (fc.isComputed()) {
			BookViewRecord cr = new BookViewRecord();
			cr.init(sheet, fc.count);
			cr.write(w);
		} else if (fc.count != -1) {
			BookViewRecord cr = new BookViewRecord(fc.count);
			cr.write(w);
		}
		CompatibilityRecord fs = new CompatibilityRecord(0, workbook.getContext().getSectionInfo().getCompatibilityFlags());
		fs.write(w);
		DefaultLayout pb = new DefaultLayout();
		pb.write(w);
	}
}
