/*
 * The root node of a document tree, holding document-wide state: styles, lists, the background
 * shape, settings, ID counters and node-change listeners. Node IDs, shape IDs and block-aligned
 * IDs come from three separate counters with their own starting values. Node changes flow through
 * createNodeChange, which bumps the revision, and then through undoNodeChange and trackNodeChange,
 * which forward to listeners only when some are registered. copyNode gives a copy its own
 * instances of the shared collections, drops listeners and lazy caches, and re-links chart data
 * bindings on deep copies.
 */
package app.layout2;

import app.core.Casts;
import app.core.ColorDefaults;

/**
 * Represents the top-level node and ancestor for all other nodes in the document.
 */
public abstract class DocumentNode2<T extends Node2> extends ContentNode4<T>
{
	/**
	 * Never carried into a copy made by copyNode.
	 */
	PoolingVisitor layoutContext;
	/**
	 * Revision number, raised by createNodeChange and incrementRevision and read by getRevision.
	 */
	private int changeCount;
	/**
	 * Post-incremented by nextNodeId, so the first value is 0 and again 0 after resetNodeId.
	 */
	private int nodeCounter;
	private IdGenerator cache;
	private PlaceholderManager rendererCache;
	private ChartPart backgroundShape;
	private SizeMeasurer options;
	private EventHandler exporter;
	private Document defaultSection;
	/**
	 * Nesting depth: every lock needs a matching unlock for isLocked to return false again.
	 */
	private int lockDepth;
	private Node2 selfRef;
	/**
	 * Pre-incremented by bumpNextId, so the first ID handed out is 100001.
	 */
	private int nextId;
	private int shapeIdCounter;
	private FontTable2 contextStyles;
	private StyleCollection attachments;
	private ListCollection idMap;
	private ShapeContainer3 eventHub;
	private RecordList pendingUpdates;
	private DocumentSettings4 rangeSet;
	private AttributeMap rangeMeta;
	private ElementMap2 stateMap;
	/**
	 * When it holds no listeners, createNodeChange returns null and both notify methods return at
	 * once.
	 */
	private StateList changeTracker;

	protected DocumentNode2()
	{
		super();
		selfRef = new EmptyNode(this);
		nextId = 100000;
		shapeIdCounter = 32768;
		contextStyles = new FontTable2();
		attachments = new StyleCollection(this);
		idMap = new ListCollection(this);
		eventHub = new ShapeContainer3();
		pendingUpdates = new RecordList();
		rangeSet = new DocumentSettings4();
		rangeMeta = new AttributeMap();
		stateMap = new ElementMap2();
		changeTracker = new StateList();
	}

	/**
	 * Rounds up to a multiple of 1024: 1500 gives 2048, 2048 stays 2048 and 0 stays 0.
	 */
	static int alignToBlock(int value)
	{
		int blocks = value / 1024 + (value % 1024 > 0 ? 1 : 0);
		int aligned = blocks * 1024;
		return aligned;
	}

	/**
	 * Pairs charts (child nodes of type 28) by position in both trees and copies each data-binding
	 * mapping. It reads the source at every index of the target, so the source needs at least as
	 * many charts, as it has after a deep copy.
	 */
	private void copyAttachments(DocumentNode2 doc)
	{
		NodeCollection charts = this.getChildNodes(28, true);
		if (charts.getCount() != 0)
		{
			NodeCollection targetCharts = doc.getChildNodes(28, true);
			charts.getCount();
			targetCharts.getCount();

			for (int i = 0; i < targetCharts.getCount(); ++i)
			{
				Section2 target = (Section2) targetCharts.nodeAt(i);
				Section2 source = (Section2) charts.nodeAt(i);
				DataBindingProperty binding = source.getDataBinding();
				target.getDataBinding().setMapping(binding.getPartId(), binding.getXPath(), binding.getPrefixMappings());
			}
		}
	}

	/**
	 * Compares 1024-wide blocks: 1023 and 1024 fall in different blocks, while 1024 and 2047 share
	 * one.
	 */
	static boolean isSameBlock(int first, int second)
	{
		return first / 1024 == second / 1024;
	}

	private Node2 cloneNodeDeep(Node2 node, PairVisitor visitor)
	{
		return this.cloneNodeInternal(node, true, 0, visitor);
	}

	private Node2 cloneNodeInternal(Node2 node, boolean deep, int mode, PairVisitor visitor)
	{
		return new DocumentCopier(node.getDocument(), this, mode).copyNodeImpl(node, deep, visitor);
	}

	/**
	 * Prefers a shallow copy of this document. When that copy is not a Document, it falls back to
	 * a new Document(1). The section shares this document's font cache.
	 */
	private Document createDefaultSection()
	{
		Document section = Casts.as(this.copy(false), Document.class);
		if (section == null)
		{
			section = new Document(1);
		}

		section.addDefaultSection();
		section.getLifecycleHook().reset();
		section.getSettings().setFontCache(this.getSettings().getFontCache());
		return section;
	}

	public Node2 cloneNode(Node2 node, boolean deep)
	{
		return this.cloneNodeInternal(node, deep, 0, (PairVisitor) null);
	}

	/**
	 * Copies a node of another document into this one, formatted with this document's styles
	 * (import mode 0); deep also copies its children.
	 */
	public Node2 importNode(Node2 srcNode, boolean deep)
	{
		return new DocumentCopier(srcNode.getDocument(), this, 0).importNode(srcNode, deep);
	}

	/**
	 * Drops what the document has computed from its content (object data, shape caches, layout).
	 */
	abstract void clearCaches();

	/**
	 * Styles are replaced before the caches are cleared, so nothing is recomputed from the old
	 * styles.
	 */
	protected void resetContext()
	{
		this.attachments = new StyleCollection(this);
		this.clearCaches();
	}

	/**
	 * A non-null shape must belong to this document, have no parent and be shape type 1. The
	 * display-background flag tracks whether a background is set.
	 */
	public void setBackgroundShape(ChartPart shape)
	{
		if (shape != null)
		{
			if (shape.getDocument() != this)
			{
				throw new IllegalArgumentException("The shape was created from a different document.");
			}

			if (shape.getParentNode() != null)
			{
				throw new IllegalArgumentException("The shape is a child of another node.");
			}

			if (shape.getShapeType() != 1)
			{
				throw new IllegalArgumentException("Only a rectangle shape can be set as a document background.");
			}
		}

		this.backgroundShape = shape;
		// Keeps the settings flag consistent with whether a shape is set, including when the shape
		// is cleared.
		this.rangeSet.displayBackgroundShape = shape != null;
	}

	public void setBackgroundColor(int color)
	{
		if (ColorDefaults.isTransparentBlack(color))
		{
			this.setBackgroundShape((ChartPart) null);
		}
		else
		{
			// Every call builds a new unstroked rectangle, replacing any earlier background shape.
			this.setBackgroundShape(new ChartPart(this, 1));
			this.getBackgroundShape().setFillColor(color);
			this.getBackgroundShape().setStroked(false);
		}
	}

	public void setOptions(SizeMeasurer options)
	{
		this.options = options;
	}

	public void setExporter(EventHandler exporter)
	{
		this.exporter = exporter;
	}

	/**
	 * Does nothing when no exporter is set; otherwise it wraps the code and message with kind 1.
	 */
	final void notifyChange(int code, String message)
	{
		if (this.getExporterValue() != null)
		{
			this.getExporterValue().handle(new FormatMapper(1, code, message));
		}

	}

	abstract void beginUpdate(int state);

	final void setNextId(int nextId)
	{
		this.nextId = nextId;
	}

	final void setBackgroundInternal(ChartPart shape)
	{
		this.backgroundShape = shape;
	}

	abstract void endUpdate(int state);

	final void setDirty(boolean dirty)
	{
	}

	final void trackNodeChange(NodeQuad change)
	{
		try
		{
			if (this.changeTracker.isEmpty())
			{
				return;
			}

			// Action 0 goes to notifyMiddle and action 1 to notifyStop. Any other action, like any
			// listener exception, comes out wrapped in a RuntimeException.
			switch (change.getIndex())
			{
			case 0:
				this.changeTracker.notifyMiddle(change);
				break;
			case 1:
				this.changeTracker.notifyStop(change);
				break;
			default:
				throw new IllegalStateException("Unknown node changed action.");
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	final boolean removeListener(NodeListener listener)
	{
		return this.changeTracker.remove(listener);
	}

	/**
	 * When start..start+count crosses a 1024 boundary, IDs move to the next block. For example,
	 * start 1000 with count 50 reaches 1050, so nextId becomes 1024 and 1025 is returned.
	 */
	final int ensureCapacity(int start, int count)
	{
		if (!isSameBlock(start, count + start))
		{
			this.nextId = alignToBlock(start);
			start = this.bumpNextId();
		}

		return start;
	}

	/**
	 * The revision rises even when no change object is built.
	 */
	final NodeQuad createNodeChange(Node2 node, Node2 oldParent, Node2 newParent, int action)
	{
		++this.changeCount;
		return !this.changeTracker.isEmpty() ? new NodeQuad(node, oldParent, newParent, action) : null;
	}

	final void addListener(NodeListener listener)
	{
		this.changeTracker.add(listener);
	}

	final void undoNodeChange(NodeQuad change)
	{
		try
		{
			if (this.changeTracker.isEmpty())
			{
				return;
			}

			// Mirrors trackNodeChange, but sends action 0 to notifyStart and action 1 to
			// notifyEnd.
			switch (change.getIndex())
			{
			case 0:
				this.changeTracker.notifyStart(change);
				break;
			case 1:
				this.changeTracker.notifyEnd(change);
				break;
			default:
				throw new IllegalStateException("Unknown node changed action.");
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	final boolean isLocked()
	{
		return this.lockDepth > 0;
	}

	final void unlock()
	{
		--this.lockDepth;
	}

	final void lock()
	{
		++this.lockDepth;
	}

	abstract boolean allowsChildren();

	abstract boolean isMultiPart();

	final void incrementRevision()
	{
		++this.changeCount;
	}

	final IdGenerator getCache()
	{
		if (this.cache == null)
		{
			this.cache = new IdGenerator();
		}

		return this.cache;
	}

	final PlaceholderManager getRenderer()
	{
		if (this.rendererCache == null)
		{
			this.rendererCache = new PlaceholderManager(this);
		}

		return this.rendererCache;
	}

	/**
	 * The section is built once and reused. Each call clears its caches and layout state and
	 * re-adds its default section, so no state from earlier calls remains.
	 */
	final Document getDefaultSection()
	{
		if (this.defaultSection == null)
		{
			this.defaultSection = this.createDefaultSection();
		}

		this.defaultSection.clearCaches();
		this.defaultSection.addDefaultSection();
		this.defaultSection.clearLayoutState();
		return this.defaultSection;
	}

	final ElementMap2 getStateMap()
	{
		return this.stateMap;
	}

	abstract FontResolver getSettings();

	final DocumentSettings4 getRangeSet()
	{
		return this.rangeSet;
	}

	final int nextNodeId()
	{
		return this.nodeCounter++;
	}

	@Override
	public DocumentNode2 getDocument()
	{
		return this;
	}

	final void resetNodeId()
	{
		this.nodeCounter = 0;
	}

	final int nextShapeId()
	{
		return this.shapeIdCounter++;
	}

	/**
	 * Advances the counter, like bumpNextId; reading it twice gives two different IDs.
	 */
	final int getNextId()
	{
		return this.bumpNextId();
	}

	final int bumpNextId()
	{
		return ++this.nextId;
	}

	final RecordList getPendingUpdates()
	{
		return this.pendingUpdates;
	}

	@Override
	Node2 copyNode(boolean deep, PairVisitor visitor)
	{
		// Every collection below is replaced so the copy shares none of them with this document.
		// Listeners start empty, and the lazy caches are rebuilt on first use.
		DocumentNode2 copy = (DocumentNode2) super.copyNode(deep, visitor);
		copy.selfRef = new EmptyNode(copy);
		copy.changeTracker = new StateList();
		copy.cache = null;
		copy.rendererCache = null;
		copy.contextStyles = this.contextStyles.newCopy();
		copy.attachments = this.attachments.deepCopy(copy);
		copy.idMap = this.idMap.copyToDocument(copy, visitor);
		copy.rangeSet = this.rangeSet.deepCopy();
		copy.rangeMeta = this.rangeMeta.copy();
		copy.stateMap = this.stateMap.copyWith(copy, visitor);
		copy.eventHub = this.eventHub.copy();
		copy.pendingUpdates = this.pendingUpdates.deepCopy();
		if (this.backgroundShape != null)
		{
			// The background is cloned into the copy so that it belongs to the copy's document.
			copy.backgroundShape = (ChartPart) copy.cloneNodeDeep(this.backgroundShape, visitor);
		}

		// Section2 data is carried over only on deep copies, where the charts themselves were copied.
		if (deep)
		{
			this.copyAttachments(copy);
		}

		if (this.layoutContext != null)
		{
			copy.layoutContext = null;
		}

		return copy;
	}

	final ShapeContainer3 getEventHub()
	{
		return this.eventHub;
	}

	final Node2 getSelfRef()
	{
		return this.selfRef;
	}

	final int getRevision()
	{
		return this.changeCount;
	}

	/**
	 * The feature bits of the document that event dispatchers (ShapeEventDispatcher) need besides
	 * their own; none (0) unless set.
	 */
	private int optionFlags;

	final int getOptionFlags()
	{
		return this.optionFlags;
	}

	abstract Theme getLayoutEngine();

	/** The theme of the document (its colours and fonts); the same as getLayoutEngine. */
	final Theme getTheme()
	{
		return getLayoutEngine();
	}

	public ChartPart getBackgroundShape()
	{
		return this.backgroundShape;
	}

	public FontTable2 getStyles()
	{
		return this.contextStyles;
	}

	public ListCollection getNodeMap()
	{
		return this.idMap;
	}

	public int getBackgroundColor()
	{
		// Reports transparent when no background shape is set.
		return this.getBackgroundShape() != null ? this.getBackgroundShape().getFillColor() : ColorDefaults.TRANSPARENT;
	}

	/**
	 * The styles of the document.
	 */
	public StyleCollection getStyleCollection()
	{
		return this.getAttachments();
	}

	/**
	 * The list definitions of the document.
	 */
	public ListCollection getLists()
	{
		return this.getNodeMap();
	}

	public StyleCollection getAttachments()
	{
		return this.attachments;
	}

	public SizeMeasurer getOptionsValue()
	{
		return this.options;
	}

	public EventHandler getExporterValue()
	{
		return this.exporter;
	}

	AttributeMap getRangeMeta()
	{
		return this.rangeMeta;
	}
}
