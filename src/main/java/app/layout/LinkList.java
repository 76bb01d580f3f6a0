package app.layout;

/**
 * The links of a table (ByteUtils) to the workbook's ReferenceTable entries: one link for each
 * filter cache (Owner) the table's filters are tied to, in the order they were attached.
 * PivotLayout.collectNodes reads them when the pivot table's source is a table, instead of
 * walking the whole ReferenceTable of the workbook.
 */
class LinkList extends AbstractItemList {

    /** One link: the ReferenceTable entry a filter of the table is tied to. */
    static class Link {
        private final Owner owner;

        Link(Owner owner) {
            this.owner = owner;
        }

        /** The ReferenceTable entry (filter cache) the link points at. */
        Owner getOwner() {
            return this.owner;
        }
    }

    @Override
    public Link get(int index) {
        return (Link) items.get(index);
    }
}
