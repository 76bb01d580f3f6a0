/*
 * Adapts a DocumentCopier to the Combiner interface. Each combine call copies a node from the
 * source document into the target, and every call goes through the one copy context built at
 * construction.
 */
package app.layout2;

import app.core.BidirectionalMap;

final class ChainedLayouter implements Combiner {
	private DocumentCopier delegate;

	ChainedLayouter(DocumentNode2 source, DocumentNode2 target, int i) {
		this(source, target, i, null);
	}

	private ChainedLayouter(DocumentNode2 source, DocumentNode2 target, int i, BidirectionalMap map) {
		CopyContext context = new CopyContext(source, target, i, null, map);
		this.delegate = new DocumentCopier(source, target, context);
	}

	ChainedLayouter(DocumentNode2 source, DocumentNode2 target, BidirectionalMap map) {
		this(source, target, 0, map);
	}

	@Override
	public final Node2 combine(Node2 first, Node2 second, boolean deep, PairVisitor options) {
		// The first node is never read. The result is only the copy of second, made with the given
		// depth flag and visitor.
		return this.delegate.copyNodeImpl(second, deep, options);
	}
}
