/*
 * Builds the result of a table of authorities field from its switches. It checks the bookmark and
 * category, collects matching entries from the main document, then writes an optional category
 * heading followed by each entry with its labels. Missing separators fall back to defaults. Each
 * failure returns a TextUpdateCommand holding an error text instead of content, and writing runs
 * under the owner's handle, which is finished even if writing throws.
 */
package app.layout2;

import app.core.Finishable;
import app.core.IntFormat;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

public class TableOfAuthoritiesField
extends FieldBase
implements NameResolver2 {
	/**
	 * lookupIndex maps \f, \p and \h, which this class only tests for presence, to 1; the other
	 * seven switches, read as values, map to 2; anything else maps to 0.
	 */
	private static final StringIndexMap2 escapeTable = new StringIndexMap2("\\f", "\\p", "\\h", "\\b", "\\c", "\\d", "\\e", "\\g", "\\l", "\\s");

	private BookmarkRange findBookmark(String s) {
		// An empty name, an unknown name, or a bookmark whose start has no type-3 ancestor all
		// give null, which createFieldHandle reports as not defined.
		if (StringUtils2.equalsNullSafe(s, "")) {
			return null;
		}
		BookmarkRange bookmark = this.getFieldState().getListener().getEntry(s);
		if (bookmark == null) {
			return null;
		}
		if (bookmark.getStart().getAncestorOfType(3) == null) {
			return null;
		}
		return bookmark;
	}

	/**
	 * The heading is written only when \h is present. The category number is used as an index into
	 * the document's table of authorities categories (the field options' categories, else the defaults).
	 */
	private void writeCategory(int category, DocumentBuilder builder) {
		if (!this.hasHeading()) {
			return;
		}
		AuthorityCategories stringTable = this.getStartNode().requireMainDocument().getTableHelper().getFooterOrDefault();
		String text = stringTable.getCategoryName(category);
		ShapeTextHelper.applyStyle(this, builder, 46);
		ShapeTextHelper.applyLayout(builder, null);
		builder.insertText(text);
	}

	private void writeEntry(DocumentBuilder builder, BookmarkBuilder entry, Combiner combiner, boolean includePages, String format, String separator, String leader, String rangeSeparator) {
		ShapeTextHelper.applyStyle(this, builder, 44);
		ShapeTextHelper.applyLayout(builder, null);
		// Layouters run in order: a cross-document step only when the entry lives in another
		// document, then the node formatter, then the shared combiner.
		CombinerChain chain = new CombinerChain();
		DocumentNode2 documentNode = entry.getDocument().getStartPos().getNode().getDocument();
		if (documentNode != this.getStartNode().getDocument()) {
			chain.add(new ChainedLayouter(documentNode, this.getStartNode().getDocument(), 0));
		}
		chain.add(new NodeFormatter(entry.getDocument(), true));
		chain.add(combiner);
		// A temporary listener node is attached for the field result and removed once the labels
		// are inserted.
		Node2 node = ShapeTextHelper.attachListener(builder);
		FieldResultBuilder.create(entry.getDocument(), node, chain);
		builder.insertText(format);
		for (TextRun2 run : entry.buildLabels(builder.getDocument(), includePages, separator, leader, rangeSeparator)) {
			builder.insertNode(run);
		}
		node.remove();
	}

	private void writeEntries(Iterable<BookmarkBuilder> entries, DocumentBuilder builder) {
		boolean includePages = this.hasPageRange();
		// The defaults are a tab, ", ", "-" and an en dash; any supplied value is truncated to 15
		// characters.
		String format = TableOfAuthoritiesField.orDefault(this.getFormat(), ControlChars.charTab);
		String separator = TableOfAuthoritiesField.orDefault(this.getSeparator2(), ", ");
		String leader = TableOfAuthoritiesField.orDefault(this.getLeader(), "-");
		String rangeSeparator = TableOfAuthoritiesField.orDefault(this.getRangeSeparator(), "\u2013");
		// A single FlagMerger instance is passed to every entry.
		FlagMerger merger = new FlagMerger(this.getStartNode().getDocument().getAttachments(), this.isFormatted());
		for (BookmarkBuilder entry : entries) {
			this.writeEntry(builder, entry, merger, includePages, format, separator, leader, rangeSeparator);
		}
	}

	private boolean hasBookmark() {
		return this.getResultObject().contains("\\b");
	}

	private static String orDefault(String value, String fallback) {
		if (value == null) {
			return fallback;
		}
		return StringUtils3.truncateTo(value, 15);
	}

	@Override
	@Deprecated
	public int lookupIndex(String s) {
		switch (escapeTable.indexOf(s)) {
			case 0: 
			case 1: 
			case 2: {
				return 1;
			}
			case 3: 
			case 4: 
			case 5: 
			case 6: 
			case 7: 
			case 8: 
			case 9: {
				return 2;
			}
		}
		return 0;
	}

	@Override
	final Evaluator createFieldHandle() {
		// Checks run in order: bookmark name, bookmark lookup, category, then entries. The first
		// failure returns its message and nothing is written.
		boolean useBookmark = this.hasBookmark();
		DataLabelHandler sequenceHandler = null;
		BookmarkRange bookmark = null;
		if (useBookmark) {
			String bookmarkName = this.getBookmark();
			if (bookmarkName == null) {
				return new TextUpdateCommand(this, "Error! No bookmark name given.");
			}
			bookmark = this.findBookmark(bookmarkName);
			if (bookmark == null) {
				return new TextUpdateCommand(this, "Error! Bookmark not defined.");
			}
		}
		int category = IntFormat.parseIntDefaultMin(this.getCategory());
		// Any category at or below 0 is rejected, for example 0 or -1.
		if (category <= 0) {
			return new TextUpdateCommand(this, "Error! Category number not found.");
		}
		String sequence = this.getSequence();
		// The sequence handler is only fetched or added to the converters when \s is present;
		// otherwise the collector receives null.
		if (sequence != null) {
			sequenceHandler = this.getFieldState().getConverters().getOrAdd(new DataLabelHandler(this.getFieldState()));
		}
		ArrayList<BookmarkBuilder> entries = EntryCollector.collect(this.getStartNode().requireMainDocument(), this.getCategory(), bookmark, sequence, sequenceHandler);
		if (entries.size() == 0) {
			return new TextUpdateCommand(this, "No table of authorities entries found.");
		}
		// finish runs in finally, so the handle is finished even when writing throws.
		Finishable guard = this.getOwner2().getHandle();
		try {
			DocumentBuilder builder = ShapeTextHelper.createRunState(this);
			this.writeCategory(category, builder);
			this.writeEntries(entries, builder);
		}
		finally {
			guard.finish();
		}
		return new BlockElement(this);
	}

	public String getCategory() {
		return this.getResultObject().getValue("\\c", false);
	}

	public String getFormat() {
		return this.getResultObject().getValue("\\e", false);
	}

	public String getSeparator2() {
		return this.getResultObject().getValue("\\l", false);
	}

	public String getRangeSeparator() {
		return this.getResultObject().getValue("\\g", false);
	}

	public boolean isFormatted() {
		return this.getResultObject().contains("\\f");
	}

	public String getSequence() {
		return this.getResultObject().getValue("\\s", false);
	}

	public String getLeader() {
		return this.getResultObject().getValue("\\d", false);
	}

	public boolean hasHeading() {
		return this.getResultObject().contains("\\h");
	}

	public boolean hasPageRange() {
		return this.getResultObject().contains("\\p");
	}

	public String getBookmark() {
		return this.getResultObject().getValue("\\b", false);
	}
}
