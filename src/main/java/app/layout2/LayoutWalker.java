/*
 * Turns a range of document nodes into layout spans, one span per call to nextLayoutStep, and
 * records for each span the container, level and parent element it was placed under. Each step
 * first drains queued line spans, then reads the node type at the cursor and dispatches to a
 * handler, looping until a handler reports that it emitted a span. Handlers share walker state:
 * the cursor, the current container and block, a stack of frames saved for nested levels, stacks
 * that pair table and field start spans with their ends, and per-paragraph saves of the text
 * tracker and engine flags. Every handler moves the cursor through advance, which also injects
 * nodes from the comment rules and defers type-33 nodes that directly follow a paragraph. One
 * constructor resumes inside an existing layout from a range and a span; the others walk a whole
 * root from its start.
 */
package app.layout2;

import app.core.ChildList;
import app.core.Casts;
import app.core.Lists;
import app.core.ReverseStack;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class LayoutWalker {

	/**
	 * A type-33 node set aside by advance; advance pushes it back onto the cursor when the walk
	 * next stands at the start of a type-8 node.
	 */
	private Node2 deferredNode;
	/**
	 * advance sets this from the type-8 node it stands on before moving: true at that node's
	 * start, false at its end. Other nodes leave it unchanged, and advance defers a type-33 node
	 * only while it is false.
	 */
	private boolean closingPending;
	/**
	 * Running number given to comment spans through setIndex3; resetState sets it to 0, so the
	 * first comment after a reset gets 1.
	 */
	private int commentIndex;
	/**
	 * Non-null only when the root constructor finds revision options and document bookmarks. While
	 * it is null, advance injects no nodes, comments get no rule flags and paragraphs get no
	 * status.
	 */
	private SelectorTreeBuilder commentRules;
	/**
	 * Source of text for type-21 nodes. It stays null when settings are disabled, and handleText
	 * then reads the node's own text.
	 */
	private StringCursor trimmedCursor;
	private SourceData settings;
	private Mark2 cursor;
	/**
	 * cellCount counts the comments labelled by buildNumberLabel. paraCount holds the cellCount
	 * value taken when a comment with a new parent id is met.
	 */
	private int cellCount;
	private int paraCount;
	private Document document;
	/**
	 * Spans by key: handleBookmarkStart fills it and handleReference looks targets up in it.
	 */
	private ChildList<Span> bookmarks;
	private NodeSpanBuilder spanBuilder;
	private HeaderFooterResolver headerResolver;
	/**
	 * One entry per open type-28 node: its start span, or null when the node was not mapped, so
	 * that the matching end can skip.
	 */
	private ReverseStack<Operand> tables = new ReverseStack<Operand>();
	/**
	 * Field spans from types 22 and 23 that wait for their type-24 close.
	 */
	private ReverseStack<FieldNode> fields = new ReverseStack<FieldNode>();
	private ReverseStack<StringCursor> savedCursors;
	/**
	 * Frames saved by pushLevel and restored by popState, one for each nested level that is open.
	 */
	private ReverseStack<LinkedPair> frames = new ReverseStack<LinkedPair>();
	/**
	 * A single object that recordMapping reassigns in place for each emitted span.
	 */
	private LinkedPair position = new LinkedPair(null, 1, null);
	private Span lastFloat;
	private ReverseStack<Boolean> savedFlags;
	private int level;
	/**
	 * Parent id of the last comment labelled with a parent. Starting at -1 means the first comment
	 * with a parent id takes a fresh snapshot.
	 */
	private int serial = -1;
	/**
	 * Result of the last advance. Once it is false, nextLayoutStep returns false.
	 */
	private boolean initialized;
	/**
	 * Owner under which addBlock records the next span.
	 */
	private Span container;
	private Span parentElement;
	/**
	 * Set by updateCurrentBlock after each emitted span. restoreCurrent moves it into container
	 * before anchors are placed.
	 */
	private Span block;
	/**
	 * True when the span's handler is a ColumnLayout2. handleGroupStart toggles it, and type-3 and
	 * type-4 nodes branch on it.
	 */
	private boolean useFixedPageStyle;
	/**
	 * The span emitted last, which is also the default container for the next step.
	 */
	private Span section;
	/**
	 * Queue of line spans that processPendingBlock emits one per step. lineIndex is the next one
	 * to emit.
	 */
	private ArrayList<Span> lineSpans;
	private int lineIndex;
	/**
	 * When set, restoreMarker skips its next reset of container to section once.
	 */
	private boolean visitNext;

	/**
	 * Resumes a walk at range inside the layout that owns span. settings must be set before
	 * initTrackerFrom and resetState read it, and resetState moves the cursor onto the first node.
	 */
	LayoutWalker(NodeRange range, Span span) {
		this.savedCursors = new ReverseStack<StringCursor>();
		this.savedFlags = new ReverseStack<Boolean>();
		if (range != null) {
			range.getStartPos();
		}
		this.document = range.getStartPos().getNode().getMainDocument();
		this.settings = span.getContext();
		// The pending elements and text index of the layout the span belongs to, as DocumentLayout
		// passes them to its own walkers.
		this.bookmarks = span.getRoot().getPendingElements();
		this.spanBuilder = new NodeSpanBuilder(document, settings, span.getRoot().getTextIndex());
		this.headerResolver = new HeaderFooterResolver(span);
		this.cursor = new Mark2(range);
		initTrackerFrom(range);
		resetState();
		// The cache cursor is only seeked and stepped backward to find the span placed before
		// span.
		OrderedListCursor cacheCursor = span.getParentHandler().getCache().copyCursor();
		cacheCursor.seekRequired(span);
		// section starts as the span before the given span in the render cache, or null if there is none.
		this.section = cacheCursor.movePrevious() ? (Span) cacheCursor.skipUnlinked() : null;
		// initLayoutType sets level and parentElement from the handler's layout kind.
		this.useFixedPageStyle = span.getParentHandler() instanceof ColumnLayout2;
		initLayoutType(span);
		// The structured flag starts set when findOwnerFloat(false, 13) finds an owner for span;
		// kind 13 also sets this flag in handleContentControl.
		spanBuilder.getEngine().setStructuredFlag(span.findOwnerFloat(false, 13) != null);
	}

	LayoutWalker(Document doc, SourceData sourceData, DocumentContext context, ChildList<Span> pendingSpans) {
		// Walks a whole document, treating it as its own root.
		this((ContentNode4) doc, sourceData, context, pendingSpans);
	}

	/**
	 * No text tracker is built here; handleParagraphStart creates one for each paragraph that has
	 * runs.
	 */
	private LayoutWalker(ContentNode4 root, SourceData sourceData, DocumentContext context, ChildList<Span> pendingSpans) {
		this.savedCursors = new ReverseStack<StringCursor>();
		this.savedFlags = new ReverseStack<Boolean>();
		root.getMainDocument();
		this.document = root.getMainDocument();
		this.settings = sourceData;
		this.bookmarks = pendingSpans;
		this.spanBuilder = new NodeSpanBuilder(document, sourceData, context);
		this.headerResolver = new HeaderFooterResolver(null);
		// Comment rules are needed only when there are revision options and the document has
		// bookmarks to check them against.
		StyleContext revisionOptions = settings.getRevisionOptions();
		if (revisionOptions.getCount() != 0 && document.hasBookmarks()) {
			commentRules = new SelectorTreeBuilder(document, revisionOptions);
		}
		// The range spans only the root, so the walk covers the root's whole subtree.
		this.cursor = new Mark2(new NodeRange(root, root));
		resetState();
	}

	LayoutWalker(ContentNode4 root, SourceData sourceData, DocumentContext context, ChildList<Span> pendingSpans, int startLevel) {
        // resetState has already moved to the first node when level is overwritten, and that
        // advance does not read level.
        this(root, sourceData, context, pendingSpans);
        this.level = startLevel;
    }

	/**
	 * Math run chains that are not text boxes are laid out one span per run, so they count their
	 * child runs; anything else counts as 1.
	 */
	public static int countListItems(MathElement element) {
		element.getParentNode().getNodeType();
		if (isPlainRunChain(element) && !isTextBox(element)) {
			return element.getChildNodes().getCount();
		}
		return 1;
	}

	private void initTracker(NodeCollection<TextRun2> runs) {
		if (settings.isDisabled()) {
			return;
		}
		// A fresh tracker over the given runs replaces the current one. pushTracker has already
		// saved the outer one, so popTracker can restore it.
		trimmedCursor = new StringCursor(runs, settings);
	}

	/**
	 * Replacing the queue drops any lines of the old one that were not yet emitted.
	 */
	private void setPendingBlocks(ArrayList<Span> spans) {
        lineSpans = spans;
        lineIndex = 0;
    }

	/**
	 * Trace for comments with parent ids -1, 5, 5, 7, counting cellCount as buildNumberLabel
	 * raises it after each call. The results are "", then "R1" (snapshot 1), "R1" (same parent),
	 * then "R3" (new parent, snapshot 3).
	 */
	private String formatRevisionLabel() {
		Comment comment = (Comment) cursor.current().getNode();
		if (comment.getParentId() == -1)
			return "";
		if (this.serial != comment.getParentId()) {
			this.serial = comment.getParentId();
			this.paraCount = this.cellCount;
		}
		return StringUtils2.format("R{0}", this.paraCount);
	}

	private void popTracker() {
		if (settings.isDisabled()) {
			return;
		}
		// Each pop pairs with the pushTracker made at the start of the same paragraph.
		trimmedCursor = savedCursors.pop();
	}

	private void pushTracker() {
		if (settings.isDisabled()) {
			return;
		}
		savedCursors.push(trimmedCursor);
	}

	private boolean hasTables() {
		return tables.size() > 0;
	}

	/**
	 * pushLevel stored section as the frame's first value, so container becomes the span that
	 * opened the level.
	 */
	private void popState() {
		LinkedPair frame = frames.pop();
		this.container = frame.getFirst();
		this.parentElement = frame.getSecond();
		this.level = frame.getLevel();
	}

	/**
	 * block ends up equal to container only at the closing of a StyledBox with one of the listed
	 * properties; every other position clears it.
	 */
	private void updateCurrentBlock() {
		// A walk that has just run out (a field result's last text, emitted after the advance)
		// stands on no node and keeps no block.
		StyledBox box = cursor.current() == null ? null : Casts.cast(cursor.current().getNode(), StyledBox.class);
		if (box != null && cursor.current().isClosing() && (box.isFirstChildBlock() || box.isTableRow()
				|| box.isInsideFloat() || box.isTableCell() || box.isInListContext() || box.isInsideSubBlock())) {
			block = container;
		} else {
			block = null;
		}
	}

    /**
     * advance(false) steps past the current node. Returning true tells nextLayoutStep that this
     * step emitted a span.
     */
    private boolean advanceKeep() {
        this.initialized = this.advance(false);
        return true;
    }

    /**
     * advance(true) enters the current node. Returning false makes nextLayoutStep go on with the
     * next node.
     */
    private boolean advanceSkip() {
        this.initialized = this.advance(true);
        return false;
    }

	/**
	 * With three queued lines, three calls each emit one line. The fourth call clears the queue
	 * and returns false, so the cursor is consulted again.
	 */
	private boolean processPendingBlock() {
		if (lineSpans == null) {
			return false;
		}
		if (lineIndex >= lineSpans.size()) {
			setPendingBlocks(null);
			return false;
		}
		Span span = lineSpans.get(lineIndex++);
		addBlock(span);
		// The font warning is raised for each emitted line span whose font name passes the
		// startsWith check.
		if (StringUtils3.startsWith("Arial Unicode MS", span.getDocument().getFontName())) {
			String msg = "Arial Unicode MS font is used in the document. Line spacing could be rendered differently.";
			warn(msg, span);
		}
		return true;
	}

	/**
	 * Handles runs under a type-35 parent. Closing visits, runs nested below the first run level,
	 * and nodes for which findFirstMatch finds a match are skipped without a span.
	 */
	private boolean handleRun() {
		Node2 node = cursor.current().getNode();
		boolean isTextRun = node.getNodeType() == 21;
		node.getNodeType();
		if (cursor.current().isClosing()) {
			return advanceSkip();
		}
		boolean math = isPlainRunChain(node);
		if (math && !isRunStart(node)) {
			return advanceSkip();
		}
		if (NodeUtils2.findFirstMatch(node, new AnyNodeMatcher()) != null) {
			return advanceSkip();
		}
		// A top-level run (not in a text box) or a text run is wrapped in a shallow copy of its
		// type-35 parent. That copy is hung under the grandparent, so the builder sees the run as
		// a one-run chain.
		if ((math && isRunStart(node) && !isTextBox(node)) || isTextRun) {
			MathElement parentCopy = (MathElement) node.getParentNode().copy(false);
			parentCopy.setContent(node.copy(true));
			parentCopy.setParentNode(node.getParentNode().getParentNode());
			node = parentCopy;
		}
		LayoutNode6 runSpan = (LayoutNode6) spanBuilder.buildSpan(node);
		warnWrapping(runSpan.getLayoutFont().getLayout());
		// Moving to the end lets the following advance step past the run's content instead of
		// visiting it.
		cursor.current().moveToEnd();
		return addAndAdvance(runSpan);
	}

	/**
	 * Builds the span for a type-22 or type-23 node. A type-22 node of kind 13 sets the structured
	 * flag and one of kind 88 sets the nested flag; a type-23 node of kind 88 clears the nested
	 * flag.
	 */
	private boolean handleContentControl() {
		if (22 != cursor.current().getNode().getNodeType()) {
			cursor.current().getNode().getNodeType();
		}
		FieldNode field = (FieldNode) spanBuilder.buildSpan(cursor.current().getNode());
		if (field.getSource().getNodeType() == 22) {
			int code = field.getSource().getKind();
			if (code == 13) {
				spanBuilder.getEngine().setStructuredFlag(true);
			} else if (code == 88) {
				spanBuilder.getEngine().setNestedFlag(true);
			}
		} else if (field.getSource().getNodeType() == 23 && field.getSource().getKind() == 88) {
			spanBuilder.getEngine().setNestedFlag(false);
		}
		// Both node types are stacked, so that handleCloseTag can pair them with their type-24
		// close.
		this.fields.push(field);
		return addAndAdvance(field);
	}

	private boolean hasPendingLine() {
		return this.trimmedCursor != null && this.cursor.current().getNode().getNodeType() == 21;
	}

	private String takeText() {
		if (!hasPendingLine()) {
			return null;
		}
		// The line is read before the tracker moves, so each text node takes the next line in
		// order.
		String line = this.trimmedCursor.nextLine();
		this.trimmedCursor.advance();
		return line;
	}

	/**
	 * Run children of a type-35 node go to handleRun. Other text becomes line spans: the first is
	 * emitted now and the rest on later steps, before the cursor is read again.
	 */
	private boolean handleText() {
		if (21 != cursor.current().getNode().getNodeType()) {
			cursor.current().getNode().getNodeType();
		}
		if (isRunNode(cursor.current().getNode())) {
			return handleRun();
		}
		String text = settings.isDisabled() ? cursor.current().getNode().getText() : takeText();
		TextRunBase2 run = (TextRunBase2) cursor.current().getNode();
		// Text inside an open type-28 span is built as nested.
		boolean nested = hasTables();
		ArrayList<Span> lines = spanBuilder.buildLines(run, text, nested);
		setPendingBlocks(lines);
		if (lineSpans == null) {
			return advanceSkip();
		}
		// The cursor advances before the first line is recorded, so updateCurrentBlock already
		// sees the next node.
		advanceSkip();
		lineSpans.size();
		return processPendingBlock();
	}

	/**
	 * Returning false without advancing leaves the paragraph start to the caller, which then
	 * advances into it. A marker is built only when the paragraph or its anchor owner is a list
	 * item or has a label with alt text.
	 */
	private boolean handleFloat() {
		cursor.current().getNode();
		StyledBox box = (StyledBox) cursor.current().getNode();
		boolean updates = settings.isTracked();
		// isOutlineFlag reads key 130 (w:vanish): a hidden paragraph mark outside the root.
		boolean unsupportedWtype = !updates
				&& (!box.isChildOfRoot() && box.createRenderer().isOutlineFlag()
						|| box.isSingleLine() && !box.isFirstChildBlock())
				&& PropertyApplier2.computeWrapMode(box) != 0;
		if (unsupportedWtype) {
			return false;
		}
		if (isEmptyFloat(box)) {
			return false;
		}
		// When the box is wrap-positioned, its list state may come from a later paragraph found by
		// findAnchorOwner.
		StyledBox anchor = findAnchorOwner(box);
		boolean render = box.isListItem() || box.getListLabel().hasAltText();
		if (box != anchor) {
			render |= anchor.isListItem() || anchor.getListLabel().hasAltText();
		}
		if (!render) {
			return false;
		}
		// The marker is emitted at the paragraph start and the walk then goes on into the
		// paragraph's runs (advance with enter); addAndAdvance would step over them to its end.
		addBlock(spanBuilder.buildMarker(box));
		this.initialized = this.advance(true);
		return true;
	}

	/**
	 * Clears block on a closing visit and steps on without a span.
	 */
	private boolean handleEndMarker() {
		cursor.current().getNode();
		if (cursor.current().isClosing()) {
			block = null;
		}
		return advanceSkip();
	}

	/**
	 * Type 37: an opening visit on a SingleNodeHolder goes through handleEndMarker, which clears
	 * block if that position is also closing.
	 */
	private boolean handleStructure() {
		cursor.current().getNode().getNodeType();
		if (cursor.current().isAtStart() && cursor.current().getNode() instanceof SingleNodeHolder) {
			return handleEndMarker();
		}
		return advanceSkip();
	}

	private boolean handleSpecialRun() {
        this.cursor.current().getNode().getNodeType();
        return this.handleRun();
    }

	private boolean skipNode() {
		cursor.current().getNode().getNodeType();
		return advanceSkip();
	}

	/**
	 * Type 28. Section type 1 is always mapped, while types 2 and 4 are mapped only once the
	 * lifecycle hook is ready. Start spans get kind 2 and end spans kind 3, and the two are linked
	 * to each other.
	 */
	private boolean handleTableCell() {
		cursor.current().getNode().getNodeType();
		Section2 sectionNode = (Section2) cursor.current().getNode();
		boolean mapToParent = (sectionNode.getSectionType() == 2 || sectionNode.getSectionType() == 4) && document.getLifecycleHook().isReady();
		if (sectionNode.getSectionType() != 1) {
			if (!mapToParent) {
				sectionNode = null;
			} else {
				if (sectionNode.getSectionType() == 2 && sectionNode.getParentSkippingMarkers().getNodeType() != 3) {
					sectionNode.getParentSkippingMarkers().getNodeType();
				}
				if (sectionNode.getSectionType() == 4) {
					sectionNode.getParentSkippingMarkers().getNodeType();
				}
			}
		} else {
			sectionNode.getParentSkippingMarkers().getNodeType();
		}
		// The null entry keeps the stack balanced for unmapped nodes, so that the closing pop
		// still matches.
		if (cursor.current().isAtStart()) {
			if (sectionNode == null) {
				tables.push(null);
				return advanceSkip();
			}
			Operand startSpan = (Operand) spanBuilder.buildSpan(sectionNode);
			startSpan.setKind(2);
			tables.push(startSpan);
			return addAndAdvance(startSpan);
		}
		cursor.current().isClosing();
		tables.size();
		Operand start = tables.pop();
		if (start == null) {
			return advanceSkip();
		}
		Operand end = (Operand) spanBuilder.buildSpan(sectionNode);
		end.setKind(3);
		end.linkSpan(start);
		start.linkSpan(end);
		// A mapped type-2 or type-4 end is recorded under the container's parent span instead of
		// the container. visitNext keeps the container for the next step.
		if (mapToParent) {
			Span parentSpan = Casts.cast(this.container.parent(), Span.class);
			recordMapping(end, parentSpan);
			if (this.block == parentSpan) {
				this.block = end;
			}
			this.visitNext = true;
			return advanceKeep();
		}
		return addAndAdvance(end);
	}

	private boolean skipOther() {
		cursor.current().getNode().getNodeType();
		return advanceSkip();
	}

	/**
	 * Types 17 and 18. A type-18 shape of shape type 0 with an empty property table is stepped
	 * over whole. A node with children opens a level-5 frame and pops it at its closing; a leaf
	 * only emits a span.
	 */
	private boolean handleBookmarkOrSection() {
		if (18 != cursor.current().getNode().getNodeType()) {
			cursor.current().getNode().getNodeType();
		}
		if (18 == cursor.current().getNode().getNodeType()
				&& ((ShapeBase) cursor.current().getNode()).getShapeType() == 0) {
			cursor.current().getNode().getNodeType();
			if (((ChartPart) cursor.current().getNode()).getPropertyTable().getCount() == 0) {
				cursor.current().moveToEnd();
				if (cursor.current().isClosing()) {
					block = null;
				}
				return advanceSkip();
			}
		}
		Node2 node = cursor.current().getNode();
		boolean isContainer = node instanceof ContentNode4 && ((ContentNode4) node).hasChildNodes();
		if (cursor.current().isClosing()) {
			if (isContainer) {
				popState();
			}
			block = null;
			return advanceSkip();
		}
		LayoutNode6 span = (LayoutNode6) spanBuilder.buildSpan(cursor.current().getNode());
		warnWrapping(span.getLayoutFont().getLayout());
		if (isContainer) {
			return addAndPush(span, 5);
		}
		return addAndAdvance(span);
	}

	private boolean handleSimpleNode() {
		cursor.current().getNode().getNodeType();
		CheckBoxField checkBox = (CheckBoxField) spanBuilder.buildSpan(cursor.current().getNode());
		return addAndAdvance(checkBox);
	}

	private boolean handleRunEnd() {
		cursor.current().getNode().getNodeType();
		return handleContentControl();
	}

	/**
	 * The cursor is reset and then entered once, so the walk begins on the first node; the
	 * counters start again from zero.
	 */
	private void resetState() {
		cursor.reset();
		this.initialized = advance(true);
		this.commentIndex = 0;
		this.cellCount = 0;
		this.paraCount = 0;
	}

	private boolean handleRunStart() {
		cursor.current().getNode().getNodeType();
		return handleContentControl();
	}

	/**
	 * Pairs a close with the stack built by handleContentControl. With a stack of [22, 23], the 23
	 * becomes the previous link and the 22 the following link; with only [22], the 22 is the
	 * following link directly.
	 */
	private boolean handleCloseTag() {
		cursor.current().getNode().getNodeType();
		FieldNode field = (FieldNode) spanBuilder.buildSpan(cursor.current().getNode());
		FieldNode after = fields.pop();
		if (after.getSource().getNodeType() == 23) {
			field.linkPrevious(after);
			after = fields.pop();
		}
		field.linkFollowing(after);
		// A kind-13 field ends structured mode when it closes.
		if (after.getFieldKind() == 13) {
			spanBuilder.getEngine().setStructuredFlag(false);
		}
		return addAndAdvance(field);
	}

	private void addBlock(Span span) {
        this.recordMapping(span, this.container);
    }

	/**
	 * Type 20: the footnote's display kind becomes the level of the frame opened at its start, and
	 * its closing restores the frame.
	 */
	private boolean handleShape() {
        if (this.cursor.current().isAtStart()) {
            Span span = this.spanBuilder.buildSpan(this.cursor.current().getNode());
            Footnote footnote = (Footnote)this.cursor.current().getNode();
            return this.addAndPush(span, footnote.getDisplayKind());
        }
        this.popState();
        if (this.cursor.current().isClosing()) {
            this.block = null;
        }
        return this.advanceSkip();
    }

	private static boolean hasPendingChild(StyledBox box) {
		return box.getFirstRun() != null;
	}

	/**
	 * Type 19. A vanished comment is stepped over without a span or frame. Otherwise label lines
	 * are queued before the frame is pushed, so they are emitted on the following steps inside the
	 * comment's level.
	 */
	private boolean handleComment() {
        this.cursor.current().getNode();
        if (this.cursor.current().isAtStart()) {
            SpanComment commentSpan = (SpanComment)this.spanBuilder.buildSpan(this.cursor.current().getNode());
            if (commentSpan.getDocument().isVanished()) {
                this.cursor.current().moveToEnd();
                return this.advanceSkip();
            }
            if (this.commentRules != null) {
                Comment comment = (Comment)this.cursor.current().getNode();
                this.commentRules.applyRuleFlags(commentSpan, comment);
            }
            this.insertCommentBlock(commentSpan);
            return this.addAndPush(commentSpan, 4);
        }
        // The partial-support warning is raised at each comment's closing, where its frame is
        // popped.
        String msg = "Comments are partially supported. Appearance and position could be different.";
        this.warn(msg, this.cursor.current().getNode());
        this.popState();
        if (this.cursor.current().isClosing()) {
            this.block = null;
        }
        return this.advanceSkip();
    }

	/**
	 * True only when every in-flow node from the first one is an inline boundary (or there are
	 * none) and the box is single-line but not a first child block.
	 */
	private static boolean isEmptyFloat(StyledBox box) {
		Node2 n = box.getFirstInFlow(false);
		for (; n != null; n = n.getNextNodeInFlow()) {
			if (!NodeUtils2.isInlineBoundary(n)) {
				return false;
			}
		}
		return box.isSingleLine() && !box.isFirstChildBlock();
	}

	/**
	 * Types 33 and 34 produce a span only at their start; closing visits step on.
	 */
	private boolean handleDrawing() {
		if (cursor.current().getNode().getNodeType() != 33) {
			cursor.current().getNode().getNodeType();
		}
		if (cursor.current().isAtStart()) {
			SpanComment span = (SpanComment) spanBuilder.buildSpan(cursor.current().getNode());
			return addAndAdvance(span);
		}
		return advanceSkip();
	}

	private boolean addAndAdvance(Span span) {
		addBlock(span);
		return advanceKeep();
	}

	/**
	 * The first anchor seen for a key is kept in bookmarks; later anchors with the same key are
	 * emitted but not registered.
	 */
	private boolean handleBookmarkStart() {
		cursor.current().getNode().getNodeType();
		Anchor anchor = (Anchor) spanBuilder.buildSpan(cursor.current().getNode());
		if (!bookmarks.contains(anchor.getKey())) {
			bookmarks.put(anchor.getKey(), anchor);
		}
		// An anchor goes into the current block, if there is one, instead of the previous span.
		restoreCurrent();
		return addAndAdvance(anchor);
	}

	/**
	 * A span without a session takes its story from the next span in the render cache that has
	 * table context; null means no such span follows.
	 */
	private static AbstractStory findSectionProps(Span span) {
		if (span.getSession() == null) {
			OrderedListCursor cacheCursor = span.getParentHandler().getCache().copyCursor();
			cacheCursor.seekRequired(span);
			do {
				if (!cacheCursor.moveNext()) {
					return null;
				}
				span = (Span) cacheCursor.skipUnlinked();
			} while (!span.hasTableContext());
		}
		return span.getSession().getStory();
	}

	private void restoreCurrent() {
		if (block != null) {
			container = block;
		}
	}

	/**
	 * Legacy mode (revision options not dirty) uses the inserted mark alone. Otherwise the mark
	 * must be deleted and not inserted. So inserted+deleted counts only in legacy mode, and
	 * deleted alone only otherwise.
	 */
	private boolean isWrapPositioned(StyledBox box) {
		boolean legacy = !settings.getRevisionOptions().isDirty();
		return legacy && box.isMarkInserted() || !legacy && !box.isMarkInserted() && box.isMarkDeleted();
	}

	/**
	 * Type 10: a name not yet in bookmarks gets no span. A found target and the new anchor are
	 * linked to each other.
	 */
	private boolean handleReference() {
		cursor.current().getNode().getNodeType();
		NamedOption2 reference = (NamedOption2) cursor.current().getNode();
		Span target = bookmarks.get(reference.getName());
		if (target == null) {
			return advanceSkip();
		}
		Anchor anchor = (Anchor) spanBuilder.buildSpan(reference);
		anchor.linkSpan(target);
		target.linkSpan(anchor);
		restoreCurrent();
		return addAndAdvance(anchor);
	}

	/**
	 * Walks forward from a wrap-positioned box. The first type-8 paragraph that is not
	 * wrap-positioned becomes the owner, while a type-6 row that is not frame-shifted, or a listed
	 * type at the cursor's limit, ends the search with the box itself.
	 */
	private StyledBox findAnchorOwner(StyledBox box) {
		if (!isWrapPositioned(box)) {
			return box;
		}
		Document mainDocument = box.getMainDocument();
		NodeCursor2 nodeCursor = new NodeCursor2(box);
		while (nodeCursor.moveTo(mainDocument, true, true, false, false, false)) {
			int type = nodeCursor.getNode().getNodeType();
			switch (type) {
			case 6:
				if (!isFrameShifted((LayoutNode) nodeCursor.getNode())) {
					return box;
				}
				break;
			case 8:
				if (!isWrapPositioned((StyledBox) nodeCursor.getNode())) {
					return (StyledBox) nodeCursor.getNode();
				}
				break;
			case 4:
			case 7:
			case 17:
			case 18:
			case 19:
			case 20:
			case 31:
			case 35:
			case 36:
				if (nodeCursor.isAtLimit()) {
					return box;
				}
				break;
			default:
				// other nodes are not skipped as a whole
				continue;
			}
			// Listed types and checked rows or paragraphs are stepped over as a whole before the
			// next move.
			nodeCursor.moveToEnd();
		}
		return box;
	}

	private boolean skipMarker() {
		cursor.current().getNode().getNodeType();
		return advanceSkip();
	}

	/**
	 * level takes the layout kind. Kind 1 has no parent element, kinds 2 to 4 use the main story
	 * of the section props, and kind 5 uses the source range. Any other kind reads the body story
	 * through a ColumnLayout2 and returns early.
	 */
	private void initLayoutType(Span span) {
		int layoutKind = span.getParentHandler().getLayoutKind();
		this.level = layoutKind;
		Span anchor;
		if (layoutKind == 1) {
			anchor = null;
		} else if (layoutKind == 2 || layoutKind == 3) {
			anchor = findSectionProps(span).getMainStory();
		} else if (layoutKind == 4) {
			anchor = findSectionProps(span).getMainStory();
		} else {
			ContainerRenderer renderer = span.getParentHandler();
			if (layoutKind != 5) {
				Span bodyStory = ((ColumnLayout2) renderer).getTable().getColumnLayout().getMainStory();
				this.parentElement = bodyStory;
				if (bodyStory instanceof BreakElement2) {
					TagCodes.check(bodyStory.getTagCode());
				}
				return;
			}
			// A text box story (kind 5): its parent element is the text box shape span.
			anchor = ((FieldRangeSync) renderer).getSourceRange();
		}
		this.parentElement = anchor;
	}

	/**
	 * Type 6 produces its element only at the closing visit, after its content has been walked.
	 */
	private boolean handleAnchor() {
		cursor.current().getNode().getNodeType();
		if (cursor.current().isAtStart()) {
			return advanceSkip();
		}
		BreakElement2 br = spanBuilder.buildElement(cursor.current().getNode());
		warnTable(br);
		return addAndAdvance(br);
	}

	/**
	 * The frame saves section, so popState makes the span that opened the level the container
	 * again. Levels 2 to 4 take their container from the resolver's story for the opening span;
	 * other levels start with none.
	 */
	private void pushLevel(int newLevel) {
        LinkedPair pair = new LinkedPair(this.section, this.level, this.parentElement);
        this.frames.push(pair);
        Span parent = this.parentElement = this.section;
        this.level = newLevel;
        // visitNext keeps this container through the next step's restoreMarker for every level but
        // 1.
        this.visitNext = newLevel != 1;
        this.container = newLevel == 2 || newLevel == 3 || newLevel == 4 ? this.headerResolver.getStory(newLevel, (TypedRun) parent) : null;
    }

	private boolean skipLeaf() {
		cursor.current().getNode().getNodeType();
		return advanceSkip();
	}

	private void warn(String s, Object o) {
		NodeErrors.report(document.getExporterValue(), s, o);
	}

	/**
	 * Type 8. The start visit saves the tracker and then the nested and structured flags, which
	 * are popped in reverse order at the close. A close with nothing saved, as when the walk began
	 * inside the paragraph, restores nothing but still emits the element.
	 */
	private boolean handleParagraphStart() {
		cursor.current().getNode().getNodeType();
		StyledBox staticBox = (StyledBox) cursor.current().getNode();
		if (cursor.current().isAtStart()) {
			pushTracker();
			savedFlags.push(spanBuilder.getEngine().saveNestedFlag());
			savedFlags.push(spanBuilder.getEngine().saveStructuredFlag());
			spanBuilder.applyNode(staticBox);
			if (staticBox.getMetrics().getAlignment() == 4) {
				String msg = "Distributed paragraph alignment is not supported. "
						+ "Justified will be used instead. The paragraph text could be aligned differently.";
				warn(msg, staticBox);
			}
			if (hasPendingChild(staticBox)) {
				initTracker(staticBox.getRuns());
			}
			if (handleFloat())
				return true;
			return advanceSkip();
		}
		if (savedFlags.size() > 0) {
			savedFlags.size();
			popTracker();
			boolean structured = savedFlags.pop().booleanValue();
			spanBuilder.getEngine().restoreStructuredFlag(structured);
			boolean nested = savedFlags.pop().booleanValue();
			spanBuilder.getEngine().restoreNestedFlag(nested);
		}
		cursor.current().isClosing();
		BreakElement2 br = spanBuilder.buildElement(staticBox);
		if (commentRules != null) {
			commentRules.applyStatus(br, this.level, staticBox);
		}
		if (staticBox.isSingleLine()) {
			lastFloat = br;
		}
		// Table-row or in-float paragraphs are linked to the parent element, and at levels 2 to 4
		// they become the resolver's story for that level.
		if (staticBox.isTableRow() || staticBox.isInsideFloat()) {
			if (this.level == 2 || this.level == 3 || this.level == 4) {
				headerResolver.setStory(this.level, br);
			}
			br.linkSpan(parentElement);
			parentElement.linkSpan(br);
		}
		return addAndAdvance(br);
	}

	/**
	 * Same truth table as isWrapPositioned, built on the row's floating and fixed-layout data.
	 */
	private boolean isFrameShifted(LayoutNode row) {
		boolean legacy = !settings.getRevisionOptions().isDirty();
		// The row (node type 6) counts as shifted by its floating table's position (tblpPr).
		return legacy && row.getData().isFloating()
				|| !legacy && !row.getData().isFloating() && row.getData().isFixedLayout();
	}

	/**
	 * Type 3. At the start it is stepped over whole in fixed page style, and otherwise resets to
	 * level 1 with no parent element; its closing only clears block.
	 */
	private boolean handleDepthEnd() {
        this.cursor.current().getNode().getNodeType();
        if (this.cursor.current().isAtStart()) {
            if (this.useFixedPageStyle) {
                this.cursor.current().moveToEnd();
            } else {
                this.level = 1;
                this.parentElement = null;
            }
        } else {
            this.block = null;
        }
        return this.advanceSkip();
    }

	/**
	 * The span is recorded before pushLevel, so the frame saves it as section; advance(false) then
	 * moves on.
	 */
	private boolean addAndPush(Span span, int newLevel) {
		addBlock(span);
		pushLevel(newLevel);
		initialized = advance(false);
		return true;
	}

	/**
	 * Type 4. In fixed page style its start opens story level lev under lastFloat, and otherwise
	 * the whole node is stepped over. Its closing returns to level 1 with no container, parent
	 * element or block.
	 */
	private boolean handleFrameEnd() {
        this.cursor.current().getNode().getNodeType();
        // Header/footer types 0..5 are walked at the story levels 6..11 (StoryLinker.resolveStory).
        int lev = ((ContentBlock) this.cursor.current().getNode()).getStyleValue() + 6;
        if (this.cursor.current().isAtStart()) {
            if (this.useFixedPageStyle) {
                this.container = null;
                this.level = lev;
                this.parentElement = this.lastFloat;
            } else {
                this.cursor.current().moveToEnd();
            }
        } else {
            this.cursor.current().isClosing();
            this.container = null;
            this.level = 1;
            this.parentElement = null;
            this.block = null;
        }
        return this.advanceSkip();
    }

	/**
	 * section is set first, so later steps use this span as the default container.
	 * updateCurrentBlock runs last because it reads the cursor after the caller's advance.
	 */
	private void recordMapping(Span span, Span owner) {
		this.section = span;
		position.assign(owner, level, parentElement);
		updateCurrentBlock();
	}

	/**
	 * Type 2 is walked twice. At the first closing a level-1 frame is pushed, fixed page style is
	 * turned on and the cursor is moved back to the start; at the second closing the frame is
	 * popped and the style is turned off.
	 */
	private boolean handleGroupStart() {
		cursor.current().getNode().getNodeType();
		if (cursor.current().isClosing()) {
			if (useFixedPageStyle) {
				popState();
				useFixedPageStyle = false;
			} else {
				pushLevel(1);
				useFixedPageStyle = true;
				cursor.current().moveToStart();
			}
			block = null;
		}
		return advanceSkip();
	}

	/**
	 * formatRevisionLabel runs before the count rises. For the second comment, by author B, that
	 * replies after a first comment the result is "{prefix} [B2R1]", followed by ":" and " ", each
	 * of which becomes its own run.
	 */
	private String[] buildNumberLabel(SpanComment commentSpan) {
        String label = this.formatRevisionLabel();
        this.cellCount++;
        return new String[]{StringUtils2.format("{0} [{1}{2}{3}]", RevisionLabels.commentPrefix(), commentSpan.getAuthorName(), this.cellCount, label), ":", " "};
    }

	/**
	 * At the closing visit the step reports the end without advancing, so each later call finds
	 * the same position and returns false again.
	 */
	private boolean handleEndOfStream() {
		cursor.current().getNode().getNodeType();
		if (!cursor.current().isClosing()) {
			advanceSkip();
			return false;
		}
		return true;
	}

	/**
	 * Rule nodes are injected and closingPending is recorded before the cursor moves. A deferred
	 * node is pushed back when the walk stands at a paragraph start.
	 */
	private boolean advance(boolean internalAdvance) {
		if (commentRules != null) {
			ArrayList<Node2> rules = commentRules.getRulesFor(cursor.current());
			if (rules != null) {
				cursor.pushAll(rules);
			}
		}
		if (cursor.current() != null && cursor.current().getNode().getNodeType() == 8) {
			closingPending = cursor.current().isAtStart();
		}
		// a drawing held back after a paragraph is put back once the next paragraph starts
		if (deferredNode != null && cursor.current().getNode().getNodeType() == 8
				&& cursor.current().isAtStart()) {
			Node2 previous = deferredNode.getPreviousSkippingMarkers();
			cursor.push(deferredNode, previous.getNextSibling());
			deferredNode = null;
		}
		if (!cursor.advance(internalAdvance))
			return false;
		Node2 node = cursor.current().getNode();
		// A type-33 node whose previous block is a StyledBox, met while closingPending is false,
		// is remembered and stepped past, and so are the inline-type nodes around it.
		if (!closingPending && node.getNodeType() == 33 && node.getPreviousBlock() instanceof StyledBox) {
			node.getRenderType();
			deferredNode = node;
			while (NodeUtils2.isInlineType(cursor.current().getNode().getNodeType())) {
				cursor.advance(true);
			}
		}
		return true;
	}

	/**
	 * Warns only at a node's start, not under a type-17 parent, and only when the format has a
	 * drop cap. Codes 4 and 5 each raise their own warning; widow control 2 inside a type-7
	 * ancestor whose type-8 ancestor has a negative left indent raises the third.
	 */
	private void warnWrapping(ParagraphFormat3 format) {
		if (!cursor.current().isAtStart()) {
			return;
		}
		if (cursor.current().getNode().getParentSkippingMarkers() != null
				&& cursor.current().getNode().getParentSkippingMarkers().getNodeType() == 17) {
			return;
		}
		if (!format.hasDropCap()) {
			return;
		}
		int code = format.getDropCap();
		if (code == 4) {
			String msg = "There are known issues with \"Tight\" text wrapping type. Wrapped content could be rendered differently.";
            this.warn(msg, this.cursor.current().getNode());
		} else if (code == 5) {
			String msg = "There are known issues with \"Through\" text wrapping type. Wrapped content could be rendered differently.";
            this.warn(msg, this.cursor.current().getNode());
		}
		if (format.getWidowControl() == 2 && this.cursor.current().getNode().getAncestorOfType(7) != null
				&& ((StyledBox) this.cursor.current().getNode().getAncestorOfType(8)).getMetrics()
						.getLeftIndent() < 0.0) {
			String msg = "Combination of paragraph indents and relative position of the nested floating object could result in unexpected rendered position.";
            this.warn(msg, this.cursor.current().getNode());
		}
	}

	/**
	 * Each new step places its span inside the previous one unless the last handler asked to keep
	 * the container.
	 */
	private void restoreMarker() {
		if (visitNext) {
			visitNext = false;
			return;
		}
		container = section;
	}

	private static boolean isDeletion(RtfGroup revision) {
		return revision.getDeletion() != null && revision.getDeletion().getKind() == 1;
	}

	/**
	 * Climbs while each node's parent has type 35. The result is thus the math-run test on the
	 * node itself when it has type 35, or on its direct type-35 parent, and false otherwise.
	 */
	private static boolean isPlainRunChain(Node2 node) {
		for (; node.getNodeType() != 35; node = node.getParentNode()) {
			if (!isRunNode(node)) {
				return false;
			}
		}
		return MathRuns.isMathRun((MathElement) node);
	}

	/**
	 * The comment index rises before the label choice. Cloneable spans take revision labels from
	 * commentRules; the others are numbered.
	 */
	private String[] buildLabels(SpanComment commentSpan) {
		cursor.current().getNode();
		Comment comment = (Comment) cursor.current().getNode();
		commentSpan.setIndex3(++this.commentIndex);
		if (commentSpan.isCloneable()) {
			return buildRevisionLabels(comment);
		}
		return buildNumberLabel(commentSpan);
	}

	/**
	 * A run node whose type-35 parent is not itself a run of another type-35 node.
	 */
	private static boolean isRunStart(Node2 node) {
		return isRunNode(node) && !isRunNode(node.getParentNode());
	}

	/**
	 * drop counts every deletion met up to and including the first deletion by the same author,
	 * where the loop stops. If there is none, drop counts all deletions and action stays empty.
	 * Example: with items deletion by A, insertion by B, deletion by B, and revision by B, drop is 2.
	 * The moved label is used because B had an earlier insertion, unless revision is itself a kind-1
	 * deletion. action is the pattern that receives drop.
	 */
	private String describeRevision(RtfGroup revision) {
		StringUtils3.isNotEmpty(revision.getAuthor());
		String action = "";
		int drop = 0;
		boolean sawInsert = false;
		for (RtfGroup item : document.getBookmarks().getItems()) {
			if (isDeletion(item)) {
				drop++;
			}
			if (!StringUtils2.equalsNullSafe(item.getAuthor(), revision.getAuthor())) {
				continue;
			}
			if (!isDeletion(item)) {
				sawInsert = true;
				continue;
			}
			if (isDeletion(revision)) {
				action = RevisionLabels.deletionLabel();
			} else {
				action = sawInsert ? RevisionLabels.movedLabel() : RevisionLabels.insertionLabel();
			}
			break;
		}
		StringUtils3.isNotEmpty(action);
		return StringUtils2.format(action, drop);
	}

	private static boolean isRunNode(Node2 node) {
		return node != null && node.getParentNode() != null && node.getParentNode().getNodeType() == 35;
	}

	/**
	 * Label runs are hung under a new StyledBox so that they carry the document and the style with
	 * id 153. Each label's lines are appended to a fresh queue, so any lines still queued before
	 * are replaced.
	 */
	private void insertCommentBlock(SpanComment commentSpan) {
		String[] labels = buildLabels(commentSpan);
		DocumentNode2 doc = cursor.current().getNode().getDocument();
		StyledBox box = new StyledBox(doc);
		ElementNode labelStyle = doc.getAttachments().findStyleByIdentifier(153, false);
		if (labelStyle != null) {
			box.getMetrics().setStyle(labelStyle);
		}
		setPendingBlocks(new ArrayList<Span>());
		for (String s : labels) {
			TextRunBase2 run = new TextRun2(doc, s);
			// Generated label text is not proofed (w:noProof).
			run.getHelper().setNoProofFlag(true);
			if (labelStyle != null) {
				run.getHelper().setFontName(new CharacterProperties(labelStyle.getRunProps(), doc).getAsciiFont());
				run.getRunProps().setSize(labelStyle.getRunProps().getIndentLeft());
			}
			box.appendChild(run);
			Lists.addAllFrom(lineSpans, spanBuilder.buildLines(run, s, false));
		}
		for (Span span : lineSpans) {
			// The copy mark keeps each label line a span of its own (no merge with its neighbour).
			span.setCopyMarked(true);
		}
	}

	private static boolean isTextBox(Node2 node) {
		return 35 == node.getNodeType() && ((MathElement) node).getMathProperties().getKind() == 1;
	}

	/**
	 * Runs only for elements with tag code 21595 and checks their type-5 ancestor table.
	 */
	private void warnTable(BreakElement2 br) {
		if (br.getTagCode() != 21595) {
			return;
		}
		DocumentContext3 table = (DocumentContext3) cursor.current().getNode()
				.getAncestorOfType(5);
		// The cell spacing of the table is that of its first row (as LayoutConverter.buildSection reads it).
		if (table.getFirstRow().getFlagValue() != 0) {
			String msg = "Cell spacing is not supported. The table will be rendered without cell spacing.";
			warn(msg, (Object) table);
		}
		if (br.getPlayerSettings().needsWidthCalc()) {
			String msg = "Table column widths may need to be calculated. Rendered column widths could differ.";
			warn(msg, (Object) table);
		}
	}

	private void initTrackerFrom(NodeRange range) {
		if (settings.isDisabled()) {
			return;
		}
		StringCursor tracker = new StringCursor(range, settings);
		this.trimmedCursor = tracker;
	}

	/**
	 * An insertion must be of kind 1 or the call throws. A kind-1 deletion yields a single label
	 * without the ":" and " " parts. A revision with neither insertion nor deletion is marked
	 * resolved and gets the format label.
	 */
	private String[] buildRevisionLabels(Comment comment) {
		RtfGroup revision = commentRules.getRule(comment);
		String desc;
		boolean enabled = true;
		if (revision.getInsertion() != null) {
			if (revision.getInsertion().getKind() != 1) {
				throw new UnsupportedOperationException("Insertion revision is not supported.");
			}
			desc = RevisionLabels.insertionBanner();
		} else if (revision.getDeletion() != null) {
			desc = describeRevision(revision);
			enabled = revision.getDeletion().getKind() != 1;
		} else {
			revision.markResolved();
			desc = RevisionLabels.formatLabel();
		}
		if (!enabled) {
			return new String[] { desc };
		}
		return new String[] { desc, ":", " " };
	}

	/**
	 * Returns true once a span has been emitted; getSection and getPosition then describe it.
	 * Returns false when advance has run out or the walk stands on the closing of a type-1 node.
	 */
	final boolean nextLayoutStep() {
		restoreMarker();
		if (processPendingBlock()) {
			return true;
		}
		int n = 1;
		boolean update = false;
		while (!update) {
			if (!initialized) {
				return false;
			}
			cursor.current().getNode();
			int type = cursor.current().getNode().getNodeType();
			switch (type) {
			case 2:
				update = handleGroupStart();
				break;
			case 3:
				update = handleDepthEnd();
				break;
			case 1:
				update = handleEndOfStream();
				n = update ? 0 : 1;
				break;
			case 4:
				update = handleFrameEnd();
				break;
			case 6:
				update = handleAnchor();
				break;
			case 20:
				update = handleShape();
				break;
			case 18:
			case 17:
				update = handleBookmarkOrSection();
				break;
			case 7:
				update = skipMarker();
				break;
			case 28:
				update = handleTableCell();
				break;
			case 36:
				update = skipNode();
				break;
			case 27:
				update = skipOther();
				break;
			case 19:
				update = handleComment();
				break;
			case 9:
				update = handleBookmarkStart();
				break;
			case 33:
			case 34:
				update = handleDrawing();
				break;
			case 29:
			case 16:
			case 30:
			case 15:
				// These node types are walked into without producing a span.
				update = advanceSkip();
				break;
			case 10:
				update = handleReference();
				break;
			case 21:
			case 26:
				update = handleText();
				break;
			case 8:
				update = handleParagraphStart();
				break;
			case 11:
			case 13:
			case 12:
			case 14:
				update = advanceSkip();
				break;
			case 25:
				update = handleSimpleNode();
				break;
			case 24:
				update = handleCloseTag();
				break;
			case 5:
				update = skipLeaf();
				break;
			case 35:
				update = handleSpecialRun();
				break;
			case 37:
				update = handleStructure();
				break;
			case 22:
				update = handleRunStart();
				break;
			case 23:
				update = handleRunEnd();
				break;
			default:
				// Any node type without a case stops the walk with an exception.
				throw new IllegalStateException("Unrecognized node type.");
			}
		}
		return n != 0;
	}

	public final Span getSection() {
		return section;
	}

	public final LinkedPair getPosition() {
		// The same object is returned on every call and is overwritten on the next step.
		return position;
	}

	/**
	 * Where the span of the last step went: its container, level and parent element.
	 */
	final LinkedPair getCurrentState() {
		return position;
	}

	/**
	 * The span the last step emitted.
	 */
	final Span getCurrentContainer() {
		return section;
	}
}
