package app.layout2;

import java.util.ArrayList;

/**
 * Runs several combiners one after another, in the order they were added. Each combiner gets the
 * node the previous one returned; when one returns null the node is dropped and the rest are not
 * run.
 */
final class CombinerChain implements Combiner
{
    private final ArrayList<Combiner> combiners = new ArrayList<Combiner>();

    final void add(Combiner combiner)
    {
        this.combiners.add(combiner);
    }

    @Override
    public final Node2 combine(Node2 source, Node2 target, boolean flag, PairVisitor visitor)
    {
        Node2 current = target;
        for (Combiner combiner : this.combiners)
        {
            current = combiner.combine(source, current, flag, visitor);
            if (current == null)
            {
                return null;
            }
        }
        return current;
    }
}
