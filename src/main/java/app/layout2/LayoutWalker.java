package app.layout2;

import app.core.ChildList;
import app.core.Casts;
import app.core.Lists;
import app.core.ReverseStack;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class LayoutWalker {

	private Node2 deferredNode;
	private boolean closingPending;
	private int commentIndex;
	private SelectorTreeBuilder commentRules;
	private StringCursor trimmedCursor;
	private SourceData settings;
	private Mark2 cursor;
	private int cellCount;
	private int paraCount;
	private Document document;
	private ChildList<Span> bookmarks;
	private NodeSpanBuilder spanBuilder;
	private HeaderFooterResolver headerResolver;
	private ReverseStack<Operand> tables = new ReverseStack<Operand>();
	private ReverseStack<FieldNode> fields = new ReverseStack<FieldNode>();
	private ReverseStack<StringCursor> savedCursors;
	private ReverseStack<LinkedPair> frames = new ReverseStack<LinkedPair>();
	private LinkedPair position = new LinkedPair(null, 1, null);
	private Span lastFloat;
	private ReverseStack<Boolean> savedFlags;
	private int level;
	private int serial = -1;
	private boolean initialized;
	private Span container;
	private Span parentElement;
	private Span block;
	private boolean useFixedPageStyle;
	private Span section;
	private ArrayList<Span> lineSpans;
	private int lineIndex;
	private boolean visitNext;

	LayoutWalker(NodeRange fy, Span b) {
		this.savedCursors = new ReverseStack<StringCursor>();
		this.savedFlags = new ReverseStack<Boolean>();
		if (fy != null) {
			fy.getStartPos();
		}
		this.document = fy.getStartPos().getNode().getMainDocument();
		this.settings = b.getContext();
		// The pending elements and text index of the layout the span belongs to, as DocumentLayout
		// passes them to its own walkers.
		this.bookmarks = b.getRoot().getPendingElements();
		this.spanBuilder = new NodeSpanBuilder(document, settings, b.getRoot().getTextIndex());
		this.headerResolver = new HeaderFooterResolver(b);
		this.cursor = new Mark2(fy);
		initTrackerFrom(fy);
		resetState();
		OrderedListCursor t = b.getParentHandler().getCache().copyCursor();
		t.seekRequired(b);
		// section starts as the span before b in the render cache, or null if there is none.
		this.section = t.movePrevious() ? (Span) t.skipUnlinked() : null;
		this.useFixedPageStyle = b.getParentHandler() instanceof ColumnLayout2;
		initLayoutType(b);
		spanBuilder.getEngine().setStructuredFlag(b.findOwnerFloat(false, 13) != null);
	}

	LayoutWalker(Document m, SourceData rb, DocumentContext ao, ChildList<Span> zg) {
		this((ContentNode4) m, rb, ao, zg);
	}

	private LayoutWalker(ContentNode4 s, SourceData b, DocumentContext ao, ChildList<Span> c) {
		this.savedCursors = new ReverseStack<StringCursor>();
		this.savedFlags = new ReverseStack<Boolean>();
		s.getMainDocument();
		this.document = s.getMainDocument();
		this.settings = b;
		this.bookmarks = c;
		this.spanBuilder = new NodeSpanBuilder(document, b, ao);
		this.headerResolver = new HeaderFooterResolver(null);
		StyleContext aj = settings.getRevisionOptions();
		if (aj.getCount() != 0 && document.hasBookmarks()) {
			commentRules = new SelectorTreeBuilder(document, aj);
		}
		this.cursor = new Mark2(new NodeRange(s, s));
		resetState();
	}

	LayoutWalker(ContentNode4 s, SourceData rb, DocumentContext ao, ChildList<Span> zg, int r) {
        this(s, rb, ao, zg);
        this.level = r;
    }

	/**
	 * Math run chains that are not text boxes are laid out one span per run, so they count their
	 * child runs; anything else counts as 1.
	 */
	public static int countListItems(MathElement ba1) {
		ba1.getParentNode().getNodeType();
		if (isPlainRunChain(ba1) && !isTextBox(ba1)) {
			return ba1.getChildNodes().getCount();
		}
		return 1;
	}

	private void initTracker(NodeCollection<TextRun2> lb) {
		if (settings.isDisabled()) {
			return;
		}
		trimmedCursor = new StringCursor(lb, settings);
	}

	private void setPendingBlocks(ArrayList<Span> j) {
        lineSpans = j;
        lineIndex = 0;
    }

	/**
	 * serial holds the last comment index seen. When it changes, paraCount is snapshotted from
	 * cellCount, so comments sharing an index get the same suffix. Example: if index 7 is first
	 * seen when cellCount is 3, that comment and later ones with index 7 get "R3". Index -1 gives
	 * no suffix.
	 */
	private String formatRevisionLabel() {
		Comment m = (Comment) cursor.current().getNode();
		if (m.getParentId() == -1)
			return "";
		if (this.serial != m.getParentId()) {
			this.serial = m.getParentId();
			this.paraCount = this.cellCount;
		}
		return StringUtils2.format("R{0}", this.paraCount);
	}

	private void popTracker() {
		if (settings.isDisabled()) {
			return;
		}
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

	private void popState() {
		LinkedPair r = frames.pop();
		this.container = r.getFirst();
		this.parentElement = r.getSecond();
		this.level = r.getLevel();
	}

	/**
	 * block remembers the container when a qualifying StyledBox is closing, so restoreCurrent can
	 * reattach a following bookmark or reference to it.
	 */
	private void updateCurrentBlock() {
		// A walk that has just run out (a field result's last text, emitted after the advance)
		// stands on no node and keeps no block.
		StyledBox ma1 = cursor.current() == null ? null : Casts.cast(cursor.current().getNode(), StyledBox.class);
		if (ma1 != null && cursor.current().isClosing() && (ma1.isFirstChildBlock() || ma1.isTableRow()
				|| ma1.isInsideFloat() || ma1.isTableCell() || ma1.isInListContext() || ma1.isInsideSubBlock())) {
			block = container;
		} else {
			block = null;
		}
	}

    /**
     * Both helpers move the cursor and store in initialized whether a node remains. Their return
     * value is the loop's "span emitted" signal, not the advance result.
     */
    private boolean advanceKeep() {
        this.initialized = this.advance(false);
        return true;
    }

    private boolean advanceSkip() {
        this.initialized = this.advance(true);
        return false;
    }

	/**
	 * The list is dropped once exhausted, so later calls fall through to the cursor.
	 */
	private boolean processPendingBlock() {
		if (lineSpans == null) {
			return false;
		}
		if (lineIndex >= lineSpans.size()) {
			setPendingBlocks(null);
			return false;
		}
		Span b = lineSpans.get(lineIndex++);
		addBlock(b);
		if (StringUtils3.startsWith("Arial Unicode MS", b.getDocument().getFontName())) {
			String msg = "Arial Unicode MS font is used in the document. Line spacing could be rendered differently.";
			warn(msg, b);
		}
		return true;
	}

	/**
	 * Only the outermost run of a chain under a type-35 node is built. Inner runs and closing
	 * visits are skipped.
	 */
	private boolean handleRun() {
		Node2 q = cursor.current().getNode();
		boolean ssrm = q.getNodeType() == 21;
		q.getNodeType();
		if (cursor.current().isClosing()) {
			return advanceSkip();
		}
		boolean math = isPlainRunChain(q);
		if (math && !isRunStart(q)) {
			return advanceSkip();
		}
		if (NodeUtils2.findFirstMatch(q, new AnyNodeMatcher()) != null) {
			return advanceSkip();
		}
		// The type-35 parent is copied shallow, given a deep copy of the run and attached to the
		// grandparent, so the span is built from a single-run element.
		if ((math && isRunStart(q) && !isTextBox(q)) || ssrm) {
			MathElement ba2 = (MathElement) q.getParentNode().copy(false);
			ba2.setContent(q.copy(true));
			ba2.setParentNode(q.getParentNode().getParentNode());
			q = ba2;
		}
		LayoutNode6 rf3 = (LayoutNode6) spanBuilder.buildSpan(q);
		warnWrapping(rf3.getLayoutFont().getLayout());
		// Moving to the end stops the cursor from walking the run's children again.
		cursor.current().moveToEnd();
		return addAndAdvance(rf3);
	}

	private boolean handleContentControl() {
		if (22 != cursor.current().getNode().getNodeType()) {
			cursor.current().getNode().getNodeType();
		}
		FieldNode w = (FieldNode) spanBuilder.buildSpan(cursor.current().getNode());
		// Type-22 codes 13 and 88 turn on the structured and nested flags. A type-23 node with
		// code 88 turns nested off again.
		if (w.getSource().getNodeType() == 22) {
			int code = w.getSource().getKind();
			if (code == 13) {
				spanBuilder.getEngine().setStructuredFlag(true);
			} else if (code == 88) {
				spanBuilder.getEngine().setNestedFlag(true);
			}
		} else if (w.getSource().getNodeType() == 23 && w.getSource().getKind() == 88) {
			spanBuilder.getEngine().setNestedFlag(false);
		}
		this.fields.push(w);
		return addAndAdvance(w);
	}

	private boolean hasPendingLine() {
		return this.trimmedCursor != null && this.cursor.current().getNode().getNodeType() == 21;
	}

	private String takeText() {
		if (!hasPendingLine()) {
			return null;
		}
		String msg = this.trimmedCursor.nextLine();
		this.trimmedCursor.advance();
		return msg;
	}

	/**
	 * With tracking disabled the node's own text is used. Otherwise the next tracker line is used,
	 * which only type-21 nodes consume, so type-26 nodes get null.
	 */
	private boolean handleText() {
		if (21 != cursor.current().getNode().getNodeType()) {
			cursor.current().getNode().getNodeType();
		}
		if (isRunNode(cursor.current().getNode())) {
			return handleRun();
		}
		String msg = settings.isDisabled() ? cursor.current().getNode().getText() : takeText();
		TextRunBase2 w = (TextRunBase2) cursor.current().getNode();
		boolean nested = hasTables();
		ArrayList<Span> lines = spanBuilder.buildLines(w, msg, nested);
		setPendingBlocks(lines);
		if (lineSpans == null) {
			return advanceSkip();
		}
		// Only the first line is emitted here; the rest come out of later calls through
		// processPendingBlock.
		advanceSkip();
		lineSpans.size();
		return processPendingBlock();
	}

	/**
	 * Returning false leaves advancing to the caller. A marker is built only if the box or its
	 * anchor owner has flag zero or one.
	 */
	private boolean handleFloat() {
		cursor.current().getNode();
		StyledBox ma1 = (StyledBox) cursor.current().getNode();
		boolean updates = settings.isTracked();
		// isOutlineFlag reads key 130 (w:vanish): a hidden paragraph mark outside the root.
		boolean unsupportedWtype = !updates
				&& (!ma1.isChildOfRoot() && ma1.createRenderer().isOutlineFlag()
						|| ma1.isSingleLine() && !ma1.isFirstChildBlock())
				&& PropertyApplier2.computeWrapMode(ma1) != 0;
		if (unsupportedWtype) {
			return false;
		}
		if (isEmptyFloat(ma1)) {
			return false;
		}
		StyledBox anchor = findAnchorOwner(ma1);
		boolean render = ma1.isListItem() || ma1.getListLabel().hasAltText();
		if (ma1 != anchor) {
			render |= anchor.isListItem() || anchor.getListLabel().hasAltText();
		}
		if (!render) {
			return false;
		}
		// The marker is emitted at the paragraph start and the walk then goes on into the
		// paragraph's runs (advance with enter); addAndAdvance would step over them to its end.
		addBlock(spanBuilder.buildMarker(ma1));
		this.initialized = this.advance(true);
		return true;
	}

	private boolean handleEndMarker() {
		cursor.current().getNode();
		if (cursor.current().isClosing()) {
			block = null;
		}
		return advanceSkip();
	}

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
	 * tables holds one entry per open chart, null for a skipped one, so each close pops its own
	 * start. Type 1 is always built. Types 2 and 4 are built only when the lifecycle hook is
	 * ready, and all other types are skipped.
	 */
	private boolean handleTableCell() {
		cursor.current().getNode().getNodeType();
		Section2 dc = (Section2) cursor.current().getNode();
		boolean mapToParent = (dc.getSectionType() == 2 || dc.getSectionType() == 4) && document.getLifecycleHook().isReady();
		if (dc.getSectionType() != 1) {
			if (!mapToParent) {
				dc = null;
			} else {
				if (dc.getSectionType() == 2 && dc.getParentSkippingMarkers().getNodeType() != 3) {
					dc.getParentSkippingMarkers().getNodeType();
				}
				if (dc.getSectionType() == 4) {
					dc.getParentSkippingMarkers().getNodeType();
				}
			}
		} else {
			dc.getParentSkippingMarkers().getNodeType();
		}
		if (cursor.current().isAtStart()) {
			if (dc == null) {
				tables.push(null);
				return advanceSkip();
			}
			Operand u = (Operand) spanBuilder.buildSpan(dc);
			u.setKind(2);
			tables.push(u);
			return addAndAdvance(u);
		}
		cursor.current().isClosing();
		tables.size();
		Operand start = tables.pop();
		if (start == null) {
			return advanceSkip();
		}
		Operand end = (Operand) spanBuilder.buildSpan(dc);
		end.setKind(3);
		end.linkSpan(start);
		start.linkSpan(end);
		// For types 2 and 4 the end span is not added to the current container. Instead it is
		// recorded against the container's parent and takes over block if block pointed there.
		// visitNext keeps the container from being reset on the next step.
		if (mapToParent) {
			Span clone = Casts.cast(this.container.parent(), Span.class);
			recordMapping(end, clone);
			if (this.block == clone) {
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
	 * A type-18 shape of type 0 with no properties is skipped whole. Block containers push level 5
	 * on start and pop it on close.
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
		LayoutNode6 rf3 = (LayoutNode6) spanBuilder.buildSpan(cursor.current().getNode());
		warnWrapping(rf3.getLayoutFont().getLayout());
		if (isContainer) {
			return addAndPush(rf3, 5);
		}
		return addAndAdvance(rf3);
	}

	private boolean handleSimpleNode() {
		cursor.current().getNode().getNodeType();
		CheckBoxField db = (CheckBoxField) spanBuilder.buildSpan(cursor.current().getNode());
		return addAndAdvance(db);
	}

	private boolean handleRunEnd() {
		cursor.current().getNode().getNodeType();
		return handleContentControl();
	}

	/**
	 * The first advance primes the cursor; initialized false means there is nothing to walk.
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
	 * fields holds every node pushed by handleContentControl. A close first pops the type-23 node
	 * if present and links it as previous, then pops the matching start.
	 */
	private boolean handleCloseTag() {
		cursor.current().getNode().getNodeType();
		FieldNode w = (FieldNode) spanBuilder.buildSpan(cursor.current().getNode());
		FieldNode after = fields.pop();
		if (after.getSource().getNodeType() == 23) {
			w.linkPrevious(after);
			after = fields.pop();
		}
		w.linkFollowing(after);
		// A kind-13 field set the structured flag when it opened, so its close clears it.
		if (after.getFieldKind() == 13) {
			spanBuilder.getEngine().setStructuredFlag(false);
		}
		return addAndAdvance(w);
	}

	private void addBlock(Span b) {
        this.recordMapping(b, this.container);
    }

	private boolean handleShape() {
        if (this.cursor.current().isAtStart()) {
            Span o = this.spanBuilder.buildSpan(this.cursor.current().getNode());
            Footnote mm = (Footnote)this.cursor.current().getNode();
            return this.addAndPush(o, mm.getDisplayKind());
        }
        this.popState();
        if (this.cursor.current().isClosing()) {
            this.block = null;
        }
        return this.advanceSkip();
    }

	private static boolean hasPendingChild(StyledBox ma1) {
		return ma1.getFirstRun() != null;
	}

	/**
	 * In a read-only document the comment and its content are skipped. Otherwise its label lines
	 * are buffered, the comment span is emitted and level 4 is pushed. The labels then come out on
	 * the following calls, before the comment content.
	 */
	private boolean handleComment() {
        this.cursor.current().getNode();
        if (this.cursor.current().isAtStart()) {
            SpanComment w = (SpanComment)this.spanBuilder.buildSpan(this.cursor.current().getNode());
            if (w.getDocument().isVanished()) {
                this.cursor.current().moveToEnd();
                return this.advanceSkip();
            }
            if (this.commentRules != null) {
                Comment j = (Comment)this.cursor.current().getNode();
                this.commentRules.applyRuleFlags(w, j);
            }
            this.insertCommentBlock(w);
            return this.addAndPush(w, 4);
        }
        String msg = "Comments are partially supported. Appearance and position could be different.";
        this.warn(msg, this.cursor.current().getNode());
        this.popState();
        if (this.cursor.current().isClosing()) {
            this.block = null;
        }
        return this.advanceSkip();
    }

	private static boolean isEmptyFloat(StyledBox ma1) {
		Node2 n = ma1.getFirstInFlow(false);
		for (; n != null; n = n.getNextNodeInFlow()) {
			if (!NodeUtils2.isInlineBoundary(n)) {
				return false;
			}
		}
		return ma1.isSingleLine() && !ma1.isFirstChildBlock();
	}

	private boolean handleDrawing() {
		if (cursor.current().getNode().getNodeType() != 33) {
			cursor.current().getNode().getNodeType();
		}
		if (cursor.current().isAtStart()) {
			SpanComment w = (SpanComment) spanBuilder.buildSpan(cursor.current().getNode());
			return addAndAdvance(w);
		}
		return advanceSkip();
	}

	private boolean addAndAdvance(Span b) {
		addBlock(b);
		return advanceKeep();
	}

	/**
	 * The first anchor for a key is registered. Later anchors with the same key are still emitted
	 * but not registered.
	 */
	private boolean handleBookmarkStart() {
		cursor.current().getNode().getNodeType();
		Anchor a = (Anchor) spanBuilder.buildSpan(cursor.current().getNode());
		if (!bookmarks.contains(a.getKey())) {
			bookmarks.put(a.getKey(), a);
		}
		restoreCurrent();
		return addAndAdvance(a);
	}

	/**
	 * A span without a session is replaced by the first later span in the render cache that has a
	 * table. Returns null if none follows.
	 */
	private static AbstractStory findSectionProps(Span b) {
		if (b.getSession() == null) {
			OrderedListCursor t = b.getParentHandler().getCache().copyCursor();
			t.seekRequired(b);
			do {
				if (!t.moveNext()) {
					return null;
				}
				b = (Span) t.skipUnlinked();
			} while (!b.hasTableContext());
		}
		return b.getSession().getStory();
	}

	private void restoreCurrent() {
		if (block != null) {
			container = block;
		}
	}

	/**
	 * legacy is true when the style context is not dirty; the two modes test opposite style flags.
	 */
	private boolean isWrapPositioned(StyledBox ma1) {
		boolean legacy = !settings.getRevisionOptions().isDirty();
		return legacy && ma1.isMarkInserted() || !legacy && !ma1.isMarkInserted() && ma1.isMarkDeleted();
	}

	/**
	 * A reference to an unknown key emits nothing. Otherwise the reference and its target are
	 * linked both ways.
	 */
	private boolean handleReference() {
		cursor.current().getNode().getNodeType();
		NamedOption2 j = (NamedOption2) cursor.current().getNode();
		Span target = bookmarks.get(j.getName());
		if (target == null) {
			return advanceSkip();
		}
		Anchor a = (Anchor) spanBuilder.buildSpan(j);
		a.linkSpan(target);
		target.linkSpan(a);
		restoreCurrent();
		return addAndAdvance(a);
	}

	/**
	 * A wrap-positioned box is owned by the first type-8 box the cursor reaches that is not
	 * wrap-positioned. The box keeps ownership if the search first meets a type-6 node that is not
	 * frame-shifted, or a listed node at the cursor limit. Listed types are otherwise skipped
	 * whole.
	 */
	private StyledBox findAnchorOwner(StyledBox ma1) {
		if (!isWrapPositioned(ma1)) {
			return ma1;
		}
		Document m = ma1.getMainDocument();
		NodeCursor2 xc = new NodeCursor2(ma1);
		while (xc.moveTo(m, true, true, false, false, false)) {
			int type = xc.getNode().getNodeType();
			switch (type) {
			case 6:
				if (!isFrameShifted((LayoutNode) xc.getNode())) {
					return ma1;
				}
				break;
			case 8:
				if (!isWrapPositioned((StyledBox) xc.getNode())) {
					return (StyledBox) xc.getNode();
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
				if (xc.isAtLimit()) {
					return ma1;
				}
				break;
			default:
				// other nodes are not skipped as a whole
				continue;
			}
			xc.moveToEnd();
		}
		return ma1;
	}

	private boolean skipMarker() {
		cursor.current().getNode().getNodeType();
		return advanceSkip();
	}

	/**
	 * Layout type 1 has no parent element. Types 2 and 3, 4, and 5 take the anchor of the
	 * header/footer story, the comment story or the shape layout. Any other type casts the
	 * renderer to ColumnLayout2 and anchors to its current page's body story.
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
	 * Saves section, not container. As a result popState makes the span recorded just before the
	 * push the container again, which in addAndPush is the opening span. Levels 2 to 4 take their
	 * container from the header resolver. visitNext keeps that container through the next step
	 * except at level 1.
	 */
	private void pushLevel(int r) {
        LinkedPair pair = new LinkedPair(this.section, this.level, this.parentElement);
        this.frames.push(pair);
        Span b = this.parentElement = this.section;
        this.level = r;
        this.visitNext = r != 1;
        this.container = r == 2 || r == 3 || r == 4 ? this.headerResolver.getStory(r, (TypedRun) b) : null;
    }

	private boolean skipLeaf() {
		cursor.current().getNode().getNodeType();
		return advanceSkip();
	}

	private void warn(String s, Object o) {
		NodeErrors.report(document.getExporterValue(), s, o);
	}

	/**
	 * On start the tracker and both engine flags are saved. On end they are restored in reverse,
	 * structured before nested, so the pops must mirror the two pushes made on start.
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
			// handleFloat returns true only after adding a marker span. Otherwise the paragraph
			// start emits nothing.
			if (handleFloat())
				return true;
			return advanceSkip();
		}
		// Guarded so a closing visit with nothing saved does not pop an empty stack.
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
		// Such paragraphs become the story span for header, footer or comment levels. They are
		// also linked both ways with the current parent element.
		if (staticBox.isTableRow() || staticBox.isInsideFloat()) {
			if (this.level == 2 || this.level == 3 || this.level == 4) {
				headerResolver.setStory(this.level, br);
			}
			br.linkSpan(parentElement);
			parentElement.linkSpan(br);
		}
		return addAndAdvance(br);
	}

	private boolean isFrameShifted(LayoutNode fb1) {
		boolean legacy = !settings.getRevisionOptions().isDirty();
		// The row (node type 6) counts as shifted by its floating table's position (tblpPr).
		return legacy && fb1.getData().isFloating()
				|| !legacy && !fb1.getData().isFloating() && fb1.getData().isFixedLayout();
	}

	/**
	 * The reverse of the frame case: in fixed page style the content is skipped, otherwise the
	 * level drops to 1.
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

	private boolean addAndPush(Span b, int i) {
		addBlock(b);
		pushLevel(i);
		initialized = advance(false);
		return true;
	}

	/**
	 * In fixed page style a frame start takes its level from the style index and uses the last
	 * single-line paragraph element as parent. Otherwise its content is skipped. The end always
	 * returns to level 1 with no parent.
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
	 * section always ends as the last recorded span, and position captures where it was placed.
	 */
	private void recordMapping(Span m, Span b) {
		this.section = m;
		position.assign(b, level, parentElement);
		updateCurrentBlock();
	}

	/**
	 * Closing visits toggle fixed page style. Leaving it pops the frame; entering it pushes a
	 * level-1 frame and moves back to the node's start.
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
	 * The suffix is taken before cellCount is bumped. For the first comment, cellCount goes from 0
	 * to 1 and the label carries the author, "1" and "R0".
	 */
	private String[] buildNumberLabel(SpanComment w) {
        String label = this.formatRevisionLabel();
        this.cellCount++;
        return new String[]{StringUtils2.format("{0} [{1}{2}{3}]", RevisionLabels.commentPrefix(), w.getAuthorName(), this.cellCount, label), ":", " "};
    }

	/**
	 * A non-closing visit keeps walking; the closing visit ends the walk.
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
	 * Rule nodes for the current position are pushed before moving, so the cursor visits them
	 * next.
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
			Node2 q = deferredNode.getPreviousSkippingMarkers();
			cursor.push(deferredNode, q.getNextSibling());
			deferredNode = null;
		}
		if (!cursor.advance(internalAdvance))
			return false;
		Node2 node = cursor.current().getNode();
		// A type-33 node following a StyledBox, met outside an open type-8 node, is held in
		// deferredNode. The inline nodes after it are skipped.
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
	 * Only start visits outside a type-17 parent with a drop cap value set are checked.
	 */
	private void warnWrapping(ParagraphFormat3 w) {
		if (!cursor.current().isAtStart()) {
			return;
		}
		if (cursor.current().getNode().getParentSkippingMarkers() != null
				&& cursor.current().getNode().getParentSkippingMarkers().getNodeType() == 17) {
			return;
		}
		if (!w.hasDropCap()) {
			return;
		}
		int code = w.getDropCap();
		if (code == 4) {
			String msg = "There are known issues with \"Tight\" text wrapping type. Wrapped content could be rendered differently.";
            this.warn(msg, this.cursor.current().getNode());
		} else if (code == 5) {
			String msg = "There are known issues with \"Through\" text wrapping type. Wrapped content could be rendered differently.";
            this.warn(msg, this.cursor.current().getNode());
		}
		if (w.getWidowControl() == 2 && this.cursor.current().getNode().getAncestorOfType(7) != null
				&& ((StyledBox) this.cursor.current().getNode().getAncestorOfType(8)).getMetrics()
						.getLeftIndent() < 0.0) {
			String msg = "Combination of paragraph indents and relative position of the nested floating object could result in unexpected rendered position.";
            this.warn(msg, this.cursor.current().getNode());
		}
	}

	/**
	 * Each step the container becomes the last recorded span, unless visitNext asks to keep it
	 * once.
	 */
	private void restoreMarker() {
		if (visitNext) {
			visitNext = false;
			return;
		}
		container = section;
	}

	private static boolean isDeletion(RtfGroup cb1) {
		return cb1.getDeletion() != null && cb1.getDeletion().getKind() == 1;
	}

	private static boolean isPlainRunChain(Node2 q) {
		for (; q.getNodeType() != 35; q = q.getParentNode()) {
			if (!isRunNode(q)) {
				return false;
			}
		}
		return MathRuns.isMathRun((MathElement) q);
	}

	private String[] buildLabels(SpanComment w) {
		cursor.current().getNode();
		Comment m = (Comment) cursor.current().getNode();
		w.setIndex3(++this.commentIndex);
		if (w.isCloneable()) {
			return buildRevisionLabels(m);
		}
		return buildNumberLabel(w);
	}

	private static boolean isRunStart(Node2 q) {
		return isRunNode(q) && !isRunNode(q.getParentNode());
	}

	/**
	 * drop counts every deletion met up to and including the first deletion by the same author,
	 * where the loop stops. If there is none, drop counts all deletions and action stays empty.
	 * Example: with items deletion by A, insertion by B, deletion by B, and cb1 by B, drop is 2.
	 * The moved label is used because B had an earlier insertion, unless cb1 is itself a kind-1
	 * deletion. action is the pattern that receives drop.
	 */
	private String describeRevision(RtfGroup cb1) {
		StringUtils3.isNotEmpty(cb1.getAuthor());
		String action = "";
		int drop = 0;
		boolean sawInsert = false;
		for (RtfGroup item : document.getBookmarks().getItems()) {
			if (isDeletion(item)) {
				drop++;
			}
			if (!StringUtils2.equalsNullSafe(item.getAuthor(), cb1.getAuthor())) {
				continue;
			}
			if (!isDeletion(item)) {
				sawInsert = true;
				continue;
			}
			if (isDeletion(cb1)) {
				action = RevisionLabels.deletionLabel();
			} else {
				action = sawInsert ? RevisionLabels.movedLabel() : RevisionLabels.insertionLabel();
			}
			break;
		}
		StringUtils3.isNotEmpty(action);
		return StringUtils2.format(action, drop);
	}

	private static boolean isRunNode(Node2 q) {
		return q != null && q.getParentNode() != null && q.getParentNode().getNodeType() == 35;
	}

	/**
	 * Each label becomes a generated run, using style 153's font when that style exists. Every
	 * resulting span is marked synthetic.
	 */
	private void insertCommentBlock(SpanComment w) {
		String[] labels = buildLabels(w);
		DocumentNode2 n = cursor.current().getNode().getDocument();
		StyledBox ma1 = new StyledBox(n);
		ElementNode gc1 = n.getAttachments().findStyleByIdentifier(153, false);
		if (gc1 != null) {
			ma1.getMetrics().setStyle(gc1);
		}
		setPendingBlocks(new ArrayList<Span>());
		for (String s : labels) {
			TextRunBase2 w1 = new TextRun2(n, s);
			// Generated label text is not proofed (w:noProof).
			w1.getHelper().setNoProofFlag(true);
			if (gc1 != null) {
				w1.getHelper().setFontName(new CharacterProperties(gc1.getRunProps(), n).getAsciiFont());
				w1.getRunProps().setSize(gc1.getRunProps().getIndentLeft());
			}
			ma1.appendChild(w1);
			Lists.addAllFrom(lineSpans, spanBuilder.buildLines(w1, s, false));
		}
		for (Span b : lineSpans) {
			// The copy mark keeps each label line a span of its own (no merge with its neighbour).
			b.setCopyMarked(true);
		}
	}

	private static boolean isTextBox(Node2 q) {
		return 35 == q.getNodeType() && ((MathElement) q).getMathProperties().getKind() == 1;
	}

	/**
	 * Only elements with tag code 21595 are checked, using the settings of the nearest type-5
	 * ancestor.
	 */
	private void warnTable(BreakElement2 br) {
		if (br.getTagCode() != 21595) {
			return;
		}
		DocumentContext3 nc1 = (DocumentContext3) cursor.current().getNode()
				.getAncestorOfType(5);
		// The cell spacing of the table is that of its first row (as LayoutConverter.buildSection reads it).
		if (nc1.getFirstRow().getFlagValue() != 0) {
			String msg = "Cell spacing is not supported. The table will be rendered without cell spacing.";
			warn(msg, (Object) nc1);
		}
		if (br.getPlayerSettings().needsWidthCalc()) {
			String msg = "Table column widths may need to be calculated. Rendered column widths could differ.";
			warn(msg, (Object) nc1);
		}
	}

	private void initTrackerFrom(NodeRange fy) {
		if (settings.isDisabled()) {
			return;
		}
		StringCursor me = new StringCursor(fy, settings);
		this.trimmedCursor = me;
	}

	/**
	 * Insertions of any kind other than 1 throw. A kind-1 deletion gets only its description. All
	 * other cases also get ":" and " ", and each part becomes its own run.
	 */
	private String[] buildRevisionLabels(Comment m) {
		RtfGroup cb1 = commentRules.getRule(m);
		String desc;
		boolean enabled = true;
		if (cb1.getInsertion() != null) {
			if (cb1.getInsertion().getKind() != 1) {
				throw new UnsupportedOperationException("Insertion revision is not supported.");
			}
			desc = RevisionLabels.insertionBanner();
		} else if (cb1.getDeletion() != null) {
			desc = describeRevision(cb1);
			enabled = cb1.getDeletion().getKind() != 1;
		} else {
			cb1.markResolved();
			desc = RevisionLabels.formatLabel();
		}
		if (!enabled) {
			return new String[] { desc };
		}
		return new String[] { desc, ":", " " };
	}

	/**
	 * Produces at most one span per call and returns true for it. Returns false once the cursor
	 * runs out or a closing end-of-stream node is reached. Buffered line spans from a text node or
	 * from comment labels are drained first, one per call, before the cursor moves on.
	 */
	final boolean nextLayoutStep() {
		restoreMarker();
		if (processPendingBlock()) {
			return true;
		}
		int n = 1;
		boolean update = false;
		// Handlers return true after emitting a span (addAndAdvance, addAndPush, advanceKeep) and
		// false after only advancing (advanceSkip). The loop keeps walking until something is
		// emitted.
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
				// n drops to 0 only on the closing visit, so this call reports the end even though
				// update is true.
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
				// Every node type the cursor can yield needs a case here.
				throw new IllegalStateException("Unrecognized node type.");
			}
		}
		return n != 0;
	}

	public final Span getSection() {
		return section;
	}

	public final LinkedPair getPosition() {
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
