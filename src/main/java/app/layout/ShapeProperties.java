/*
 * Keeps display state for one owner: flags, raw data, children, and line, fill, text and picture
 * sub-properties that are made on demand. The owner's class decides the record type that
 * dispatchType and getDefaultSize switch on, and the chart model handed to new sub-properties.
 * When the owner is a NumberUtil4 whose chart group has series defaults, new line, fill and text
 * props start as copies of those defaults. The hide, flag and select setters also clear active,
 * and the first two set bits in flagBits. copyFrom clones another instance, creating only the
 * sub-properties the source has.
 */
package app.layout;

import java.util.ArrayList;

/**
 * Properties of one owner, which may be a NumberUtil4, a CellRef2, a ShapeInfo or anything else.
 * Line, fill and text sub-properties are created on first get; the peek methods return null until
 * then.
 */
class ShapeProperties {
    private int type;
    /**
     * Bit 1 is set by setHidden and type 13, bit 2 by setFlagged and types 61 and 62.
     */
    int flagBits = 0;
    byte[] data;
    private boolean hidden = false;
    private ChartElement2 fillProps;
    private boolean selected = false;
    private TextProps textProps;
    private PictureProps pictureProps;
    private boolean flag = false;
    boolean locked = false;
    /**
     * Starts true; setHidden, setFlagged, setSelected, disable and setActive(false) clear it.
     */
    private boolean active = true;
    /**
     * When true, getDefaultSize returns type instead of deriving it from the record type.
     */
    boolean typeSet;
    ArrayList children;
    private Object owner;
    private ActorHandle lineProps;

    /**
     * Creates the line props once, seeded from the series defaults' line props when the owner is a
     * NumberUtil4 in a chart group that has them; the fill and text versions below work the same
     * way.
     */
    private void ensureLineProps() {
        if (this.lineProps == null) {
            this.lineProps = new ActorHandle(this.resolveContext(), this);
            NumberUtil4 chartSeries;
            ShapeInfo chartGroup;
            if (this.owner != null && (chartSeries = ObjectLookup.castOrNull(this.owner, NumberUtil4.class)) != null && (chartGroup = chartSeries.getChartGroup()) != null && chartGroup.peekSeriesDefaults() != null && chartGroup.peekSeriesDefaults().peekLineProps() != null) {
                this.lineProps.copyFrom(chartGroup.peekSeriesDefaults().peekLineProps(), null);
            }
        }
    }

    private void ensureFillProps() {
        if (this.fillProps == null) {
            this.fillProps = new ChartElement2(this.resolveContext(), this);
            NumberUtil4 chartSeries;
            ShapeInfo chartGroup;
            if (this.owner != null && (chartSeries = ObjectLookup.castOrNull(this.owner, NumberUtil4.class)) != null && (chartGroup = chartSeries.getChartGroup()) != null && chartGroup.peekSeriesDefaults() != null && chartGroup.peekSeriesDefaults().peekFillProps() != null) {
                this.fillProps.copyFrom(chartGroup.peekSeriesDefaults().peekFillProps(), null);
            }
        }
    }

    private void ensureTextProps() {
        if (this.textProps == null) {
            // Text props receive the owner itself rather than the resolved chart model.
            this.textProps = new TextProps(this.owner, this);
            NumberUtil4 chartSeries;
            ShapeInfo chartGroup;
            if (this.owner != null && (chartSeries = ObjectLookup.castOrNull(this.owner, NumberUtil4.class)) != null && (chartGroup = chartSeries.getChartGroup()) != null && chartGroup.peekSeriesDefaults() != null && chartGroup.peekSeriesDefaults().peekTextProps() != null) {
                this.textProps.copyFrom(chartGroup.peekSeriesDefaults().peekTextProps(), null);
            }
        }
    }

    /**
     * Walks from the owner to its parent chart: a CellRef2 through its series and chart
     * collection, a NumberUtil4 through its chart collection, and a ShapeInfo directly; a null or
     * other owner gives null.
     */
    ChartModel resolveContext() {
        if (this.owner == null) {
            return null;
        }
        return this.owner instanceof CellRef2 ? ((CellRef2) this.owner).getSeries().getChartCollection().getParentChart() : (this.owner instanceof NumberUtil4 ? ((NumberUtil4) this.owner).getChartCollection().getParentChart() : (this.owner instanceof ShapeInfo ? ((ShapeInfo) this.owner).getParentChart() : null));
    }

    /**
     * Sets up sub-properties for the owner's record type; types not listed change nothing.
     */
    void dispatchType() {
        switch (this.getRecordType()) {
            default: {
                break;
            }
            case 12: {
                this.ensureFillProps();
                this.getTextProps().applyType(this.getRecordType());
                break;
            }
            case 60: {
                // Type 60 disables fill, then falls through to apply its type to the text props
                // like 37, 38, 39 and 57.
                this.getFillProps().setEnabled(false);
            }
            case 37: 
            case 38: 
            case 39: 
            case 57: {
                this.getTextProps().applyType(this.getRecordType());
                break;
            }
            case 35: 
            case 36: 
            case 47: 
            case 48: {
                // These types replace any existing picture props with a new one.
                this.pictureProps = new PictureProps(this);
                break;
            }
            case 13: {
                // Type 13 marks the shape hidden with bit 1 but, unlike setHidden, leaves active
                // unchanged.
                this.hidden = true;
                this.setBit1(true);
                this.ensureFillProps();
                this.ensureLineProps();
                this.getTextProps().applyType(this.getRecordType());
                break;
            }
            case 61: 
            case 62: {
                // Types 61 and 62 set the flag with bit 2, again without touching active.
                this.flag = true;
                this.setBit2(true);
                this.ensureFillProps();
                this.getTextProps().applyType(this.getRecordType());
                break;
            }
            case 44: {
                this.pictureProps = new PictureProps(this);
                this.pictureProps.setType(0);
                break;
            }
            case 64: {
                this.ensureFillProps();
                this.getTextProps().applyType(this.getRecordType());
            }
        }
    }

    ShapeProperties(Object object) {
        this.owner = object;
    }

    Object getOwner() {
        return this.owner;
    }

    /**
     * Scalar state and the data array reference are taken as they are; sub-properties are copied
     * only where the source has them, and any this instance already holds stay when the source has
     * none.
     */
    void copyFrom(ShapeProperties shapeProperties, ReferenceMapper referenceMapper) {
        this.flagBits = shapeProperties.flagBits;
        this.hidden = shapeProperties.hidden;
        this.flag = shapeProperties.flag;
        this.selected = shapeProperties.selected;
        this.type = shapeProperties.type;
        this.typeSet = shapeProperties.typeSet;
        this.active = shapeProperties.active;
        this.locked = shapeProperties.locked;
        if (shapeProperties.lineProps != null) {
            // The source's values are copied over whatever ensureLineProps may have seeded from
            // series defaults.
            this.ensureLineProps();
            this.lineProps.copyFrom(shapeProperties.lineProps, referenceMapper);
        }
        if (shapeProperties.fillProps != null) {
            this.ensureFillProps();
            this.fillProps.copyFrom(shapeProperties.fillProps, referenceMapper);
        }
        if (shapeProperties.textProps != null) {
            this.ensureTextProps();
            this.textProps.copyFrom(shapeProperties.textProps, referenceMapper);
        }
        if (shapeProperties.pictureProps != null) {
            this.pictureProps = new PictureProps(this);
            this.pictureProps.copyFrom(shapeProperties.pictureProps);
        }
        this.data = shapeProperties.data;
        // A null or empty source list leaves this instance's children as they were; otherwise the
        // new list holds the same elements.
        if (shapeProperties.children != null && shapeProperties.children.size() > 0) {
            this.children = new ArrayList();
            for (int i = 0; i < shapeProperties.children.size(); ++i) {
                ListUtil.add(this.children, shapeProperties.children.get(i));
            }
        }
    }

    void disable(Object object) {
        this.active = false;
    }

    void setActive(boolean value) {
        this.active = value;
    }

    boolean isActive() {
        if (this.active) {
            return true;
        }
        return false;
    }

    /**
     * A NumberUtil4 owner gives its chart type code, a CellRef2 its reference type and a ShapeInfo
     * its type; any other or null owner gives 14.
     */
    int getRecordType() {
        if (this.owner instanceof NumberUtil4) {
            return ((NumberUtil4) this.owner).getChartTypeCode();
        }
        if (this.owner instanceof CellRef2) {
            return ((CellRef2) this.owner).getRefType();
        }
        if (this.owner instanceof ShapeInfo) {
            return ((ShapeInfo) this.owner).getType();
        }
        return 14;
    }

    /**
     * Makes getDefaultSize return typeCode from now on.
     */
    void setTypeCode(int typeCode) {
        this.typeSet = true;
        this.type = typeCode;
    }

    /**
     * Sets bit 2 even when value is false, and clears active.
     */
    void setFlagged(boolean value) {
        this.flag = value;
        this.flagBits |= 2;
        this.setActive(false);
    }

    /**
     * An explicit type wins; otherwise record types 9-11 and 17-20 give 0, 28-34 give 3, 50-56
     * give 1 and 21-27 give 4, so type 30 gives 3, and any other type falls back to the stored
     * type, which is 0 unless set.
     */
    public int getDefaultSize() {
        if (this.typeSet) {
            return this.type;
        }
        switch (this.getRecordType()) {
            case 9: 
            case 10: 
            case 11: 
            case 17: 
            case 18: 
            case 19: 
            case 20: {
                return 0;
            }
            case 28: 
            case 29: 
            case 30: 
            case 31: 
            case 32: 
            case 33: 
            case 34: {
                return 3;
            }
            case 50: 
            case 51: 
            case 52: 
            case 53: 
            case 54: 
            case 55: 
            case 56: {
                return 1;
            }
            case 21: 
            case 22: 
            case 23: 
            case 24: 
            case 25: 
            case 26: 
            case 27: {
                return 4;
            }
        }
        return this.type;
    }

    void setBit2(boolean value) {
        this.flagBits = value ? (this.flagBits |= 2) : (this.flagBits &= 65533);
    }

    int getType() {
        return this.type;
    }

    /**
     * Sets bit 1 even when value is false, and clears active.
     */
    void setHidden(boolean value) {
        this.hidden = value;
        this.flagBits |= 1;
        this.setActive(false);
    }

    ActorHandle getLineProps() {
        this.ensureLineProps();
        return this.lineProps;
    }

    void setBit1(boolean value) {
        this.flagBits = value ? (this.flagBits |= 1) : (this.flagBits &= 65534);
    }

    ChartElement2 getFillProps() {
        this.ensureFillProps();
        return this.fillProps;
    }

    /**
     * Unlike setHidden and setFlagged, this sets no flag bit.
     */
    void setSelected(boolean value) {
        this.selected = value;
        this.setActive(false);
    }

    ChartElement2 peekFillProps() {
        return this.fillProps;
    }

    ActorHandle peekLineProps() {
        return this.lineProps;
    }

    /**
     * Does not create picture props; getOrCreatePicture does that.
     */
    PictureProps getPictureProps() {
        return this.pictureProps;
    }

    TextProps getTextProps() {
        this.ensureTextProps();
        return this.textProps;
    }

    TextProps peekTextProps() {
        return this.textProps;
    }

    PictureProps getOrCreatePicture() {
        if (this.pictureProps == null) {
            this.pictureProps = new PictureProps(this);
        }
        return this.pictureProps;
    }

    boolean isGrouped() {
        return this.flag;
    }

    boolean isBit2Set() {
        return (this.flagBits & 65535 & 2) != 0;
    }

    boolean isHidden() {
        return this.hidden;
    }

    boolean isBit1Set() {
        return (this.flagBits & 65535 & 1) != 0;
    }

    boolean isSelected() {
        return this.selected;
    }
}
