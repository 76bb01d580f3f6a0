package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * Hands every pair it receives to each of its listeners, in the order they were added.
 */
final class CompositeListener implements PairCallback
{
    private final ArrayList<PairCallback> listeners = new ArrayList<>();

    final void addListener(PairCallback listener)
    {
        Lists.addAndGetIndex(listeners, listener);
    }

    @Override
    public final void visitPair(Node2 left, Node2 right)
    {
        for (PairCallback listener : listeners)
        {
            listener.visitPair(left, right);
        }
    }

    @Override
    public final void accept(NodeRange first, NodeRange second)
    {
        for (PairCallback listener : listeners)
        {
            listener.accept(first, second);
        }
    }
}
