/*
 * Holds the formatting state of one owner, an ElementState or SourceWrapper, as four optional
 * parts (borders, a fill state, protection and a pattern) plus a label and an index that defaults
 * to -1. Parts stay null until an ensure method creates them, and null counts as absent in
 * isSameFormat and isEmpty. copyFrom deep-copies parts from another instance, applyOption rebuilds
 * protection, and applyToOwner pushes the resulting hidden flag onto the owner's source object.
 */
package app.layout;

import app.core.Color2;

class Transformer
{
    private BorderInfo borderInfo;
    private BorderState fillInfo;
    /**
     * Must be an ElementState or a SourceWrapper, because getContext and applyToOwner cast any
     * other object to SourceWrapper.
     */
    Object owner;
    ProtectionInfo protection;
    String label;
    PatternInfo pattern;
    /**
     * A value of -1 means no index; isEmpty requires it and isSameFormat compares it.
     */
    private int index;
    
    Transformer(final Object owner) {
        this.owner = owner;
        this.index = -1;
    }
    
    Context2 getContext() {
        if (this.owner instanceof ElementState) {
            return ((ElementState)this.owner).getFormat();
        }
        return ((SourceWrapper)this.owner).context;
    }
    
    void setIndex(final int index) {
        this.index = index;
    }
    
    /**
     * The label is always copied, and a source with a label stops the copy there, leaving this
     * instance's parts and index untouched. Otherwise each present part is copied into a new
     * object, with fill and protection owned by this instance, and parts missing in the source are
     * kept rather than cleared.
     */
    void copyFrom(final Transformer transformer, final ReferenceMapper referenceMapper) {
        this.label = transformer.label;
        if (transformer.label != null) {
            return;
        }
        if (transformer.borderInfo != null) {
            (this.borderInfo = new BorderInfo()).copyFrom(transformer.borderInfo);
        }
        if (transformer.fillInfo != null) {
            (this.fillInfo = new BorderState(this)).copyFrom(transformer.fillInfo);
        }
        if (transformer.protection != null) {
            (this.protection = new ProtectionInfo(this)).copyFrom(transformer.protection, referenceMapper);
        }
        if (transformer.pattern != null) {
            (this.pattern = new PatternInfo()).copyFrom(transformer.pattern);
        }
        this.index = transformer.index;
    }
    
    /**
     * Protection is always dropped first, so false leaves none; true builds fresh protection in
     * state 2, which both isLocked and isHidden report, with one gradient stop coloured from
     * Color2 and fixed angle, flags and mode.
     */
    void applyOption(final boolean b) {
        this.clearProtection();
        if (!b) {
            return;
        }
        this.ensureProtection().setState(2);
        final GradientInfo gradient = this.ensureProtection().getGradient();
        final Shape2 shape = new Shape2(this.getContext());
        shape.properties.set(2, Color2.getInstance().getValue());
        gradient.addStop(shape);
        gradient.angle = 2700000;
        gradient.flags = 35921;
        gradient.mode = 2;
    }
    
    /**
     * Each part matches when both are null or both exist and compare equal; one null against one
     * present is a difference. The label is not compared.
     */
    boolean isSameFormat(final Transformer transformer) {
        if (this.borderInfo != null || transformer.borderInfo != null) {
            if (this.borderInfo == null) {
                return false;
            }
            if (transformer.borderInfo == null) {
                return false;
            }
            if (!this.borderInfo.isSameAs(transformer.borderInfo)) {
                return false;
            }
        }
        if (this.fillInfo != null || transformer.fillInfo != null) {
            if (this.fillInfo == null) {
                return false;
            }
            if (transformer.fillInfo == null) {
                return false;
            }
            if (!this.fillInfo.equalsState(transformer.fillInfo)) {
                return false;
            }
        }
        if (this.protection != null || transformer.protection != null) {
            if (this.protection == null) {
                return false;
            }
            if (transformer.protection == null) {
                return false;
            }
            if (!this.protection.isSameAs(transformer.protection)) {
                return false;
            }
        }
        if (this.pattern != null || transformer.pattern != null) {
            if (this.pattern == null) {
                return false;
            }
            if (transformer.pattern == null) {
                return false;
            }
            if (!this.pattern.isSameAs(transformer.pattern)) {
                return false;
            }
        }
        return this.index == transformer.index;
    }
    
    /**
     * A part can exist and still count as empty: protection in state 0, a pattern of style 0 or a
     * fill state without borders. Any border part, an index other than -1 or a non-zero protection
     * state makes it non-empty.
     */
    boolean isEmpty() {
        return this.borderInfo == null && !this.isLocked() && (this.pattern == null || this.pattern.getStyle() == 0) && this.index == -1 && (this.fillInfo == null || !this.fillInfo.hasBorders());
    }
    
    BorderInfo ensureBorderInfo() {
        if (this.borderInfo == null) {
            this.borderInfo = new BorderInfo();
        }
        return this.borderInfo;
    }
    
    BorderInfo getBorderInfo() {
        return this.borderInfo;
    }
    
    BorderState ensureFillInfo() {
        if (this.fillInfo == null) {
            this.fillInfo = new BorderState(this);
        }
        return this.fillInfo;
    }
    
    BorderState getFillInfo() {
        return this.fillInfo;
    }
    
    void clearProtection() {
        this.protection = null;
    }
    
    ProtectionInfo ensureProtection() {
        if (this.protection == null) {
            this.protection = new ProtectionInfo(this);
        }
        return this.protection;
    }
    
    /**
     * Any non-zero state locks, while only state 2 also hides.
     */
    public boolean isLocked() {
        return this.protection != null && this.protection.getState() != 0;
    }
    
    void applyToOwner() {
        // The source comes from whichever owner kind is present; only three source types receive
        // the hidden flag, and others are left alone.
        final Object target = (this.owner instanceof ElementState) ? ((ElementState)this.owner).source : ((SourceWrapper)this.owner).source;
        if (target instanceof FontDescriptor) {
            ((FontDescriptor)target).setHidden(this.isHidden());
        }
        else if (target instanceof NumberUtil4) {
            ((NumberUtil4)target).setHidden(this.isHidden());
        }
        else if (target instanceof CellRef2) {
            ((CellRef2)target).setHidden(this.isHidden());
        }
    }
    
    boolean isHidden() {
        return this.protection != null && this.protection.getState() == 2;
    }
    
    PatternInfo ensurePattern() {
        if (this.pattern == null) {
            this.pattern = new PatternInfo();
        }
        return this.pattern;
    }
    
    int getIndex() {
        return this.index;
    }
}
