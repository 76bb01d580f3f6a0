/*
 * Stores paragraph-level properties in integer-keyed slots of an AttributeMap3 whose first item is
 * a default binding built from DefaultSettings. Typed setters put values at fixed slots: for
 * example key 0, order 1, margins 8 and 9, spacing 12 to 14, bullet data 15 to 18, tab list 19 and
 * child items 20. The getters fetch through get. addBinding, linkSlots and bindTo append further
 * chainable sources after the default. Default run properties live apart in extraProps. cloneDeep
 * gives a copy whose slot values at 12 to 19 and whose items are copied, not shared.
 */
package app.layout2;

import app.core.ChildList;

/**
 * A style store built on a list of objects. Some of the objects typically comprise a style
 * inheritance chain.
 */
final class PropertyContainer extends ListHolder implements Cloneable {
    private IndexedCollection slots;
    private StyleProperties extraProps;
    private boolean hidden;
    /**
     * One static instance, so every container starts with the same default binding object in its
     * slots.
     */
    private static Chainable defaultBinding = new CopyableDelegate(DefaultSettings.getInstance());

    PropertyContainer() {
        slots = new AttributeMap3();
        slots.addItem(defaultBinding);
    }

    /**
     * Because the class implements Cloneable, Object.clone does not throw here, and the catch only
     * meets the checked-exception rule.
     */
    private Object copy() {
        try {
            return clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void put(int index, Object value) {
        slots.setAt(index, value);
    }

    private Object get(int index) {
        return slots.removeAt(index);
    }

    private int getCount() {
        return slots.getCount();
    }

    @Override
    public final void setItems(ChildList<DocumentPart> value) {
        put(20, value);
    }

    final TypedReference getFlagged() {
        return (TypedReference) get(15);
    }

    /**
     * Starts from a field-by-field clone, so extraProps and the slot objects are shared until they
     * are replaced below. Each slot from 12 to 19 that has a value is taken from this container
     * with getRaw, copied by its own copy, duplicate or unwrap method, and put into the clone's
     * slots.
     */
    final PropertyContainer cloneDeep() {
        var props = (PropertyContainer) copy();
        if (slots != null) {
            props.slots = slots.reverse();
        }
        if (extraProps != null) {
            props.extraProps = extraProps.copy();
        }
        var copyable = (TypedReference) getRaw(15);
        if (copyable != null) {
            props.put(15, copyable.copy());
        }
        var point = (ValueHolder) getRaw(17);
        if (point != null) {
            props.put(17, point.duplicate());
        }
        var color = (LengthUnit) getRaw(16);
        if (color != null) {
            props.put(16, color.duplicate());
        }
        var value = (CopyableLink) getRaw(18);
        if (value != null) {
            props.put(18, value.copy());
        }
        var ref = (ChainLink) getRaw(12);
        if (ref != null) {
            props.put(12, ref.unwrap());
        }
        var range = (ChainLink) getRaw(13);
        if (range != null) {
            props.put(13, range.unwrap());
        }
        var link = (ChainLink) getRaw(14);
        if (link != null) {
            props.put(14, link.unwrap());
        }
        var slot = (TabList) getRaw(19);
        if (slot != null) {
            props.put(19, slot.copy());
        }
        if (hasItems()) {
            props.setItems(copyOfItems());
        }
        return props;
    }

    @Override
    public final ChildList<DocumentPart> getItems() {
        return (ChildList<DocumentPart>) get(20);
    }

    final boolean isHidden() {
        return hidden;
    }

    final boolean hasFlagged() {
        return (getFlagged() != null && getFlagged().getKind() != 0);
    }

    /**
     * If slot 1 yields null, the unboxing cast throws NullPointerException. The same holds for
     * every int and boolean getter here.
     */
    final int getOrder() {
        return (Integer) get(1);
    }

    final ChainLink getSpaceBefore() {
        return (ChainLink) get(14);
    }

    final int getKey() {
        return (Integer) get(0);
    }

    final ChainLink getSpaceAfter() {
        return (ChainLink) get(13);
    }

    final ChainLink getLineSpacing() {
        return (ChainLink) get(12);
    }

    final void setOrder(int value) {
        put(1, value);
    }

    final StyleProperties getExtraProps() {
        if (extraProps == null) {
            extraProps = new StyleProperties();
        }
        return extraProps;
    }

    /**
     * The paragraph's default run properties (a:defRPr), the same object as {@link #getExtraProps()}.
     */
    final StyleProperties getFont() {
        return getExtraProps();
    }

    final void setKey(int value) {
        put(0, value);
    }

    final int getMarginRight() {
        return (Integer) get(9);
    }

    final void setMarginRight(int value) {
        put(9, value);
    }

    final int getMarginLeft() {
        return (Integer) get(8);
    }

    final void setMarginLeft(int value) {
        put(8, value);
    }

    final void setIndent(int value) {
        put(6, value);
    }

    final void setFontAlignment(int value) {
        put(4, value);
    }

    final void setDefaultTabSize(int value) {
        put(2, value);
    }

    final Object getRaw(int index) {
        return slots.getAt(index);
    }

    final void setHidden(boolean value) {
        hidden = value;
    }

    final void setRightToLeft(boolean value) {
        put(10, value);
    }

    final void setLatinLineBreak(boolean value) {
        put(7, value);
    }

    final void setSpaceBefore(ChainLink value) {
        put(14, value);
    }

    final void setExtraProps(StyleProperties value) {
        extraProps = value;
    }

    final void setHangingPunctuation(boolean value) {
        put(5, value);
    }

    final void setEastAsianLineBreak(boolean value) {
        put(3, value);
    }

    final void setSpaceAfter(ChainLink value) {
        put(13, value);
    }

    final void bindTo(ElementGrid container) {
        addBinding(new IndirectProperty(this, container));
    }

    /**
     * getExtraProps creates extraProps when it is missing, so this check can allocate an empty
     * StyleProperties as a side effect.
     */
    final boolean isEmpty() {
        return (getCount() == 0 && !hidden && getExtraProps().getCount() == 0);
    }

    /**
     * Adds the other container's slot collection as a source, wrapped in a CopyableDelegate.
     */
    final void linkSlots(PropertyContainer container) {
        addBinding(new CopyableDelegate(container.slots));
    }

    final void addBinding(Chainable source) {
        slots.addItem(source);
    }

    final void setTabList(TabList value) {
        put(19, value);
    }

    final void setLineSpacing(ChainLink value) {
        put(12, value);
    }

    final void setBulletSize(LengthUnit value) {
        put(16, value);
    }

    final void setBulletFont(CopyableLink value) {
        put(18, value);
    }

    final void setBulletColor(ValueHolder value) {
        put(17, value);
    }

    final void setBullet(TypedReference value) {
        put(15, value);
    }

    final boolean isRightToLeft() {
        return (Boolean) get(10);
    }

    /**
     * Fetches slot 6, the one setIndent writes. getSlot4 and getSlot2 match setFontAlignment and
     * setDefaultTabSize in the same way.
     */
    final int getSlot6() {
        return (Integer) get(6);
    }

    final int getSlot4() {
        return (Integer) get(4);
    }

    final int getSlot2() {
        return (Integer) get(2);
    }

    final CopyableLink getSlot18() {
        return (CopyableLink) get(18);
    }

    final LengthUnit getSlot16() {
        return (LengthUnit) get(16);
    }

    final ValueHolder getSlot17() {
        return (ValueHolder) get(17);
    }

    /**
     * A chainable source holding the slot collection of the grid entry that matches a container's
     * key.
     */
    static final class IndirectProperty implements Chainable, Cloneable {
        private IndexedCollection slots;

        /**
         * The container's key is fetched when this runs, so setKey must be called before bindTo,
         * or the unboxing of an empty slot fails.
         */
        public IndirectProperty(PropertyContainer property, ElementGrid container) {
            slots = container.get(property.getKey()).slots;
        }

        private Object copy() {
            try {
                return clone();
            }
            catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Returns a clone whose slots field is replaced with slots.reverse(); the original keeps
         * its own collection.
         */
        @Override
        public final Chainable getParent() {
            var result = (IndirectProperty) copy();
            if (slots != null) {
                result.slots = slots.reverse();
            }
            return result;
        }

        @Override
        public final IndexedCollection getResult() {
            return slots;
        }
    }
}
