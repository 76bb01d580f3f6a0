/*
 * Holds layout settings for one chart element: a list of child parts, a table predicate, an
 * auto-fit flag, lazily created shading and border state, three integer settings and a bag of
 * legend entries tied to a chart element. copyWith clones the object, which copies fields
 * shallowly. It then replaces each non-null reference with its own copy and rebinds the legend
 * entries to the given element.
 */
package app.layout2;

import app.core.ChildList;

public class DocumentContext2 implements ItemHolder, Cloneable {
    private ChildList<DocumentPart> attributeMap;
    private Predicate tableProps;
    private boolean autoFit;
    private FormatState2 shadingProps;
    private SectionState2 borderProps;
    private int layoutMode;
    private int columnCount;
    private int rowSpan;
    private LegendEntries propertyBag;

    @Deprecated
    public DocumentContext2() {
        // Both constructors set the same defaults of 3, 2 and 1. This one leaves propertyBag null,
        // so addProperty and getPropertyAt need an instance built through the package constructor.
        this.layoutMode = 3;
        this.columnCount = 2;
        this.rowSpan = 1;
    }

    DocumentContext2(ChartElement element) {
        this.layoutMode = 3;
        this.columnCount = 2;
        this.rowSpan = 1;
        this.propertyBag = new LegendEntries(element);
    }

    @Override
    @Deprecated
    public void setItems(ChildList<DocumentPart> items) {
        this.attributeMap = items;
    }

    @Override
    @Deprecated
    public ChildList<DocumentPart> getItems() {
        return this.attributeMap;
    }

    public LegendEntries getPropertyBag() {
        return this.propertyBag;
    }

    public boolean isAutoFit() {
        return this.autoFit;
    }

    public int getLayoutMode() {
        return this.layoutMode;
    }

    /**
     * The class implements Cloneable, so clone is expected to succeed. The checked exception is
     * wrapped in IllegalStateException so that callers need not declare it.
     */
    protected Object cloneSelf() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    final int getRowSpan() {
        return this.rowSpan;
    }

    final int getColumnCount() {
        return this.columnCount;
    }

    final Predicate getTableProps() {
        return this.tableProps;
    }

    final SectionState2 getBorderProps() {
        // Created on first access, so this getter never returns null; copyWith copies the state
        // only once it exists.
        if (this.borderProps == null) {
            this.borderProps = new SectionState2();
        }

        return this.borderProps;
    }

    final FormatState2 getShadingProps() {
        if (this.shadingProps == null) {
            this.shadingProps = new FormatState2();
        }

        return this.shadingProps;
    }

    final void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    final void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    final FormatBase getPropertyAt(int index) {
        // The legend entry that overrides this index, or null; callers then use the legend format.
        return (FormatBase) this.propertyBag.getRawValue(index);
    }

    final DocumentContext2 copyWith(ChartElement element) {
        // The ints and the boolean are already independent after clone. Each reference field is
        // copied separately so that the copy and this instance do not share mutable state.
        DocumentContext2 copy = (DocumentContext2)this.cloneSelf();
        if (this.tableProps != null) {
            copy.tableProps = this.tableProps.duplicate();
        }

        if (this.shadingProps != null) {
            copy.shadingProps = this.shadingProps.copy();
        }

        if (this.borderProps != null) {
            copy.borderProps = this.borderProps.copy();
        }

        if (this.propertyBag != null) {
            copy.propertyBag = this.propertyBag.copyFor(element);
        }
        if (this.attributeMap != null) {
            copy.attributeMap = ListHolder.copyItems(this.attributeMap);
        }

        return copy;
    }

    final void addProperty(FormatBase property) {
        this.propertyBag.add(property);
    }

    final void setTableProps(Predicate tableProps) {
        this.tableProps = tableProps;
    }
}
