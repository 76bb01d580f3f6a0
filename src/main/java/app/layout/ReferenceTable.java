/*
 * Holds a workbook's named entries and maps names from elsewhere to matching entries here, copying
 * them in when needed. indexOf finds a match by formatting the other name's reference and looking
 * it up by scope and text, then matching ids. getOrCreate appends a copy when no match exists.
 */
package app.layout;


/**
 * 定义所有的名字实体 对象
 */
class ReferenceTable extends AbstractItemList {
    /** Owning Workbook2. @see #getOwner() */
    Workbook2 owner = null;

    ReferenceTable(Workbook2 renameSheet) {
        this.owner = renameSheet;
    }

    public int indexOf(Owner name) {
        int index = 0;

        ItemRef itemRefRecord = name.getModel().getItemRefs().findRef(name.id);
        try {

            FormulaPrinter op = new FormulaPrinter(owner.getContext(), 0);
            op.prepare();
            // Looks up the reference by scope and formatted text; a -1 here, or any exception
            // along the way, ends with -1.
            index = getOwner().getItemRefs().indexOf(itemRefRecord.getScope(), itemRefRecord.formatName(op));
            if (index == -1) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }

        itemRefRecord = getOwner().getItemRefs().getRef(index);

        ReferenceTable nameVec = getOwner().getReferenceTable();
        int nm = nameVec.getCount();
        for (int i = 0; i < nm; i++) {
            Owner nameeve = nameVec.getEntry(i);
            // Only the low 32 bits of the entry id are compared with refId.
            if ((nameeve.id & (long) 0x00000000FFFFFFFFl) == itemRefRecord.refId) {
                return i;
            }

        }

        return -1;
    }

    public Owner getEntry(int index) {
        return (Owner) items.get(index);
    }

    Owner getOrCreate(Owner name, Sheet sheet, ReferenceMapper namemapper) {

        // A name already owned by this workbook is returned unchanged.
        if (name.table.owner == owner) {
            return name;
        }

        int index = indexOf(name);
        if (index != -1) {
            return getEntry(index);
        }

        Owner new_name = new Owner(this);
        new_name.copyFrom(name);
        addEntry(new_name);
        return new_name;

    }

    Workbook2 getOwner() {
        return owner;
    }

    int addEntry(Owner name) {
        ListUtil.add(items, name);
        return items.size() - 1;
    }

    public void removeEntry(Owner name) {
        // Removal compares by identity; stepping i back after removeAt keeps the next entry, which
        // has shifted down, from being skipped.
        for (int i = 0; i < getCount(); i++) {
            Owner n = getEntry(i);
            if (n == name) {
                n.dispose();
                removeAt(i);
                i--;
            }
        }
    }

    @Override
    public Object get(int index) {
        return getEntry(index);
    }

}
