/*
 * Ordered list of LayoutNode7 children owned by one NodeOwner. The children are kept in an
 * ArrayList and also as a chain in which each child's setNext points to the following child and
 * setParent to the preceding one. add, insert and remove update the chain and the owner together
 * with the list. createGroup moves a run of children into a new GridBuilder placed where the run
 * was.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Iterator;

final class ChildNodeList implements HtmlChildren {
    private NodeOwner owner;
    private ArrayList<LayoutNode7> children;

    ChildNodeList(NodeOwner owner) {
        this.children = new ArrayList<LayoutNode7>();
        this.owner = owner;
    }

    @Override
    public final void add(LayoutNode7 formatChild) {
        // Links the new child after the current last child and ends the chain at it.
        formatChild.setOwner(this.owner);
        LayoutNode7 last = this.children.size() > 0 ? this.children.get(this.children.size() - 1) : null;
        if (last != null) {
            last.setNext(formatChild);
        }

        formatChild.setParent(last);
        formatChild.setNext((LayoutNode7) null);
        Lists.addAndGetIndex(this.children, formatChild);
    }

    @Override
    public final GridBuilder createGroup(String groupName, int childIndex, int childCount) {
        StringUtils3.isNotEmpty(groupName);
        this.children.size();
        // Example: with children A B C D, createGroup("g", 1, 2) copies out B and C and removes
        // them, leaving A g D with g holding B then C.
        LayoutNode7[] items = new LayoutNode7[childCount];
        Lists.copyRange(this.children, childIndex, items, 0, childCount);

        // remove clears each child's owner and links, so it has to run before the group takes the
        // children and sets them anew.
        for (int i = 0; i < childCount; ++i) {
            this.remove(items[i]);
        }

        GridBuilder group = new GridBuilder(groupName);
        for (int i = 0; i < childCount; ++i) {
            group.getChildren().add(items[i]);
        }

        this.insert(childIndex, group);
        return group;
    }

    @Override
    public final void insert(int index, LayoutNode7 formatChild) {
        if (index >= 0) {
            this.children.size();
        }

        formatChild.setOwner(this.owner);
        // index must lie within 0..size. The neighbors at index - 1 and index are linked around
        // the new child before the list shifts.
        if (index > 0) {
            LayoutNode7 previous = this.children.get(index - 1);
            previous.setNext(formatChild);
            formatChild.setParent(previous);
        }

        if (index < this.children.size()) {
            LayoutNode7 next = this.children.get(index);
            next.setParent(formatChild);
            formatChild.setNext(next);
        }

        this.children.add(index, formatChild);
    }

    @Override
    public final GridBuilder findGroup(String groupName) {
        // Returns the first GridBuilder whose name matches under a null-safe comparison, or null
        // when none does.
        for (LayoutNode7 child : this.children) {
            if (!(child instanceof GridBuilder)) {
                continue;
            }

            GridBuilder group = (GridBuilder) child;
            if (StringUtils2.equalsNullSafe(group.getName(), groupName)) {
                return group;
            }
        }

        return null;
    }

    @Override
    public final LayoutNode7 get(int index) {
        return this.children.get(index);
    }

    @Override
    public final int getCount() {
        return this.children.size();
    }

    @Override
    public final int indexOf(LayoutNode7 formatChild) {
        return this.children.indexOf(formatChild);
    }

    @Override
    public final void remove(LayoutNode7 formatChild) {
        this.children.indexOf(formatChild);
        // Joins the neighbors on either side of the child before the child's own links and owner
        // are cleared.
        if (formatChild.getParent() != null) {
            formatChild.getParent().setNext(formatChild.getNext());
        }

        if (formatChild.getNext() != null) {
            formatChild.getNext().setParent(formatChild.getParent());
        }

        formatChild.setOwner((GridBuilder) null);
        formatChild.setParent((LayoutNode7) null);
        formatChild.setNext((LayoutNode7) null);
        this.children.remove(formatChild);
    }

    @Override
    public final Iterator<LayoutNode7> iterator() {
        return this.children.iterator();
    }

    @Override
    public final void trimChildren() {
        this.children.trimToSize();
    }
}
