/*
 * A mutable holder of per-tool settings and display state, exposed through getter and setter
 * pairs, several of which read and write differently named fields. getBrush lazily builds a
 * TextRun from the Workbook2 stored by setOwner, and setIndex also raises the changed flag.
 */
package app.layout;

import java.util.HashMap;

class ToolSettings {
    private String title;
    private boolean locked;
    private boolean hidden;
    private String tooltip;
    String imageHash;
    private double width;
    private String caption;
    private Workbook2 model;
    TextRun drawing;
    private int shapeId;
    boolean fullRefresh;
    private boolean ratioKept;
    private double height;
    private String label = null;
    String oneCellAnchor = null;
    String location = null;
    private boolean dirty = false;
    private boolean selected = false;
    private boolean widthInvalid = false;
    private String key = null;
    private int position = 0;
    private String path = null;
    /**
     * Defaults to 6 and is returned by getSize.
     */
    private int fontSize = 6;
    private boolean loaded = false;
    private boolean showAllShapes = true;
    /**
     * -1.0 until setLimit is called; getLimit reads it.
     */
    private double margin = -1.0d;
    boolean protect = true;
    HashMap map = new HashMap();
    boolean changed = false;
    /**
     * Defaults to 8 and is exposed through getMaxSize and setMaxSize.
     */
    private int calibrationCode = 8;

    String getLabel() {
        return this.label;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    int getSize() {
        return this.fontSize;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    String getCaption() {
        return this.caption;
    }

    /**
     * Created on the first call from the model given to setOwner, so setOwner must come first for
     * the run to get a model. Later setOwner calls leave an already built run unchanged.
     */
    TextRun getBrush() {
        if (this.drawing == null) {
            this.drawing = new TextRun(this.model, 1, false);
        }
        return this.drawing;
    }

    /**
     * loaded backs isActive and setActive.
     */
    boolean isActive() {
        return this.loaded;
    }

    /**
     * showAllShapes backs isVisible and is true by default.
     */
    boolean isVisible() {
        return this.showAllShapes;
    }

    /**
     * shapeId backs getCount and setCount.
     */
    int getCount() {
        return this.shapeId;
    }

    double getLimit() {
        return this.margin;
    }

    /**
     * ratioKept backs isEnabled and setEnabled.
     */
    boolean isEnabled() {
        return this.ratioKept;
    }

    /**
     * getZoom and setZoom read and write width, while getRatio and setRatio use height.
     */
    double getZoom() {
        return this.width;
    }

    double getRatio() {
        return this.height;
    }

    int getMaxSize() {
        return this.calibrationCode;
    }

    String getTitle() {
        return this.title;
    }

    boolean isLocked() {
        return this.locked;
    }

    boolean isHidden() {
        return this.hidden;
    }

    String getTooltip() {
        return this.tooltip;
    }

    void setLimit(double d) {
        this.margin = d;
    }

    void setIndex(int i) {
        // Only this setter marks changed; the other setters leave it untouched.
        this.position = i;
        this.changed = true;
    }

    void setOwner(Workbook2 sheetModel2) {
        this.model = sheetModel2;
    }

    void setKey(String str) {
        this.key = str;
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    boolean isDirty() {
        return this.dirty;
    }

    void setZoom(double d) {
        this.width = d;
    }

    void setSize(int i) {
        this.fontSize = i;
    }

    void setPath(String str) {
        this.path = str;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    boolean isSelected() {
        return this.selected;
    }

    void setRatio(double d) {
        this.height = d;
    }

    void setCount(int i) {
        this.shapeId = i;
    }

    /**
     * setTitle writes label, which getLabel returns. getTitle returns title, which setLabel
     * writes, so a value passed to setTitle is not seen by getTitle.
     */
    void setTitle(String str) {
        this.label = str;
    }

    /**
     * Stored in widthInvalid, the field that isAnimated returns.
     */
    void setAnimated(boolean animated) {
        this.widthInvalid = animated;
    }

    boolean isAnimated() {
        return this.widthInvalid;
    }

    String getKey() {
        return this.key;
    }

    void setMaxSize(int i) {
        this.calibrationCode = i;
    }

    void setCaption(String str) {
        this.caption = str;
    }

    void setActive(boolean active) {
        this.loaded = active;
    }

    int getIndex() {
        return this.position;
    }

    void setLabel(String str) {
        this.title = str;
    }

    void setVisible(boolean visible) {
        this.showAllShapes = visible;
    }

    String getPath() {
        return this.path;
    }

    void setTooltip(String str) {
        this.tooltip = str;
    }

    void setEnabled(boolean enabled) {
        this.ratioKept = enabled;
    }
}
