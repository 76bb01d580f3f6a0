package app.layout2;

/**
 * The layout options of a document: what the page layout shows and who hears about its
 * progress. The document keeps one and copies it with itself.
 */
public class SourceData {
    private boolean enabled;
    private int depth;
    private int zOrder;
    private int mode;
    private boolean clean;
    private SourceListener listener;
    private SaveOptions2 options = new SaveOptions2();
    private StyleContext revisionOptions = new StyleContext();
    private boolean paginated = true;
    private boolean compact;
    private boolean fixed;
    private boolean spaceEnabled = true;
    private boolean compatibilityMode;
    private boolean tracked;
    private boolean disabled;
    private boolean ready = true;
    private boolean simple;
    private boolean lastRun;
    private boolean keepWhole;
    /** Whether text is cased without its run's culture (see self); nothing sets it, so false. */
    private boolean cultureFree;
    /** The visibility marker of the node being drawn (see getNode); nothing sets it, so null. */
    private Object markerNode;

    public SourceData() {
    }

    /**
     * Whether the layout is being built on demand (for example while a shape is measured).
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * The index of the page the layout starts at.
     */
    public int getDepth() {
        return this.depth;
    }

    public void setDepth(int value) {
        this.depth = value;
    }

    /**
     * The z-order the render contexts of the layout start with.
     */
    public int getZOrder() {
        return this.zOrder;
    }

    public void setZOrder(int value) {
        this.zOrder = value;
    }

    /**
     * How digits in laid out text are shaped: 0 keeps ASCII digits, 1 Arabic-Indic, 2 Eastern
     * Arabic-Indic, 3 by context (see DigitMapper).
     */
    public int getMode() {
        return this.mode;
    }

    public void setMode(int value) {
        this.mode = value;
    }

    /**
     * Whether the last layout pass left the document state untouched.
     */
    final boolean isClean() {
        return this.clean;
    }

    final void setClean(boolean value) {
        this.clean = value;
    }

    /**
     * The listener of layout events, or null.
     */
    public SourceListener getListener() {
        return this.listener;
    }

    public void setListener(SourceListener value) {
        this.listener = value;
    }

    /**
     * The options the layout pass works with.
     */
    public SaveOptions2 getOptions() {
        return this.options;
    }

    /**
     * How revisions (inserted, deleted, formatted and moved text) are shown in the layout.
     */
    public StyleContext getRevisionOptions() {
        return this.revisionOptions;
    }

    /**
     * Whether the text is broken into pages; false lays the document out as one continuous flow
     * (web layout), where breaks never move back to an earlier paragraph.
     */
    final boolean isPaginated() {
        return this.paginated;
    }

    final void setPaginated(boolean value) {
        this.paginated = value;
    }

    /**
     * Whether table rows are laid out compact: cells get no end gap and the first run of a row
     * needs no spacer.
     */
    final boolean isCompact() {
        return this.compact;
    }

    final void setCompact(boolean value) {
        this.compact = value;
    }

    /**
     * Whether the layout is fixed (as for a fixed-page export): symbols other than code 10782 keep
     * their own glyphs instead of being replaced.
     */
    final boolean isFixed() {
        return this.fixed;
    }

    final void setFixed(boolean value) {
        this.fixed = value;
    }

    /**
     * Whether spaces take the width the font gives them (otherwise a plain space width is used).
     */
    final boolean isSpaceEnabled() {
        return this.spaceEnabled;
    }

    final void setSpaceEnabled(boolean value) {
        this.spaceEnabled = value;
    }

    /**
     * Whether the layout follows the older Word versions' rules, where the height of a primary node
     * counts only when its font matches the previous one.
     */
    final boolean isCompatibilityMode() {
        return this.compatibilityMode;
    }

    final void setCompatibilityMode(boolean value) {
        this.compatibilityMode = value;
    }

    /**
     * Whether layout updates are tracked: floating boxes are then always given a marker.
     */
    final boolean isTracked() {
        return this.tracked;
    }

    final void setTracked(boolean value) {
        this.tracked = value;
    }

    /**
     * Whether revision tracking of the layout walk is off: no revision labels are made and node
     * text is taken as it stands.
     */
    final boolean isDisabled() {
        return this.disabled;
    }

    final void setDisabled(boolean value) {
        this.disabled = value;
    }

    /**
     * Whether charts of section types 2 and 4 are built in the layout walk.
     */
    final boolean isReady() {
        return this.ready;
    }

    final void setReady(boolean value) {
        this.ready = value;
    }

    /**
     * Whether runs are laid out in the simple mode, where every non-empty run may hold content.
     */
    final boolean isSimple() {
        return this.simple;
    }

    final void setSimple(boolean value) {
        this.simple = value;
    }

    /**
     * Whether the run being laid out is the last of the layout pass, so a breaking pair never looks
     * ahead to the next block.
     */
    final boolean isLastRun() {
        return this.lastRun;
    }

    final void setLastRun(boolean value) {
        this.lastRun = value;
    }

    /**
     * Whether digits in right-to-left text keep the form the digit mode gives them, without the
     * contextual shaping by the run's language.
     */
    final boolean isKeepWhole() {
        return this.keepWhole;
    }

    final void setKeepWhole(boolean value) {
        this.keepWhole = value;
    }

    /**
     * Whether laid out text is upper-cased without the culture of its run (TextRun4 then uses a
     * tag no culture has). False: nothing in the tree turns it on.
     */
    final boolean self() {
        return this.cultureFree;
    }

    /**
     * The node whose visibility mode (ModeMarker) decides whether page fields are drawn, or null
     * (the fields are then drawn). Nothing in the tree sets one.
     */
    final Object getNode() {
        return this.markerNode;
    }

    /**
     * Forgets what the last layout pass left behind.
     */
    final void reset() {
        this.clean = false;
        this.enabled = false;
    }

    /**
     * Forgets what the last layout pass over the document left behind.
     */
    final void reset(Document document) {
        this.reset();
    }

    /**
     * Takes over the settings a document is loaded with: a fresh load starts a new layout.
     */
    final void applyOptions(Document document, ConfigSource config) {
        this.reset(document);
    }

    /**
     * A copy with the same settings and listener and a copy of the options.
     */
    final SourceData copy() {
        SourceData copy = new SourceData();
        copy.enabled = this.enabled;
        copy.depth = this.depth;
        copy.zOrder = this.zOrder;
        copy.mode = this.mode;
        copy.listener = this.listener;
        copy.paginated = this.paginated;
        copy.compact = this.compact;
        copy.fixed = this.fixed;
        copy.spaceEnabled = this.spaceEnabled;
        copy.compatibilityMode = this.compatibilityMode;
        copy.tracked = this.tracked;
        copy.disabled = this.disabled;
        copy.ready = this.ready;
        copy.simple = this.simple;
        copy.options = new SaveOptions2(this.options.getSaveFormat());
        copy.options.setHeadings(this.options.getHeadings());
        copy.options.setActive(this.options.isActive());
        return copy;
    }
}
