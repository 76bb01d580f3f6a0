/*
 * Collects page references as outline items and turns them into styled text runs for a label.
 * Callers add plain, named or stateful bookmarks, each optionally wrapped with an entry page.
 * addBookmark drops a repeat of the last item and lets mergeInto fold a plain bookmark into a
 * following stateful one on the same page. buildLabels then either returns a single "passim" run,
 * when allowed and at least five distinct items remain, or walks the list through writeEntries,
 * which formats each page with separators and picks a style from the open and bold flags via
 * styleFor.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.ObjectUtils;
import java.util.ArrayList;

final class BookmarkBuilder {
	/**
	 * Built once in the static block and shared by every builder. styleFor returns these instances
	 * by reference, and addRun compares styles with equalsSet.
	 */
	private static RunSource defaultStyle;
	private static RunSource boldStyle;
	private static RunSource italicStyle;
	/**
	 * Items in insertion order, each a bare BookmarkNode or a PageEntry wrapping one. Only the
	 * last element is checked when adding, so duplicates that are not adjacent remain.
	 */
	private ArrayList<OutlineItem> entries;
	private NodeRange document;

	private static RunSource createItalicStyle() {
		RunSource run = new RunSource();
		// Sets both property 60 and property 70, the union of what the default and bold styles
		// set.
		run.setProperty(60, BoolExpr.TRUE);
		run.setProperty(70, BoolExpr.TRUE);
		return run;
	}

	private static RunSource createBoldStyle() {
		RunSource run = new RunSource();
		run.setProperty(70, BoolExpr.TRUE);
		return run;
	}

	static {
		defaultStyle = createDefaultStyle();
		boldStyle = createBoldStyle();
		italicStyle = createItalicStyle();
	}

	// True when enough distinct pages are listed to print "passim" instead.
	private boolean hasMinimumEntries() {
		// Fewer than five items can never reach the threshold, so the scan is skipped.
		if (entries.size() < 5) {
			return false;
		}
		BookmarkNode previous = entries.get(0).getNode();
		int count = 0;
		// Counts adjacent pairs that point at the same page: equal nodes, or a plain and a named
		// bookmark on one page in either order. Each such pair is counted as a single page.
		for (int index = 1; index < entries.size(); index++) {
			BookmarkNode current = entries.get(index).getNode();
			if (current.equals(previous) || matchesPage(current, previous) || matchesPage(previous, current)) {
				count++;
			}
			previous = current;
		}
		// Example: in six items where only items two and three share a page, count is 1 and 6 - 1
		// = 5 passes. Five items with any shared pair fail.
		return entries.size() - count >= 5;
	}

	/**
	 * With entry page 3, separator "-" and page 12 this gives "3-12"; with no entry it gives just
	 * "12".
	 */
	private static String formatLabel(PageEntry entry, String separator, int page) {
		if (entry == null) {
			return Integer.toString(page);
		}
		return entry.getPage() + separator + page;
	}

	private void addEntry(BookmarkNode node, int entryPage) {
		// Integer.MIN_VALUE as entryPage means there is no entry page, so the node is added bare
		// instead of inside a PageEntry.
		if (entryPage == Integer.MIN_VALUE) {
			addBookmark(node);
			return;
		}
		addBookmark(new PageEntry(entryPage, node));
	}

	private static void appendEntry(TextRunBuilder builder, PageEntry entry, String separator, int page, boolean open, boolean bold) {
		builder.addText(formatLabel(entry, separator, page), open, bold);
	}

	/**
	 * Writes items in order and puts entrySeparator before every item but the first. A plain or
	 * named bookmark yields one page label, and a named one is preceded by an error message in the
	 * default style. An item whose node is none of the three kinds is skipped after its separator
	 * has been written.
	 */
	private static void writeEntries(TextRunBuilder builder, ArrayList<OutlineItem> items, String entrySeparator, String rangeSeparator, String pageSeparator) {
		for (int index = 0; index < items.size(); index++) {
			OutlineItem item = items.get(index);
			PageEntry entry = Casts.cast(item, PageEntry.class);
			BookmarkNode node = item.getNode();
			if (index != 0) {
				builder.addRun(entrySeparator, null);
			}
			PlainBookmark bookmarkPlain = Casts.cast(node, PlainBookmark.class);
			boolean open;
			boolean bold;
			int page;
			if (bookmarkPlain != null) {
				page = bookmarkPlain.getPage();
				open = bookmarkPlain.isOpen();
				bold = bookmarkPlain.isBold();
			} else {
				StatefulBookmark bookmarkStateful = Casts.cast(node, StatefulBookmark.class);
				if (bookmarkStateful != null) {
					// A stateful bookmark renders as a range: its page with its current flags,
					// then rangeSeparator, then its level with its constructor-time flags. With
					// entry page 2, pageSeparator ":", page 5, level 9 and rangeSeparator "-" the
					// text is "2:5-2:9", because formatLabel prefixes both ends.
					appendEntry(builder, entry, pageSeparator, bookmarkStateful.getPage(), bookmarkStateful.isBold(), bookmarkStateful.isInitiallyOpen());
					builder.addRun(rangeSeparator, null);
					page = bookmarkStateful.getLevel();
					open = bookmarkStateful.isInitiallyBold();
					bold = bookmarkStateful.isInitialOpen();
				} else {
					NamedBookmark bookmarkNamed = Casts.cast(node, NamedBookmark.class);
					if (bookmarkNamed == null) {
						continue;
					}
					builder.addRun("Error! Not a valid bookmark in entry on page ", BookmarkBuilder.defaultStyle);
					page = bookmarkNamed.getPage();
					open = bookmarkNamed.isOpen();
					bold = bookmarkNamed.isBold();
				}
			}
			appendEntry(builder, entry, pageSeparator, page, open, bold);
		}
	}

	/**
	 * Equality follows the node classes. Named and plain bookmarks match on page only, so a repeat
	 * with different flags is dropped. Stateful bookmarks compare by identity.
	 */
	private void addBookmark(OutlineItem item) {
		OutlineItem last;
		if (entries.size() == 0) {
			last = null;
		} else {
			last = entries.get(entries.size() - 1);
		}
		if (last != null) {
			if (last.equals(item)) {
				return;
			}
			if (mergeInto(last, item)) {
				return;
			}
		}
		Lists.addAndGetIndex(entries, item);
	}

	/**
	 * True only when node is a plain bookmark and other is a named one on the same page. Callers
	 * test both argument orders.
	 */
	private static boolean matchesPage(BookmarkNode node, BookmarkNode other) {
		PlainBookmark bookmarkPlain = Casts.cast(node, PlainBookmark.class);
		NamedBookmark bookmarkNamed = Casts.cast(other, NamedBookmark.class);
		if (bookmarkPlain != null && bookmarkNamed != null && bookmarkPlain.getPage() == bookmarkNamed.getPage()) {
			return true;
		}
		return false;
	}

	// Replaces the last entry when a range starts on the page it points to.
	private boolean mergeInto(OutlineItem previous, OutlineItem item) {
		PlainBookmark bookmarkPlain = Casts.cast(previous.getNode(), PlainBookmark.class);
		if (bookmarkPlain == null) {
			return false;
		}
		StatefulBookmark bookmarkStateful = Casts.cast(item.getNode(), StatefulBookmark.class);
		if (bookmarkStateful == null) {
			return false;
		}
		if (bookmarkPlain.getPage() != bookmarkStateful.getPage()) {
			return false;
		}
		PageEntry previousEntry = Casts.cast(previous, PageEntry.class);
		PageEntry entry = Casts.cast(item, PageEntry.class);
		// Differing entry pages block the merge only when both items are PageEntry. A bare item
		// and a wrapped one on the same page still merge.
		if (previousEntry != null && entry != null && previousEntry.getPage() != entry.getPage()) {
			return false;
		}
		// Copies the plain bookmark's flags onto the stateful bookmark's current flags and leaves
		// its constructor-time flags as they were. The stateful item then takes the last slot in
		// place of the plain one.
		bookmarkStateful.setBold(bookmarkPlain.isOpen());
		bookmarkStateful.setOpen(bookmarkPlain.isBold());
		entries.set(entries.size() - 1, item);
		return true;
	}

	/**
	 * One run with the text "passim", built without style properties, stands in the output for the
	 * whole page list.
	 */
	private static ArrayList<TextRun2> passimResult(DocumentNode2 doc) {
		ArrayList<TextRun2> textRefs = new ArrayList<TextRun2>();
		Lists.addAndGetIndex(textRefs, new TextRun2(doc, "passim"));
		return textRefs;
	}

	/**
	 * Both flags give italicStyle, open alone gives defaultStyle, bold alone gives boldStyle, and
	 * neither gives null, which addRun turns into an empty RunSource.
	 */
	protected static RunSource styleFor(boolean open, boolean bold) {
		if (open && bold) {
			return italicStyle;
		}
		if (open) {
			return defaultStyle;
		}
		if (bold) {
			return boldStyle;
		}
		return null;
	}

	final void addNamedBookmark(boolean open, boolean bold, int page, int entryPage) {
		addEntry(new NamedBookmark(open, bold, page), entryPage);
	}

	/**
	 * With allowPassim false the page list is always written out in full, whatever its length.
	 */
	final ArrayList<TextRun2> buildLabels(DocumentNode2 doc, boolean allowPassim, String entrySeparator, String pageSeparator, String rangeSeparator) {
		if (allowPassim && hasMinimumEntries()) {
			return passimResult(doc);
		}
		TextRunBuilder builder = new TextRunBuilder(doc);
		writeEntries(builder, entries, entrySeparator, rangeSeparator, pageSeparator);
		return builder.getRuns();
	}

	/**
	 * Feeds the other builder's items through addBookmark, so the first incoming item can still be
	 * dropped or merged against this builder's last item.
	 */
	final void addAll(BookmarkBuilder other) {
		for (OutlineItem item : other.entries) {
			addBookmark(item);
		}
	}

	final void addPlainBookmark(boolean open, boolean bold, int page, int entryPage) {
		addEntry(new PlainBookmark(open, bold, page), entryPage);
	}

	private static RunSource createDefaultStyle() {
		RunSource run = new RunSource();
		run.setProperty(60, BoolExpr.TRUE);
		return run;
	}

	final void addStatefulBookmark(boolean bold, boolean open, int page, int level, int entryPage) {
		addEntry(new StatefulBookmark(bold, open, page, level), entryPage);
	}

	final NodeRange getDocument() {
		return document;
	}

	BookmarkBuilder(NodeRange document) {
		entries = new ArrayList<>();
		this.document = document;
		document.getParentNode();
	}

	/**
	 * An entry in the list: either a node itself, or a PageEntry that pairs a node with an entry
	 * page.
	 */
	private interface OutlineItem {
		BookmarkNode getNode();
	}
	private abstract static class BookmarkNode implements OutlineItem {
		@Override
		public final BookmarkNode getNode() {
			return this;
		}
	}
	/**
	 * Holds a node together with the entry page that is printed before its page numbers. Two
	 * wrappers are equal when their pages match and their nodes are equal, and two null nodes
	 * count as equal.
	 */
	private static class PageEntry implements OutlineItem {
		private BookmarkNode node;
		private int page;

		private boolean sameEntry(PageEntry other) {
			if (page != other.page) {
				return false;
			}
			return ObjectUtils.equalsNullSafe(node, other.node);
		}

		@Override
		public final BookmarkNode getNode() {
			return node;
		}

		final int getPage() {
			return page;
		}

		@Override
		public boolean equals(Object other) {
			if (ObjectUtils.isSameObject(null, other)) {
				return false;
			}
			if (ObjectUtils.isSameObject(this, other)) {
				return true;
			}
			if (other.getClass() != PageEntry.class) {
				return false;
			}
			return sameEntry((PageEntry) other);
		}

		@Override
		public int hashCode() {
			// Multiplication binds before XOR. Page 2 with a node hash of 7 gives 794 ^ 7 = 797.
			return page * 397 ^ node.hashCode();
		}

		PageEntry(int page, BookmarkNode node) {
			this.page = page;
			this.node = node;
		}
	}
	/**
	 * Accumulates runs for one document and joins consecutive text that shares a style, so a new
	 * run starts only when the style changes.
	 */
	private static final class TextRunBuilder {
		private ArrayList<TextRun2> runs;
		private DocumentNode2 context;

		final void addText(String text, boolean open, boolean bold) {
			addRun(text, styleFor(open, bold));
		}

		// Appends to the last run when the style matches.
		final void addRun(String text, RunSource charProps) {
			// A missing style becomes an empty RunSource, so consecutive unstyled pieces such as
			// separators compare equal and join one run.
			if (charProps == null) {
				charProps = new RunSource();
			}
			if (runs.size() > 0) {
				ArrayList<TextRun2> list = runs;
				TextRun2 textRef = list.get(list.size() - 1);
				if (textRef.getRunProps().equalsSet(charProps)) {
					textRef.setText(textRef.getText() + text);
					return;
				}
			}
			Lists.addAndGetIndex(runs, new TextRun2(context, text, charProps));
		}

		final ArrayList<TextRun2> getRuns() {
			return runs;
		}

		TextRunBuilder(DocumentNode2 context) {
			runs = new ArrayList<>();
			this.context = context;
		}
	}
	/**
	 * A single page reference that writeEntries renders after an error message. Equality and hash
	 * use the page alone and ignore the flags.
	 */
	private static class NamedBookmark extends BookmarkNode {
		private int page;
		private boolean bold;
		private boolean open;

		private boolean sameKey(NamedBookmark otherKey) {
			return page == otherKey.page;
		}

		final boolean isOpen() {
			return open;
		}

		final boolean isBold() {
			return bold;
		}

		final int getPage() {
			return page;
		}

		@Override
		public boolean equals(Object other) {
			if (ObjectUtils.isSameObject(null, other)) {
				return false;
			}
			if (ObjectUtils.isSameObject(this, other)) {
				return true;
			}
			if (other.getClass() != NamedBookmark.class) {
				return false;
			}
			return sameKey((NamedBookmark) other);
		}

		@Override
		public int hashCode() {
			return page;
		}

		NamedBookmark(boolean open, boolean bold, int page) {
			this.open = open;
			this.bold = bold;
			this.page = page;
		}
	}
	/**
	 * A single page reference. Equality and hash use only the page, so two plain bookmarks on one
	 * page with different flags count as one item.
	 */
	private static class PlainBookmark extends BookmarkNode {
		private int page;
		private boolean bold;
		private boolean open;

		private boolean sameKey(PlainBookmark otherKey) {
			return page == otherKey.page;
		}

		final boolean isOpen() {
			return open;
		}

		final boolean isBold() {
			return bold;
		}

		final int getPage() {
			return page;
		}

		@Override
		public boolean equals(Object other) {
			if (ObjectUtils.isSameObject(null, other)) {
				return false;
			}
			if (ObjectUtils.isSameObject(this, other)) {
				return true;
			}
			if (other.getClass() != PlainBookmark.class) {
				return false;
			}
			return sameKey((PlainBookmark) other);
		}

		@Override
		public int hashCode() {
			return page;
		}

		PlainBookmark(boolean open, boolean bold, int page) {
			this.open = open;
			this.bold = bold;
			this.page = page;
		}
	}
	/**
	 * A range from page to level. The constructor stores each flag twice: the current pair, which
	 * mergeInto can overwrite, and the initial pair, which never changes. isInitiallyOpen returns
	 * the current open flag, while isInitialOpen and isInitiallyBold return the stored initial
	 * ones. With no equals override, two instances are equal only when they are the same object.
	 */
	private static class StatefulBookmark extends BookmarkNode {
		private int page;
		private int level;
		private boolean bold;
		private boolean open;
		private boolean initialBold;
		private boolean initialOpen;

		final int getLevel() {
			return level;
		}

		final int getPage() {
			return page;
		}

		final void setOpen(boolean open) {
			this.open = open;
		}

		final void setBold(boolean bold) {
			this.bold = bold;
		}

		final boolean isInitiallyOpen() {
			return open;
		}

		final boolean isBold() {
			return bold;
		}

		final boolean isInitialOpen() {
			return initialOpen;
		}

		final boolean isInitiallyBold() {
			return initialBold;
		}

		StatefulBookmark(boolean bold, boolean open, int page, int level) {
			this.bold = bold;
			this.open = open;
			initialBold = bold;
			initialOpen = open;
			this.page = page;
			this.level = level;
		}
	}
}
