/*
 * A style property set backed by an indexed store in which each typed getter and setter owns a
 * fixed slot number, for example 1 visible, 7 italic, 16 spacing before and 22 to 25 right, left,
 * top and bottom borders. The store starts with a chained source of shared defaults, and
 * appendRange and addAll chain further sources. Typed getters read through getProperty, while
 * getRawValue reads with the store's getAt and is what getFirstBorder and copyPropertiesTo use to
 * test whether a slot holds a value. copy clones the object, gives the clone a reversed store and
 * replaces each present mutable slot value with its own copy.
 */
package app.layout2;

import app.core.ChildList;

final class StyleProperties extends ListHolder implements CountedSource, Cloneable
{
    /**
     * One wrapper around DefaultValues' instance is shared by all instances and added to each new
     * store.
     */
    private static Chainable defaults;
    static
    {
        defaults = new CopyableDelegate(DefaultValues.getInstance());
    }

    private IndexedCollection propertyStore;
    private StyleCollection2 paragraphStyle;
    /** The rendering switches of the set (see getSettings); made on first use. */
    private StyleFlagSet settings;

    StyleProperties()
    {
        propertyStore = new AttributeMap3();
        propertyStore.addItem(defaults);
    }

    /**
     * A clone failure becomes IllegalStateException; copy installs a new store on the clone
     * afterwards.
     */
    private Object copyObject()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void setProperty(int index, Object value)
    {
        propertyStore.setAt(index, value);
    }

    /**
     * Every typed getter goes through here. It calls the store's removeAt, which differs from the
     * getAt call in getRawValue and from the remove call in removeAt below.
     */
    private Object getProperty(int index)
    {
        return propertyStore.removeAt(index);
    }

    final void setTopBorder(CloneableState border)
    {
        setProperty(24, border);
    }

    @Override
    public final void setItems(ChildList<DocumentPart> items)
    {
        setProperty(34, items);
    }

    final void setRatio(double ratio)
    {
        setProperty(2, ratio);
    }

    /**
     * The slot value is cast to a raw ChildList; setItems stores it in slot 34.
     */
    @Override
    public final ChildList<DocumentPart> getItems()
    {
        return (ChildList)getProperty(34);
    }

    final void setShading(IntValue shading)
    {
        setProperty(15, shading);
    }

    final void setInnerBorder(StyleSettings border)
    {
        setProperty(27, border);
    }

    final boolean isVisible()
    {
        // The cast unboxes, so slot 1 must hold a Boolean; a null there gives a
        // NullPointerException. The same holds for the other int, double and boolean getters.
        return (boolean)getProperty(1);
    }

    final void setLeftBorder(CloneableState border)
    {
        setProperty(23, border);
    }

    final LayoutBox3 getFrame()
    {
        return (LayoutBox3)getProperty(19);
    }

    final void setBackground(IntValue background)
    {
        setProperty(8, background);
    }

    final ChartProperties getRunStyle()
    {
        return (ChartProperties)getProperty(20);
    }

    /**
     * The counter the style's text shows (slot 28, which has no default and is not copied), or
     * null when the style has none.
     */
    final StyleCounter getCounter()
    {
        return (StyleCounter)getRawValue(28);
    }

    /**
     * The rendering switches of the set (whether its sizes are scaled), made on first use.
     */
    final StyleFlagSet getSettings()
    {
        if (settings == null)
        {
            settings = new StyleFlagSet();
        }
        return settings;
    }

    final void setParagraphStyle(StyleCollection2 style)
    {
        paragraphStyle = style;
    }

    final int getIndent()
    {
        return (int)getProperty(18);
    }

    final void appendRange(ElementGroup source, ElementGrid map)
    {
        propertyStore.addItem(new PropertyView(source, map));
    }

    final void setEnabled(boolean enabled)
    {
        setProperty(5, enabled);
    }

    final void setOuterBorder(StyleSettings border)
    {
        setProperty(26, border);
    }

    final void setRightBorder(CloneableState border)
    {
        setProperty(22, border);
    }

    final StyleCollection2 getCharStyle()
    {
        return paragraphStyle;
    }

    final void removeAt(int index)
    {
        // Deletes a slot through the store's remove method, which differs from the removeAt call
        // used by getProperty.
        propertyStore.remove(index);
    }

    final void markDirty()
    {
        // markDirty, markChanged and markLocked set slots 33, 32 and 30 to true. No method here
        // resets them except removeAt and clear.
        setProperty(33, Boolean.TRUE);
    }

    final void clear()
    {
        propertyStore.clear();
    }

    final void markChanged()
    {
        setProperty(32, Boolean.TRUE);
    }

    final void setVisible(boolean visible)
    {
        setProperty(1, visible);
    }

    final void setFrameSpec(LayoutBox3 frameSpec)
    {
        setProperty(19, frameSpec);
    }

    final void markLocked()
    {
        setProperty(30, Boolean.TRUE);
    }

    final void setKeepNext(boolean keepNext)
    {
        setProperty(11, keepNext);
    }

    final CloneableState getBottomBorder()
    {
        return (CloneableState)getProperty(25);
    }

    final void setRunStyle(ChartProperties runStyle)
    {
        setProperty(20, runStyle);
    }

    final CloneableState getTopBorder()
    {
        return (CloneableState)getProperty(24);
    }

    final void setIndent(int indent)
    {
        setProperty(18, indent);
    }

    final CloneableState getLeftBorder()
    {
        return (CloneableState)getProperty(23);
    }

    final int getFlags()
    {
        // Bit 1 means visible, 2 italic, 4 a non-zero indent and 8 non-zero spacing before.
        // Example: a visible style with indent 720 gives 5.
        int flags = 0;
        if (isVisible())
            flags |= 1;
        if (getIndent() != 0)
            flags |= 4;
        if (isItalic())
            flags |= 2;
        if (getSpacingBefore() != 0)
            flags |= 8;
        return flags;
    }

    final CloneableState getRightBorder()
    {
        return (CloneableState)getProperty(22);
    }

    final void setSpacingBefore(int spacing)
    {
        setProperty(16, spacing);
    }

    final Color3 getTableStyle()
    {
        return (Color3)getProperty(21);
    }

    final void setAlign(int anchor)
    {
        setProperty(14, anchor);
    }

    final IntValue getPattern()
    {
        return (IntValue)getProperty(17);
    }

    final void setLineCount(int lineCount)
    {
        setProperty(4, lineCount);
    }

    final int getSpacingBefore()
    {
        return (int)getProperty(16);
    }

    final void setAlignment(int alignment)
    {
        setProperty(0, alignment);
    }

    final IntValue getFillColor()
    {
        return (IntValue)getProperty(15);
    }

    final void setTableStyle(Color3 style)
    {
        setProperty(21, style);
    }

    final IntValue getBackground()
    {
        return (IntValue)getProperty(8);
    }

    final boolean isItalic()
    {
        return (boolean)getProperty(7);
    }

    final boolean hasProperty(int property)
    {
        return propertyStore.hasIndex(property);
    }

    final int getLineCount()
    {
        return (int)getProperty(4);
    }

    @Override
    public final int getCount()
    {
        // Counts whatever the store counts, including the defaults source added by the constructor
        // if the store counts it; isEmpty compares this same count with 0.
        return propertyStore.getCount();
    }

    final Object getRawValue(int property)
    {
        return propertyStore.getAt(property);
    }

    final double getRatio()
    {
        return (double)getProperty(2);
    }

    final boolean isEmpty()
    {
        return propertyStore.getCount() == 0;
    }

    final void setStyleName(String styleName)
    {
        setProperty(3, styleName);
    }

    final int getAlignment()
    {
        return (int)getProperty(0);
    }

    final void setCellStyle(ChartProperties style)
    {
        setProperty(31, style);
    }

    /**
     * Checks the raw right, left, bottom and top slots (22, 23, 25, 24) in that order. If none
     * holds a value, it falls back to getRightBorder, which reads slot 22 through getProperty
     * instead.
     */
    final CloneableState getFirstBorder()
    {
        CloneableState border = (CloneableState)getRawValue(22);
        if (border != null)
            return border;
        border = (CloneableState)getRawValue(23);
        if (border != null)
            return border;
        border = (CloneableState)getRawValue(25);
        if (border != null)
            return border;
        border = (CloneableState)getRawValue(24);
        if (border != null)
            return border;
        return getRightBorder();
    }

    /**
     * Items are copied through copyOfItems only when hasItems reports some, so an empty set leaves
     * the clone's items as cloning left them.
     */
    final StyleProperties copy()
    {
        StyleProperties copy = (StyleProperties)copyObject();
        copyPropertiesTo(copy);
        if (hasItems())
            copy.setItems(copyOfItems());
        return copy;
    }

    final void setSpaceAfter(int spaceAfter)
    {
        setProperty(10, spaceAfter);
    }

    final boolean hasAllKeys(int[] propertyIds)
    {
        // Passes null as the second argument to the store's key match.
        return propertyStore.matchKeys(propertyIds, null);
    }

    final int getSpaceAfter()
    {
        return (int)getProperty(10);
    }

    final void addAll(StyleProperties source)
    {
        // Chains the source's whole store, wrapped in a delegate, as one more source instead of
        // copying it slot by slot.
        propertyStore.addItem(new CopyableDelegate(source.propertyStore));
    }

    final void copyPropertiesTo(StyleProperties target)
    {
        // This must come first, because every setProperty call below writes into the target's new
        // store.
        target.propertyStore = propertyStore.reverse();
        // When this set has no paragraph style, the target keeps the one it already had.
        if (paragraphStyle != null)
            target.paragraphStyle = paragraphStyle.copy();
        IntValue value = (IntValue)getRawValue(8);
        if (value != null)
            target.setProperty(8, value.copy());
        value = (IntValue)getRawValue(15);
        if (value != null)
            target.setProperty(15, value.copy());
        value = (IntValue)getRawValue(17);
        if (value != null)
            target.setProperty(17, value.copy());
        LayoutBox3 frameSpec = (LayoutBox3)getRawValue(19);
        // Frame slots 19 and 29 receive the frame's container rather than a copy of the frame.
        // Every other present mutable slot gets copy, copyColor or duplicate; slot 28 and any slot
        // not listed here keep whatever reverse() produced.
        if (frameSpec != null)
            target.setProperty(19, frameSpec.getContainer());
        ChartProperties runStyle = (ChartProperties)getRawValue(20);
        if (runStyle != null)
            target.setProperty(20, runStyle.copy());
        Color3 style = (Color3)getRawValue(21);
        if (style != null)
            target.setProperty(21, style.copyColor());
        CloneableState value2 = (CloneableState)getRawValue(22);
        if (value2 != null)
            target.setProperty(22, value2.copy());
        value2 = (CloneableState)getRawValue(23);
        if (value2 != null)
            target.setProperty(23, value2.copy());
        value2 = (CloneableState)getRawValue(24);
        if (value2 != null)
            target.setProperty(24, value2.copy());
        value2 = (CloneableState)getRawValue(25);
        if (value2 != null)
            target.setProperty(25, value2.copy());
        StyleSettings styleSettings = (StyleSettings)getRawValue(26);
        if (styleSettings != null)
            target.setProperty(26, styleSettings.duplicate());
        styleSettings = (StyleSettings)getRawValue(27);
        if (styleSettings != null)
            target.setProperty(27, styleSettings.duplicate());
        frameSpec = (LayoutBox3)getRawValue(29);
        if (frameSpec != null)
            target.setProperty(29, frameSpec.getContainer());
        runStyle = (ChartProperties)getRawValue(31);
        if (runStyle != null)
            target.setProperty(31, runStyle.copy());
    }

    final void setBottomBorder(CloneableState border)
    {
        setProperty(25, border);
    }

    final void setCustomFrame(LayoutBox3 frameSpec)
    {
        setProperty(29, frameSpec);
    }

    final void setKeepLines(boolean keepLines)
    {
        setProperty(13, keepLines);
    }

    final void setWidowControl(boolean widowControl)
    {
        setProperty(12, widowControl);
    }

    final void setJustified(boolean justified)
    {
        setProperty(9, justified);
    }

    final void setItalic(boolean italic)
    {
        setProperty(7, italic);
    }

    final void setUnderline(boolean underline)
    {
        setProperty(6, underline);
    }

    @Override
    public final boolean isActive()
    {
        // Always reports active.
        return true;
    }

    final void setPattern(IntValue pattern)
    {
        setProperty(17, pattern);
    }

    /**
     * A chain source that exposes another element's style store, found by looking up the range's
     * property key in the grid.
     */
    static final class PropertyView implements Chainable, Cloneable
    {
        private IndexedCollection store;

        public PropertyView(ElementGroup range, ElementGrid map)
        {
            store = map.get(range.getProperties().getKey()).getExtraProps().propertyStore;
        }

        private Object cloneSelf()
        {
            try
            {
                return clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public final Chainable getParent()
        {
            // Returns a clone whose store is the reversed form of this store, when there is one;
            // getResult returns the store itself.
            PropertyView copy = (PropertyView)cloneSelf();
            if (store != null)
                copy.store = store.reverse();
            return copy;
        }

        @Override
        public final IndexedCollection getResult()
        {
            return store;
        }
    }
}
