package app.layout;

/**
 * The columns of a table (list object), in column order.
 */
class PropertyList extends AbstractItemList {

    @Override
    public Property get(int index) {
        return (Property) this.items.get(index);
    }

    void add(Property column) {
        ListUtil.add(this.items, column);
    }

    /** Inserts a column at position; the later columns move right. */
    void insert(int position, Property column) {
        this.items.add(position, column);
    }

    /** The first column with the name, compared without regard to case; null when none. */
    Property findByName(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            Property column = this.get(i);
            if (column.getName() != null && column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }

    // (lay-MR s15, ring-end member: needs ReferenceMapper / ContourPoint)

    /**
     * Makes this list a copy of other's columns, for a duplicated table (TableList.copyFrom): each
     * column with its names, caption, totals settings, formats, link and list-field data. The
     * column and totals formulas go through mapper (ContourPoint.transform) so that their
     * references point into the target workbook; the formats are shared.
     */
    void copyFrom(PropertyList other, ReferenceMapper mapper) {
        this.items.clear();
        for (int i = 0; i < other.getCount(); i++) {
            Property source = other.get(i);
            Property column = new Property(this, source.getUniqueName(), source.getIndex());
            column.setId(source.id);
            column.setName(source.getName());
            column.setLabel(source.getLabel());
            column.dataType = source.dataType;
            column.formula = ContourPoint.transform(source.formula, -1, mapper);
            column.totalsFormula = ContourPoint.transform(source.totalsFormula, -1, mapper);
            column.totalsIsArray = source.totalsIsArray;
            column.flags = source.flags;
            column.extraData = source.extraData == null ? null : source.extraData.clone();
            column.setTotalsFunction(source.getTotalsFunction());
            column.setTotalsLabel(source.getTotalsLabel());
            column.setTotalsFormat(source.getTotalsStyle());
            column.setInsertRowFormat(source.getInsertRowFormat());
            column.setDataFormat(source.getDataStyle());
            column.setHeaderStyle(source.getHeaderStyle());
            column.setLink(source.getLink());
            column.setSharePointId(source.getSharePointId());
            column.position = source.position;
            column.options = source.options;
            column.style = source.style;
            column.valueBytes = source.valueBytes;
            column.valueEncoded = source.valueEncoded;
            column.defaultBytes = source.defaultBytes;
            column.defaultEncoded = source.defaultEncoded;
            column.setLength(source.getLength());
            column.setSource(source.getSource());
            add(column);
        }
    }
}
