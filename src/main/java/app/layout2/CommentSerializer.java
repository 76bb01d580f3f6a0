/*
 * Reads and writes a document's comment tables through the start/length pairs held in the
 * FileInformationBlock. The reading constructor loads the author strings, the per-comment records,
 * the date table, the anchor and range tables and the offset table. It then indexes the anchors by
 * their first value for mapPosition. The writing constructor starts empty: callers fill it with
 * addComment, addAnchor and setParent, then call write, which emits each table in turn and stores
 * its start and length back into the FIB fields the reader uses.
 */
package app.layout2;

import app.core.DataReader;
import app.core.IntIntHashMap;
import app.core.IntList;
import app.core.Lists;
import app.core.PrimitiveWriter;
import app.core.Sequence;
import app.core.StringUtils2;
import java.util.ArrayList;

final class CommentSerializer {

	private RowGroup authors;

	private PlcfStructure dates;

	/**
	 * Author names. The writer adds each name once, and a record's width is an index into this
	 * list.
	 */
	private ArrayList<String> texts;

	private RecordFactory3 anchors;

	private TypedSparseArray<Object> ranges;

	private LabelIndex parents;

	/**
	 * Maps an anchor's first value to that anchor's position. Only the reading constructor creates
	 * it, so mapPosition works only on read instances.
	 */
	private IntIntHashMap authorTable;

	/**
	 * Maps each parent index given to setParent to the index ranges.put returned. Only the writing
	 * constructor creates it, and resolveIndices reads it.
	 */
	private IntIntHashMap dateTable;

	/**
	 * Comment ids in the order addComment received them, used to turn a parent id into a relative
	 * position.
	 */
	private IntList commentWriter;

	private SheetCalcState sink;

	CommentSerializer(FileInformationBlock fib, DataReader reader) {
		authors = new RowGroup();
		dates = new PlcfStructure(0);
		texts = new ArrayList<>();
		anchors = new RecordFactory3();
		ranges = new TypedSparseArray<Object>(0);
		parents = new LabelIndex();
		commentWriter = new IntList();
		authorTable = new IntIntHashMap();
		reader.getStream().seek(fib.wordSpecialInfo.commentAuthors.first);
		int textsEnd = fib.wordSpecialInfo.commentAuthors.first + fib.wordSpecialInfo.commentAuthors.second;
		// Strings are read back to back until the stream reaches the end of the recorded author
		// block, so an empty block gives no authors.
		while (reader.getStream().getPosition() < textsEnd) {
			Lists.addAndGetIndex(texts, CommentReader.readString(reader, true, false));
		}
		authors.writeTo(reader, fib.wordSpecialInfo.commentRefs);
		authors.drawRows(reader, fib.bookmarkInfo.commentAuthorsExtra.first,
				fib.bookmarkInfo.commentAuthorsExtra.second);
		dates.writeTo(reader, fib.wordSpecialInfo.commentTexts);
		anchors.writeTo(reader, fib.wordSpecialInfo.commentBookmarkStarts);
		ranges.writeTo(reader, fib.wordSpecialInfo.commentBookmarkEnds);
		parents.readRange(reader, fib.wordSpecialInfo.commentBookmarkNames.first, fib.wordSpecialInfo.commentBookmarkNames.second);
		flushIfNonEmpty(anchors);
		flushIfNonEmpty(ranges);
		applyIndices();
	}

	CommentSerializer(SheetCalcState sink) {
		authors = new RowGroup();
		dates = new PlcfStructure(0);
		texts = new ArrayList<>();
		anchors = new RecordFactory3();
		ranges = new TypedSparseArray<Object>(0);
		parents = new LabelIndex();
		commentWriter = new IntList();
		dateTable = new IntIntHashMap();
		this.sink = sink;
	}

	/**
	 * Drops the closing position after the last item: the bookmark PLCFs' last position carries no
	 * item, and later inserts must not keep it as a limit.
	 */
	private static void flushIfNonEmpty(Sequence sequence) {
		if (sequence.getItemCount() > 0) {
			sequence.setFixedCount(sequence.getItemCount());
		}
	}

	/**
	 * Replaces each anchor's first value with the range index that setParent registered for that
	 * anchor's offset, pairing anchor i with parents entry i. An offset that setParent never
	 * registered throws IllegalStateException.
	 */
	private void resolveIndices() {
		for (int i = 0; i < anchors.size(); i++) {
			ShortPairRecord2 anchor = anchors.get(i);
			int mapped = dateTable.get(resolveOffset(i));
			if (IntIntHashMap.isMissing(mapped)) {
				throw new IllegalStateException();
			}
			anchor.first = mapped;
		}

	}

	private void applyIndices() {
		for (int i = 0; i < anchors.size(); i++) {
			ShortPairRecord2 anchor = anchors.get(i);
			authorTable.put(anchor.first, i);
		}

	}

	/**
	 * Reverse of applyIndices: finds the anchor whose first value is i and returns that anchor's
	 * offset. If no anchor has that value, it throws IllegalArgumentException.
	 */
	final int mapPosition(int i) {
		int anchorIndex = authorTable.get(i);
		if (IntIntHashMap.isMissing(anchorIndex)) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n"
					+ "Parameter name: endIndex");
		}
		return resolveOffset(anchorIndex);
	}

	final int resolveOffset(int i) {
		return parents.getEntry(i);
	}

	final void resetAt(int i) {
		dates.setItem(i, null);
	}

	final String getComment(int i) {
		if ((i < 0) || (i >= texts.size())) {
			return "";
		}
		return texts.get(i);
	}

	final void setParent(int commentIndex, int parentIndex) {
		int textIndex = ranges.put(commentIndex, null);
		dateTable.put(parentIndex, textIndex);
	}

	final void addAnchor(int index, int offset) {
		anchors.put(index, new ShortPairRecord2());
		parents.addEntry(offset);
	}

	final void addComment(int commentIndex, Comment comment) {
		FileHeaderRecord record = new FileHeaderRecord();
		record.label = comment.getInitial();
		record.encoding = 0;
		// Reuses an author's existing index, so comments by the same author share one entry. A new
		// author is appended and gets the list size from before the append.
		record.width = texts.indexOf(comment.getAuthor());
		if (record.width < 0) {
			record.width = texts.size();
			Lists.addAndGetIndex(texts, comment.getAuthor());
		}
		record.height = (sink.hasMarker(comment)) ? comment.getId() : -1;
		commentWriter.add(comment.getId());
		if (comment.getParentId() != -1) {
			int parentIndex = commentWriter.indexOf(comment.getParentId());
			if (parentIndex >= 0) {
				// Stores the parent as a backward distance: with the parent at position 2 and this
				// comment at position 5, pageIndex is 2 - 5 = -3. The parent must have been added
				// earlier; otherwise the branch below only reports it and leaves both fields
				// unset.
				record.pageIndex = parentIndex - (commentWriter.size() - 1);
				record.pageOffset = 1;
			} else {
				String s1 = "Unable to write parent reference for comment id: {0}.";
				String s2 = StringUtils2.format(s1, comment.getId());
				sink.workbook.notifyChange(10, s2);
			}
		}
		authors.put(commentIndex, record);
	}

	final void write(FileInformationBlock fib, PrimitiveWriter stream) {
		// Each table's start is taken just before it is written and its length comes from the
		// write call, so the order of these steps fixes the layout the reading constructor
		// expects.
		fib.wordSpecialInfo.commentAuthors.first = (int) stream.getStream().getPosition();
		for (String commentString : texts) {
			StringWriter.writeString(commentString, 55, stream, true, false);
		}
		fib.wordSpecialInfo.commentAuthors.second = (int) stream.getStream().getPosition() - fib.wordSpecialInfo.commentAuthors.first;
		fib.wordSpecialInfo.commentRefs.first = (int) stream.getStream().getPosition();
		fib.wordSpecialInfo.commentRefs.second = authors.writePlcf(stream);
		fib.bookmarkInfo.commentAuthorsExtra.first = (int) stream.getStream().getPosition();
		fib.bookmarkInfo.commentAuthorsExtra.second = authors.layoutChildren(stream);
		fib.wordSpecialInfo.commentTexts.first = (int) stream.getStream().getPosition();
		fib.wordSpecialInfo.commentTexts.second = dates.writePlcf(stream);
		// Must run after the record and date tables and before the anchors, because it rewrites
		// the anchor values that anchors.writePlcf then emits.
		resolveIndices();
		fib.wordSpecialInfo.commentBookmarkStarts.first = (int) stream.getStream().getPosition();
		fib.wordSpecialInfo.commentBookmarkStarts.second = anchors.writePlcf(stream);
		fib.wordSpecialInfo.commentBookmarkEnds.first = (int) stream.getStream().getPosition();
		fib.wordSpecialInfo.commentBookmarkEnds.second = ranges.writePlcf(stream);
		fib.wordSpecialInfo.commentBookmarkNames.first = (int) stream.getStream().getPosition();
		fib.wordSpecialInfo.commentBookmarkNames.second = parents.writeRecord(stream, false);
	}

	final PlcfStructure getRanges() {
		return ranges;
	}

	final RecordFactory3 getAnchors() {
		return anchors;
	}

	final PlcfStructure getDates() {
		return dates;
	}

	final RowGroup getAuthors() {
		return authors;
	}

}
