/*
 * Fans each visit out to every registered visitor in list order; with none registered, visit does
 * nothing.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class ListenerGroup implements NodeVisitor5 {
	private ArrayList<NodeVisitor5> listeners = new ArrayList<>();

	@Override
	public final void visit(NodeRange range) {
		for (NodeVisitor5 listener : this.listeners) {
			listener.visit(range);
		}

	}

	final void addListener(NodeVisitor5 listener) {
		Lists.addAndGetIndex(this.listeners, listener);
	}
}
