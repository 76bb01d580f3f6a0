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

}
