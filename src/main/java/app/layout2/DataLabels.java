/*
 * Holds data-label settings as integer-keyed values in an IndexedCollection that is chained to a
 * parent DataLabels; by default the parent is one of two static defaults chosen from the document
 * version. Key 6 is the separator, keys 7 to 14 are boolean flags, key 16 is a label text run, and
 * key 19 is a shared map of DocumentPart entries keyed by string ids. ensureLabelFields builds a
 * field-code text run from the enabled flags, and matchesAutoText checks whether an existing run
 * equals what that would produce. hasChanges uses this to tell an automatic label from an edited
 * one.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.Casts;
import app.core.ChildList;
import app.core.IntList;
import app.core.Lists;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class DataLabels implements Cloneable {
    private IndexedCollection store = new AttributeMap3();
    /**
     * These keys are passed, together with the parent's set, to matchKeys in hasChanges.
     */
    private static int[] ignoredKeys = new int[] { 20 };
    
    /**
     * While this initialiser runs, defaultSettings is still null, so the no-argument constructor
     * reaches pickDefault(null), gets null, and the defaults end up with a chain link whose
     * getResult is null.
     */
    private static DataLabels defaultSettings = createDefaults();
    private static DataLabels fullDefaultSettings = createFullDefaults();
    
    /**
     Creates a new instance of the DataLabels class.
    */
    private DataLabels() {
        this((Parent)null);
    }
    
    /**
     * Acts only while store.copy() is null. It registers a new flag part under the fixed id in the
     * shared map, gives that part a fresh DataLabels, and merges the part's store into this one.
     */
    private void ensureInitialized() {
        if (store.copy() != null)
            return;
        
        ChildList<DocumentPart> sharedMap = getOrCreateSharedMap();
        
        DocumentPart flagPartSettings = new DocumentPart("{CE6537A1-D6FC-4f65-9D91-7224C49458BB}", null);
        sharedMap.put("{CE6537A1-D6FC-4f65-9D91-7224C49458BB}", flagPartSettings);
        flagPartSettings.setFonts(new DataLabels());
        store.addAll(flagPartSettings.getFonts().store);
    }
    
    DataLabels(DataLabels parent, Parent def) {
        this(parent, def == null ? null : def.getDataSourceValue());
    }
    
    /**
     Creates a new instance of the DataLabels class.
    */
    DataLabels(DataLabels parent, DocumentNode2 element) {
        // Every instance starts with a single chain link: the given parent, or, when there is
        // none, a default picked from the element.
        this.store.addItem(new DataLabelsState(parent == null ? pickDefault(element) : parent));
    }
    
    DataLabels(Parent def) {
        this((DataLabels)null, def);
    }
    
    private boolean isSeparatorSet() {
        if (this.store.getIterator() == null)
            return false;
        
        // True when this instance has key 6 or the chained parent's set has index 6. Without a
        // chain the result is false.
        return this.has(6) || this.store.getIterator().getResult().hasIndex(6);
    }
    
    private Object cloneSelf() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            // Should never happen as we implement the Cloneable interface.
            throw new IllegalStateException(ex);
        }
    }
    
    private static DataLabels pickDefault(DocumentNode2 element) {
        Document doc = (Document)element;
        
        // The high 16 bits of the version are compared. With no document or a value of 12 or
        // below, the basic defaults apply; above 12, the defaults with flags 7 to 12 on apply, so
        // 0x000D0000, which has 13 in its high bits, gets the full defaults.
        if (doc == null || (doc.getDocumentProps().getVersion() >> 16) <= 12)
            return defaultSettings;
        else
            return fullDefaultSettings;
    }
    
    private boolean matchesAutoText(TextRun8 value) {
        ContainerNode4 container = value.getRunContainer();
        
        // Only a run of kind 1 with no content node, formatting, layout or format, and with
        // exactly one item, can be automatic text.
        if (value.getTextKind() != 1 || value.getContentNode() != null 
                || value.getFormatting() != null || !container.getLayout().isEmpty() 
                || !container.getFormat().isEmpty() 
                || container.getItems().size() != 1)
            return false;
        
        int startIndex = 0;
        
        // Fields are separated by key 6 followed by a space, which gives ", " with the defaults.
        String separator = (String)this.getEffective(6) + " ";
        
        ElementGroup field = (ElementGroup)container.getItems().get(0);
        
        if ((Boolean)this.getEffective(14)) {
            if (!matchesField(field.getChildren(), startIndex, "CELLRANGE", "[CELLRANGE]", separator))
                return false;
            
            startIndex = 1;
        }
        
        if ((Boolean)this.getEffective(11)) {
            if (!matchesField(field.getChildren(), startIndex, "SERIESNAME", "[SERIES NAME]", separator))
                return false;
            
            // The first field takes one slot, and every later field takes two: a separator and a
            // field code. With series name and value on, the series is at 0, the separator at 1
            // and the value at 2, so the final size check expects 3.
            startIndex += startIndex == 0 ? 1 : 2;
        }
        
        if ((Boolean)this.getEffective(8)) {
            // Either field name is accepted for flag 8, because ensureLabelFields writes one or
            // the other depending on preferCategory.
            if (!matchesField(field.getChildren(), startIndex, "XVALUE", "[X VALUE]", separator) 
                    && !matchesField(field.getChildren(), startIndex, "CATEGORYNAME", "[CATEGORY NAME]", separator))
                return false;
            
            startIndex += startIndex == 0 ? 1 : 2;
        }
        
        if ((Boolean)this.getEffective(12)) {
            if (!matchesField(field.getChildren(), startIndex, "VALUE", "[VALUE]", separator))
                return false;
            
            startIndex += startIndex == 0 ? 1 : 2;
        }
        
        if ((Boolean)this.getEffective(7)) {
            if (!matchesField(field.getChildren(), startIndex, "BUBBLESIZE", "[BUBBLESIZE]", separator))
                return false;
            
            startIndex += startIndex == 0 ? 1 : 2;
        }
        
        if ((Boolean)this.getEffective(10)) {
            if (!matchesField(field.getChildren(), startIndex, "PERCENTAGE", "[PERCENTAGE]", separator))
                return false;
            
            startIndex += startIndex == 0 ? 1 : 2;
        }
        
        // Any children left over after the last expected field mean the run differs from the
        // generated text.
        return field.getChildren().size() == startIndex;
    }
    
    /**
     * Builds the layout that matchesField expects: a separator text part before every field except
     * the first. Each field code's mode is the child count after it is added, so the first field
     * gets 1 and the second gets 3.
     */
    private static void addField(ElementGroup field, String name, String title, String text) {
        if (field.getChildren().size() > 0) {
            TextPart separator = new TextPart();
            separator.attach(field);
            field.getChildren().add(separator);
            separator.setText(text);
        }
        
        TitledItem fieldCode = new TitledItem();
        fieldCode.attach(field);
        field.getChildren().add(fieldCode);
        fieldCode.setDescription(name);
        fieldCode.setTitle(title);
        fieldCode.setMode(ByteReader.fromInt((int)field.getChildren().size()));
    }
    
    private static boolean hasContent(StatefulNode item) {
        StyleProperties state = item.getState();
        
        // Any char or run style entries, both keys 2 and 10, or a ratio that is not approximately
        // zero count as content, and content makes a part fail matchesField.
        return state.getCharStyle() != null && state.getCharStyle().getCount() > 0 
                || (state.getRunStyle() != null && state.getRunStyle().getCount() > 0) 
                || (state.hasAllKeys(new int[] { 2, 10 }) 
                || !app.core.MathUtil.approxEquals(state.getRatio(), 0.0));
    }
    
    private static boolean matchesField(ArrayList<StatefulNode> children, int index, String name, String title, String text) {
        if (children.size() <= index)
            return false;
        
        // Past the first slot, the child at index must be a separator without content whose text
        // equals text, and the field code is expected right after it.
        if (index > 0) {
            TextPart separator = (TextPart)Casts.cast(children.get(index), TextPart.class);
            
            if (separator == null || hasContent(separator) || !StringUtils2.equalsNullSafe((String)separator.getText(), text))
                return false;
            
            ++index;
            
            if (children.size() <= index)
                return false;
        }
        
        TitledItem fieldCode = (TitledItem)Casts.cast(children.get(index), TitledItem.class);
        return fieldCode != null && StringUtils2.equalsNullSafe((String)fieldCode.getDescription(), name) 
                && StringUtils2.equalsNullSafe((String)fieldCode.getTitle(), title) && !hasContent(fieldCode);
    }
    
    /**
     * Sets every key from 1 to 20 explicitly, so lookups that fall through to these defaults find
     * the separator "," and every flag false.
     */
    private static DataLabels createDefaults() {
        DataLabels defaults = new DataLabels();
        
        defaults.set(1, false);
        defaults.set(2, 0);
        defaults.set(3, 0);
        defaults.set(4, null);
        defaults.set(5, null);
        
        defaults.set(6, ",");
        defaults.set(7, false);
        defaults.set(8, false);
        defaults.set(9, false);
        defaults.set(10, false);
        defaults.set(11, false);
        defaults.set(12, false);
        defaults.set(13, false);
        defaults.set(14, false);
        
        defaults.set(15, null);
        defaults.set(16, null);
        defaults.set(17, null);
        defaults.set(18, null);
        defaults.set(20, false);
        defaults.set(19, null);
        return defaults;
    }
    
    private static DataLabels createFullDefaults() {
        // Identical to the basic defaults except that flags 7 to 12 are true.
        DataLabels defaults = createDefaults();
        
        defaults.set(7, true);
        defaults.set(8, true);
        defaults.set(9, true);
        defaults.set(10, true);
        defaults.set(11, true);
        defaults.set(12, true);
        return defaults;
    }
    
    /**
     * True only when flags 8 and 10 are on and flags 7, 11 and 12 are off; flags 9, 13 and 14 are
     * not checked.
     */
    private boolean isValueOnlyLabel() {
        return (Boolean)this.getEffective(8) && (Boolean)this.getEffective(10) 
                && !(Boolean)this.getEffective(7) && !(Boolean)this.getEffective(11) 
                && !(Boolean)this.getEffective(12);
    }
    
    private ChildList<DocumentPart> getOrCreateSharedMap() {
        // Only the local value of key 19 is read, and when it is null a new map is stored on this
        // instance.
        ChildList<DocumentPart> sharedMap = (ChildList)this.getLocal(19);
        
        if (sharedMap == null) {
            sharedMap = new ChildList<>();
            this.store.setAt(19, sharedMap);
        }
        
        return sharedMap;
    }
    
    final void applyNumberFormatOffset() {
        DocumentPart numFmtPartSettings = DocumentPart.getOrCreate(this.getOrCreateSharedMap(), "{C3380CC4-5D6E-409C-BE32-E72D297353CC}");
        
        // The locale changes only while it still equals ByteReader.REFERENCE. The new value is key
        // 3, or 0 when it is unset, plus a fixed offset, so a key 3 of 2 gives 52733.
        if (ByteReader.isEqual(numFmtPartSettings.getLocale(), ByteReader.REFERENCE)) {
            Object offset = this.getEffective(3);
            numFmtPartSettings.setLocale(ByteReader.fromInt(((Integer)(offset == null ? Integer.valueOf(0) : offset)).intValue() + 52731));
        }
    }
    
    final void clearCellRangeFlag() {
        if (this.store.copy() != null)
            this.store.copy().remove(14);
    }
    
    final void clearTextProperties() {
        this.store.remove(5);
    }
    
    final DataLabels copyConfig() {
        DataLabels clone = (DataLabels)this.cloneSelf();
        // clone() copies fields shallowly, so the store is replaced through reverse() and each
        // object-valued key below is replaced by its own copy.
        clone.store = this.store.reverse();
        
        Predicate textSettings = (Predicate)this.getLocal(4);
        
        if (textSettings != null)
            clone.set(4, textSettings.duplicate());
        
        NamedValue charStyle = (NamedValue)this.getLocal(5);
        
        if (charStyle != null)
            clone.set(5, charStyle.copy());
        
        FormatState2 geometry = (FormatState2)this.getLocal(15);
        
        if (geometry != null)
            clone.set(15, geometry.copy());
        
        TextRun8 value = (TextRun8)this.getLocal(16);
        
        if (value != null)
            clone.set(16, value.deepCopy());
        
        SectionState2 trendline = (SectionState2)this.getLocal(17);
        
        if (trendline != null)
            clone.set(17, trendline.copy());
        
        FormatState2 errBar = (FormatState2)this.getLocal(18);
        
        if (errBar != null)
            clone.set(18, errBar.copy());
        
        ChildList sharedMap = (ChildList)this.getLocal(19);
        
        if (sharedMap != null) {
            clone.set(19, ListHolder.copyItems(sharedMap));
        }
        
        return clone;
    }
    
    /**
     Clears all the attributes in this instance.
    */
    final void clear() {
        this.store.clear();
        this.store.addAll((IndexedCollection)null);
    }
    
    final int size2() {
        return this.store.getCount();
    }
    
    final boolean hasChanges() {
        // Keys 3, 16 and 19 are always left out of this comparison; 16 and 19 get their own checks
        // below. Empty error-bar, geometry and trendline objects are left out too, so holding an
        // empty one does not count as a change.
        IntList keysToRemove = new IntList();
        
        keysToRemove.add(3);
        keysToRemove.add(16);
        keysToRemove.add(19);
        
        FormatState2 errBar = (FormatState2)this.getLocal(18);
        
        if (errBar != null && errBar.isEmpty())
            keysToRemove.add(18);
        
        FormatState2 geometry = (FormatState2)this.getLocal(15);
        
        if (geometry != null && geometry.isEmpty())
            keysToRemove.add(15);
        
        SectionState2 trendline = (SectionState2)this.getLocal(17);
        
        if (trendline != null && trendline.isEmpty2())
            keysToRemove.add(17);
        
        if (this.store.matchKeys(keysToRemove.toArray(), (IndexedCollection)null))
            return true;
        
        TextRun8 value = (TextRun8)this.getLocal(16);
        
        if (value != null) {
            // With a local text run, the result is true unless flag 14 is on, the run equals any
            // parent run, and the run matches the automatic text.
            if (!(Boolean)this.getEffective(14))
                return true;
            
            Object parentValue = this.store.getIterator().getResult().getAt(16);
            
            if (parentValue != null && !value.equals(parentValue) || !this.matchesAutoText(value))
                return true;
        }
        
        IndexedCollection set = this.store.copy();
        IndexedCollection effectiveSet = this.store.getIterator().getResult().copy();
        
        if (set != null && set.matchKeys(DataLabels.ignoredKeys, effectiveSet))
            return true;
        
        ChildList sharedMap = (ChildList)this.getLocal(19);
        
        if (sharedMap != null) {
            // Any shared-map entry other than the two fixed part ids, compared without regard to
            // case, counts as a change.
            for (String key : (Iterable<String>)sharedMap.keySet()) {
                if (!StringUtils3.equalsIgnoreCase(key, "{CE6537A1-D6FC-4f65-9D91-7224C49458BB}") 
                        && !StringUtils3.equalsIgnoreCase(key, "{C3380CC4-5D6E-409C-BE32-E72D297353CC}"))
                    return true;
            }
        }
        
        return false;
    }
    
    final void removeDefaults(int[] keys) {
        for (int key : keys) {
            Object value = this.getLocal(key);
            
            if (value != null) {
                // The value reached through the parent's set is compared with the local one, and
                // the local key is dropped only when the two are equal.
                Object defaultValue = this.store.getIterator().getResult().removeAt(key);
                
                if (defaultValue != null && defaultValue.equals(value)) {
                    this.store.remove(key);
                }
            }
        }
    }
    
    final void fillDefaults(int[] keys) {
        for (int key : keys) {
            // Copies the effective value into this instance for each key that is not set locally.
            if (this.getLocal(key) == null)
                this.set(key, this.getEffective(key));
        }
    }
    
    final void setTextProperty(int key, Object value) {
        this.ensureInitialized();
        // ensureInitialized is called first because the value is written to store.copy() rather
        // than to this store.
        this.store.copy().setAt(key, value);
    }
    
    final void setIfAbsent(int key, Object value) {
        if (!this.store.hasIndex(key))
            this.set(key, value);
    }
    
    final void set(int key, Object value) {
        this.store.setAt(key, value);
        
        // Setting a shared map that contains the flag part also merges that part's DataLabels
        // store, as ensureInitialized does when it creates the part.
        if (key == 19 && value != null) {
            DocumentPart flagPartSettings = (DocumentPart)((ChildList)value).get("{CE6537A1-D6FC-4f65-9D91-7224C49458BB}");
            
            if (flagPartSettings != null && flagPartSettings.getFonts() != null)
                this.store.addAll(flagPartSettings.getFonts().store);
        }
    }
    
    /**
     * Key 20, set for each label from the grouping mode of its chart (StyledElementList: modes 1
     * and 3 enable it). It is derived rather than a label setting, so hasChanges leaves it out.
     */
    final void setModeEnabled(boolean value) {
        this.set(20, value);
    }

    final boolean has(int key) {
        return this.store.hasIndex(key);
    }
    
    final Object getInherited(int key) {
        return this.store.copy() != null ? this.store.copy().getAt(key) : null;
    }
    
    final Object getLocal(int key) {
        return this.store.getAt(key);
    }
    
    final Object getEffective(int key) {
        return this.store.removeAt(key);
    }
    
    final void ensureLabelFields(boolean preferCategory) {
        // Returns early when a local run exists, so an existing run is never rebuilt.
        if (this.getLocal(16) != null)
            return;
        
        TextRun8 value = new TextRun8();
        this.set(16, value);
        ContainerNode4 container = new ContainerNode4();
        value.setRunContainer(container);
        ElementGroup developerField = new ElementGroup();
        Lists.addAndGetIndex(container.getItems(), developerField);
        String separator = (String)this.getEffective(6) + " ";
        
        if ((Boolean)this.getEffective(14))
            addField(developerField, "CELLRANGE", "[CELLRANGE]", separator);
        
        if ((Boolean)this.getEffective(11))
            addField(developerField, "SERIESNAME", "[SERIES NAME]", separator);
        
        if ((Boolean)this.getEffective(8))
            addField(developerField, preferCategory ? "CATEGORYNAME" : "XVALUE", preferCategory ? "[CATEGORY NAME]" : "[X VALUE]", separator);
        
        if ((Boolean)this.getEffective(12))
            addField(developerField, "VALUE", "[VALUE]", separator);
        
        if ((Boolean)this.getEffective(7))
            addField(developerField, "BUBBLESIZE", "[BUBBLESIZE]", separator);
        
        if ((Boolean)this.getEffective(10))
            addField(developerField, "PERCENTAGE", "[PERCENTAGE]", separator);
    }
    
    final String getSeparator(boolean hyperlinkEmpty) {
        // When isValueOnlyLabel holds, hyperlinkEmpty is true and key 6 is set neither here nor in
        // the parent, a CR LF break is used; otherwise key 6 is returned.
        return hyperlinkEmpty && this.isValueOnlyLabel() && !this.has(6) && !this.isSeparatorSet() ? ControlChars.charCrLf : (String)this.getEffective(6);
    }
    
    /**
     * A chain link to a parent DataLabels. getResult exposes the parent's store, or null for the
     * static defaults, which are built before any parent exists.
     */
    private static final class DataLabelsState implements Chainable, Cloneable {
        private DataLabels labels;
        
        DataLabelsState(DataLabels labels) {
            this.labels = labels;
        }

        @Override
        public final IndexedCollection getResult() {
            return this.labels != null ? this.labels.store : null;
        }

        @Override
        public final Chainable getParent() {
            // Returns a clone whose labels are a copy made by copyConfig, so the returned link
            // does not share object values with this one.
            DataLabelsState clone = (DataLabelsState)this.cloneSelf();
            
            if (this.labels != null)
                clone.labels = this.labels.copyConfig();
            
            return clone;
        }
        
        private Object cloneSelf() {
            try {
                return this.clone();
            } catch (CloneNotSupportedException ex) {
                // Should never happen as we implement the Cloneable interface.
                throw new IllegalStateException(ex);
            }
        }
    }
}
