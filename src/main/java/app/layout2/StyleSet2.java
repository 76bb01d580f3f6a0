/*
 * Holds one conditional formatting set of a table style: five lazily created property groups, its
 * type id and the owning TableStyleNode. The getters create an empty group on first use, while the
 * has-methods are true only for a group holding entries, so readers test these before copying. The
 * interface lookups fall back through base styles: findInherited walks the owning style's base
 * chain to the first base that defines the same type id and holds the key in the requested group;
 * after that, the owning style or static defaults answer. Equality and hashing cover the type id
 * and all five groups, ignoring ElementNode.IGNORED_KEYS.
 */
package app.layout2;

import app.core.Casts;
import app.core.ObjectUtils;
import app.core.SortedArrayMap;

public final class StyleSet2 implements ItemSource, IndexedStore3, IndexedStore5, ObjectSlotStore, Cloneable {
    private DocumentProperties documentProps;
    private RunSource styleProps;
    private ParseContext firstParseContext;
    private ParseContext secondParseContext;
    private ShapeProps shapeProps;
    /**
     * The conditional type id; LayoutHandler uses it as the slot index.
     */
    private int typeId;
    /**
     * Owning table style. findInherited and the fallback lookups read it, so it must be set either
     * by the constructor or by setStyle.
     */
    private TableStyleNode style;

    /**
     * A set made this way has no owning style until setStyle is called.
     */
    StyleSet2(int i) {
        this(i, null);
    }

    StyleSet2(int i, TableStyleNode tableStyleNode) {
        this.typeId = i;
        this.style = tableStyleNode;
    }

    /**
     * Checks group 2 (shapeProps) of the base styles, then the owning style's own get.
     */
    private Object lookupShapeValue(int i) {
        Object inherited = findInherited(2, i);
        if (inherited != null) {
            return inherited;
        }
        return this.style.get(i);
    }

    // Walks up the parent styles and returns the first value set for this slot type.
    private Object findInherited(int setType, int key) {
        TableStyleNode current = this.style;
        while (true) {
            // Starts at the owning style's base rather than at the owning style, so this set's own
            // values never come back from here. The walk ends at the first base that is not a
            // TableStyleNode.
            current = Casts.cast(current.getBaseStyle(), TableStyleNode.class);
            if (current == null) {
                return null;
            }
            // Bases without this type id, or whose group lacks the key, are skipped, and the walk
            // keeps going upward.
            if (current.getStyleOverrides().containsSlot(this.typeId)) {
                PropertySet4 set = current.getStyleOverrides().getOrCreate(this.typeId).getSetByType(setType);
                if (set != null) {
                    Object value = set.getLocal(key);
                    if (value != null) {
                        return value;
                    }
                }
            }
        }
    }

    final void setStyle(TableStyleNode tableStyleNode) {
        this.style = tableStyleNode;
    }

    final void setShapeProps(ShapeProps shapeProps) {
        this.shapeProps = shapeProps;
    }

    @Override
    @Deprecated
    public final Object getItem2(int i) {
        // Checks group 1 (documentProps) of the base styles, then the owning style's override
        // value for variant 0, then the paragraph defaults of the style's owner.
        Object inherited = findInherited(1, i);
        if (inherited != null) {
            return inherited;
        }
        Object overrideValue = this.style.getOverrideValue(i, 0);
        if (overrideValue != null) {
            return overrideValue;
        }
        return this.style.getOwner().getParagraphProps().getOrDefault(i);
    }

    final void setFirstParseContext(ParseContext parseContext) {
        this.firstParseContext = parseContext;
    }

    final void setStyleProps(RunSource styleProperties4) {
        this.styleProps = styleProperties4;
    }

    @Override
    @Deprecated
    public final void clearEntries() {
        // Only the run group is cleared; no group is created when none exists.
        PropertySet4 props = this.styleProps;
        if (props != null) {
            props.clear();
        }
    }

    final void setDocumentProps(DocumentProperties gl) {
        this.documentProps = gl;
    }

    /**
     * Compares the type id and all five groups, ignoring IGNORED_KEYS. The getters used here
     * create any missing group on both sets, so a missing group is compared as an empty one.
     */
    final boolean isEqualTo(StyleSet2 other) {
        if (other == null) {
            return false;
        }
        return this.typeId == other.typeId && getStyleProps().equalsExcept(other.getStyleProps(), ElementNode.IGNORED_KEYS) && getDocumentProps().equalsExcept(other.getDocumentProps(), ElementNode.IGNORED_KEYS) && getShapeProps().equalsExcept(other.getShapeProps(), ElementNode.IGNORED_KEYS)
                && getSecondParseContext().equalsExcept(other.getSecondParseContext(), ElementNode.IGNORED_KEYS) && getFirstParseContext().equalsExcept(other.getFirstParseContext(), ElementNode.IGNORED_KEYS);
    }

    @Override
    @Deprecated
    public final void removeEntry(int i) {
        PropertySet4 props = this.styleProps;
        if (props != null) {
            props.delete(i);
        }
    }

    @Override
    @Deprecated
    public final Object getValue(int i) {
        // This is the set's own paragraph value only, with no fallback; it is null when the group
        // was never created.
        PropertySet4 props = this.documentProps;
        if (props != null) {
            return props.getLocal(i);
        }
        return null;
    }

    /**
     * The own value of key in props; for a variant other than 0 the value before the tracked
     * change when the revision holds one.
     */
    private static Object valueAt(CellProperties props, int key, int variant) {
        if (variant != 0 && props.hasRevision()) {
            CellProperties old = props.getRevision().getRevisionProperties();
            // A revision without the key falls through to the current value, so variants 1 and 0
            // agree for keys the change did not touch.
            if (old != null && old.containsKey(key)) {
                return old.getLocal(key);
            }
        }
        return props.getLocal(key);
    }

    @Override
    @Deprecated
    public final Object getValueAt(int key, int variant) {
        CellProperties props = this.documentProps;
        if (props != null) {
            return valueAt(props, key, variant);
        }
        return null;
    }

    @Override
    @Deprecated
    public final void clear3() {
        PropertySet4 props = this.documentProps;
        if (props != null) {
            props.clear();
        }
    }

    @Override
    @Deprecated
    public final Object getCell(int key, int variant) {
        RunSource props = this.styleProps;
        if (props != null) {
            return valueAt(props, key, variant);
        }
        return null;
    }

    @Override
    @Deprecated
    public final Object getKey(int i) {
        PropertySet4 props = this.documentProps;
        Object value;
        if (props != null) {
            value = props.getLocal(i);
        } else {
            value = null;
        }
        // The set's own paragraph value wins; only a null leads on to the inherited lookup in
        // getItem2.
        if (value != null) {
            return value;
        }
        return getItem2(i);
    }

    @Override
    @Deprecated
    public final Object get(int i) {
        // Works like getItem4, but ends at the static cell defaults instead of the owning style.
        Object inherited = findInherited(2, i);
        if (inherited != null) {
            return inherited;
        }
        return ShapeProps.getDefaultValue(i);
    }

    @Override
    @Deprecated
    public final void removeProperty(int i) {
        PropertySet4 props = this.documentProps;
        if (props != null) {
            props.delete(i);
        }
    }

    @Override
    @Deprecated
    public final Object getItem4(int i) {
        return lookupShapeValue(i);
    }

    @Override
    @Deprecated
    public final void put(int i, Object obj) {
        // Writing creates the cell group if it is missing.
        getShapeProps().setValue(i, obj);
    }

    @Override
    @Deprecated
    public final void setItem2(int i, Object obj) {
        getDocumentProps().setValue(i, obj);
    }

    @Override
    @Deprecated
    public final Object remove(int i) {
        PropertySet4 props = this.shapeProps;
        if (props != null) {
            return props.getLocal(i);
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        // Null and identity are checked first; only an object of exactly this class goes on to
        // isEqualTo.
        if (ObjectUtils.isSameObject(null, obj)) {
            return false;
        }
        if (ObjectUtils.isSameObject(this, obj)) {
            return true;
        }
        if (StyleSet2.class != obj.getClass()) {
            return false;
        }
        return isEqualTo((StyleSet2) obj);
    }

    @Override
    @Deprecated
    public final SortedArrayMap<Integer, Integer> getCounts() {
        return ShapeProps.keyToValue;
    }

    @Override
    public final int hashCode() {
        // Mixes the type id and each group's hash by multiplying by 397 and applying xor. Groups
        // whose has-method is false contribute 0, so a null group and an empty one hash alike.
        return ((((this.typeId * 397 ^ (hasStyleProps() ? this.styleProps.computeHashExcluding(ElementNode.IGNORED_KEYS) : 0)) * 397
                ^ (hasDocumentProps() ? this.documentProps.computeHashExcluding(ElementNode.IGNORED_KEYS) : 0)) * 397
                ^ (hasShapeProps() ? this.shapeProps.computeHashExcluding(ElementNode.IGNORED_KEYS) : 0)) * 397
                ^ (hasSecondParseContext() ? this.secondParseContext.computeHashExcluding(ElementNode.IGNORED_KEYS) : 0)) * 397
                ^ (hasFirstParseContext() ? this.firstParseContext.computeHashExcluding(ElementNode.IGNORED_KEYS) : 0);
    }

    /**
     * clone makes a shallow copy that shares all five groups with this set; copyDeep then replaces
     * each present group.
     */
    protected final Object createClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e2) {
            throw new IllegalStateException(e2);
        }
    }

    /**
     * True when any group holds at least one entry; a group created empty by a getter does not
     * count.
     */
    final boolean hasAnyAttrs() {
        return hasFirstParseContext() || hasSecondParseContext() || hasShapeProps() || hasDocumentProps() || hasStyleProps();
    }

    final boolean hasShapeProps() {
        PropertySet4 props = this.shapeProps;
        return props != null && props.getCount() > 0;
    }

    final boolean hasSecondParseContext() {
        PropertySet4 props = this.secondParseContext;
        return props != null && props.getCount() > 0;
    }

    /**
     * Created on first read, so a getter call alone leaves hasSecondParseContext false until a
     * value is stored.
     */
    final ParseContext getSecondParseContext() {
        if (this.secondParseContext == null) {
            this.secondParseContext = new ParseContext();
        }
        return this.secondParseContext;
    }

    final boolean hasFirstParseContext() {
        PropertySet4 props = this.firstParseContext;
        return props != null && props.getCount() > 0;
    }

    @Override
    @Deprecated
    public final Object getEntry2(int i) {
        // Checks group 0 (styleProps) of the base styles, then the owning style's raw value.
        Object inherited = findInherited(0, i);
        if (inherited != null) {
            return inherited;
        }
        return this.style.getRaw(i);
    }

    final ParseContext getFirstParseContext() {
        if (this.firstParseContext == null) {
            this.firstParseContext = new ParseContext();
        }
        return this.firstParseContext;
    }

    final boolean hasStyleProps() {
        PropertySet4 props = this.styleProps;
        return props != null && props.getCount() > 0;
    }

    @Override
    @Deprecated
    public final void putEntry(int i, Object obj) {
        getStyleProps().setValue2(i, obj);
    }

    final RunSource getStyleProps() {
        if (this.styleProps == null) {
            this.styleProps = new RunSource();
        }
        return this.styleProps;
    }

    final boolean hasDocumentProps() {
        PropertySet4 props = this.documentProps;
        return props != null && props.getCount() > 0;
    }

    final DocumentProperties getDocumentProps() {
        if (this.documentProps == null) {
            this.documentProps = new DocumentProperties();
        }
        return this.documentProps;
    }

    /** Same as setDocumentProps: the conditional paragraph properties (pPr). */
    final void setBoxSet(DocumentProperties value) {
        setDocumentProps(value);
    }

    /** Same as setStyleProps: the conditional run properties (rPr). */
    final void setParaSet(RunSource value) {
        setStyleProps(value);
    }

    /** Same as setFirstParseContext: the conditional table properties (tblPr). */
    final void setLineSet(ParseContext value) {
        setFirstParseContext(value);
    }

    /** Same as setSecondParseContext: the conditional row properties (trPr). */
    final void setTabSet(ParseContext value) {
        setSecondParseContext(value);
    }

    /** Same as setShapeProps: the conditional cell properties (tcPr). */
    final void setRunSet(ShapeProps value) {
        setShapeProps(value);
    }

    /** Whether the conditional paragraph properties (pPr) are set; same as hasDocumentProps. */
    final boolean hasBoxSet() {
        return hasDocumentProps();
    }

    /** The conditional paragraph properties (pPr); same as getDocumentProps. */
    final DocumentProperties getBoxSet() {
        return getDocumentProps();
    }

    /** Whether the conditional run properties (rPr) are set; same as hasStyleProps. */
    final boolean hasParaSet() {
        return hasStyleProps();
    }

    /** The conditional run properties (rPr); same as getStyleProps. */
    final RunSource getParaSet() {
        return getStyleProps();
    }

    /** Whether the conditional table properties (tblPr) are set; same as hasFirstParseContext. */
    final boolean hasLineSet() {
        return hasFirstParseContext();
    }

    /** The conditional table properties (tblPr); same as getFirstParseContext. */
    final ParseContext getLineSet() {
        return getFirstParseContext();
    }

    /** Whether the conditional row properties (trPr) are set; same as hasSecondParseContext. */
    final boolean hasTabSet() {
        return hasSecondParseContext();
    }

    /** The conditional row properties (trPr); same as getSecondParseContext. */
    final ParseContext getTabSet() {
        return getSecondParseContext();
    }

    /** Whether the conditional cell properties (tcPr) are set; same as hasShapeProps. */
    final boolean hasRunSet() {
        return hasShapeProps();
    }

    /** The conditional cell properties (tcPr); same as getShapeProps. */
    final ShapeProps getRunSet() {
        return getShapeProps();
    }

    final int getTypeId() {
        return this.typeId;
    }

    /**
     * After the shallow clone, each non-null group is replaced by its resolved copy, so the two
     * sets can change independently. Null groups stay null on the copy.
     */
    final StyleSet2 copyDeep() {
        StyleSet2 copy = (StyleSet2) createClone();
        PropertySet4 props = this.documentProps;
        if (props != null) {
            copy.documentProps = (DocumentProperties) props.copyResolved();
        }
        PropertySet4 props1 = this.styleProps;
        if (props1 != null) {
            copy.styleProps = (RunSource) props1.copyResolved();
        }
        PropertySet4 props2 = this.firstParseContext;
        if (props2 != null) {
            copy.firstParseContext = (ParseContext) props2.copyResolved();
        }
        PropertySet4 props3 = this.secondParseContext;
        if (props3 != null) {
            copy.secondParseContext = (ParseContext) props3.copyResolved();
        }
        PropertySet4 props4 = this.shapeProps;
        if (props4 != null) {
            copy.shapeProps = (ShapeProps) props4.copyResolved();
        }
        return copy;
    }

    final ShapeProps getShapeProps() {
        if (this.shapeProps == null) {
            this.shapeProps = new ShapeProps();
        }
        return this.shapeProps;
    }

    /**
     * Maps the group numbers used by findInherited: 0 styleProps, 1 documentProps, 2 shapeProps;
     * any other number throws. It can return null for a group that was never created, and
     * findInherited checks for that.
     */
    final CellProperties getSetByType(int i) {
        if (i == 0) {
            return this.styleProps;
        }
        if (i == 1) {
            return this.documentProps;
        }
        if (i == 2) {
            return this.shapeProps;
        }
        throw new IllegalStateException("Unexpected AttrCollectionType value.");
    }

    @Override
    @Deprecated
    public final Object getSlot(int i) {
        // Reads the current run-group value, variant 0.
        return getCell(i, 0);
    }

    final void setSecondParseContext(ParseContext parseContext) {
        this.secondParseContext = parseContext;
    }
}
