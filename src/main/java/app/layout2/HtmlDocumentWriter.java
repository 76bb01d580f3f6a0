/*
 * Renders a document as Markdown by walking its nodes and sending text to the innermost writer:
 * the top field writer when one is open, otherwise the top block writer. The *After visits open
 * writers (block writers for styled boxes, row writers for document contexts, field writers for
 * group nodes), and the matching *Before visits flush and pop them, so the calls must come in
 * nested pairs. Bookmark names are held back and written as HTML anchors before the next text run.
 * Link entries gathered by field writers are appended as reference lines when the document closes,
 * and create encodes the rendered text into the output stream.
 */
package app.layout2;

import app.core.Lists;
import app.core.ReverseStack;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class HtmlDocumentWriter extends AbstractTextRenderer implements ObjectFactory2 {
	/**
	 * Set once ensureStarted has updated the document's fields, so that update runs at most once
	 * per writer.
	 */
	private boolean headerWritten;
	private ReverseStack<TableRowWriter> paragraphStack = new ReverseStack<TableRowWriter>();
	private ReverseStack<FieldWriter2> runStack = new ReverseStack<FieldWriter2>();
	private ReverseStack<MarkdownWriter> blockStack = new ReverseStack<MarkdownWriter>();
	/**
	 * Bookmark names waiting to be written as anchors before the next text run; flushAnchors
	 * clears the list.
	 */
	private ArrayList<String> anchorNames = new ArrayList<String>();
	/**
	 * Shared with every field writer, which fill it; visitDocumentBefore writes one reference line
	 * per entry.
	 */
	private ArrayList<HyperlinkInfo> comments = new ArrayList<HyperlinkInfo>();
	private ListNumbering2 tableState;
	private ImageReference hyperlink;
	/**
	 * The last block that was on top of the block stack when it changed; cleared when a content
	 * block closes.
	 */
	private MarkdownWriter currentItem;

	/**
	 * Saves the document as Markdown: the text rendered with the save options, encoded with the
	 * options' encoding into the output stream.
	 */
	@Override
	public MimeResult create(SheetCalcState state) {
		String text = render(state.workbook, state.owner);
		// A BaseContainer owner supplies its own encoding; any other owner gets UTF-8.
		app.core.TextEncoding encoding = state.owner instanceof BaseContainer
				? ((BaseContainer) state.owner).getProps() : app.core.TextEncoding.utf8();
		byte[] bytes = encoding.encode(text);
		state.sheetData.write(bytes, 0, bytes.length);
		return new MimeResult("text/markdown");
	}

	/**
	 * Records the block on top before the change as current, then pushes the given block or, for
	 * null, pops one, doing nothing if the stack is empty. After a box closes, currentItem
	 * therefore still names that box.
	 */
	private void updateBlockStack(MarkdownWriter block) {
		setCurrentBlock(peekBlock());
		if (block == null) {
			if (blockStack.size() > 0) {
				blockStack.pop();
			}
		} else {
			blockStack.push(block);
		}
	}

	private void setCurrentBlock(MarkdownWriter block) {
		if (block != null) {
			this.currentItem = block;
		}
	}

	/**
	 * Built on first use and cached for later shapes and parts.
	 */
	private ImageReference getHyperlink() {
		if (hyperlink == null) {
			// The document's file name, else the path it was last loaded from.
			String name = null;
			if (getDocument() instanceof Document) {
				Document document = (Document) getDocument();
				name = document.getFileName();
				if (name == null) {
					name = document.getLastSourceName();
				}
			}
			// The name stays null when the settings' document is not a Document or has neither a
			// file name nor a source name.
			hyperlink = new ImageReference(name, (DocumentPart2) getSettings());
		}
		return hyperlink;
	}

	private MarkdownWriter peekBlock() {
		return blockStack.size() > 0 ? blockStack.peek() : null;
	}

	private FieldWriter2 peekRun() {
		return hasRuns() ? runStack.peek() : null;
	}

	private TableRowWriter peekParagraph() {
		return hasParagraphs() ? paragraphStack.peek() : null;
	}

	private boolean hasParagraphs() {
		return paragraphStack.size() > 0;
	}

	/**
	 * Writes each held-back name as an empty HTML anchor into the top block, in the order the
	 * names were added.
	 */
	private void flushAnchors() {
		for (String name : anchorNames) {
			String anchor = StringUtils2.format("<a name=\"{0}\"></a>", name);
			writeText(anchor, false);
		}
		anchorNames.clear();
	}

	private void pushParagraph(TableRowWriter f) {
		paragraphStack.push(f);
	}

	private void pushRun(FieldWriter2 q) {
		runStack.push(q);
	}

	private boolean hasRuns() {
		return runStack.size() > 0;
	}

	private boolean hasVisibleText(StyledBox box) {
		return !StringUtils2.isEmpty(getVisibleText(box));
	}

	/**
	 * Returns null for a box without a defined value; otherwise it runs ensureStarted so the
	 * fields are updated before the list label text is read.
	 */
	private String getVisibleText(StyledBox box) {
		if (!box.hasDefinedValue()) {
			return null;
		}
		ensureStarted();
		return box.getListLabel().getLabelText();
	}

	/**
	 * Returns null when there is no label text. Otherwise it adds a trailing space unless the
	 * label already ends in whitespace (for example, "1." becomes "1. ") and wraps the text in a
	 * run with the label's properties.
	 */
	private TextRun2 createLinkAnchor(StyledBox box) {
		String text = getVisibleText(box);
		if (StringUtils2.isEmpty(text)) {
			return null;
		}
		if (!StringUtils3.isWhitespaceCode(text.charAt(text.length() - 1))) {
			text = StringUtils2.format("{0} ", text);
		}
		RunSource props = box.getListLabel().buildProperties(true, 1);
		return new TextRun2(this.getDocument(), text, props);
	}

	private void writeText(String text, boolean isField) {
		peekBlock().writeText(text, isField);
	}

	/**
	 * Closes the innermost row writer; if an outer one remains, a new line is started in it.
	 */
	@Override
	public final int visitDocumentContextBefore(DocumentContext3 context) {
		paragraphStack.pop();
		if (hasParagraphs()) {
			peekParagraph().newLine();
		}
		return 0;
	}

	/**
	 * Nested contexts get a child of the current row writer; a top-level context gets a fresh
	 * writer, which then ends any open line.
	 */
	@Override
	public final int visitDocumentContextAfter(DocumentContext3 context) {
		if (hasParagraphs()) {
			pushParagraph(peekParagraph().createChild(context));
		} else {
			pushParagraph(new TableRowWriter(context, this));
			peekParagraph().endLineIfNeeded();
		}
		return 0;
	}

	/**
	 * Appends the line separator (when not null) before the base rendering, except for the last
	 * section.
	 */
	@Override
	protected final void renderListLevels(FieldResult result) {
		if (!result.isLastSection()) {
			StringBuilders.appendIfNotNull(getCurrent(), ((DocumentPart2) getSettings()).getLineSeparator());
		}
		super.renderListLevels(result);
	}

	/**
	 * Bookmarks other than _GoBack are queued for flushAnchors under their ASCII upper-cased
	 * names.
	 */
	@Override
	public final int visitBookmarkField(BookmarkField bookmark) {
		String name1 = bookmark.getName();
		if (!"_GoBack".equals(name1)) {
			String key = StringUtils2.toUpperAscii(bookmark.getName());
			Lists.addAndGetIndex(anchorNames, key);
		}
		return 0;
	}

	/**
	 * Closing a property element flushes the top row writer; opening one starts a run in it.
	 */
	@Override
	public final int visitPropertyElementBefore(PropertyElement r) {
		peekParagraph().flush();
		return 0;
	}

	@Override
	public final int visitPropertyElementAfter(PropertyElement r) {
		peekParagraph().beginRun(r);
		return 0;
	}

	/**
	 * Writes the list state out first. If there are link entries, it makes sure the text ends with
	 * a blank line and then appends one line per entry as 'text: address' with ' "tooltip"' added
	 * only when the tooltip is non-empty. For example, text 1, address a.md and an empty tooltip
	 * give "1: a.md".
	 */
	@Override
	public final int visitDocumentBefore(Document m) {
		getTableWriter().writeTo(this);
		if (comments.size() > 0) {
			String current = getCurrent().toString();
			String nl = StringUtils2.format("{0}{0}", StringUtils3.newLine());
			// Adds a CRLF only when the text does not already end with two newlines, so the
			// entries are set off by a blank line.
			if (!StringUtils2.endsWithMode(current, nl, SequenceConstants.THREE)) {
				getCurrent().append("\r\n");
			}
		}
		for (HyperlinkInfo comment : comments) {
			String btext = comment.getSourceText();
			String address = comment.getFullAddress();
			String tooltip = comment.getTooltip();
			if (tooltip.length() > 0) {
				tooltip = StringUtils2.format(" \"{0}\"", tooltip);
			}
			String txt = StringUtils2.format("{0}: {1}{2}", btext, address, tooltip);
			StringBuilders.appendLine(getCurrent(), txt);
		}
		return 0;
	}

	/**
	 * Updates the document's fields on the first call only; later calls return at once.
	 */
	final void ensureStarted() {
		if (headerWritten) {
			return;
		}
		((Document) getDocument()).updateFields();
		headerWritten = true;
	}

	/**
	 * Closes the innermost field writer: its text is rendered for the shape, the writer is popped,
	 * and the text goes to the enclosing field writer or, when none is left, to the top block.
	 */
	@Override
	public final int visitFlaggedShapeBefore(FlaggedShape h) {
		String text = peekRun().render(h);
		runStack.pop();
		if (hasRuns()) {
			peekRun().appendRaw(text);
		} else {
			writeText(text, false);
		}
		return 0;
	}

	@Override
	public final int visitElementNode(ElementNode2 h) {
		peekRun().finish(h);
		return 0;
	}

	/**
	 * Opens a field writer that shares the comments list, so the links it gathers reach
	 * visitDocumentBefore.
	 */
	@Override
	public final int visitGroupNode(GroupNode2 m) {
		pushRun(FieldWriter2.create(m, comments, ((DocumentPart2) getSettings()).getSpacing()));
		return 0;
	}

	/**
	 * Closing detaches the footnote that visitFootnoteAfter attached.
	 */
	@Override
	public final int visitFootnoteBefore(Footnote v) {
		getTableWriter().detach();
		return 0;
	}

	@Override
	public final int visitFootnoteAfter(Footnote v) {
		// On opening, the footnote is attached to the list state, then its annotation and the
		// state's label are written into the top block.
		getTableWriter().attach(v);
		peekBlock().writeAnnotation(v);
		peekBlock().writeText(getTableWriter().getLabel(), false);
		return 0;
	}

	/**
	 * Created lazily, so every caller shares one list state.
	 */
	final ListNumbering2 getTableWriter() {
		if (tableState == null) {
			tableState = new ListNumbering2();
		}
		return tableState;
	}

	final MarkdownWriter getCurrentItem() {
		return currentItem;
	}

	final DocumentPart2 getDocument2() {
		return (DocumentPart2) this.getSettings();
	}

	@Override
	public final int visitGroupShapeAfter(GroupShape h) {
		// Writes the link markup, as field text, only when the shape resolves to a link.
		if (getHyperlink().resolve(h)) {
			writeText(getHyperlink().buildMarkup(), true);
		}
		return 0;
	}

	@Override
	public final int visitContentBlockAfter(ContentBlock i) {
		// From here until another box is tracked, getCurrentItem returns null.
		currentItem = null;
		return 0;
	}

	/**
	 * Closes the top block. Each open field writer's text is drained into it and its pending node
	 * is flushed. When getHeight() is 1 and the box has label text, the run that
	 * visitStyledBoxAfter prepended is removed. The block then goes to the innermost row writer,
	 * else to the list state when it has a list, else it is written straight out followed by the
	 * line separator, and finally it is popped.
	 */
	@Override
	public final int visitStyledBoxBefore(StyledBox box) {
		for (FieldWriter2 run : runStack) {
			String text = run.renderAndReset();
			peekBlock().writeText(text, false);
		}
		peekBlock().writeNode(null);
		if (((DocumentPart2) getSettings()).getHeight() == 1 && hasVisibleText(box)) {
			box.removeChild(box.getFirstRun());
		}
		if (hasParagraphs()) {
			peekParagraph().addItem(peekBlock());
		} else if (getTableWriter().hasList()) {
			getTableWriter().addItem(peekBlock());
		} else {
			peekBlock().write();
			StringBuilders.appendIfNotNull(getCurrent(), ((DocumentPart2) getSettings()).getLineSeparator());
		}
		updateBlockStack(null);
		return 0;
	}

	@Override
	public final int visitStyledBoxAfter(StyledBox box) {
		// Pushes a block writer for the box; under the same getHeight() check as
		// visitStyledBoxBefore, the label run is prepended so that the two stay symmetric.
		updateBlockStack(new MarkdownWriter(box, this));
		if (((DocumentPart2) getSettings()).getHeight() == 1) {
			TextRun2 item = createLinkAnchor(box);
			if (item != null) {
				box.prependChild(item);
			}
		}
		return 0;
	}

	@Override
	public final int visitLayoutNodeBefore(LayoutNode node) {
		peekParagraph().endRow(node);
		return 0;
	}

	@Override
	public final int visitTextRun(TextRun2 run) {
		// Runs whose flag 130 resolves to TRUE are skipped. Otherwise pending anchors are written
		// first so they come before the text, and the run goes to the innermost field writer or,
		// with none open, to the top block.
		if (MergeUtil.resolveFlag(run, 130, 0) == BoolExpr.TRUE) {
			return 0;
		}
		flushAnchors();
		if (hasRuns()) {
			peekRun().appendValue(run);
		} else {
			peekBlock().writeNode(run);
		}
		return 0;
	}

	@Override
	public final int visitChartPartAfter(ChartPart part) {
		// A part whose run source has a deletion is written as a '-----' field; any other part is
		// written as link markup only when the hyperlink helper accepts it.
		if (part.getRunSource().hasDeletion()) {
			writeText("-----", true);
		} else if (getHyperlink().accept(part)) {
			writeText(getHyperlink().buildMarkup(), false);
		}
		return 0;
	}

}
