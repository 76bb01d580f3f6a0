/*
 * Serializes a workbook rendered as HTML into a MOBI ebook made of numbered records. create
 * renders the document into parts and gives each part its byte and record offsets. It joins the
 * part text with CSS and SVG resource contents, then builds a navigation index, a font index and,
 * when bookmarks exist, a bookmark index, all through buildIndex, and splits their payloads into
 * chunks under about 64 KB. Every record is counted before any is written, so the header record
 * can carry the total. Records are then written in a fixed order while a Cursor2 tracks the next
 * record number and the offset table receives each record's stream position.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteWriter;
import app.core.Lists;
import app.core.StringBuilders;
import app.core.TextEncoding;
import java.util.ArrayList;

/**
 * Every write method below sets the offset-table entry for the cursor's record number to the
 * current stream position before writing, so the table's n-th entry is where record n begins.
 */
final class MobiWriter extends ConverterBase implements ObjectFactory2 {
	/**
	 * Builds the navigation-field index; count is the number of relation-segment records and is
	 * passed through to the index header.
	 */
	private static RenderContext3 buildNavIndex(
			ArrayList<FieldRecord> desc, TextEncoding encoding,
			int count) {
		ArrayList<FillHandler> entries = new ArrayList<FillHandler>();
		for (FieldRecord p : desc)
			Lists.addAndGetIndex(entries, p);
		return buildIndex(entries, encoding, count, new ConfigWriter());
	}

	/**
	 * Keeps, in list order, only resources whose MIME type is image/svg+xml and that are
	 * NamedStyleNode instances; a matching resource of any other class is skipped.
	 */
	private static ArrayList<NamedStyleNode> svgResources(ItemList12 list) {
		ArrayList<NamedStyleNode> items = new ArrayList<NamedStyleNode>();
		for (NamedResource p : list.getItems()) {
			if ("image/svg+xml".equals(p.getMimeType())) {
				if (p instanceof NamedStyleNode) {
					Lists.addAndGetIndex(items, (NamedStyleNode) p);
				}
			}
		}
		return items;
	}

	/**
	 * Writes each relation segment as its own record, advancing the cursor by one per segment
	 * after registering its start position.
	 */
	private void writeIndexEntries(ArrayList<PictureWriter2> list,
			Cursor2 cursor) {
		for (PictureWriter2 p : list) {
			getOffsetTable().setEntry(cursor.getPosition(),
					(int) getWriter().getStream().getPosition());
			p.applyTo(getWriter());
			cursor.setPosition(cursor.getPosition() + 1);
		}
	}

	/**
	 * The font index has no segment records, so its header gets 0 for the count.
	 */
	private static RenderContext3 buildFontIndex(
			ArrayList<BlockRecord> desc, TextEncoding encoding) {
		ArrayList<FillHandler> entries = new ArrayList<FillHandler>();
		for (BlockRecord p : desc)
			Lists.addAndGetIndex(entries, p);
		return buildIndex(entries, encoding, 0, new FileHeaderWriter());
	}

	private static RenderContext3 buildImageIndex(
			ArrayList<MobiNavEntry> desc, TextEncoding cp, int count) {
		ArrayList<FillHandler> entries = new ArrayList<FillHandler>();
		for (MobiNavEntry r : desc)
			Lists.addAndGetIndex(entries, r);
		return buildIndex(entries, cp, count, new TableHeaderWriter());
	}

	/**
	 * Shared builder for all three indexes. Entries are first split into size-limited chunks. The
	 * step is executed and refreshed before the loop because its getOffset size is part of every
	 * offset emitted below. For each chunk, a length-prefixed label carrying the chunk's entry
	 * count is appended to props, and consts receives where that label starts. The header then
	 * records the step size, the props size, the chunk count, the code page, the total entry count
	 * and count.
	 */
	private static RenderContext3 buildIndex(
			ArrayList<FillHandler> entries, TextEncoding cp, int count,
			AbstractStep2 step) {
		ArrayList<RenderEntry> chunks = chunkTextEntries(entries);
		step.execute();
		step.refresh();
		PropertyWriter2 props = new PropertyWriter2();
		ConstantRecord consts = new ConstantRecord();
		for (RenderEntry p : chunks) {
			FontNameWriter2 frame = new FontNameWriter2();
			frame.writeLengthPrefixed(
					p.getItemHandler(), (short) p.getCount());
			// Read before the label is appended, so it is the label's start. For example, if props
			// already holds 40 bytes and step.getOffset() is 24, emitOffset receives 216 and 40.
			int pos = props.getPageCount();
			frame.applyTo(props.getRenderer());
			OpcodeEmitter emitter = new OpcodeEmitter();
			// IDXT offsets count from the record start: the 192-byte header, then the TAGX block.
			emitter.emitOffset(192 + step.getOffset(), pos);
			consts.write(emitter);
		}
		// Both buffers are refreshed only after every chunk is added, and before
		// props.getPageCount() is read for the header.
		props.refresh();
		consts.refresh();
		HeaderWriter2 writer = new HeaderWriter2();
		writer.writeHeader(step.getOffset(), props.getPageCount(),
				chunks.size(), cp.getCodePage(), entries.size(), count);
		writer.refresh();
		return new RenderContext3(writer, step, props, consts,
				chunks);
	}

	/**
	 * Same filter as svgResources, for text/css.
	 */
	private static ArrayList<NamedStyleNode> cssResources(ItemList12 list) {
		ArrayList<NamedStyleNode> items = new ArrayList<NamedStyleNode>();
		for (NamedResource p : list.getItems()) {
			if ("text/css".equals(p.getMimeType())) {
				if (p instanceof NamedStyleNode) {
					Lists.addAndGetIndex(items, (NamedStyleNode) p);
				}
			}
		}
		return items;
	}

	/**
	 * These overrides run after applyBaseOptions, so they win over anything it sets for the same
	 * options.
	 */
	private static void setupHeader(HtmlSaveOptions options) {
		ConverterBase.applyBaseOptions(options);
		options.setExportComments(false);
		options.setPaddingBottom(2);
		options.setCssStyleSheetFileName("");
		options.setExportOfficeMath(true);
	}

	/**
	 * Writes an index as 1 + N records: one header record made of the four RenderContext3 parts,
	 * then one record per chunk, each preceded by a SectionRecord built from the chunk's byte size
	 * and entry count. create counts records with the same getEntries().size() + 1.
	 */
	private void writeIndex(RenderContext3 index,
			Cursor2 cursor) {
		getOffsetTable().setEntry(cursor.getPosition(),
				(int) getWriter().getStream().getPosition());
		index.getContext().applyTo(getWriter());
		index.getRelationships().applyTo(getWriter());
		index.getSettings().applyTo(getWriter());
		index.getTheme().applyTo(getWriter());
		cursor.setPosition(cursor.getPosition() + 1);
		for (RenderEntry p : index.getEntries()) {
			// Refreshing here also finishes the last chunk, which chunkTextEntries never
			// refreshes, before its size is read for the section header.
			p.getSerializers().refresh();
			p.getOpcodes().refresh();
			SectionRecord record = new SectionRecord();
			record.writeRecord(p.getSerializers().getPageCount(),
					p.getCount());
			record.finish();
			getOffsetTable().setEntry(cursor.getPosition(),
					(int) getWriter().getStream().getPosition());
			record.applyTo(getWriter());
			p.getSerializers().applyTo(getWriter());
			p.getOpcodes().applyTo(getWriter());
			cursor.setPosition(cursor.getPosition() + 1);
		}
	}

	/**
	 * Writes the checksum record at the cursor's record number and stores that number and size
	 * (the additional slot count from create) in the header's FDST fields.
	 */
	private void writeTrailer(ChecksumRecord checksum, int size,
			Cursor2 cursor) {
		getOffsetTable().setEntry(cursor.getPosition(),
				(int) getWriter().getStream().getPosition());
		getHeaderFields().setFdstIndex(cursor.getPosition());
		getHeaderFields().setFdstCount(size);
		checksum.applyTo(getWriter());
		cursor.setPosition(cursor.getPosition() + 1);
	}

	/**
	 * Gives the checksum one update per resource: the byte length of its content in the save
	 * encoding, in list order.
	 */
	private void addResourceNames(ChecksumRecord checksum,
			ArrayList<NamedStyleNode> list) {
		for (NamedStyleNode p : list) {
			int len = getSaveOptions().getEncoding()
					.encodedLength(p.getContent());
			checksum.updateChecksum(len);
		}
	}

	/**
	 * create calls this with the same lists, in the same order, as addResourceNames, so each
	 * checksum length lines up with the text appended here.
	 */
	private static void appendNames(StringBuilder builder,
			ArrayList<NamedStyleNode> list) {
		for (NamedStyleNode p : list) {
			StringBuilders.appendIfNotNull(builder, p.getContent());
		}
	}

	/**
	 * One record per bookmark segment, registered in the offset table like the other writers.
	 */
	private void writeImageRecords(ArrayList<ShapeWriter6> list,
			Cursor2 cursor) {
		for (ShapeWriter6 p : list) {
			getOffsetTable().setEntry(cursor.getPosition(),
					(int) getWriter().getStream().getPosition());
			p.applyTo(getWriter());
			cursor.setPosition(cursor.getPosition() + 1);
		}
	}

	/**
	 * The list always starts with one chunk, so empty input gives a single empty chunk with count
	 * 0. The projected size is the chunk's serialized bytes plus its offset bytes plus the new
	 * element plus 2. For example, 64000 + 200 + 100 + 2 = 64302, so the old chunk is refreshed
	 * and the entry opens a new chunk at offset 0.
	 */
	private static ArrayList<RenderEntry> chunkTextEntries(
			ArrayList<FillHandler> entries) {
		ArrayList<RenderEntry> chunks = new ArrayList<RenderEntry>();
		RenderEntry current = new RenderEntry();
		Lists.addAndGetIndex(chunks, current);
		for (FillHandler item : entries) {
			// The entry's offset within the chunk, taken before it is written; it is reset to 0 if
			// a new chunk is opened.
			int entryOffset = current.getSerializers().getPageCount();
			ElementSerializer element = new ElementSerializer();
			element.applyTo(item);
			int bytes = current.getSerializers().getPageCount()
					+ current.getOpcodes().getPageCount() + element.getSize() + 2;
			// Starts a new chunk when the current one would grow past 64296 bytes.
			if (bytes > 64296) {
				current.getSerializers().refresh();
				current.getOpcodes().refresh();
				current = new RenderEntry();
				Lists.addAndGetIndex(chunks, current);
				entryOffset = 0;
			}
			current.getSerializers().writeTo(element);
			OpcodeEmitter opcode = new OpcodeEmitter();
			// The entries follow the record's 192-byte header (SectionRecord).
			opcode.emitOffset(192, entryOffset);
			current.getOpcodes().write(opcode);
			current.addItem(item);
			current.setCount(current.getCount() + 1);
		}
		return chunks;
	}

	/**
	 * Same chunking for navigation fields, with a limit of 65536 - 1024 = 64512 bytes. Each
	 * field's weight is set as it is placed; for example, a field at byte 300 of the third writer
	 * gets 2 * 65536 + 300 = 131372.
	 */
	private static ArrayList<PictureWriter2> chunkNavEntries(
			ArrayList<FieldRecord> fieldList) {
		ArrayList<PictureWriter2> writers = new ArrayList<PictureWriter2>();
		PictureWriter2 writer = new PictureWriter2();
		Lists.addAndGetIndex(writers, writer);
		for (FieldRecord p : fieldList) {
			PictureEntry entry = new PictureEntry();
			entry.bind(p);
			if (writer.getPageCount() + entry.getSize() > 65536 - 1024) {
				writer.refresh();
				writer = new PictureWriter2();
				Lists.addAndGetIndex(writers, writer);
			}
			// Record number in the high 16 bits, offset inside the record below.
			p.setWeight((writers.size() - 1) * 65536 + writer.getPageCount());
			writer.write(entry);
		}
		return writers;
	}

	/**
	 * Same scheme for bookmark entries: a 64512-byte limit, and each entry's offset becomes chunk
	 * index * 65536 plus its start in that chunk. For example, the first entry of the second chunk
	 * gets 65536.
	 */
	private static ArrayList<ShapeWriter6> chunkImages(
			ArrayList<MobiNavEntry> imageList) {
		ArrayList<ShapeWriter6> chunks = new ArrayList<ShapeWriter6>();
		ShapeWriter6 current = new ShapeWriter6();
		Lists.addAndGetIndex(chunks, current);
		for (MobiNavEntry source : imageList) {
			BinaryBlockWriter record = new BinaryBlockWriter();
			record.writeBlock(source);
			if (current.getPageCount() + record.getPageCount() > 64512) {
				current.refresh();
				current = new ShapeWriter6();
				Lists.addAndGetIndex(chunks, current);
			}
			source.setOffset((chunks.size() - 1) * 65536 + current.getPageCount());
			current.writeTo(record);
		}
		return chunks;
	}

	/**
	 * Gives each part its running byte offset and first record index. For example, parts of length
	 * 100 and 250 holding 2 and 3 records get (0, 0) and (100, 2). Linking and finishing are
	 * separate later passes, so every part already has its offsets before any part is linked or
	 * finished.
	 */
	private static void assignOffsets(
			ArrayList<PartEntry> parts) {
		int offset = 0;
		int index = 0;
		for (PartEntry p : parts) {
			p.setOffsets(offset, index);
			offset += p.getLength();
			index += p.getRecords().size();
		}
		for (PartEntry p : parts)
			p.linkRecords();
		for (PartEntry p : parts)
			p.finishEntry();
	}

	/**
	 * Adds each part's getBlocks() result as one element, in part order.
	 */
	private static ArrayList<BlockRecord> collectFonts(
			ArrayList<PartEntry> parts) {
		ArrayList<BlockRecord> list = new ArrayList<BlockRecord>();
		for (PartEntry p : parts) {
			Lists.addAndGetIndex(list, p.getBlocks());
		}
		return list;
	}

	/**
	 * Flattens all parts' records into one list, in part order and then record order; the nav
	 * index and the relation segments both use this order.
	 */
	private static ArrayList<FieldRecord> collectIndexEntries(
			ArrayList<PartEntry> parts) {
		ArrayList<FieldRecord> list = new ArrayList<FieldRecord>();
		for (PartEntry p : parts)
			for (FieldRecord q : p.getRecords())
				Lists.addAndGetIndex(list, q);
		return list;
	}

	/**
	 * The steps run in a fixed order: render and build parts, assign offsets, gather text and
	 * checksums, build indexes and chunks, count records, then write records in the same order
	 * they were counted.
	 */
	@Override
	public final MimeResult create(SheetCalcState state) {
		initialize(state);
		getContext().owner.prepare();
		HtmlSaveOptions options = (HtmlSaveOptions) getContext().owner;
		// setupHeader changes the object returned by cloneOptions, and every later read goes
		// through getSaveOptions.
		setSaveOptions(options.cloneOptions());
		MobiWriter.setupHeader(getSaveOptions());
		ItemList12 items = new ItemList12();
		TocBuilder builder = new TocBuilder(getSaveOptions()
				.getHeadingLevelCount());
		ArrayList<PartEntry> entries = new ArrayList<PartEntry>();
		TypedPool typedPool = new TypedPool(getSaveOptions());
		int offset;
		Buffer2 buffer = new Buffer2();
		// The buffer is closed even when rendering or part creation throws.
		try {
			HtmlDocumentWriter2 writer = new HtmlDocumentWriter2(getContext().workbook, buffer, null,
					getSaveOptions(), getContext(), items, builder);
			builder.setDocument(writer);
			writer.renderSingleNode();
			for (int i = 0; i < writer.writerList.size(); i++) {
				Lists.addAndGetIndex(entries, new PartEntry(
						writer.writerList.get(i), getSaveOptions(), typedPool,
						i));
			}
		} finally {
			buffer.close();
		}
		// Runs before anything below reads part lengths, text or records.
		assignOffsets(entries);
		ArrayList<NamedStyleNode> cssResources = cssResources(items);
		ArrayList<NamedStyleNode> imageResources = svgResources(items);
		ArrayList<MobiResource> fonts = collectFonts(items);
		ArrayList<MobiResource> images = collectImages(items);
		StringBuilder names = new StringBuilder();
		// One checksum slot for the joined part text plus one per CSS and SVG resource; for
		// example, 2 style sheets and 3 SVGs give 6.
		int additional = cssResources.size() + 1 + imageResources.size();
		ChecksumRecord checkSum = new ChecksumRecord(additional);
		int length = 0;
		for (PartEntry p : entries) {
			StringBuilders.appendIfNotNull(names, p.getText());
			length += p.getLength();
		}
		// The first update is the sum of the parts' getLength values, matching the part text that
		// sits first in names.
		checkSum.updateChecksum(length);
		appendNames(names, cssResources);
		addResourceNames(checkSum, cssResources);
		appendNames(names, imageResources);
		addResourceNames(checkSum, imageResources);
		String combined = names.toString();
		// The encoded byte length of the combined text; it is passed to BookmarkSet, the head
		// table and the header record.
		int textLength = getSaveOptions().getEncoding().encodedLength(
				combined);
		ArrayList<FieldRecord> descriptors = collectIndexEntries(entries);
		ArrayList<BlockRecord> fontResources = collectFonts(entries);
		ArrayList<BytePair> stringRecords = splitTextRecords(
				combined, getSaveOptions().getEncoding());
		BookmarkSet bookmarks = new BookmarkSet(
				builder.getNavPoints(), fontResources, descriptors,
				getSaveOptions().getEncoding(),
				getSaveOptions().getHeadingLevelCount(), textLength);
		ArrayList<ShapeWriter6> bookmarkSegments;
		RenderContext3 bookmarksIndex = null;
		// The bookmark index and its segments exist only when there are bookmarks; the record
		// count and the write phase below test the same condition.
		if (bookmarks.getBookmarkList().size() > 0) {
			bookmarkSegments = chunkImages(bookmarks.getBookmarkList());
			bookmarksIndex = buildImageIndex(bookmarks.getBookmarkList(),
					getSaveOptions().getEncoding(),
					bookmarkSegments.size());
		} else {
			bookmarkSegments = null;
		}
		ArrayList<PictureWriter2> relationSegments = chunkNavEntries(descriptors);
		RenderContext3 field = buildNavIndex(descriptors,
				getSaveOptions().getEncoding(), relationSegments.size());
		RenderContext3 settingsRecord = buildFontIndex(
				fontResources, getSaveOptions().getEncoding());
		HeaderWriter header = new HeaderWriter();
		header.writeHeader();
		HeadTableWriter headTable = new HeadTableWriter();
		headTable.writeHeadTable(textLength);
		RenderStage stage = new RenderStage();
		stage.applyDefaults();
		setOutput(new ByteWriter(getContext().sheetData));
		// Records are counted before writing: record 0 plus the text records; each index as its
		// chunk count + 1 plus its segments; the font index as chunks + 1; and 1 for the trailer.
		// For example, 5 text records, no bookmarks, a nav index with 1 chunk and 2 segments, and
		// a font index with 1 chunk give 6 + 4 + 2 + 1 = 13.
		offset = stringRecords.size() + 1;
		if (bookmarks.getBookmarkList().size() > 0) {
			offset += bookmarksIndex.getEntries().size() + 1
					+ bookmarkSegments.size();
		}
		offset += field.getEntries().size() + 1
				+ relationSegments.size()
				+ settingsRecord.getEntries().size() + 1 + 1;
		int recordCount = offset;
		// Font records, image records and the three closing records (FLIS, FCIS, end) complete the
		// total; with 2 fonts and 3 images that is 13 + 8 = 21.
		int headerSize = fonts.size() + images.size() + 1 + 1 + 1;
		setRecordCount(recordCount + headerSize);
		// Here offset holds the stream position of record 0, the header record, which is also kept
		// as the header position.
		offset = (int) getWriter().getStream().getPosition();
		getOffsetTable().setEntry(0, offset);
		writeHeaderRecord(textLength, stringRecords.size(),
				stringRecords.size() + 1, 8, recordCount);
		setHeaderPosition(offset);
		writeTextRecords(stringRecords);
		// offset is a record number again: the first record after the header and text records.
		offset = stringRecords.size() + 1;
		if (bookmarks.getBookmarkList().size() > 0) {
			getHeaderFields().setNcxIndex(offset);
			Cursor2 position = new Cursor2(offset);
			writeIndex(bookmarksIndex, position);
			position.setPosition(position.getPosition());
			writeImageRecords(bookmarkSegments, position);
			offset = position.getPosition();
		}
		// Each index's header record number is stored in the header fields when that index is
		// reached.
		getHeaderFields().setFragmentIndex(offset);
		Cursor2 position = new Cursor2(offset);
		writeIndex(field, position);
		position.setPosition(position.getPosition());
		writeIndexEntries(relationSegments, position);
		offset = position.getPosition();
		getHeaderFields().setSkeletonIndex(offset);
		position.setPosition(offset);
		writeIndex(settingsRecord, position);
		position.setPosition(position.getPosition());
		writeTrailer(checkSum, additional, position);
		offset = position.getPosition();
		// From here offset is advanced by hand, because the remaining writers take a record number
		// rather than a cursor.
		writeFontRecords(fonts, offset);
		offset += fonts.size();
		writeImageRecords(images, offset);
		offset += images.size();
		writeFlisRecord(header, offset);
		offset += 1;
		writeFcisRecord(headTable, offset);
		writeEndRecord(stage, offset + 1);
		return new MimeResult("application/x-mobi8-ebook");
	}
}
