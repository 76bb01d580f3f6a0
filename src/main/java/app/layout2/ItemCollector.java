/*
 * Holds a style box and the grid data that selects items; collectItems runs a NodeSequenceFilter
 * built over the context with those parameters against the stored box.
 */
package app.layout2;

import java.util.ArrayList;

abstract class ItemCollector extends Identifiable
{
    private StyleBox items;
    private TableGridData params;
    protected TransitionNavigator context;
    protected NodeSequenceFilter collector;

    protected ItemCollector(TransitionNavigator context, StyleBox items, TableGridData params)
    {
        this.items = items;
        this.params = params;
        this.context = context;
        this.collector = new NodeSequenceFilter(context);
    }

    protected final ArrayList<StyleBox> collectItems()
    {
        return this.collector.evaluateSequence(this.params, this.items);
    }
}
