/*
 * Evaluates a chain of selection steps over StyleBox nodes, each step read from the same index of
 * the grid's parallel arrays. Starting from the single given node, a step selects candidates from
 * every current node through a BaseFilter, keeps those whose mode is compatible with the step's
 * type, slices them by start, step and count, and concatenates the results into the set for the
 * next step.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class NodeSequenceFilter
{
    private TransitionNavigator context;

    public NodeSequenceFilter(TransitionNavigator context)
    {
        this.context = context;
    }

    /**
     * Order is kept; only nodes that isCompatibleType accepts for the type stay.
     */
    private static ArrayList<StyleBox> selectMatching(ArrayList<StyleBox> list, int type)
    {
        ArrayList localList = new ArrayList();
        for (StyleBox node : list)
        {
            if (TransitionNavigator.isCompatibleType(type, node.getMode())) {
                Lists.addAndGetIndex(localList, node);
            }
        }
        return localList;
    }

    private ArrayList<StyleBox> filterCollection(StyleBox node, int width, int mode, boolean flag, int position, int step, int count)
    {
        ArrayList list = BaseFilter.create(context, width, flag).select(node);
        return sliceList(selectMatching(list, mode), position, step, count);
    }

    // start is 1-based, negative values count from the end; count 0 takes all remaining items
    private static ArrayList<StyleBox> sliceList(ArrayList<StyleBox> list, int start, int step, int count)
    {
        // e.g. size 5, start 2, step 2, count 0: j = 1, count becomes 5, and indices 1 and 3 are
        // taken.
        if (count < 0) {
            throw new IllegalStateException("Invalid 'cnt' value in iterator attributes.");
        }
        if (count == 0) {
            count = list.size();
        }
        int j = start - 1;
        int k = 0;
        if (start == 0)
        {
            j = 0;
        }
        else if ((start < 0) && (start >= -list.size()))
        {
            // Negative starts count from the end: size 5 and start -2 give index 3, the second to
            // last.
            j = list.size() + start;
        }
        else if (start < -list.size())
        {
            // A start before the first item leaves j past the end, so the result is empty; a start
            // above the size behaves the same.
            j = list.size() + 1;
        }
        int m = step;
        if (step == 0)
        {
            m = 1;
        }
        else if (step < 0)
        {
            // A negative step jumps past the end after the first item, so at most one item is
            // taken.
            m = list.size();
        }
        ArrayList localList = new ArrayList();
        while ((j < list.size()) && (k < count))
        {
            Lists.addAndGetIndex(localList, list.get(j));
            j += m;
            k++;
        }
        return localList;
    }

    public final ArrayList<StyleBox> evaluateSequence(TableGridData grid, StyleBox result)
    {
        ArrayList<StyleBox> localItemRegistry = new ArrayList<StyleBox>();
        localItemRegistry.add(result);
        // With no widths the result is the list holding only the given node.
        int i = 0;
        while (i < grid.getWidths().length)
        {
            int width = grid.getWidths()[i];
            // getRightBorders gives the type, getLeftBorders the start, getColumnSpans the step
            // and getRowSpans the count; arrays shorter than the widths supply flag true, type 0,
            // start 1, step 1 and count 0 (all remaining).
            boolean flag = true;
            if (i < grid.getFlags().length) {
                flag = grid.getFlags()[i];
            }
            int mode = 0;
            if (i < grid.getRightBorders().length) {
                mode = grid.getRightBorders()[i];
            }
            int position = 1;
            if (i < grid.getLeftBorders().length) {
                position = grid.getLeftBorders()[i];
            }
            int step = 1;
            if (i < grid.getColumnSpans().length) {
                step = grid.getColumnSpans()[i];
            }
            int count = 0;
            if (i < grid.getRowSpans().length) {
                count = grid.getRowSpans()[i];
            }
            ArrayList<StyleBox> localItemRegistry1 = new ArrayList<StyleBox>();
            for (StyleBox localNumberUtil5 : localItemRegistry) {
                localItemRegistry1.addAll(filterCollection(localNumberUtil5, width, mode, flag, position, step, count));
            }
            i++;
            // Each step's output replaces the working set, so an empty set stays empty through
            // later steps.
            localItemRegistry = localItemRegistry1;
        }
        return localItemRegistry;
    }
}
