/*
 * Keeps chart data labels by index, and all of them share one DataLabels property set whose values
 * they inherit. Elements are created on first access, either through getElement or through the
 * iterator. The iterator walks the indexes the chart context reports, plus any defined elements
 * past them. updateStyles trims each element's local properties against the shared ones.
 * collectElements returns copies with inherited defaults filled in, ready for output.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

public class StyledElementList implements Slot3, Iterable<ChartDataLabel> {
    /**
     * Property ids that an element drops when either side is opaque, and that copies fill from the
     * shared set; resetProps is the same list without 2 and 5.
     */
    private static int[] inheritableProps = {11, 7, 8, 9, 10, 12, 2, 5};
    private static int[] resetProps = {11, 7, 8, 9, 10, 12};
    private app.core.SortedArrayMap<Integer, ChartDataLabel> elements = new app.core.SortedArrayMap<>();
    private Parent document;
    private ChartContext context;
    private DataLabels properties;

    StyledElementList(Parent parent, ChartContext ctx) {
        document = parent;
        context = ctx;
        properties = new DataLabels(parent);
    }

    /**
     * Acts only for a Document with compatibility mode above 12; setIfAbsent leaves values that
     * are already set in place.
     */
    private void initDefaults() {
        if (document == null) return;
        if (!(document.getDataSourceValue() instanceof Document)) return;
        if (((Document) document.getDataSourceValue()).getCompatibilityOptions().getCompatMode() <= 12) return;
        DataLabels labels = properties;
        Boolean trueValue = Boolean.TRUE;
        labels.setIfAbsent(9, trueValue);
        properties.setIfAbsent(12, trueValue);
        properties.setIfAbsent(8, trueValue);
        properties.setIfAbsent(11, trueValue);
        properties.setIfAbsent(10, trueValue);
        properties.setIfAbsent(7, trueValue);
    }

    private NamedValue getStyleBlock() {
        return (NamedValue) properties.getEffective(5);
    }

    private void setProperty(int index, Object value) {
        properties.set(index, value);
        if (context != null) context.setCustomized(true);
    }

    /**
     * Throws for a negative index, or for a context that exists but is not initialized; otherwise
     * a missing element is created and registered, so a read also adds an element.
     */
    private ChartDataLabel getOrCreateElement(int index) {
        if (index < 0 || (context != null && !context.isInitialized()))
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        ChartDataLabel element = app.core.MapUtils.getOrNull(elements, index);
        if (element == null) {
            element = new ChartDataLabel(properties, context);
            element.setIndex(index);
            addElement(element);
        }
        return element;
    }

    /**
     * If both the list and the element are opaque, every local property is cleared; if only one
     * is, only the inheritable ids are removed.
     */
    private void applyStyle(ChartDataLabel element) {
        if (!element.isDefined()) return;
        boolean flag = isOpaque() || element.isOpaque();
        if (!flag) return;
        element.removeProperties(inheritableProps);
        if (element.isOpaque() == isOpaque()) element.getProperties().clear();
    }

    private void ensureDefaultStyle(ChartDataLabel element) {
        // Adds an enabled style block only when the element has none of its own, the list has one,
        // and the element sets property 15 or 17.
        if (element.getProperties().getLocal(5) != null || properties.getLocal(5) == null) return;
        if (element.getProperties().getLocal(15) == null && element.getProperties().getLocal(17) == null) return;
        NamedValue defaultValue = new NamedValue();
        defaultValue.setEnabled(true);
        element.getProperties().set(5, defaultValue);
    }

    private void applyMode(ChartDataLabel element) {
        // A setting 12 of 1 or 3 enables the mode; a missing setting counts as 0, which disables
        // it.
        int mode = context.getSettings().has(12) ? (Integer) context.getSettings().get(12) : 0;
        boolean enabled = mode == 1 || mode == 3;
        element.getProperties().setModeEnabled(enabled);
    }

    public ChartDataLabel getElement(int index) { return getOrCreateElement(index); }

    @Override
    @Deprecated
    public NamedValue getBuffer() { return getStyleBlock(); }

    @Override
    @Deprecated
    public void setBuffer(NamedValue value) { setProperty(5, value); }

    @Override
    @Deprecated
    public boolean isReady() { return false; }

    /**
     * Property 14 must resolve to a Boolean, since it is unboxed here.
     */
    public boolean isOpaque() { return (Boolean) properties.getEffective(14); }

    final Iterable<ChartDataLabel> getElements() { return elements.valueList(); }

    final void updateStyles() {
        initDefaults();
        for (ChartDataLabel element : elements.valueList()) {
            // Elements that ask for a reset are reset rather than restyled.
            if (element.needsReset()) element.reset();
            else {
                ensureDefaultStyle(element);
                applyStyle(element);
            }
        }
    }

    final ArrayList<ChartDataLabel> collectElements() {
        ArrayList<ChartDataLabel> list = new ArrayList<>();
        boolean opaque = isOpaque();
        // This fills the list's own properties, not a copy, before any element is copied.
        properties.fillDefaults(resetProps);
        if (opaque) {
            // This branch goes through the iterator, so every reported index is visited and
            // missing elements are created; copies of elements that are not defined are marked
            // with property 20.
            for (ChartDataLabel element : this) {
                ChartDataLabel copyElement = element.copy();
                copyElement.getProperties().fillDefaults(inheritableProps);
                if (copyElement.isOpaque()) {
                    copyElement.setOpaque(true);
                    if (context.isLegacyMode()) applyMode(copyElement);
                }
                if (!element.isDefined()) copyElement.getProperties().set(20, Boolean.TRUE);
                app.core.Lists.addAndGetIndex(list, copyElement);
            }
        } else {
            for (ChartDataLabel element : elements.valueList()) {
                if (element.isDefined()) {
                    ChartDataLabel copyElement = element.copy();
                    copyElement.getProperties().fillDefaults(inheritableProps);
                    if (context != null && context.isLegacyMode()) applyMode(copyElement);
                    if (copyElement.getStyleBlock() != null) {
                        boolean flag = copyElement.getProperties().getLocal(15) != null || copyElement.getProperties().getLocal(17) != null;
                        // The style block is dropped when the element sets 15 or 17 and its block
                        // is enabled, or when it sets neither and its block equals the list's own.
                        if (flag && copyElement.getStyleBlock().isEnabled() || !flag && copyElement.getStyleBlock().equals(getStyleBlock()))
                            copyElement.removeStyleBlock();
                    }
                    app.core.Lists.addAndGetIndex(list, copyElement);
                }
            }
        }
        return list;
    }

    @Override
    public Iterator<ChartDataLabel> iterator() { return new ElementIterator(this); }

    /**
     * Only defined elements are copied, and the copy shares this list's document and context.
     */
    final StyledElementList copy() {
        StyledElementList copy = new StyledElementList(document, context);
        if (properties != null) copy.properties = properties.copyConfig();
        for (ChartDataLabel element : elements.valueList()) {
            if (element.isDefined()) copy.addElement(element.copy());
        }
        return copy;
    }

    final boolean isRenderable() {
        return properties.hasChanges() || (context != null && context.isInitialized()) ||
                (context == null && document != null && document.getSettings().has(3));
    }

    final DataLabels getProperties() { return properties; }

    final boolean hasElement(int index) {
        ChartDataLabel element = app.core.MapUtils.getOrNull(elements, index);
        return element != null && element.isDefined();
    }

    final void addElement(ChartDataLabel element) { elements.add3(element.getIndex(), element); }

    /**
     * Rebinds document and context and passes the new context to every element; the shared
     * properties keep the parent given at construction.
     */
    final void reset(Parent parent, ChartContext ctx) {
        document = parent;
        context = ctx;
        Iterator<ChartDataLabel> iterator = elements.valueList().iterator();
        while (iterator.hasNext()) iterator.next().setContext(ctx);
    }

    /**
     * hasNext moves to the next index and next returns the element there through getElement. So
     * hasNext must come before each next, and next creates any missing element.
     */
    private static final class ElementIterator implements Iterator {
        private int index = -1;
        private StyledElementList owner;
        private app.core.IntList indexes;
        private int lastIndex;

        ElementIterator(StyledElementList list) {
            SlotCounter counter = new SlotCounter(list.context);
            owner = list;
            indexes = counter.collectBreakIndices();
            // lastIndex is the last break index, or the extent size minus one when there are no
            // break indexes.
            lastIndex = indexes != null ? indexes.get(indexes.size() - 1) : counter.getExtent().getSize() - 1;
        }

        private ChartDataLabel currentElement() { return owner.getElement(index); }

        @Override
        public final boolean hasNext() {
            if (owner.context == null) return false;
            if (!owner.context.isInitialized()) return false;
            // Example: break indexes {0, 3} with a defined element at 5 yield 0 and 3, skipping 1
            // and 2, then pass over 4, which is not defined, and yield 5.
            index++;
            if (indexes != null) {
                while (index <= lastIndex && indexes.indexOf(index) < 0 && !owner.hasElement(index)) index++;
            }
            if (index <= lastIndex) return true;
            // Past lastIndex only defined elements are yielded, up to the map's last key.
            int last = owner.elements.getCount() > 0 ?
                    ((Integer) owner.elements.keys().get(owner.elements.getCount() - 1)).intValue() : -1;
            while (index <= last) {
                if (owner.hasElement(index)) return true;
                else index++;
            }
            return false;
        }

        @Override
        public final Object next() { return currentElement(); }

        @Override
        public final void remove() { throw new UnsupportedOperationException(); }
    }
}
