package app.layout2;

/**
 * The extent, position and inset objects are created once and never replaced. Their getters return
 * these live objects, and copyFrom writes into them in place.
 */
class ShapeState extends ListLevelRule {
    private Bounds4 extentState;
    private StylePair positionState;
    private Bounds4 insetState;
    private String shapeName;

    private int zOrder;
    private int angle;
    private int scale;

    private boolean fallback;
    private boolean hidden;
    private boolean behindText;
    private boolean lockPosition;
    private boolean lockAspect;
    private boolean wrapEnabled;

    private DocumentProperties paragraphProps;
    private RunSource contentStyle;
    private int dropCapLength;
    private boolean dropCapWholeWord;
    private int shapeSetting;
    private boolean autoWidth;

    /**
     * By default the angle is -1 and the scale is 1.
     */
    ShapeState() {
        this.extentState = new Bounds4();
        this.positionState = new StylePair();
        this.insetState = new Bounds4();
        this.angle = -1;
        this.scale = 1;
        this.fallback = false;
        this.wrapEnabled = false;
    }

    final void setShapeName(String name) {
        shapeName = name;
    }

    final void setWrapEnabled(boolean enabled) {
        wrapEnabled = enabled;
    }

    final void setLockPosition(boolean locked) {
        lockPosition = locked;
    }

    final void setLockAspect(boolean locked) {
        lockAspect = locked;
    }

    final void setHidden(boolean hiddenValue) {
        hidden = hiddenValue;
    }

    // Marks whether the state is a fallback.
    final void setFallback(boolean value) {
        fallback = value;
    }

    final void setBehindText(boolean behind) {
        behindText = behind;
    }

    final boolean isWrapEnabled() {
        return wrapEnabled;
    }

    final boolean isLockPosition() {
        return lockPosition;
    }

    final boolean isLockAspect() {
        return lockAspect;
    }

    final boolean isHidden() {
        return hidden;
    }

    final int getAngle() {
        return angle;
    }

    final boolean isFallback() {
        return fallback;
    }

    final int getScale() {
        return scale;
    }

    final Bounds4 getInsetState() {
        return insetState;
    }

    final Bounds4 getExtentState() {
        return extentState;
    }

    final StylePair getPositionState() {
        return positionState;
    }

    final boolean isBehindText() {
        return behindText;
    }

    /**
     * Only the extent, position and inset values are copied. Flags, name, z-order, angle and scale
     * stay unchanged.
     */
    final void copyFrom(ShapeState other) {
        copyExtentFrom(other.extentState);
        copyPositionFrom(other.positionState);
        copyInsetFrom(other.insetState);
    }

    final void setAngle(int value) {
        angle = value;
    }

    final void setScale(int value) {
        scale = value;
    }

    /**
     * The paragraph properties of the style (style:paragraph-properties), null until one is read.
     */
    final DocumentProperties getParagraphProps() {
        return paragraphProps;
    }

    final DocumentProperties getOrCreateParagraphProps() {
        if (paragraphProps == null) {
            paragraphProps = new DocumentProperties();
        }
        return paragraphProps;
    }

    /**
     * The run properties the style gives its paragraphs' text, null when it gives none. Replaced
     * by ListLevelRule.getContentStyle, which the text properties importer fills.
     */
    private RunSource getOwnContentStyle() {
        return contentStyle;
    }

    /**
     * The number of leading characters of a drop cap (style:drop-cap length); 0 when there is none.
     */
    final int getDropCapLength() {
        return dropCapLength;
    }

    final void setDropCapLength(int length) {
        dropCapLength = length;
    }

    /**
     * Whether the drop cap takes the whole first word (length="word").
     */
    final boolean isDropCapWholeWord() {
        return dropCapWholeWord;
    }

    final void setDropCapWholeWord(boolean wholeWord) {
        dropCapWholeWord = wholeWord;
    }

    /**
     * Whether the style restarts the page numbering (style:page-number), which starts a new section.
     */
    final boolean isRetained() {
        return shapeName != null && !shapeName.isEmpty();
    }

    /**
     * The text direction code (key 3050: 1 tb-rl, 4 lr-tb-v, 5 tb-rl-v) of a vertical
     * style:writing-mode; 0 for horizontal text.
     */
    final int getShapeSetting() {
        return shapeSetting;
    }

    final void setShapeSetting(int textDirection) {
        shapeSetting = textDirection;
    }

    /**
     * Whether the first line indent is automatic (style:auto-text-indent): the paragraph then takes
     * the width of its text start as the indent.
     */
    final boolean hasAutoWidth() {
        return autoWidth;
    }

    final void setAutoWidth(boolean value) {
        autoWidth = value;
    }

    final int getZOrder() {
        return zOrder;
    }

    final String getShapeName() {
        return shapeName;
    }

    final void setZOrder(int value) {
        zOrder = value;
    }

    private void copyExtentFrom(Bounds4 source) {
        extentState.setLeft(source.getLeft());
        extentState.setWidth(source.getWidth());
        extentState.setTop(source.getTop());
        extentState.setHeight(source.getHeightValue());
    }

    /**
     * Both values of the styles part (left/right margins) and the scripts part (top/bottom) are carried over.
     */
    private void copyPositionFrom(StylePair source) {
        positionState.getStyles().setFirstValue(source.getStyles().getFirstValue());
        positionState.getStyles().setSecondValue(source.getStyles().getSecondValue());
        positionState.getScripts().setFirstValue(source.getScripts().getFirst());
        positionState.getScripts().setSecondValue(source.getScripts().getSecond());
    }

    private void copyInsetFrom(Bounds4 source) {
        insetState.setLeft(source.getLeft());
        insetState.setWidth(source.getWidth());
        insetState.setTop(source.getTop());
        insetState.setHeight(source.getHeightValue());
    }
}
