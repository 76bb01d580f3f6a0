package app.layout2;

import java.util.IdentityHashMap;

/**
 * Walks the nodes of a document for a writer that takes its content as ShapeVisitor visits (the
 * HTML and XAML writers). Paragraphs, runs, notes, comments, math and structured tags go to the
 * writer; fields go to the field handler; tables to the table tracker; shapes to the shape
 * arranger. Bookmarks and comment range marks met between paragraphs are held in the node batch
 * and handed over once the next paragraph has started, so they land inside it.
 */
final class HtmlNodeVisitor extends NodeVisitor9
{
	private final AbstractRecordHandler lists;
	private final ShapeVisitor target;
	private final FieldCodeHandler4 fields;
	private final NestingTracker tables;
	private final ShapeArranger shapes;
	private final NodeBatch pending;
	private final FrameStepper progress;

	/** Paragraphs whose start the writer handled completely (answer 1); their end is not reported. */
	private final IdentityHashMap<StyledBox, Boolean> finishedParagraphs = new IdentityHashMap<StyledBox, Boolean>();
	private int openParagraphs;
	private int pendingCount;
	private boolean stopped;

	HtmlNodeVisitor(AbstractRecordHandler lists, ShapeVisitor target, FieldCodeHandler4 fields,
			NodeVisitor2 bookmarks, NestingTracker tables, ColorResolver colors, ShapeArranger shapes,
			NodeBatch pending, FrameStepper progress)
	{
		this.lists = lists;
		this.target = target;
		this.fields = fields;
		this.tables = tables;
		this.shapes = shapes;
		this.pending = pending;
		this.progress = progress;
	}

	/** Ends the walk: every later visit answers 2. */
	final void stop()
	{
		this.stopped = true;
	}

	/** Whether bookmarks or range marks wait for the next paragraph. */
	final boolean hasPendingContent()
	{
		return this.pendingCount > 0;
	}

	/** Starts a paragraph as the walk would, for a paragraph written outside the walk. */
	final void beginParagraph(StyledBox paragraph)
	{
		visitStyledBoxBefore(paragraph);
	}

	/** Ends a paragraph started with beginParagraph. */
	final void endParagraph(StyledBox paragraph)
	{
		visitStyledBoxAfter(paragraph);
	}

	private static int combine(int first, int second)
	{
		return Math.max(first, second);
	}

	private void flushPending()
	{
		if (this.pendingCount > 0)
		{
			this.pending.flush();
			this.pendingCount = 0;
		}
	}

	private int queue(Node2 node)
	{
		if (this.stopped)
			return 2;
		this.pending.add(node);
		this.pendingCount++;
		if (this.openParagraphs > 0)
			flushPending();
		return 0;
	}

	@Override
	public int visitStyledBoxBefore(StyledBox node)
	{
		if (this.stopped)
			return 2;
		int result = combine(this.target.visitParagraphStart(node), this.target.visitStyledBoxBefore(node));
		this.openParagraphs++;
		flushPending();
		if (result == 1)
			this.finishedParagraphs.put(node, Boolean.TRUE);
		return result;
	}

	@Override
	public int visitStyledBoxAfter(StyledBox node)
	{
		if (this.openParagraphs > 0)
			this.openParagraphs--;
		if (this.stopped)
			return 2;
		this.progress.advance(false);
		if (this.finishedParagraphs.remove(node) != null)
			return 0;
		return combine(this.target.visitParagraphEnd(node), this.target.visitStyledBoxAfter(node));
	}

	@Override
	public int visitTextRun(TextRun2 node)
	{
		if (this.stopped)
			return 2;
		// A blank run that only pads a nested field inside a field code is not text.
		if (this.fields.isNestedFieldResult(node))
			return 0;
		return combine(this.target.visitRun(node), this.target.visitTextRun(node));
	}

	/** Special characters: a note reference mark anchors the note body, and the character is written as text. */
	@Override
	public int visitShape(Shape node)
	{
		if (this.stopped)
			return 2;
		this.target.visitAnchor(node);
		return combine(this.target.visitRun(node), this.target.visitTextRun(node));
	}

	@Override
	public int visitGroupNode(GroupNode2 node)
	{
		if (this.stopped)
			return 2;
		this.fields.dispatchNode(node);
		this.target.visitGroupNode(node);
		return 0;
	}

	@Override
	public int visitElementNode(ElementNode2 node)
	{
		if (this.stopped)
			return 2;
		this.fields.beginPart(node);
		return 0;
	}

	@Override
	public int visitFlaggedShapeBefore(FlaggedShape node)
	{
		if (this.stopped)
			return 2;
		this.fields.handleFieldEnd(node);
		return 0;
	}

	@Override
	public int visitFormTextField(FormTextField node)
	{
		if (this.stopped)
			return 2;
		return this.fields.measureRun(node);
	}

	@Override
	public int visitBookmarkField(BookmarkField node)
	{
		return queue(node);
	}

	@Override
	public int visitNamedOption(NamedOption2 node)
	{
		return queue(node);
	}

	@Override
	public int visitTextGroup(TextGroup node)
	{
		return queue(node);
	}

	@Override
	public int visitSection(Section node)
	{
		return queue(node);
	}

	@Override
	public int visitCommentBefore(Comment node)
	{
		if (this.stopped)
			return 2;
		enter();
		return this.target.visitCommentBefore(node);
	}

	@Override
	public int visitCommentAfter(Comment node)
	{
		leave();
		return this.stopped ? 2 : this.target.visitCommentAfter(node);
	}

	@Override
	public int visitFootnoteBefore(Footnote node)
	{
		if (this.stopped)
			return 2;
		enter();
		return this.target.visitFootnoteBefore(node);
	}

	@Override
	public int visitFootnoteAfter(Footnote node)
	{
		leave();
		return this.stopped ? 2 : this.target.visitFootnoteAfter(node);
	}

	@Override
	public int visitMathElementBefore(MathElement node)
	{
		if (this.stopped)
			return 2;
		return combine(this.target.visitMath(node), this.target.visitMathElement(node));
	}

	@Override
	public int visitStructuredDocumentTag(Section2 node)
	{
		if (this.stopped)
			return 2;
		this.target.visitStructuredTagStart(node);
		return 0;
	}

	@Override
	public int visitStructuredDocumentTagEnd(Section2 node)
	{
		if (this.stopped)
			return 2;
		this.target.visitChart(node);
		return 0;
	}

	/** Shapes are written by the arranger, which renders their content itself. */
	@Override
	public int visitChartPartBefore(ChartPart node)
	{
		if (this.stopped)
			return 2;
		return this.shapes.processShape(node);
	}

	@Override
	public int visitGroupShapeBefore(GroupShape node)
	{
		if (this.stopped)
			return 2;
		return this.shapes.processShape(node);
	}

	/** A table ends the open lists; the tracker writes the table, rows and cells. */
	@Override
	public int visitDocumentContextBefore(DocumentContext3 node)
	{
		if (this.stopped)
			return 2;
		this.lists.reset();
		this.tables.enterCell(node);
		return 0;
	}

	@Override
	public int visitDocumentContextAfter(DocumentContext3 node)
	{
		if (this.stopped)
			return 2;
		this.lists.reset();
		this.tables.exitCell(node);
		return 0;
	}

	@Override
	public int visitLayoutNodeBefore(LayoutNode node)
	{
		if (this.stopped)
			return 2;
		this.tables.finishBlock(node);
		return 0;
	}

	@Override
	public int visitLayoutNodeAfter(LayoutNode node)
	{
		if (this.stopped)
			return 2;
		this.tables.finishAll();
		return 0;
	}

	@Override
	public int visitPropertyElementBefore(PropertyElement node)
	{
		if (this.stopped)
			return 2;
		this.tables.finishRow(node);
		return 0;
	}

	@Override
	public int visitPropertyElementAfter(PropertyElement node)
	{
		if (this.stopped)
			return 2;
		this.lists.reset();
		this.tables.closeTop();
		return 0;
	}
}
