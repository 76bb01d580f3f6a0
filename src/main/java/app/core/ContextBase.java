package app.core;

public abstract class ContextBase {
    private ResourceSaver parent;

    protected ContextBase(ResourceSaver parent) {
        this.parent = parent;
    }

    public final ResourceSaver getParent() {
        return parent;
    }

    /**
     * Read through the parent on each call, so parent must be non-null.
     */
    public final XmlWriter2 getState() {
        return parent.getOptions();
    }

    /**
     * The XML writer the output goes to; the same writer as {@link #getState()} unless a subclass
     * writes elsewhere.
     */
    protected XmlWriter2 getWriter() {
        return parent.getOptions();
    }

}
