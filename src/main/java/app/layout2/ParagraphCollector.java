package app.layout2;

import app.core.Lists;
import app.core.UniqueSet;
import java.util.ArrayList;

/**
 * Collects the nodes of a range whose node type is one of the given types.
 */
class ParagraphCollector extends RangeScanner
{
    protected ParagraphCollector(NodeRange range, int... types)
    {
        super(range);
        this.allowedTypes = new UniqueSet<Integer>(types.length);
        for (int type : types) allowedTypes.add(type);
        this.collected = new ArrayList<Node2>();
    }

    /**
     * Collects the nodes in a range having the given types
     */
    static ArrayList<Node2> collect(NodeRange range,
        int... types)
    {
        ParagraphCollector collector =
            new ParagraphCollector(range, types);
        try
        {
            return collector.collectAll();
        }
        finally
        {
        }
    }

    /** Visits the range and returns the accepted nodes. */
    final ArrayList<Node2> collectAll()
    {
        collected.clear();
        start();
        while (advance())
        {
            if (allowedTypes.contains(current().getNodeType())
                && accept()) collected.add(current());
        }
        return Lists.newArrayList(collected);
    }

    /** Determines whether the current node should be added to the
     * collection. */
    protected boolean accept()
    {
        return true;
    }

    private UniqueSet<Integer> allowedTypes;
    private ArrayList<Node2> collected;
}
