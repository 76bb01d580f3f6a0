package app.layout;

/**
 * The item references of a workbook (ItemRef) in the order they were added. The printed
 * definitions that indexOf compares are printed in the workbook's own formula context.
 */
class ItemRefList extends AbstractItemList {

    private final Workbook2 workbook;

    ItemRefList(Workbook2 workbook) {
        this.workbook = workbook;
    }

    @Override
    public ItemRef get(int index) {
        return (ItemRef) this.items.get(index);
    }

    /** The reference at index. */
    ItemRef getRef(int index) {
        return this.get(index);
    }

    /** Appends ref; returns its index. */
    int add(ItemRef ref) {
        this.items.add(ref);
        return this.items.size() - 1;
    }

    /** The reference whose refId is the low 32 bits of id, or null. */
    ItemRef findRef(long id) {
        int refId = (int) (id & 0xFFFFFFFFL);
        for (int i = 0; i < this.items.size(); i++) {
            ItemRef ref = this.get(i);
            if (ref.refId == refId) {
                return ref;
            }
        }
        return null;
    }

    /**
     * The index of the reference of that scope (0-based sheet; -1 the workbook level) whose
     * printed definition is text, or -1.
     */
    int indexOf(int scope, String text) {
        FormulaPrinter printer = new FormulaPrinter(this.workbook.getContext(), 0);
        for (int i = 0; i < this.items.size(); i++) {
            ItemRef ref = this.get(i);
            if (ref.getScope() != scope) {
                continue;
            }
            printer.prepare();
            if (text.equals(ref.formatName(printer))) {
                return i;
            }
        }
        return -1;
    }
}
