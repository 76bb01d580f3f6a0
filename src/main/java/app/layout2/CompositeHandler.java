/*
 * Combines several NodeFilter instances into one. apply passes the state to every registered
 * filter in list order, and accepts returns false at the first filter that rejects, so an empty
 * composite accepts every state.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class CompositeHandler implements NodeFilter {
    private ArrayList<NodeFilter> listeners = new ArrayList<NodeFilter>();

    @Override
    public final void apply(RepeatedCellState state) {
        Iterator<NodeFilter> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().apply(state);
        }
    }

    @Override
    public final boolean accepts(RepeatedCellState state) {
        Iterator<NodeFilter> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            // Short-circuits, so filters after the first rejecting one are not consulted.
            if (!iterator.next().accepts(state)) {
                return false;
            }
        }
        return true;
    }

    final void addListener(NodeFilter filter) {
        Lists.addAndGetIndex(this.listeners, filter);
    }
}
