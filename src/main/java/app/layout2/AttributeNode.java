package app.layout2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects where the nodes of a document are laid out: it listens to the document's page layout,
 * records the spans each node is laid out as while the layout builds them, and answers on which
 * pages (1-based) a node starts and ends. A node without spans of its own (a paragraph, a section)
 * is found through its first and last descendants that have spans.
 *
 * @see PageExtractor
 */
final class AttributeNode implements SourceListener
{
	private final Document document;
	private final HashMap<Node2, ArrayList<Span>> spans = new HashMap<>();
	/** The pages of the layout by their box; built on first use after a layout. */
	private HashMap<LayoutEntity, Integer> pageIndices;
	/** Whether a layout was built since this collector listens (a layout built before has no spans recorded). */
	private boolean built;

	AttributeNode(Document document)
	{
		this.document = document;
		document.getLayoutOptions().setListener(this);
	}

	/**
	 * A new layout build (event 2) starts: the spans recorded before are no longer laid out. The
	 * build's walker creates the spans (events 4 to 5) before the pagination pass (event 6) lays
	 * them out, so the spans are kept across that pass. A copy of the document (an extracted page
	 * range) shares this listener: the events of its layout are not this document's.
	 */
	@Override
	public void onEvent(ContextValue event)
	{
		if (event.getValue() == 2 && event.getDocument() == this.document)
		{
			this.built = true;
			this.spans.clear();
			this.pageIndices = null;
		}
	}

	/** Forgets the spans recorded so far and the page data built from them; a new layout records them again. */
	final void reset()
	{
		this.spans.clear();
		this.pageIndices = null;
	}

	/** Records a span the layout created for a node. */
	final void onSpanCreated(Node2 node, Span span)
	{
		if (node.getDocument() != this.document)
			return;
		ArrayList<Span> list = this.spans.get(node);
		if (list == null)
		{
			list = new ArrayList<>();
			this.spans.put(node, list);
		}
		list.add(span);
		this.pageIndices = null;
	}

	/**
	 * The 1-based page the node starts on; for the document the first page. 0 when the node is not
	 * laid out (it has no spans and no descendant with spans).
	 */
	final int getStartPage(Node2 node)
	{
		int count = ensureLayout();
		if (node == this.document)
			return count > 0 ? 1 : 0;
		Span first = findSpan(node, true);
		return first == null ? 0 : pageOf(first);
	}

	/**
	 * The 1-based page the node ends on; for the document the page count. 0 when the node is not
	 * laid out.
	 */
	final int getEndPage(Node2 node)
	{
		int count = ensureLayout();
		if (node == this.document)
			return count;
		Span last = findSpan(node, false);
		return last == null ? 0 : pageOf(last);
	}

	/**
	 * The text offsets inside the node at which each following page starts: one entry for every
	 * page break inside the node, so the list is empty for a node on one page.
	 */
	final ArrayList<Integer> getOffsets(Node2 node)
	{
		ensureLayout();
		ArrayList<Integer> offsets = new ArrayList<>();
		ArrayList<Span> list = this.spans.get(node);
		if (list == null)
			return offsets;
		int offset = 0;
		int page = -1;
		for (Span span : list)
		{
			int spanPage = pageOf(span);
			// A span on no page (a header or footer story's own span, see findSpan) takes no part.
			if (spanPage == 0)
				continue;
			if (page != -1 && spanPage != page)
				offsets.add(offset);
			page = spanPage;
			String text = span.getText();
			offset += text == null ? 0 : text.length();
		}
		return offsets;
	}

	/**
	 * Lays the document out when it has no layout yet, or again when its layout was built before
	 * this collector listened (its spans were not recorded); the page count.
	 */
	private int ensureLayout()
	{
		if (!this.built)
			this.document.clearLayoutState();
		return this.document.getPageCount();
	}

	/**
	 * The first (or last) span of the node. A node's own spans are its end mark (the paragraph
	 * mark of a paragraph, the break of a section), laid out after its content: the first span is
	 * that of its first laid-out descendant, else its own; the last span is its own, else that of
	 * its last laid-out descendant.
	 */
	private Span findSpan(Node2 node, boolean first)
	{
		ArrayList<Span> list = this.spans.get(node);
		// Only spans laid out on a page count: a header or footer story is laid out in copies, one
		// per page (ObjectLinker), so the spans made for the story itself stand on no page.
		if (list != null)
		{
			ArrayList<Span> placed = new ArrayList<>();
			for (Span span : list)
			{
				if (pageOf(span) > 0)
					placed.add(span);
			}
			list = placed;
		}
		boolean own = list != null && !list.isEmpty();
		if (own && !first)
			return list.get(list.size() - 1);
		if (node instanceof ContentNode4)
		{
			ContentNode4<?> container = (ContentNode4<?>) node;
			for (Node2 child = first ? container.getFirstChild() : container.getLastChild(); child != null;
					child = first ? child.getNextSibling() : child.getPreviousSibling())
			{
				Span span = findSpan(child, first);
				if (span != null)
					return span;
			}
		}
		return own ? list.get(0) : null;
	}

	/** The 1-based page the span is laid out on; 0 when its page is not in the layout. */
	private int pageOf(Span span)
	{
		if (this.pageIndices == null)
		{
			this.pageIndices = new HashMap<>();
			LayoutBuilder2 layout = this.document.getLayoutState();
			for (int i = 0; i < layout.getPageCount(); i++)
				this.pageIndices.put(layout.getPage(i).getTarget(), i + 1);
		}
		Integer index = this.pageIndices.get(span.getSectionAncestor());
		return index == null ? 0 : index;
	}
}
