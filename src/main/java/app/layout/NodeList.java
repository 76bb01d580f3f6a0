/*
 * Keeps FormulaToken2 nodes in a list where each node's offset field names its slot. release
 * blanks a slot to null instead of removing it, so other offsets stay valid, and retain puts a
 * node back at its recorded offset. toTable turns the slots into a RefCountedCache, keeping
 * positions and listing the null slots as gaps. Name lookups scan the list directly, since
 * isIndexed reports false.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

class NodeList implements CacheTable {

    private ArrayList items = new ArrayList();

    NodeList() {
    }

    @Override
    public int capacity() {
        return this.items.size();
    }

    @Override
    public long totalWeight() {
        // Counts every slot, null ones included, the same as capacity and getCount.
        return (long)this.items.size();
    }

    @Override
    public FormulaToken2 getAt(int position) {
        return (FormulaToken2)this.items.get(position);
    }

    @Override
    public String getNameAt(int position) {
        return ((FormulaToken2)this.items.get(position)).name;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isIndexed() {
        return false;
    }

    @Override
    public void release(FormulaToken2 node) {
        // An offset of -1 marks a node that was never placed. Nulling the slot keeps later nodes
        // at their offsets.
        if (node.offset > -1) {
            this.items.set(node.offset, null);
        }
    }

    @Override
    public void retain(FormulaToken2 node) {
        // With size 3, offset 3 appends, offset 1 overwrites slot 1, and offset 5 adds nulls at 3
        // and 4 before the node lands at 5.
        if (node.offset == this.items.size()) {
            ListUtil.add(this.items, node);
        } else {
            if (node.offset <= this.items.size()) {
                this.items.set(node.offset, node);
            } else {
                // pad the gap up to the node's offset with empty slots
                for(int missing = node.offset - this.items.size(); missing > 0; --missing) {
                    ListUtil.add(this.items, (Object)null);
                }

                ListUtil.add(this.items, node);
            }
        }

    }

    @Override
    public FormulaToken2 find(FormulaToken2 node) {
        return this.getByName(node.name);
    }

    @Override
    public void insert(FormulaToken2 node) {
        // The node's new offset is its append position, so a later release or retain finds the
        // same slot.
        node.index++;
        node.offset = this.items.size();
        ListUtil.add(this.items, node);
    }

    public RefCountedCache toTable() {
        int count = this.items.size();
        if(count<1) {
            return  new RefCountedCache();
        }
        // Positions are kept, so nodes[i] matches each node's offset, and there are 32 spare
        // entries past the last slot.
        FormulaToken2[] nodes = new FormulaToken2[count + 32];
        IntStack gaps = new IntStack(16);
        HashMap byName = new HashMap(count + 32);
        int used = 0;

        for(int position = 0; position < count; ++position) {
            FormulaToken2 node = (FormulaToken2)this.items.get(position);
            if (node == null) {
                gaps.push(position);
            } else {
                // Only the first terminal node for a name, in list order, goes into the name map.
                if (node.isTerminal() && (FormulaToken2)byName.get(node.name) == null) {
                    byName.put(node.name, node);
                }

                nodes[position] = node;
                ++used;
            }
        }

        return new RefCountedCache(nodes, byName, used, gaps);
    }

    @Override
    public void releaseAt(int position) {
        // Unlike release, this shifts every later entry down one slot, while their offset fields
        // keep their old values.
        this.items.remove(position);
    }

    @Override
    public FormulaToken2 getByName(String name) {
        // Scanning from the end makes the most recently placed match win, and null slots are
        // skipped.
        for(int position = this.items.size() - 1; position > -1; --position) {
            if (this.items.get(position) != null && StringUtil.areEqual(((FormulaToken2)this.items.get(position)).name, name)) {
                return (FormulaToken2)this.items.get(position);
            }
        }

        return null;
    }

    @Override
    public FormulaToken2 getOrCreate(String name) {
        // Always appends a fresh node with the given name, even when that name is already present.
        FormulaToken2 node = new FormulaToken2(name,1);
        node.offset = this.items.size();
        ListUtil.add(this.items, node);
        return node;
    }

}
