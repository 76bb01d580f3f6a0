/*
 * Turns the item groups of a container into a flat list of TextRunStyle runs: NodeListBuilder
 * expands each group into ElementInfo entries, and needsNewItem decides whether an entry joins the
 * current run or starts a new one made by createItem. Only runs that are Handler2 receive the
 * entries they take.
 */
package app.core;

import java.util.ArrayList;

final class TreeBuilder {
    
    public TreeBuilder (TreeContext source) {
        this.source = source;
    }
    
    private void processGroup (ItemGroup group) {
        TextRunStyle item;
        // The last run of the previous group is carried over, so a run can span group boundaries.
        if (this.items.size ()>0) {
            final ArrayList <TextRunStyle> items = this.items;
            item = items.get (items.size ()-1);
        }
        else {
            item = null;
        }
        for (ElementInfo info : new NodeListBuilder (this.source).build (group) ) {
            if (needsNewItem (info, item)) {
                item = this.createItem (info);
            }
            final Handler2 handler = Casts.asInstance (item, Handler2.class);
            if (handler!=null) {
                handler.addElement (info);
            }
        }
    }
    
    private TextRunStyle createItem (ElementInfo info) {
        TextRunStyle item;
        switch (info.getKind ()) {
        // Kinds 0 and 3 both start a DefaultNode; any kind outside 0 to 3 throws.
        case 0:
        case 3: {
            item = new DefaultNode();
            break;
        }
        case 1: {
            item = new SpaceRun();
            break;
        }
        case 2: {
            item = new NullPaint();
            break;
        }
        default: {
            throw new IllegalArgumentException();
        }
        }
        Lists.addAndGetIndex (this.items, item);
        return item;
    }
    
    private static boolean needsNewItem (ElementInfo info, TextRunStyle item) {
        if (item==null) {
            return true;
        }
        // A type-2 run never takes a second entry, types 0 and 1 take only entries of the matching
        // kind, and a run of any other type takes every kind.
        if (item.getType ()==2) {
            return true;
        }
        if ((item.getType ()==0)&&info.getKind ()!=0) {
            return true;
        }
        if ((item.getType ()==1)&&info.getKind ()!=1) {
            return true;
        }
        return false;
    }
    
    public final ArrayList <TextRunStyle> build (ItemContainer container) {
        // A fresh list on each call; container items that are not ItemGroup are skipped.
        this.items = new ArrayList <TextRunStyle>();
        for (Item element : container.getItems ()) {
            final ItemGroup group = Casts.asInstance (element, ItemGroup.class);
            if (group!=null) {
                this.processGroup (group);
            }
        }
        return this.items;
    }
    
    private TreeContext source;
    private ArrayList <TextRunStyle> items;
}
