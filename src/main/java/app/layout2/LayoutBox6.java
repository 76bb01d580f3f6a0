/*
 * Keeps a tree of layout boxes under a LayoutRoot, each box holding a field page. A box's tree
 * parent is its previous box, and a box whose parent is the root has no previous box. createLayout
 * builds and inserts every box, runs the root's callbacks on the page and seeds the box's flags
 * from the options. attach then either re-links existing entries that match a node (tryReplace) or
 * creates a new one, and detach settles pending payloads and prunes entries. Flag bits and
 * visibility spread upward through previous boxes, and a lazily built TableRangeRemover cache plus
 * a nesting counter bracket changes to the field's result.
 */
package app.layout2;

import app.core.Finishable;
import app.core.Lists;

import java.util.ArrayList;
import java.util.Iterator;

final class LayoutBox6 extends BinaryTreeNode implements Finishable
{
	// Marks payloads that still wait for a value.
	private static Object pendingMarker = new Object();

	private FieldBase page;
	/**
	 * Last box passed to link(); this is not the tree parent that getPrevious returns. tryReplace
	 * resumes its scan after it, attachNew inserts relative to it, and detach clears it.
	 */
	private LayoutBox6 previous;
	/**
	 * Bit set merged by addFlags and propagateFlags; any nonzero value makes needsLayout true, and
	 * reset zeroes it.
	 */
	private int flags = 0;
	/**
	 * setAreaFlag sets bit 2 for area 0 and bit 1 for area 1 on this box, and bit 2 on every
	 * enclosing box.
	 */
	private int areaFlags = 0;
	private boolean pinned;
	private int order;
	private boolean laidOut;
	private boolean prepared;
	private boolean visible;
	private boolean marked;
	private int index;
	private boolean rootFlag;
	private boolean fixedWidth;
	/**
	 * Result-range walker built by getHandle and reused until flushCache or clearCache drops it.
	 */
	private TableRangeRemover cache;
	/**
	 * The value -1 defers the choice to isOwnBox, which resolves it from page.isSimpleField on its
	 * first call; a box under another box always stores 0.
	 */
	private byte defaultMode;
	private Object payload;
	private boolean finished;
	private boolean special;
	/**
	 * Mode 0 starts it at 0 and mode 1 at 1; updateMax raises it to the page's indent level and
	 * never lowers it.
	 */
	private int maxLevel;
	/** The handle of the update bracket that is open (beginUpdate), or null. */
	private Finishable updateHandle;
	/**
	 * Count of open beginUpdate calls; only the 0-to-1 and 1-to-0 steps touch updateHandle.
	 */
	private int updateDepth;

	private LayoutBox6(FieldBase page, boolean rootFlag, ConvertOptions options, byte defaultMode)
	{
		this.page = page;
		this.rootFlag = rootFlag;
		this.fixedWidth = options.isEnabled();
		this.defaultMode = defaultMode;

		// Any mode outside 0..2 rejects the options. Mode 2 leaves maxLevel at 0 and makes the box
		// special, which makes createLayout skip the owner setup.
		switch (options.getMode())
		{
			case 0 :
				maxLevel = 0;
				break;
			case 1 :
				maxLevel = 1;
				break;
			case 2 :
				special = true;
				break;
			default :
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Only ever sets visibility, never clears it, so visibility accumulates until updateVisibility
	 * recomputes it.
	 */
	private void propagateVisible(LayoutBox6 start)
	{
		if (start.visible)
		{
			this.visible = true;
		}
	}

	private void attachNew(GroupNode2 start, ElementNode2 element, FlaggedShape options)
	{
		FieldBase newPage 
			= CodecFactory.createWithContext(start, element, options);
		// The new box goes under this box, positioned relative to the last linked box; link then
		// makes it the new last box, so repeated attaches chain in order.
		LayoutBox6 prev=previous;
		link(createLayout(newPage, false, this, prev, prev != null, defaultMode));
	}

	/**
	 * Marks box as waiting for a payload and pins it when this box is marked. Recording it as
	 * previous makes the next attach link after it.
	 */
	private void link(LayoutBox6 box)
	{
		box.payload = pendingMarker;
		if (this.marked)
		{
			box.pinned = true;
		}
		propagateVisible(box);
		previous = box;
	}

	/**
	 * A merged flag set keeps bit 2 only if the incoming flags carry bit 2 and the target's
	 * existing flags either have bit 2 or are all zero. Example: incoming 0x0B with existing 0
	 * gives true, and with existing 0x01 gives false.
	 */
	private static boolean shouldInherit(int flags1, int areaFlags)
	{
		if ( (flags1 & 2) == 0 )
		{
			return false;
		}

		if ( (areaFlags & 2) == 2 )
		{
			return true;
		}

		if (areaFlags == 0)
		{
			return true;
		}
		return false;
	}

	private static boolean hasParent(BinaryTreeNode node)
	{
		return node.getParent() != null;
	}

	/**
	 * Climbs parents to the node that has none; that node must be a LayoutRoot or the cast throws.
	 */
	private static LayoutRoot findRoot(BinaryTreeNode node)
	{
		while (hasParent(node))
		{
			node = node.getParent();
		}
		return (LayoutRoot)node;
	}

	static LayoutBox6 create(FieldBase page, LayoutRoot root, byte defaultMode)
	{
		LayoutBox6 box = createLayout(page, false, root, null, true, defaultMode);
		box.pinned = true;
		return box;
	}

	private static LayoutBox6 createLayout(FieldBase page, boolean rootFlag, BinaryTreeNode root, LayoutBox6 previous, boolean insertBefore, byte defaultMode)
	{
		LayoutRoot layoutRoot = findRoot(root);
		// nested is true when root is a box rather than the LayoutRoot itself, that is, when the
		// new box will have a previous box.
		boolean nested = hasParent(root);

		ConvertOptions options = layoutRoot.getCallbacks().process(page, nested);
		// The callbacks may substitute the page; every later step, including the isEnabled5 check,
		// uses the substituted page.
		if (options != null)
		{
			page = options.getSource();
		}
		else
		{
			options = ConvertOptions.DEFAULT;
		}

		if (nested)
		{
			defaultMode =  0;
		}		

		LayoutBox6 box = new LayoutBox6(page, rootFlag, options, defaultMode);
		BinaryTreeNode.insertAfter(root, previous, box, insertBefore);

		// Flags are added after insertion so that addFlags can reach previous boxes through the
		// tree.
		box.addFlags( options.getLevel() );

		if (!box.special)
		{
			box.page.setOwner(box);

			if (layoutRoot.getDocument().getDataSource() != null)
			{
				layoutRoot.getDocument().getDataSource().close( );
			}
		}

		if (page.isEnabled5())
		{
			layoutRoot.register( new CloseOnce( layoutRoot.getDocument() ) );
		}

		return box;
	}

	/**
	 * Climbs previous boxes while each one needs layout and returns the last one reached. This box
	 * is returned when its previous box does not need layout or there is none, whether or not this
	 * box needs layout itself.
	 */
	private LayoutBox6 findTopmost()
	{
		LayoutBox6 top=this;
		while (top.getPrevious() != null && top.getPrevious().needsLayout())
		{
			top = top.getPrevious();
		}
		return top;
	}

	/**
	 * Collects previous boxes from the nearest outward, stopping at the first that does not need
	 * layout.
	 */
	private Iterable<LayoutBox6> ancestorsWithFlag()
	{
		ArrayList<LayoutBox6> list=new ArrayList<LayoutBox6>();

		for (LayoutBox6 box=getPrevious(); box != null && box.needsLayout(); box = box.getPrevious())
		{
			Lists.addAndGetIndex( list, box);
		}

		return list;
	}

	private void refreshVisibility()
	{
		updateVisibility();

		if (hasFirst())
		{
			for (Iterator<LayoutBox6> it=iterator(); it.hasNext(); )
			{
				propagateVisible(it.next());
			}
		}
	}

	private void updateVisibility()
	{
		visible = Flags.hasIndent( page.getStartToken() );
	}

	private void clearCache()
	{
		if (cache != null)
		{
			cache = null;
		}			
	}

	/**
	 * Nonzero flags always need layout. Otherwise, a page whose start token has separators needs
	 * layout when the box is fixed-width or not shown, and a page without separators never does.
	 */
	private boolean needsLayout()
	{
		if (flags != 0)
		{
			return true;
		}

		if ( Flags.getSeparatorCount( page.getStartToken() ) == 0 )
		{
			return false;
		}

		if (this.fixedWidth || !isShown())
		{
			return true;
		}

		return false;
	}

	/**
	 * Only flags carrying bit 8 spread. They are masked to bits 1, 8 and 16 and ORed into each
	 * previous box in the run that needs layout. Example: 0x0D masks to 0x09.
	 */
	private void propagateFlags(int newFlags)
	{
		if ( (newFlags & 8) == 0 )
		{
			return;
		}
		newFlags &= 0x19;
		if (newFlags == 0)
		{
			return;
		}

		for (LayoutBox6 box: ancestorsWithFlag())
		{
			box.flags |= newFlags;
		}
	}

	/**
	 * Scans from just after the last linked box, or from the start if there is none, and links the
	 * first box whose page starts at node. If that box's start token has no indent, the scan ends
	 * there; otherwise the following rootFlag boxes are linked too, up to the first other box or
	 * the end. Returns false if the root is locked, if there is nothing to scan, or if no box
	 * matches.
	 */
	private boolean tryReplace(GroupNode2 node)
	{
		if (!hasFirst() || findRoot( getParent()).isLocked())
		{
			return false;
		}

		int state=( (previous == null) ? 1 : 0);
		for (LayoutBox6 box: this)
		{
			switch (state)
			{
				case 0 :
					if (box == previous)
					{
						state = 1;
					}
					break;
				case 1 :
					if (box.page.getStartNode() == node)
					{
						link(box);
						if ( !Flags.hasIndent(box.page.getStartToken()))
						{
							return true;
						}
						state = 2;
					}
					break;
				case 2 :
					if (box.rootFlag)
					{
						link(box);
					}
					else
					{
						return true;
					}
					break;
				default :
					throw new IllegalArgumentException();
			}
		}

		if (state == 2)
		{
			return true;
		}

		return false;
	}

	final void setMarked(boolean marked)
	{
		this.marked = marked;
	}

	final void attach(GroupNode2 node, ElementNode2 element, FlaggedShape options)
	{
		options.isFlagged();

		if (!tryReplace(node))
		{
			attachNew(node, element, options);
		}
	}

	final void reset()
	{
		this.flags = 0;
	}

	final void finishAll()
	{
		// Starts at the previous box, so this box's own result is left alone, and works outward to
		// the outermost box.
		LayoutBox6 box=this;
		while (box.hasPrevious())
		{
			box = box.getPrevious();
			box.page.clearResult( );
			box.page.rebuildResult();
		}
	}

	final void markPrepared()
	{
		this.prepared = true;
	}

	final void updateMax()
	{
		int level = page.getIndentLevel();
		if ( maxLevel < level )
		{
			maxLevel = level;
		}

		laidOut = true;
		clearAll();
	}

	final void detach()
	{
		// Clearing the last linked box makes the next tryReplace scan from the start.
		previous = null;

		if (hasFirst())
		{
			for (Iterator<LayoutBox6> it=iterator(); it.hasNext(); )
			{
				LayoutBox6 box = it.next();
				// Pending entries get a callback that clears this box's page result on change.
				// Entries whose payload is null, as resetPending leaves them, are removed from the
				// tree.
				if (box.payload == pendingMarker)
				{
					box.payload = new LayoutCallback(page);
				}

				if (box.payload == null)
				{
					BinaryTreeNode.detach(box);
				}
			}
		}

		// Unless the root is locked, each previous box recomputes its own visibility and then
		// re-merges the visibility of the boxes it iterates.
		if ( !findRoot(getParent()).isLocked())
		{
			LayoutBox6 box = getPrevious();
			while (box != null)
			{
				box.refreshVisibility();
				box = box.getPrevious();
			}
		}
	}

	final void resetPending()
	{
		updateVisibility();

		if (hasFirst())
		{
			for (Iterator<LayoutBox6> it=iterator(); it.hasNext(); )
			{
				// Payloads are cleared and pinning is reset to rootFlag, so a detach right after
				// this removes the boxes that were not given a payload again.
				LayoutBox6 box = it.next();
				box.payload = null;
				box.pinned = box.rootFlag;
			}
		}
	}

	public final void finish()
	{
		// Acts once: it opens and commits the document's data source only when the page has an
		// owner and a data source exists. If either is missing it returns without setting
		// finished, so a later call can still act.
		if (finished)
		{
			return;
		}

		if (!this.page.hasOwner())
		{
			return;
		}

		if (findRoot( getParent()).getDocument().getDataSource() == null)
		{
			return;
		}

		findRoot( getParent()).getDocument().getDataSource().open();
		findRoot( getParent()).getDocument().getDataSource().commit();
		this.finished = true;
	}

	public final void onFinish()
	{
		clearCache();
	}

	final boolean isMeasured()
	{
		return prepared;
	}

	final boolean isLaidOut()
	{
		return laidOut;
	}

	final boolean isPinned()
	{
		return pinned;
	}

	final int getOrder()
	{
		return order;
	}

	final void setOrder(int order)
	{
		this.order = order;
	}

	/**
	 * The field's range was just joined by SeparatorWriter, so the cached result-range walker no
	 * longer matches it: an ended field (hasBadLayout) drops the cache, a replaced result
	 * re-applies the field's join mode before dropping it.
	 */
	final void applyRevision(FieldBase field, boolean hasBadLayout)
	{
		if (hasBadLayout)
		{
			clearCache();
		}
		else
		{
			flushCache();
		}
	}

	/**
	 * A revision run whose start token the update owns is not ended: its result range is walked
	 * (getHandle builds the cache for the field) and flushed in the field's join mode.
	 */
	final void writeRunRevision(FieldBase field)
	{
		getHandle().finish();
	}

	final void flushCache()
	{
		// Applies the current join mode to the cached walker, if there is one, and then drops it,
		// so the next getHandle walks the range anew.
		if (cache != null)
		{
			cache.applyJoinMode( Flags.computeMode( page ));
		}
		clearCache();
	}

	final Finishable getHandle()
	{
		// The walker is built and executed only when none is cached. Each call returns a fresh
		// handle whose finish flushes whatever cache the box holds at that moment.
		if (cache == null)
		{
			cache = new TableRangeRemover(page.getRangeFor(1) , Flags.computeMode(page) , false);
			cache.execute();
		}
		return new RefreshHandle(this);
	}

	/**
	 * Opens an update bracket around a change of the field's result: the first (outermost) call
	 * takes the result-range handle (getHandle), nested calls only count.
	 */
	final void beginUpdate()
	{
		if (updateDepth++ == 0)
		{
			updateHandle = getHandle();
		}
	}

	/**
	 * Closes the bracket beginUpdate opened; the outermost close finishes the handle, which flushes
	 * the result-range cache.
	 */
	final void endUpdate()
	{
		// An end without a matching begin is ignored and the count stays at 0.
		if (updateDepth == 0)
		{
			return;
		}
		if (--updateDepth == 0)
		{
			Finishable handle = updateHandle;
			// The field is cleared before finish, so the bracket is already closed if finish
			// throws.
			updateHandle = null;
			handle.finish();
		}
	}

	final int getIndex()
	{
		return index;
	}

	final void setIndex(int index)
	{
		this.index = index;
	}

	final int getFlags()
	{
		return flags;
	}

	final int getAreaFlags()
	{
		return areaFlags;
	}

	final Listener getPayload()
	{
		return (Listener)payload;
	}

	final boolean isMarked()
	{
		return marked;
	}

	final FieldBase getPage()
	{
		return page;
	}

	final boolean isOwnBox()
	{
		if (hasPrevious())
		{
			return false;
		}

		// Only a box directly under the root can own. Its mode is resolved once and cached: a
		// simple field gives 1 (true), any other gives 0.
		if (defaultMode == -1)
		{
			defaultMode = (page.isSimpleField() ? ( (byte) 1) : ( (byte) 0));
		}

		return defaultMode == 1;
	}

	/**
	 * With bit 4 and a previous box, newFlags is rewritten as (newFlags ^ 4) | 1: 0x0C becomes 0x09. That is
	 * merged into the topmost box, which loses bit 2 when its flags before the merge fail
	 * shouldInherit.
	 */
	final void addFlags(int newFlags)
	{
		this.flags |= newFlags;

		if ( (newFlags & 4) != 0 && hasPrevious() )
		{
			this.flags |= newFlags & 2;
			newFlags = (newFlags ^ 4) | 1;

			LayoutBox6 top=findTopmost();
			// Computed from the top box's flags before the merge, so the bits it already held
			// decide.
			boolean inherit=shouldInherit(newFlags, top.flags);
			top.flags |= newFlags;

			if (!inherit)
			{
				// Example: newFlags 0x0B merged into a top box holding 0x01 fails shouldInherit,
				// so the top box ends with 0x09.
				top.flags &= ~ 2;
			}

			// The rewrite always sets bit 1, so only bit 8 decides whether ancestors are updated.
			propagateFlags(newFlags);
		}
	}

	/**
	 * Provides the root of the layout box structure corresponding
	 * to this instance.
	 * @return {@link LayoutRoot}
	 */
	final LayoutRoot getParentNode()
	{
		return findRoot(getParent());
	}

	final boolean isRootNode()
	{
		return rootFlag;
	}

	final void assignPayload(FieldValueHolder holder)
	{
		if (!hasFirst())
		{
			return;
		}

		// Each pending entry receives holder; entries already holding something else keep it.
		for (LayoutBox6 box: this)
		{
			if (box.payload == pendingMarker)
			{
				box.payload = holder;
			}
		}
	}

	final void applyPayload(LayoutBox6 source)
	{
		// While source still holds the pending marker, which is a plain Object and not a Listener,
		// this cast throws ClassCastException.
		page.loadState((Listener)source.payload);
	}

	final int getMaxLevel()
	{
		return maxLevel;
	}

	final boolean isFixedWidth()
	{
		return fixedWidth;
	}

	final LayoutBox6 getPrevious()
	{
		// The tree parent counts as a box only when it is not the root.
		if (hasPrevious())
		{
			return (LayoutBox6)getParent();
		}
		return null;
	}

	final boolean hasPrevious()
	{
		return getParent() != null && hasParent( getParent());
	}

	final LayoutBox6 copyFor(FieldBase page)
	{
		// Creates a pinned rootFlag box under the same parent, positioned relative to this box and
		// sharing its payload. The loop then makes each previous box visible when the box below it
		// is visible, up to the outermost box.
		LayoutBox6 copy=createLayout(page, true, getParent(), this, true, defaultMode);
		copy.payload = this.payload;
		copy.pinned = true;

		LayoutBox6 next = copy;
		for (LayoutBox6 box = copy.getPrevious(); box != null; )
		{
			box.propagateVisible(next);

			next =  box;
			box = box.getPrevious();
		}

		return copy;
	}

	/**
	 * Sets the area flag for the given area (0 or 1) and marks
	 * all enclosing boxes.
	 */
	final void setAreaFlag(int area)
	{
		switch (area)
		{
			case 0 :
				areaFlags |= 2;
				break;
			case 1 :
				areaFlags |= 1;
				break;
			default :
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: area");
		}

		// Enclosing boxes always get bit 2, whichever area was set here.
		LayoutBox6 box = getPrevious();
		while (box != null)
		{
			box.areaFlags |= 2;
			box = box.getPrevious();
		}
	}

	final boolean isShown()
	{
		// A read-only root hides every box.
		return visible && page.isSimpleField() && !findRoot(getParent()).isReadOnly();
	}

	final boolean isSpecial()
	{
		return special;
	}

	final boolean isTopLayer()
	{
		// True only for the outermost box of a run of boxes that need layout, and only if that box
		// needs layout itself.
		LayoutBox6 top = findTopmost();

		if (LayoutBox6.this != top)
		{
			return false;
		}

		return needsLayout();
	}

	/**
	 * Installed by detach on pending entries; each change clears the result of the page it was
	 * built with.
	 */
	private static final class LayoutCallback implements Listener
	{
		private FieldBase page;

		LayoutCallback(FieldBase page)
		{
			this.page = page;
		}

		@Override
		public final void onChanged()
		{
			page.clearResult( );
		}
	}

	private static final class RefreshHandle implements Finishable
	{
		private LayoutBox6 box;

		public RefreshHandle(LayoutBox6 target)
		{
			this.box = target;
		}

		@Override
		public final void finish()
		{
			box.flushCache();
		}
	}
}
