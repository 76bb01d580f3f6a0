/*
 * Lays out a Document and holds the lookup tables the layout needs. Four part containers (text,
 * frame, column and list) are created on demand through getPart. relayout resets the text tree,
 * lays the text out, then walks its blocks from last to first and marks field run lists dirty. The
 * link maps and run flags, the heading texts and the footnote pages are each built lazily behind a
 * flag or null check. lineBreaker is set at the start of relayout and cleared at its end.
 */
package app.layout2;

import app.core.Casts;
import app.core.ChildList;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.UniqueSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class DocumentLayout extends CellIterable {
	/** The bookmark anchor spans of the layout by bookmark name (FieldNode looks targets up here). */
	private final Map<String, Span> anchors = new HashMap<>();
	/**
	 * Created on demand by getPart with ids 1 to 4 in this order; each stays null until first
	 * requested with create set.
	 */
	private LayoutDocument textLayout;
	private NullRunElement frameLayout;
	private ShapeLayout columnLayout;
	private DelegatingStyle2 listLayout;
	private boolean layoutFlag;
	private DocumentContext textIndex;
	private StoryLinker layoutWalker;
	private StoryCache eventSink;
	/**
	 * Set to 1 only during the second block walk of relayoutPass and to 0 otherwise; read through
	 * getAlignment.
	 */
	private int alignmentMode;
	private ElementContext4 renderer;
	/**
	 * Set by ensureLists and cleared by resetLists; listsBuilt stops ensureLists from adding the
	 * same items to the link maps twice.
	 */
	private boolean inlineFlag, floatingFlag,
		listsBuilt;
	private HashMap<FieldNode2, Span> elementMap;
	private Document document;
	// Footnote -> page layout node
	private HashMap<Footnote, FootnoteNode> pageMap;
	private ChildList<Span> pendingElements;

	/**
	 * Keyed by each field's start node, so fields sharing a start node share one result; cleared
	 * at the end of every relayout.
	 */
	private Map<FieldNode2, FieldResult> styleMap=new HashMap<>();
	/**
	 * ensureLists files each positioned item under its anchor block here, and under every other
	 * block it passes on the way back to that anchor in backwardLinks.
	 */
	private HashMap<LayoutEntity, ArrayList<PositionedItem>> forwardLinks=new HashMap<>();
	private HashMap<LayoutEntity, ArrayList<PositionedItem>> backwardLinks=new HashMap<>();
	private HashMap<StyledBox, ArrayList<String>> paragraphTexts=new HashMap<>();
	/**
	 * Holds the layouts added by addLayout with their document position; removeLayouts takes them
	 * out and resets the position to NodeOrder.origin.
	 */
	private UniqueSet<CellIterable> liveLayouts=new UniqueSet<>();
	private boolean cellsCollected;
	private UniqueSet<String> bookmarkNames=new UniqueSet<>();
	private OffsetHolder lineBreaker;
	private final LayoutFlowContext flowContext = new LayoutFlowContext();
	
	DocumentLayout(Document document) {
		this.document = document;
	}

	/** The modes this layout lays its text out in. */
	final LayoutFlowContext getFlowContext() {
		return this.flowContext;
	}
	@Override
	final ContainerRenderer owner() {
		return null;
	}
	/**
	 * An unknown id returns null, and with create false a part not yet built also returns null, so
	 * callers passing false must check for null.
	 */
	final ContainerRenderer getPart(int id, boolean create) {
		switch (id) {
		case 1:
			if (this.textLayout == null && create)
				this.textLayout = new LayoutDocument(this);
			return this.textLayout;
		case 2:
			if (this.frameLayout == null && create)
				this.frameLayout = new NullRunElement(this);
			return this.frameLayout;
		case 3:
			if (this.columnLayout == null && create)
				this.columnLayout = new ShapeLayout(this);
			return this.columnLayout;
		case 4:
			if (this.listLayout == null && create)
				this.listLayout = new DelegatingStyle2(this);
			return this.listLayout;
		}
		return null;
	}
	final LayoutDocument textPart() {
		return (LayoutDocument) getPart(1, true);
	}
	/** The document this layout lays out. */
	final Document getDocumentNode() {
		return this.document;
	}
	final DocumentLayout self() {
		return this;
	}
	final FontResolver getStyles() {
		return this.document.getSettings();
	}
	final Map<FieldNode2, Span> getElementMap() {
		if (this.elementMap == null)
			this.elementMap = new HashMap<>();
		return this.elementMap;
	}
	/**
	 * Kind 8 layouts match when their grandparent is the container of except, and kind 32 layouts
	 * when their parent is. A match is removed only when except's position is not less than the
	 * layout's. Matches are gathered first and removed afterwards, so liveLayouts is not changed
	 * while it is iterated.
	 */
	final void removeUnmatched(GroupLayer except) {
		ArrayList<CellIterable> layouts=new ArrayList<>();
		NodeOrder pos=new NodeOrder(except);
		for (CellIterable layout : this.liveLayouts) {
			boolean match=false;
			switch(layout.getKind()) {
			case 8:
				if (except.getContainer()==layout.getParent().getParent())match=true;
				break;
			case 32:
				if (except.getContainer()==layout.getParent())match=true;
				break;
			}
			if(match&&!pos.isLessThan(layout.getDocumentPosition()))Lists.addAndGetIndex(layouts, layout);
		}
		if(layouts.size()>0)removeLayouts(layouts);
	}
	/**
	 * Scans the text part's break marks in cursor order, skipping marks not of the private-use
	 * class or of the separator class. From the mark whose field run is the item's owner props
	 * onward, the first mark without entry levels gets the props' key 1280 value, and the title is
	 * recorded for that mark's field run. The cursor then seeks back to the matched mark, so the
	 * next item's scan resumes there rather than at the start.
	 */
	private void attachToLists(Collection<LevelledElement> items) {
		if (items.size() == 0)
			return;
		OrderedListCursor cursor =textPart().getCache().cursor();
		cursor.reset();
		for (LevelledElement item : items) {
			IndexedStore5 ptr = item.getOwner().getProps();
			Span parent = null;
			boolean found = false;
			while (cursor.moveNext()) {
				Span x = (Span) cursor.skipUnlinked();
				if (!CharClassifier2.isPrivateUseClass(x.getTagCode()) || CharClassifier2.isSeparatorClass(
						x.getTagCode()))
					continue;
				BreakElement2 mark = (BreakElement2) x;
				if (mark.getFieldRun() == ptr) {
					found = true;
					parent = x;
				}
				if (!found || mark.hasEntryLevels())
					continue;
				mark.getEntryLevels();
				mark.getEntryLevels().add((Integer) ptr.getKey(1280));
				recordText(mark.getFieldRun(), item.getTitle());
				break;
			}
			if (parent != null)
				cursor.seek(parent);
		}
	}
	static ArrayList<ArrayList<FieldNode>> collectRunLists(ContainerRenderer boxes) {
		ArrayList<ArrayList<FieldNode>> lists =new ArrayList<>();
		collectSplitLists(lists, boxes);
		return lists;
	}
	private void recordText(StyledBox paragraph, String text) {
		ArrayList<String> list =MapUtils.mapGetOrNull(this.paragraphTexts, paragraph);
		if (list == null) {
			list = new ArrayList<>();
			MapUtil.add(this.paragraphTexts, paragraph, list);
		}
		list.add(text);
	}
	/**
	 * The new holder gets one paragraph from initCell, and a Shape with the given anchor character
	 * is appended to that paragraph.
	 */
	private static SingleNodeHolder newCellLayout(Document document, int type, char anchor) {
		SingleNodeHolder layout =new SingleNodeHolder(document, type);
		initCell(document, layout);
		Shape frame =new Shape(document, anchor, new RunSource());
		((StyledBox) layout.getLastChild()).appendChild(frame);
		return layout;
	}
	private static void initCell(Document document, SingleNodeHolder layout) {
		layout.hasChildNodes();
		StyledBox para =new StyledBox(document, new DocumentProperties(), new RunSource());
		para.getProps().setValue2(1220, Integer.valueOf(0));
		layout.appendChild(para);
	}
	/**
	 * A missing stored element of type 2 or 5 writes nothing. Other missing types get a fresh cell
	 * layout, and a stored one without children gets an empty paragraph first. cmd is then
	 * registered in the event sink, and every LayoutWalker step is inserted into walker.
	 */
	private void emitLayout(Document document, StoryLinker walker,
		int type, int cmd, char anchor) {
		SingleNodeHolder layout =document.getStateMap().getElement(type);
		if (layout == null)
			if (type == 2 || type == 5)return;
			else
			layout = newCellLayout(document, type, anchor);
		if (!layout.hasChildNodes())
			initCell(document, layout);
		if(layout!=null)layout.hasChildNodes();
		getEventSink().put(this, cmd);
		LayoutWalker tc =new LayoutWalker(layout, this.document.getLifecycleHook(),
			getTextIndex(), getPendingElements(), cmd);
		while (tc.nextLayoutStep()) {
			walker.insertAt(tc.getCurrentState(), tc.getCurrentContainer());
		}
	}
	/**
	 * Follows the getNext chain from the first story; when two pages have the same footnote info,
	 * the later one stays in the map.
	 */
	private void registerFrames(AbstractStory story) {
		for (; story != null; story = (AbstractStory) story.getNext()) {
			FootnoteNode page =(FootnoteNode) ((BalancedTreeBase) story).getContentRoot();
			this.pageMap.put(page.getFootnoteInfo(), page);
		}
	}
	/**
	 * seen stores, per column entry, the negation of the first applyToList result for it. Later
	 * anchors in the same column run applyToList again only when the value read into reuse is
	 * false, meaning the first call did find run lists.
	 */
	private static void collectAnchor(LayoutEntity begin, Map<ContainerRenderer, Boolean> seen, OffsetHolder old) {
		if (begin == null)
			return;
		ColumnLayout2 col =StoryEntryCache.findEntry(begin.getSectionAncestor().getColumnLayout(), begin
			.getParentHandler().getLayoutKind(), false);
		BoolRef reuse =new BoolRef(false);
		boolean first =!MapUtil.applyBooleanIfPresent(seen, col, reuse);
		boolean found =reuse.get();
		if (first) {
			seen.put(col, Boolean.valueOf(!applyToList(begin.getParentHandler(), old)));
			return;
		}
		if (!found)
			applyToList(begin.getParentHandler(), old);
	}
	/**
	 * Both walks share the same seen map, so columns handled in the first walk keep their first
	 * result during the second.
	 */
	private static void relayoutPass(StoryLinker walker) {
		HashMap<ContainerRenderer, Boolean> seen =new HashMap<>();
		DocumentLayout layout =walker.getDocument();
		LayoutDocument boxes=layout.textPart();
		int step =boxes.getChangeCount(1);
		walkBlocks(walker, seen);
		// a second pass runs when the first one changed the counter
		if (boxes.getChangeCount(1) != step) {
			layout.alignmentMode = 1;
			walkBlocks(walker, seen);
		}
		boxes.getChangeCount(2);
		layout.alignmentMode = 0;
	}
	/**
	 * Visits blocks from the last to the first. An empty finished block is removed from the tree,
	 * and its previous block is processed in its place without checking isLineDone again; the walk
	 * stops if there is no previous block. Unfinished blocks are only stepped over.
	 */
	private static void walkBlocks(StoryLinker walker, Map<ContainerRenderer, Boolean> seen) {
		OffsetHolder old =walker.getDocument().lineBreaker;
		LayoutEntity scan=walker.getDocument().textPart().getLastBlock();
		while(true) {
			BlockBox line=(BlockBox)scan;
			if(line==null)break;
			if (LineLayout2.isLineDone(line)) {
				if (line.isEmpty()) {
					BlockBox prev=(BlockBox)line.getPreviousNode();
					line.removeFromTree();
					if (prev == null)
						break;
					line = prev;
				}
				ColumnLayout2.resolveColumn(line, true);
				ColumnLayout2.resolveColumn(line, false);
				collectAnchor(line.getLeftSide(), seen, old);
				collectAnchor(line.getRightSide(), seen, old);
				walker.setRoot(line);
			}
			scan=line.getPreviousNode();
		}
	}
	/**
	 * Nested LayoutNode6 boxes with no sibling after them are searched recursively into the same
	 * out. A begin field (extra spacing 2) at level 0 starts a new list, and only tracked kinds
	 * are added. An end field (3) that brings the level back to 0 and has no wrap flag closes the
	 * list, first appending its getBeginNode() unless that is already last. So no closed list is
	 * empty; for example, one untracked field yields a list holding just its begin node.
	 */
	private static void collectSplitLists(ArrayList<ArrayList<FieldNode>> out, ContainerRenderer boxes) {
		OrderedListCursor cursor=boxes.getCache().cursor();
		cursor.reset();
		ArrayList<FieldNode> current=null;
		int level=0;
		NodeTracker tracker = new NodeTracker();
		while (cursor.moveNext()) {
			Span x=(Span)cursor.skipUnlinked();
			tracker.advance(x);
			if (x instanceof LayoutNode6 &&x.createLayoutBox(false)!=null&&!tracker.hasSiblingAfter()){
				FieldRangeSync line=x.createLayoutBox(false);
				if(line!=null)collectSplitLists(out, line);
				continue;
			}
			if(!(x instanceof FieldNode))continue;
			FieldNode field=(FieldNode)x;
			switch (field.getExtraSpacing()) {
			case 2:
				if(level==0)current = new ArrayList<>();
				++level;
				if(Flags.isTrackedKind(field.getFieldKind()))Lists.addAndGetIndex(current, field);
				break;
			case 3:
				if (--level != 0 || field.hasWrapFlag())
					continue;
				if(current.size()<=0||current.get(current.size()-1)!=field.getBeginNode())Lists.addAndGetIndex(current, field.getBeginNode());
				Lists.addAndGetIndex(out, current);
			}
		}
	}
	/**
	 * Returns true when parent yields at least one run list, and marks the last field of each list
	 * dirty with breaker; a null, disposed or empty parent returns false.
	 */
	private static boolean applyToList(ContainerRenderer parent, OffsetHolder breaker) {
		if (parent != null && !parent.isDisposed() && !parent.getCache().isEmpty()) {
			ArrayList<ArrayList<FieldNode>> lists=collectRunLists(parent);
			for (int idx = 0; idx < lists.size(); idx++) {
				ArrayList<FieldNode> list=lists.get(idx);
				list.get(list.size() - 1).markDirty(breaker);
			}
			if (lists.size() > 0)
				return true;
		}
		return false;
	}
	private void removeLayouts(ArrayList<CellIterable> layouts) {
		for (CellIterable layout : layouts) {
			layout.getDocumentPosition();
			this.liveLayouts.remove(layout);
			layout.setDocumentPosition(NodeOrder.origin);
		}
	}
	/**
	 * For each list item, the walk starts from the section of the item's next span, or from the
	 * anchor block if there is none, and goes back through previous blocks. The anchor block goes
	 * into forwardLinks and ends the walk; each block before it goes into backwardLinks. Example:
	 * with blocks A, B, C, next span in C and anchor A, C and B go into backwardLinks and A into
	 * forwardLinks.
	 */
	private void ensureLists() {
		if (this.listsBuilt)
			return;
		ContainerRenderer wrap=getPart(4, false);
		// Returns before listsBuilt is set, so later calls check the list part again.
		if (wrap == null || wrap.getCache().isEmpty())
			return;
		for (AbstractStory i=(ItemContainer)getListLayout().getFirst(); i != null; i=(AbstractStory)i.getNext()) {
			PositionedItem align=(PositionedItem)i.getHeaderStory();
			LayoutEntity block=(BlockBox)align.getAnchorBlock();
			SpanComment obj=((ItemContainer) i).getUnwrapped();
			LayoutEntity ref=obj.getNextSpan();
			if (block == null && obj.isInlineLike() && (obj.getParent().getParentHandler().isNested() ||
				obj.getParent().getParentHandler().getLayoutKind() == 5))
				continue;
			LayoutEntity curr =ref!=null?ref.getSectionAncestor():block;
			while(true) {
				if(curr==null)break;
				HashMap<LayoutEntity, ArrayList<PositionedItem>> map;
				if(curr==block)map=this.forwardLinks;
				else
				map=backwardLinks;
				ArrayList<PositionedItem> list =MapUtils.mapGetOrNull(map, curr);
				if (list == null) {
					list = new ArrayList<>();
					MapUtil.add(map, curr, list);
				}
				Lists.addAndGetIndex(list, align);
				if(curr==block)break;
				curr=(BlockBox)curr.getPreviousNode();
			}
			if (!this.inlineFlag && obj.isInlineLike())
				this.inlineFlag = true;
			if (!this.floatingFlag && !obj.isInlineLike())
				this.floatingFlag = true;
		}
		this.listsBuilt = true;
	}
	private RenderStateSource newContext() {
		this.document.getLifecycleHook();
		RenderState ctx =new RenderState();
		ctx.setZOrder(this.document.getLifecycleHook().getZOrder());
		ctx.setSettings(new ErrorListener(this.document.getExporterValue()));
		return ctx;
	}
	private ElementContext4 createRenderer() {
		return new DocumentContext4(this.document, newContext());
	}
	private void resetLists() {
		this.forwardLinks = new HashMap<>();
		this.backwardLinks = new HashMap<>();
		this.inlineFlag = false;
		this.floatingFlag = false;
		this.listsBuilt = false;
	}
	final StoryLinker getLayoutWalker() {
		if (this.layoutWalker == null)
			this.layoutWalker = new StoryLinker(this);
		return this.layoutWalker;
	}
	final Map<LayoutEntity, ArrayList<PositionedItem>> getBackwardLinks() {
		ensureLists();
		return this.backwardLinks;
	}
	final Map<LayoutEntity, ArrayList<PositionedItem>> getForwardLinks() {
		ensureLists();
		return this.forwardLinks;
	}
	final DelegatingStyle2 getListLayout() {
		return (DelegatingStyle2) getPart(4, true);
	}
	@Override
	final SourceData getDocumentTarget() {
		return this.document.getLifecycleHook();
	}
	final ShapeLayout getColumnLayout() {
		return (ShapeLayout) getPart(3, true);
	}
	final EventHandler getSettings() {
		DocumentNode2 holder = this.document;
		return (holder == null) ? null : holder.getExporterValue();
	}
	final NullRunElement getFrameLayout() {
		return (NullRunElement) getPart(2, true);
	}
	/**
	 * Returns false and records the name the first time it is seen, and true for a repeat.
	 */
	final boolean addBookmark(String s) {
		if(!bookmarkNames.contains(s)) {
			bookmarkNames.add(s);
			return false;//new
		}
		return true;
	}
	/**
	 * collectCells runs first so the heading texts exist; a paragraph without texts gets a new
	 * empty list that is not stored.
	 */
	final ArrayList<String> textOf(ContainerBox i) {
		this.collectCells();
		StyledBox node=((BreakElement2) i.getLastItem()).getFieldRun();
		node.getDocument();
		ArrayList<String> texts=MapUtils.mapGetOrNull(this.paragraphTexts, node);
		return texts == null ? new ArrayList<>():texts;
	}
	final void setSuppressed(boolean set){this.layoutFlag=set;}
	/** How many layout updates were begun (BlockNode2.rebindChild begins one per moved child). */
	private int updateCount;
	/** Begins an update of the layout: a block of it changes its lines. */
	final void beginUpdate() {
		this.updateCount++;
	}
	/**
	 * The box linked to this layout as its secondary target; its getTarget is the group leader
	 * that BlockNode2.hasSecondaryLink looks for. None by default.
	 */
	private CellIterable secondaryLink;
	final CellIterable getSecondaryLink() {
		return this.secondaryLink;
	}
	@Override
	final int getBoxType() {
		return 64;
	}
	final FieldResult getStyle(FieldBase field) {
		return MapUtils.mapGetOrNull(this.styleMap, field.getStartNode());
	}
	/**
	 * getFrameLayout and getColumnLayout create their parts if missing, so the first call builds
	 * both parts before scanning them.
	 */
	final FootnoteNode findPage(Footnote note) {
		if (this.pageMap == null) {
			this.pageMap = new HashMap<>();
			if (getFrameLayout() != null && !getFrameLayout().getCache().isEmpty())
				registerFrames((AbstractStory) getFrameLayout().getFirst());
			if (getColumnLayout() != null && !getColumnLayout().getCache().isEmpty())
				registerFrames((AbstractStory) getColumnLayout().getFirst());
		}
		return MapUtils.mapGetOrNull(this.pageMap, note);
	}
	/**
	 * Acts only when the marker's unwrapped parent is in mode 2. Among live layouts whose parent
	 * has kind 2, it removes the marker's container and every other layout whose position the
	 * parent's position is not less than.
	 */
	final void removeSiblings(ChartItem marker) {
		NodeWalker parent=(NodeWalker)TreeUtil.unwrapTo(marker).getParent();
		if (parent.getMode() != 2)
			return;
		ArrayList<CellIterable> layouts = new ArrayList<>();
		NodeOrder pos=new NodeOrder(parent);
		for (CellIterable layout : this.liveLayouts) {
			if (layout.getParent().getKind() != 2)
				continue;
			if (layout != marker.getContainer() && pos.isLessThan(layout.getDocumentPosition()))
				continue;
			Lists.addAndGetIndex(layouts, layout);
		}
		removeLayouts(layouts);
	}
	/**
	 * Does nothing without a lifecycle hook or listener; for nodes that are not BlockBox, event
	 * values 8 to 11 are dropped.
	 */
	final void notifyListener(MessageHandler node, int evt) {
		if (this.document.getLifecycleHook() == null||this.document.getLifecycleHook().getListener() == null)return;
		ContextValue event = new ContextValue(this.document, this,
			Casts.tryCast(node, LayoutEntity.class), evt);
		if (!(node instanceof BlockBox))
			switch (event.getValue()) {
			case 8:
			case 9:
			case 10:
			case 11:
				return;
			default:
				break;
			}
		this.document.getLifecycleHook().getListener().onEvent(event);
	}
	/**
	 * When the frame part exists, types 0 to 2 are emitted with commands 12 to 14; when the column
	 * part exists, types 3 to 5 are emitted with commands 15 to 17.
	 */
	final void layoutAll(Document document, StoryLinker walker) {
		if (this.frameLayout != null) {
			emitLayout(document, walker, 0, 12, '\003');
			emitLayout(document, walker, 1, 13, '\004');
			emitLayout(document, walker, 2, 14, '\000');
		}
		if (this.columnLayout != null) {
			emitLayout(document, walker, 3, 15, '\003');
			emitLayout(document, walker, 4, 16, '\004');
			emitLayout(document, walker, 5, 17, '\000');
		}
	}
	final void putStyle(FieldBase field, FieldResult style) {
		this.styleMap.put(field.getStartNode(), style);
	}
	final void addLayout(CellIterable layout, NodeOrder position, CompositeLayoutEntity holder) {
		layout.setDocumentPosition(position);
		this.liveLayouts.add(layout);
	}
	final ElementContext4 getRenderer() {
		return this.renderer==null?this.renderer = createRenderer():this.renderer;
	}
	/**
	 * Only the first call does work. Headings without a title or owner are skipped. A heading that
	 * is neither expanded nor flagged 130 in its paragraph has its title recorded directly, and
	 * the rest go to attachToLists.
	 */
	final void collectCells() {
		if (this.cellsCollected)return;
		this.cellsCollected = true;
		ArrayList<LevelledElement> toc=StyleMatcher.gather(this.document,
			this.document.getLifecycleHook().getOptions().getHeadings());
		ArrayList<LevelledElement> pool =new ArrayList<>();
		for (LevelledElement i : toc) {
			String title =i.getTitle();
			StyledBox parent=i.getOwner();
			if (title == null || parent == null)
				continue;
			boolean tab =MergeUtil.getFlag(parent, 130);
			if (!i.isExpanded() && !tab) {
				recordText(parent, title);
				continue;
			}
			pool.add(i);
		}
		attachToLists(pool);
	}
	final boolean hasFloatingRuns() {
		ensureLists();
		return this.floatingFlag;
	}
	final boolean hasInlineRuns() {
		ensureLists();
		return this.inlineFlag;
	}
	final int getAlignment() {
		return this.alignmentMode;
	}
	final StoryCache getEventSink() {
		if (this.eventSink == null)
			this.eventSink = new StoryCache();
		return this.eventSink;
	}
	final OffsetHolder getNumbering() {
		return this.lineBreaker;
	}
	final void relayout() {
		MessageHandler.notifyHandler(this, 6);
		getLayoutWalker().getDocument().textPart().resetTree();
		// This holder is what walkBlocks passes to markDirty, and what getNumbering returns while
		// relayout runs.
		this.lineBreaker = new OffsetHolder();
		getLayoutWalker().setRoot(null);
		// The lines are in their page columns once the walker's contexts are flushed; the main text
		// is paginated (LineLayout2 per block) before the blocks are walked for their columns.
		textPart().layoutChildren(null);
		relayoutPass(getLayoutWalker());
		// Field styles recorded during this pass are dropped once the walk is done.
		this.styleMap.clear();
		MessageHandler.notifyHandler(this, 7);
		this.lineBreaker = null;
	}
	final ChildList<Span> getPendingElements() {
		if (this.pendingElements == null)
			this.pendingElements = new ChildList<>(false);
		return this.pendingElements;
	}
	final DocumentContext getTextIndex() {
		if (this.textIndex == null)
			this.textIndex = new DocumentContext();
		return this.textIndex;
	}
	 @Override
	 final void sendEvent(SourceData handler) {
		 this.document.setLifecycleHook(handler);
	 }
	 final boolean isSuppressed(){return this.layoutFlag;}
	final LineLayout2 getBlockRoot() {
		return (LineLayout2) textPart().getContext();
	}
	 @Override
	 final void sendAsync(Object obj, SpanHolder run) {
		 throw new IllegalStateException("DocumentLayout.SendAsync");
	 }
	@Override
	final void onReset() {
		// Empties the link maps before the base reset; the next getter rebuilds them through
		// ensureLists.
		resetLists();
		super.onReset();
	}

	/** The bookmark anchor spans of the layout by bookmark name. */
	final Map<String, Span> getAnchors() {
		return anchors;
	}
}
