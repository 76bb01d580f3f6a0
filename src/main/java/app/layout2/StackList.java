package app.layout2;

import java.util.ArrayList;

/**
 * The chain of open block states, outermost first: used as a stack at its end (push, peek, pop)
 * and read from the start to compare two chains.
 */
final class StackList
{
    private ArrayList<StyleState> items = new ArrayList<StyleState>();

    final int size()
    {
        return items.size();
    }

    final StyleState get(int index)
    {
        return items.get(index);
    }

    final void push(StyleState state)
    {
        items.add(state);
    }

    final void addFirst(StyleState state)
    {
        items.add(0, state);
    }

    /**
     * The innermost state.
     */
    final StyleState peek()
    {
        return items.get(items.size() - 1);
    }

    /**
     * Removes and returns the innermost state.
     */
    final StyleState pop()
    {
        return items.remove(items.size() - 1);
    }

    final boolean contains(StyleState state)
    {
        return items.contains(state);
    }

    /**
     * How many states, counted from the outermost, the two chains share.
     */
    final int commonPrefixLength(StackList other)
    {
        int count = Math.min(items.size(), other.items.size());
        int i = 0;
        while (i < count && items.get(i) == other.items.get(i))
        {
            i++;
        }
        return i;
    }
}
