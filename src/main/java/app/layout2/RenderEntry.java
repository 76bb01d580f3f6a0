package app.layout2;

import java.util.ArrayList;

/**
 * One record of a MOBI index (INDX) with its entries: the encoded entries, the IDXT block of their
 * offsets, and the entries themselves. The chunk is keyed by the tag name of its last entry.
 */
final class RenderEntry {
    private final ShapeWriter4 serializers = new ShapeWriter4();
    private final ConstantRecord opcodes = new ConstantRecord();
    private final ArrayList<FillHandler> items = new ArrayList<FillHandler>();
    private int count;

    /** The encoded entries of the record. */
    final ShapeWriter4 getSerializers() {
        return this.serializers;
    }

    /** The IDXT block: one offset per entry, into the encoded entries. */
    final ConstantRecord getOpcodes() {
        return this.opcodes;
    }

    final void addItem(FillHandler item) {
        this.items.add(item);
    }

    /** The last entry added, whose tag name keys the record; null while it has none. */
    final FillHandler getItemHandler() {
        return this.items.isEmpty() ? null : this.items.get(this.items.size() - 1);
    }

    final int getCount() {
        return this.count;
    }

    final void setCount(int value) {
        this.count = value;
    }
}
