/*
 * Keeps a lazily built index from names to a bookmark field and a named option, and gives a
 * BookmarkRange once a name has both. The first getEntry walks the whole document to fill the
 * index, then listens for changes: onStart clears the entries of nodes in the affected subtree and
 * onEnd records them again. stop discards the index until the next getEntry.
 */
package app.layout2;

/** 
 * Tracks bookmarks and links in a document.
 */
final class TrackingListener implements NodeListener
{
	private static final class RegistryListener extends NodeVisitor9
	{
		private TrackingListener owner;

		RegistryListener(TrackingListener owner)
		{
			this.owner = owner;
		}

		@Override
		public final int visitNamedOption(NamedOption2 node)
		{
			owner.recordLink(node.getName(), node);
			return 0;
		}

		@Override
		public final int visitBookmarkField(BookmarkField node)
		{
			owner.recordTarget(node.getName(), node);
			return 0;
		}
	}

	/** 
	 * The registry entry.
	 */
	private static final class Entry
	{
		private BookmarkField target;

		private NamedOption2 link;

		/** 
		 * Returns the range if the entry is complete, else returns <c>null</c>.
		 */
		final BookmarkRange toEntry()
		{
			// A name seen only as a bookmark, or only as a link, gives null, as does an entry
			// whose parts onStart cleared.
			if (target == null || link == null)
			{
				return null;
			}

			return new BookmarkRange(target, link);
		}

		final void setLink(NamedOption2 value)
		{
			link = value;
		}

		final void setTarget(BookmarkField value)
		{
			target = value;
		}
	}

	private app.core.ChildList<Entry> registry;

	private Document host;

	/** 
	 * Creates a tracker for the given document.
	 */
	TrackingListener(Document host)
	{
		this.host = host;
	}

	private Entry findOrCreate(String name, boolean createIfNotFound)
	{
		Entry entry = registry.get(name);
		// getEntry passes false, so looking up an unknown name adds no empty entry; the recording
		// paths always create one.
		if (entry == null && createIfNotFound)
		{
			entry = new Entry();
			registry.put(name, entry);
		}
		return entry;
	}

	/** 
	 * Visits a node and its children, recording bookmarks and links.
	 */
	private void visit(Node2 node, boolean visitingEnd)
	{
		if (node.isComposite())
		{
			ContentNode4 container = (ContentNode4)node;
			for (Node2 currentNode = container.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling())
			{
				visit(currentNode, visitingEnd);
			}
		}
		else if (node.getNodeType() == 9) //bookmark
		{
			BookmarkField target = (BookmarkField)node;
			// With visitingEnd false the target is set to null; onEnd passes true and records the
			// node again.
			recordTarget(target.getName(), visitingEnd ? target : null);
		}
		else if (node.getNodeType() == 10) //link
		{
			NamedOption2 link = (NamedOption2)node;
			recordLink(link.getName(), visitingEnd ? link : null);
		}
	}

	private void recordLink(String name, NamedOption2 link)
	{
		this.findOrCreate(name, true).setLink(link);
	}

	private void recordTarget(String name, BookmarkField target)
	{
		this.findOrCreate(name, true).setTarget(target);
	}

	private void ensureListening()
	{
		if (registry != null)
		{
			return;
		}

		registry = new app.core.ChildList<Entry>(false);

		RegistryListener initialVisitor = new RegistryListener(this);

		host.accept(initialVisitor);

		// Subscribing only after the full walk means change callbacks always find a filled
		// registry.
		host.addListener(this);
	}

	@Override
	public final void onStart( NodeQuad detail)
	{
		// Skipped when the detail's second node is detached; onEnd checks the third node instead.
		if (detail.getSecond().isDetached())
		{
			return;
		}
		visit(detail.getFirst(), false);
	}

	@Override
	public final void onEnd( NodeQuad detail)
	{
		if (detail.getThird().isDetached())
		{
			return;
		}
		visit(detail.getFirst(), true);
	}

	@Override
	public final void onAttach(NodeQuad detail)
	{
	}

	@Override
	public final void onDetach(NodeQuad detail)
	{
	}

	/** 
	 * Stops listening.
	 */
	final void stop()
	{
		if (registry == null)
		{
			return;
		}

		// The listener is removed before the registry is dropped, so no later callback meets a
		// null registry. The next getEntry rebuilds the registry with a fresh walk.
		host.removeListener(this);

		registry = null;
	}

	/** 
	 * Retrieves the entry for the given name after activating the tracking.
	 */
	final BookmarkRange getEntry(String name)
	{
		ensureListening();

		Entry entry = findOrCreate(name, false);

		if (entry != null)
		{
			return entry.toEntry();
		}

		return null;
	}
}
