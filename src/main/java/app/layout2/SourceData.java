package app.layout2;

/**
 * The layout options of a document: what the page layout shows and who hears about its
 * progress. The document keeps one and copies it with itself.
 */
public class SourceData {
    private boolean enabled;
    private int depth;
    private int zOrder;
    private boolean clean;
    private SourceListener listener;
    private SaveOptions2 options = new SaveOptions2();
    private StyleContext revisionOptions = new StyleContext();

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
        copy.listener = this.listener;
        copy.options = new SaveOptions2(this.options.getSaveFormat());
        copy.options.setHeadings(this.options.getHeadings());
        copy.options.setActive(this.options.isActive());
        return copy;
    }
}
