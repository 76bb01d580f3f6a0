/*
 * Works out the export name of a cell style and which of its property groups differ from what it
 * inherits. prepare runs resolveName first, which may set parent from the style's styleIndex and
 * choose defaultName. It then runs computeChanges, which compares alignment, height, size and
 * flags against the parent or the workbook default style. initDxf uses a fixed name instead and
 * does not look up a parent. Callers read the results from the package fields and getName.
 */
package app.layout;


class StyleNameResolver {
    /**
     * Style names this index reports at position 0 are exported as Default.
     */
    private static final AttributeIndex NORMAL_INDEX = new AttributeIndex("Normal");
    String nodeName;
    MergeInfo mergeInfo;
    boolean changed;
    boolean sizeChanged;
    boolean heightChanged;
    boolean flagsChanged;
    boolean isDxf;
    CellStyle2 source;
    private String styleName;
    private String defaultName;
    private CellStyle2 parent;

    StyleNameResolver(CellStyle2 source2) {
        this.source = source2;
        this.parent = null;
    }

    /**
     * With forceAll, every group and changed are marked. Otherwise a group counts as changed when
     * the style sets it itself, or when a parent exists and a compared value differs from the
     * reference. Without a parent, only the style's own flags matter.
     */
    private void computeChanges(CellStyle2 source2, boolean forceAll) {
        CellStyle2 defaults = source2.getWorkbook().getDefaultStyle();
        // mergeInfo is made for merged styles. For other styles it is made only when a parent
        // exists, the style has a font, and its run is non-empty and does not differ from the
        // parent's run, or from the workbook default font, under the workbook precision.
        if (source2.isMerged()) {
            this.mergeInfo = new MergeInfo(source2.getRun());
        } else if (this.parent != null && source2.getFont() != null) {
            TextRun refRun = this.parent.isMerged() ? this.parent.getRun() : source2.getWorkbook().getDefaultFont();
            if (source2.getRun().getCount() != 0 && !source2.getRun().differs(refRun, source2.getWorkbook().getPrecision(), source2.getWorkbook().getPrecision())) {
                this.mergeInfo = new MergeInfo(source2.getRun());
            }
        }
        this.source = source2;
        // fill returns its results through one-element holder arrays; only the integer result is
        // used.
        int[] intHolder = {0};
        String[] stringHolder = {null};
        source2.fill(intHolder, stringHolder);
        int index = intHolder[0];
        // A node name is set for anonymous styles and when the index departs from the parent's
        // index; otherwise nodeName stays unset.
        if (source2.isAnonymous()) {
            this.nodeName = "N" + index;
        } else if (this.parent != null && index != this.parent.getIndex()) {
            this.nodeName = "N" + index;
        }
        if (forceAll) {
            this.flagsChanged = true;
            this.heightChanged = true;
            this.sizeChanged = true;
        } else {
            // Each group is compared with the parent style, or with the workbook default when the parent doesn't set it.
            this.flagsChanged = this.source.hasAlignment();
            if (!this.flagsChanged && this.parent != null) {
                CellStyle2 reference = this.parent.hasAlignment() ? this.parent : defaults;
                if (source2.getHorizontalAlignment() != reference.getHorizontalAlignment() || source2.getVerticalAlignment() != reference.getVerticalAlignment() || source2.getRotation() != reference.getRotation() || source2.getBorderStyle() != reference.getBorderStyle() || source2.getFontIndex() != reference.getFontIndex() || source2.getFillIndex() != reference.getFillIndex() || source2.getNumberIndex() != reference.getNumberIndex()) {
                    this.flagsChanged = true;
                }
            }
            this.heightChanged = this.source.hasHeight();
            // Height has no value comparison: without its own height, it counts only when the
            // parent sets none either and the style is auto height.
            if (!this.heightChanged && this.parent != null && !this.parent.hasHeight() && source2.isAutoHeight()) {
                this.heightChanged = true;
            }
            this.sizeChanged = this.source.hasWidth();
            if (!this.sizeChanged && this.parent != null) {
                CellStyle2 reference = this.parent.hasWidth() ? this.parent : defaults;
                if (source2.getWidthValue() != reference.getWidthValue() || source2.getHeightValue() != reference.getHeightValue()) {
                    this.sizeChanged = true;
                }
            }
            this.changed = this.source.isChanged();
            // An early return leaves changed as isChanged gave it. Falling through, from forceAll
            // or from differing flags, sets it true.
            if (this.changed || this.parent == null) {
                return;
            }
            CellStyle2 reference = this.parent.isChanged() ? this.parent : defaults;
            if (source2.getFlags() == reference.getFlags()) {
                return;
            }
        }
        this.changed = true;
    }

    /**
     * Returns true only for a named style that becomes Default, which prepare turns into forceAll.
     * Unnamed styles get "ce" plus a label of index. When styleIndex is within the workbook style
     * list, that style becomes the parent, and defaultName becomes "Default" when compare reports
     * 0, else the parent's name. Named styles leave parent and defaultName unchanged.
     */
    private boolean resolveName(CellStyle2 source2, int index) {
        if (source2.getName() != null) {
            this.styleName = source2.getName();
            if (NORMAL_INDEX.indexOf(this.styleName) == 0) {
                this.styleName = "Default";
                return true;
            }
        } else {
            this.styleName = "ce" + TextUtils2.toLabel(index);
            int prev = source2.styleIndex;
            if (prev >= 0 && prev >= 0 && prev < source2.getWorkbook().getStyles().getCount()) {
                this.parent = source2.getWorkbook().getStyles().get(source2.styleIndex);
                if (NORMAL_INDEX.compare(this.parent.getName()) != 0) {
                    setDefaultName(this.parent.getName());
                } else {
                    setDefaultName("Default");
                }
            }
        }
        return false;
    }

    String getName() {
        return this.styleName;
    }

    void prepare(int index) {
        computeChanges(this.source, resolveName(this.source, index));
    }

    void setDefaultName(String name) {
        this.defaultName = name;
    }

    String getDefaultName() {
        return this.defaultName;
    }

    void initDxf(int index) {
        this.styleName = "Dxf" + index;
        this.defaultName = "Default";
        this.isDxf = true;
        computeChanges(this.source, false);
    }
}
