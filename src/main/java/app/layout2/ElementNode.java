package app.layout2;

/**
 * A style of the document: its type (1 paragraph, 2 character, 3 table, 4 list), its index in the
 * style sheet (the style id), its built-in identifier (0x0FFE for a user-defined style), its name,
 * the ids of its base, next and linked styles (12287 for none), and the flags Word keeps with it.
 * While the style belongs to a {@link StyleCollection}, changing the id, identifier or name with
 * notify set also updates the collection's indexes.
 */
public class ElementNode implements Cloneable, IndexedStore3, IndexedStore5 {
    /** The id that stands for no style. */
    static final int NO_STYLE = 12287;
    /** The identifier of a user-defined style. */
    static final int USER_DEFINED = 0x0FFE;
    /**
     * The keys left out when the property sets of two styles are compared or hashed: the tracked
     * changes (12, 13, 14 and 15, the deletion, move-from, insertion and move-to marks, and 10010,
     * the formatting change), which are not formatting. Sorted, as the comparison requires.
     */
    static final int[] IGNORED_KEYS = { 12, 13, 14, 15, 10010 };

    private StyleCollection owner;
    private int styleType;
    private int styleId = NO_STYLE;
    private int styleIdentifier = USER_DEFINED;
    private String name = "";
    /** The prefix a hashed style id is built with; none by default. */
    private String idPrefix = "";
    /** Whether the style id is built from a digest of prefix and name; off by default. */
    private boolean hashed;
    private int baseStyleId = NO_STYLE;
    private int nextStyleId = NO_STYLE;
    private int linkedStyleId = NO_STYLE;
    private int uiPriority;
    private int rsid;
    private boolean semiHidden;
    private boolean unhideWhenUsed;
    private boolean qFormat;
    private boolean locked;
    private boolean hidden;
    private boolean personal;
    private boolean personalCompose;
    private boolean personalReply;
    private boolean autoRedefine;
    private boolean builtIn;
    private boolean defaultStyle;
    private RunSource runProps = new RunSource();
    private DocumentProperties paragraphProps = new DocumentProperties();

    ElementNode(int styleType) {
        this.styleType = styleType;
    }

    /**
     * A table style (type 3) is a {@link TableStyleNode}; any other type a plain style.
     */
    static ElementNode createOfType(int styleType) {
        return styleType == 3 ? new TableStyleNode() : new ElementNode(styleType);
    }

    static ElementNode create(int styleType, int styleId, int styleIdentifier, String name) {
        ElementNode style = createOfType(styleType);
        style.styleId = styleId;
        style.styleIdentifier = styleIdentifier;
        style.name = name == null ? "" : name;
        return style;
    }

    /**
     * Returns a copy that belongs to no collection, with its own copies of the run and paragraph
     * properties.
     */
    ElementNode copy() {
        try {
            ElementNode copy = (ElementNode) this.clone();
            copy.owner = null;
            copy.runProps = (RunSource) this.runProps.deepClone();
            copy.paragraphProps = (DocumentProperties) this.paragraphProps.deepClone();
            return copy;
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Removes the style from the collection it belongs to, as when an imported copy turns out to
     * repeat a style the collection already has. A style of no collection stays as it is.
     */
    final void discard() {
        if (this.owner != null) {
            this.owner.removeStyle(this);
            this.owner = null;
        }
    }

    /**
     * Whether the other style formats the same way: the same type and base style, and the same run
     * and paragraph properties apart from the tracked-change keys ({@link #IGNORED_KEYS}). Names
     * and ids are not compared.
     */
    final boolean matches(ElementNode other) {
        return other != null && this.styleType == other.styleType && this.baseStyleId == other.baseStyleId
            && this.runProps.equalsExcept(other.runProps, IGNORED_KEYS)
            && this.paragraphProps.equalsExcept(other.paragraphProps, IGNORED_KEYS);
    }

    final StyleCollection getOwner() {
        return this.owner;
    }

    final void setOwner(StyleCollection value) {
        this.owner = value;
    }

    /**
     * The document or glossary document whose styles hold this style; null when it belongs to no
     * collection.
     */
    final DocumentNode2 getContainer() {
        return this.owner != null ? this.owner.getHost() : null;
    }

    public int getStyleType() {
        return this.styleType;
    }

    final int getStyleId() {
        return this.styleId;
    }

    final void setStyleId(int value) {
        this.setStyleIdValue(value, true);
    }

    /**
     * Sets the style id; with notify and an owner, the owner re-indexes the style.
     */
    final void setStyleIdValue(int value, boolean notify) {
        int oldId = this.styleId;
        this.styleId = value;
        if (notify && this.owner != null && oldId != value) {
            this.owner.addStyleIds(this, oldId, value);
        }
    }

    public int getStyleIdentifier() {
        return this.styleIdentifier;
    }

    final void setStyleIdentifier(int value) {
        this.setStyleIdentifier(value, true);
    }

    /**
     * Sets the built-in identifier; with notify and an owner, the owner re-indexes the style.
     */
    final void setStyleIdentifier(int value, boolean notify) {
        int oldId = this.styleIdentifier;
        if (notify && this.owner != null && oldId != value) {
            this.owner.addStyleIdentifier(this, oldId, value);
        }
        this.styleIdentifier = value;
    }

    /**
     * True for a built-in identifier, false for a user-defined style.
     */
    final boolean hasStyleIdentifier() {
        return this.styleIdentifier != USER_DEFINED;
    }

    final boolean isCustom() {
        return this.styleIdentifier == USER_DEFINED;
    }

    /**
     * The other names of the style: Word keeps them after the first comma of the name ("Heading
     * 1,H1" has the alias "H1"). Empty parts are left out; a name without a comma has none.
     */
    final String[] getAliases() {
        String[] parts = this.name.split(",");
        java.util.ArrayList<String> aliases = new java.util.ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            String alias = parts[i].trim();
            if (alias.length() != 0) {
                aliases.add(alias);
            }
        }
        return aliases.toArray(new String[0]);
    }

    // The paragraph properties of the style as an IndexedStore5 (what the paragraph style writers
    // read): its own set, with inherited values taken through the styles it is based on.

    @Override
    public void removeProperty(int id) {
        this.paragraphProps.removeProperty(id);
    }

    /** The value the style has or inherits from the styles it is based on, else the default. */
    @Override
    public Object getItem2(int id) {
        // The depth limit guards against styles based on each other in a loop.
        int depth = 0;
        for (ElementNode style = this; style != null && depth < 100; style = style.getBaseStyle(), depth++) {
            Object value = style.paragraphProps != null ? style.paragraphProps.getLocal(id) : null;
            if (value != null) {
                return value;
            }
        }
        return this.paragraphProps.getDefault(id);
    }

    @Override
    public void setItem2(int id, Object value) {
        this.paragraphProps.setItem2(id, value);
    }

    /** The style's own value, or null. */
    @Override
    public Object getValue(int id) {
        return this.paragraphProps.getValue(id);
    }

    @Override
    public Object getKey(int id) {
        return this.paragraphProps.getKey(id);
    }

    @Override
    public Object getValueAt(int id, int variant) {
        return this.paragraphProps.getValueAt(id, variant);
    }

    @Override
    public void clear3() {
        this.paragraphProps.clear3();
    }

    /**
     * The style's own name, without the aliases that follow the first comma ("Heading 1,H1" gives
     * "Heading 1"); the RTF stylesheet writes it before the aliases.
     */
    final String getNameText() {
        int comma = this.name.indexOf(',');
        return comma < 0 ? this.name : this.name.substring(0, comma);
    }

    /**
     * Whether this is a character style (style type 2).
     */
    final boolean isCharacterStyle() {
        return this.styleType == 2;
    }

    /**
     * Whether this is the default style of its type (w:default).
     */
    final boolean isDefaultStyle() {
        return this.defaultStyle;
    }

    final void setDefaultFlag(boolean value) {
        this.defaultStyle = value;
    }

    /**
     * True for the built-in styles Heading 1 to Heading 9 (identifiers 1 to 9).
     */
    final boolean isHeading() {
        return this.styleIdentifier >= 1 && this.styleIdentifier <= 9;
    }

    /**
     * The level of a heading style (1 to 9), or 0 for any other style.
     */
    final int getHeadingLevel() {
        return isHeading() ? this.styleIdentifier : 0;
    }

    final String getPrefix() {
        return this.idPrefix;
    }

    final boolean isHashed() {
        return this.hashed;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.setName(value, true);
    }

    /**
     * Sets the name; with notify and an owner, the owner moves its name entry.
     */
    final void setName(String value, boolean notify) {
        String oldName = this.name;
        this.name = value == null ? "" : value;
        if (notify && this.owner != null && !oldName.equals(this.name)) {
            this.owner.renameStyle(this, oldName, this.name);
        }
    }

    final int getBaseStyleId() {
        return this.baseStyleId;
    }

    final void setBaseStyleId(int value) {
        this.baseStyleId = value;
    }

    final int getNextStyleId() {
        return this.nextStyleId;
    }

    final void setNextStyleId(int value) {
        this.nextStyleId = value;
    }

    final int getLinkedStyleId() {
        return this.linkedStyleId;
    }

    final void setLinkedStyleId(int value) {
        this.linkedStyleId = value;
    }

    /**
     * True when the style names a linked style (a paragraph style and its character style).
     */
    final boolean isLinked() {
        return this.linkedStyleId != NO_STYLE;
    }

    /**
     * The style this one is based on, or null when it has none or belongs to no collection.
     */
    final ElementNode getBaseStyle() {
        return this.owner != null && this.baseStyleId != NO_STYLE
            ? this.owner.findStyleByStyleId(this.baseStyleId, false) : null;
    }

    /**
     * The style linked to this one (a paragraph style and its character style), or null.
     */
    final ElementNode getLinkedStyle() {
        return this.owner != null && this.linkedStyleId != NO_STYLE
            ? this.owner.findStyleByStyleId(this.linkedStyleId, false) : null;
    }

    /**
     * The style given to the paragraph that follows one in this style, or null when it has none or
     * belongs to no collection.
     */
    final ElementNode getNextStyle() {
        return this.owner != null && this.nextStyleId != NO_STYLE
            ? this.owner.findStyleByStyleId(this.nextStyleId, false) : null;
    }

    /**
     * Whether the style sets any run or paragraph property of its own.
     */
    boolean hasContent() {
        return (this.runProps != null && this.runProps.getCount() > 0)
            || (this.paragraphProps != null && this.paragraphProps.getCount() > 0);
    }

    /**
     * The run properties the style applies.
     */
    final RunSource getRunProps() {
        return this.runProps;
    }

    final void setRunProps(RunSource value) {
        this.runProps = value;
    }

    /**
     * The run property id the style sets, or null when it sets none; with useDefault the default
     * value of the property is returned instead of null.
     */
    final Object getProperty(int id, boolean useDefault) {
        if (this.runProps == null) {
            return useDefault ? RunSource.getValue(id) : null;
        }
        return useDefault ? this.runProps.getOrDefault(id) : this.runProps.get(id);
    }

    /**
     * The list the style numbers its paragraphs with (paragraph property 1120); for a numbering
     * style (type 4) the list it defines. Null when the style names no list or the list is gone.
     */
    final Element getTarget() {
        DocumentNode2 document = getContainer();
        if (document == null || this.paragraphProps == null) {
            return null;
        }
        Object listId = this.paragraphProps.get(1120);
        if (!(listId instanceof Integer) || ((Integer) listId).intValue() == 0) {
            return null;
        }
        return document.getLists().findListById(((Integer) listId).intValue());
    }

    /** Whether the style numbers its paragraphs with a list. */
    final boolean isListItem() {
        return getTarget() != null;
    }

    /**
     * The run formatting of the style, as character properties read from and written to the
     * style itself.
     */
    final CharacterProperties getFormatting() {
        return new CharacterProperties(this, getContainer());
    }

    /**
     * The paragraph properties the style applies; a character style has none set.
     */
    final DocumentProperties getParagraphProps() {
        return this.paragraphProps;
    }

    final void setParagraphProps(DocumentProperties value) {
        this.paragraphProps = value;
    }

    /**
     * Puts the given paragraph and run properties over the style's own: every key they set gets
     * their value, the other keys of the style stay. Null leaves that part of the style as it is.
     * The given sets are copied key by key, so one set can be put on several styles.
     */
    final void setFormats(DocumentProperties paragraphValues, RunSource runValues) {
        if (paragraphValues != null) {
            if (this.paragraphProps == null) {
                this.paragraphProps = new DocumentProperties();
            }
            for (int key : paragraphValues.getAllKeys()) {
                this.paragraphProps.setValue2(key, paragraphValues.get(key));
            }
        }
        if (runValues != null) {
            if (this.runProps == null) {
                this.runProps = new RunSource();
            }
            for (int key : runValues.getAllKeys()) {
                this.runProps.setValue2(key, runValues.get(key));
            }
        }
    }

    /**
     * The style's own property set: the run properties of a character style (type 2), the
     * paragraph properties of any other.
     */
    final CellProperties getProps() {
        return styleType == 2 ? runProps : paragraphProps;
    }

    /**
     * The run properties of the style, created empty when it has none, in the view the flags
     * select (RunSource.selectForFlags).
     */
    final RunSource getOrCreateProperties(int flags) {
        if (this.runProps == null) {
            this.runProps = new RunSource();
        }
        return this.runProps.selectForFlags(flags);
    }

    /**
     * The paragraph properties of the style, created empty when it has none, in the view the
     * flags select (DocumentProperties.getOverrideView).
     */
    final DocumentProperties getOrCreateLineSpacing(int flags) {
        if (this.paragraphProps == null) {
            this.paragraphProps = new DocumentProperties();
        }
        return this.paragraphProps.getOverrideView(flags);
    }

    /**
     * The paragraph format of the style: a view over its paragraph properties, resolved through
     * the style collection it belongs to.
     */
    final ParagraphProperties3 getParagraphFormat() {
        return new ParagraphProperties3(this.paragraphProps, this.owner);
    }

    /**
     * Whether the style is based on another one, so that its formatting flattened with the styles
     * it is based on (the variants below with flags bit 1) differs from its own.
     */
    final boolean hasVariant() {
        return getBaseStyle() != null;
    }

    /**
     * A copy of the style's paragraph properties; flags bit 1 adds what the styles it is based on
     * set and it does not.
     */
    final DocumentProperties getParagraphPropertiesVariant(int flags) {
        DocumentProperties result = this.paragraphProps != null
            ? (DocumentProperties) this.paragraphProps.copyResolved() : new DocumentProperties();
        if ((flags & 1) != 0) {
            int depth = 0;
            for (ElementNode style = getBaseStyle(); style != null && depth < 100; style = style.getBaseStyle(), depth++) {
                DocumentProperties props = style.getParagraphProps();
                if (props != null) {
                    for (int key : props.getAllKeys()) {
                        result.putIfMissing(key, props.get(key));
                    }
                }
            }
        }
        return result;
    }

    /**
     * A copy of the style's run properties; flags bit 1 adds what the styles it is based on set
     * and it does not.
     */
    final RunSource getRunPropertiesVariant(int flags) {
        RunSource result = this.runProps != null ? (RunSource) this.runProps.copyResolved() : new RunSource();
        if ((flags & 1) != 0) {
            int depth = 0;
            for (ElementNode style = getBaseStyle(); style != null && depth < 100; style = style.getBaseStyle(), depth++) {
                RunSource props = style.getRunProps();
                if (props != null) {
                    for (int key : props.getAllKeys()) {
                        result.putIfMissing(key, props.get(key));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Puts into target the style's paragraph properties (getParagraphPropertiesVariant with the
     * same flags) that target does not set yet.
     */
    final void loadLineSpacing(DocumentProperties target, int flags) {
        DocumentProperties props = getParagraphPropertiesVariant(flags);
        for (int key : props.getAllKeys()) {
            target.putIfMissing(key, props.get(key));
        }
    }

    /**
     * Puts into target the style's run properties (getRunPropertiesVariant with the same flags)
     * that target does not set yet.
     */
    final void loadRunProps(RunSource target, int flags) {
        RunSource props = getRunPropertiesVariant(flags);
        for (int key : props.getAllKeys()) {
            target.putIfMissing(key, props.get(key));
        }
    }

    // The run attributes of the style, as an IndexedStore3 (what RunPropertiesWriter resolves
    // toggles against): its own, else those of the styles it is based on, else the defaults.

    @Override
    public Object getSlot(int key) {
        return this.runProps != null ? this.runProps.get(key) : null;
    }

    @Override
    public Object getCell(int key, int flags) {
        return this.runProps != null ? this.runProps.selectForFlags(flags).get(key) : null;
    }

    @Override
    public Object getEntry2(int key) {
        for (ElementNode style = getBaseStyle(); style != null; style = style.getBaseStyle()) {
            Object value = style.getRunProps() != null ? style.getRunProps().get(key) : null;
            if (value != null) {
                return value;
            }
        }
        return RunSource.getValue(key);
    }

    @Override
    public void putEntry(int key, Object value) {
        getOrCreateProperties(0).setValue2(key, value);
    }

    @Override
    public void removeEntry(int key) {
        if (this.runProps != null) {
            this.runProps.delete(key);
        }
    }

    @Override
    public void clearEntries() {
        if (this.runProps != null) {
            this.runProps.clear();
        }
    }

    /** Same as {@link #getStyleId()}: the index (istd) the style is referred to by. */
    final int getStyleIndex() {
        return this.styleId;
    }

    /** Same as {@link #getStyleId()}. */
    final int getId() {
        return this.styleId;
    }

    /** Same as {@link #setStyleIdValue(int, boolean)}. */
    final void setId(int value, boolean notify) {
        this.setStyleIdValue(value, notify);
    }

    /** Same as {@link #getBaseStyleId()}: the style this one is based on (NO_STYLE for none). */
    final int getBasedOnId() {
        return this.baseStyleId;
    }

    /** Same as {@link #getNextStyleId()}. */
    final int getNextId() {
        return this.nextStyleId;
    }

    /** Same as {@link #getLinkedStyleId()}. */
    final int getLinkId() {
        return this.linkedStyleId;
    }

    /** Same as {@link #getLinkedStyleId()}. */
    final int getLinkStyleId() {
        return this.linkedStyleId;
    }

    /** Same as {@link #getStyleIdentifier()}: the built-in identifier (sti), USER_DEFINED for none. */
    final int getBuiltinId() {
        return this.styleIdentifier;
    }

    /**
     * Same as {@link #getStyleIdentifier()}: the built-in identifier (sti), such as 65 Default
     * Paragraph Font or 107 No List, USER_DEFINED for none.
     */
    final int getTypeCode() {
        return getStyleIdentifier();
    }

    /** Same as {@link #getOwner()}: the style collection the style belongs to. */
    final StyleCollection getStyleCollection() {
        return getOwner();
    }

    /** Same as {@link #getParagraphProps()}: the style's paragraph properties. */
    final DocumentProperties getLayoutProperties() {
        return getParagraphProps();
    }

    /** Same as {@link #getRunProps()}: the style's run properties. */
    final RunSource getStyleProperties() {
        return getRunProps();
    }

    /** Same as {@link #getStyleType()}: 1 paragraph, 2 character, 3 table, 4 list. */
    final int getType() {
        return this.styleType;
    }

    /** Same as {@link #getStyleType()}. */
    final int getKind() {
        return this.styleType;
    }

    /** Same as {@link #getUiPriority()}. */
    final int getPriority() {
        return this.uiPriority;
    }

    /** Same as {@link #isAutoRedefine()}. */
    final boolean isAutoUpdate() {
        return this.autoRedefine;
    }

    /** Same as {@link #isPersonalCompose()}. */
    final boolean isCompose() {
        return this.personalCompose;
    }

    /** Same as {@link #isPersonalReply()}. */
    final boolean isReply() {
        return this.personalReply;
    }

    /** Same as {@link #isUnhideWhenUsed()}. */
    final boolean isUnhideUsed() {
        return this.unhideWhenUsed;
    }

    /** Same as {@link #getRunProps()}: the run properties of the style. */
    final RunSource getRunFormat() {
        return this.runProps;
    }

    final int getUiPriority() {
        return this.uiPriority;
    }

    final void setUiPriority(int value) {
        this.uiPriority = value;
    }

    final int getRsid() {
        return this.rsid;
    }

    final void setRsid(int value) {
        this.rsid = value;
    }

    final boolean isSemiHidden() {
        return this.semiHidden;
    }

    final void setSemiHidden(boolean value) {
        this.semiHidden = value;
    }

    final boolean isUnhideWhenUsed() {
        return this.unhideWhenUsed;
    }

    final void setUnhideWhenUsed(boolean value) {
        this.unhideWhenUsed = value;
    }

    /**
     * Notes that the style is applied to content: a style marked unhide-when-used stops being
     * semi-hidden.
     */
    final void markUsed() {
        if (this.unhideWhenUsed) {
            this.semiHidden = false;
        }
    }

    final boolean isQFormat() {
        return this.qFormat;
    }

    final void setQFormat(boolean value) {
        this.qFormat = value;
    }

    final boolean isLocked() {
        return this.locked;
    }

    final void setLocked(boolean value) {
        this.locked = value;
    }

    final boolean isHidden() {
        return this.hidden;
    }

    final void setHidden(boolean value) {
        this.hidden = value;
    }

    final boolean isPersonal() {
        return this.personal;
    }

    final void setPersonal(boolean value) {
        this.personal = value;
    }

    final boolean isPersonalCompose() {
        return this.personalCompose;
    }

    final void setPersonalCompose(boolean value) {
        this.personalCompose = value;
    }

    final boolean isPersonalReply() {
        return this.personalReply;
    }

    final void setPersonalReply(boolean value) {
        this.personalReply = value;
    }

    final boolean isAutoRedefine() {
        return this.autoRedefine;
    }

    final void setAutoRedefine(boolean value) {
        this.autoRedefine = value;
    }

    final boolean isBuiltIn() {
        return this.builtIn;
    }

    final void setBuiltIn(boolean value) {
        this.builtIn = value;
    }
}
