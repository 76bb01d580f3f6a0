package app.core;

public class Options extends DrawCommand2 implements Holder, Transformable2, KeyPairSource, Cloneable {
    private boolean enabled;
    private FloatMatrix options;
    private PathSegments transform;
    private Transformable clip;
    private boolean strict;
    private boolean finished;
    private MeshShader shader;

    /**
     * Only options and transform get fresh copies, and only when non-null. Other fields stay as
     * dst already has them.
     */
    public final Options copyInto(Options dst) {
        if (options != null) {
            dst.options = options.copy();
        }
        if (transform != null) {
            dst.transform = transform.copy();
        }
        return dst;
    }

    public final void setClip(Transformable clip) {
        this.clip = clip;
    }

    /**
     * Object.clone is shallow, so nested objects stay shared with this instance.
     */
    public final Options copy() {
        return (Options) cloneObject();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isStrict() {
        return strict;
    }

    /** Same as {@link #setClip(Transformable)}: the hyperlink the group's area is (a NamedValue3). */
    public final void setNamedValue(NamedValue3 link) {
        setClip(link);
    }

    public final Transformable getClip() {
        return clip;
    }

    @Override
    public final FloatMatrix getCurrent() {
        return options;
    }

    @Override
    public final void setCurrent(FloatMatrix options) {
        this.options = options;
    }

    /** Same as {@link #getCurrent()}: the group's transform, or null. */
    public final FloatMatrix getTransform() {
        return getCurrent();
    }

    /** Same as {@link #setCurrent(FloatMatrix)}: sets the group's transform. */
    public final void setTransform(FloatMatrix matrix) {
        setCurrent(matrix);
    }

    /** Same as {@link #getCurrent()}. */
    public final FloatMatrix getMatrix() {
        return getCurrent();
    }

    /** Same as {@link #setCurrent(FloatMatrix)}. */
    public final void setMatrix(FloatMatrix matrix) {
        setCurrent(matrix);
    }

    /** Same as {@link #setTransform(PathSegments)}: the path the group's content is clipped to. */
    public final void setClipPath(PathSegments clipPath) {
        setTransform(clipPath);
    }

    @Override
    public final PathSegments getPublicKey() {
        return transform;
    }

    @Override
    public final void setTransform(PathSegments transform) {
        this.transform = transform;
    }

    /**
     * The class implements Cloneable, so the exception is not expected. It is wrapped unchecked.
     */
    @Override
    protected final Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Document copyState() {
        Options options = (Options) super.copyState();
        // The state copy gets its own options and transform so that edits do not reach this
        // instance.
        copyInto(options);
        return options;
    }

    @Override
    public final void accept(ContentVisitor contentVisitor) {
        // The begin and end calls bracket the children visited by super.accept.
        contentVisitor.setInput(this);
        contentVisitor.beginOptions(this);
        super.accept(contentVisitor);
        contentVisitor.endOptions(this);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setStrict(boolean strict) {
        this.strict = strict;
    }

    /**
     * Marks an outermost group (one no other group holds) as complete once its content is drawn
     * (HtmlContext.endGroup); nothing is added to it afterwards.
     */
    public final void finish() {
        finished = true;
    }

    /**
     * Moves the children of other, in their order, to the end of this group (GradientPaintFactory
     * merges each shadow layer it renders into one result). A null group adds nothing.
     */
    public final void merge(Options other) {
        if (other == null || other == this) {
            return;
        }
        java.util.List<Document> moved = new java.util.ArrayList<>();
        for (int i = 0; i < other.size(); i++) {
            moved.add(other.get(i));
        }
        other.clear();
        addItems(moved);
    }

    /**
     * Drops the clip a copied group carries over from its original, so the copy draws unclipped
     * (ShapeEffectHandler.copyNode clears the clip path the same way just before).
     */
    public final void resetState() {
        this.clip = null;
    }

    /**
     * Adds next as the last child group of this one; the output tree of a renderer grows one
     * nested group per state pushed (ShapeRenderer4.pushState).
     */
    public final void setNext(Options next) {
        add(next);
    }

    /** The group holding this one (the entry to step back to when a state is popped); null at the root. */
    public final DrawCommand2 getPrevious() {
        return parent();
    }

    /** Adds the drawn nodes, in their order, as children of this group; null entries are skipped. */
    public final void applyTo(Document[] nodes) {
        for (Document node : nodes) {
            if (node != null) {
                add(node);
            }
        }
    }

    /** How deep the group is nested: 0 for a group no other group holds. */
    public final int getDepth() {
        int depth = 0;
        for (DrawCommand2 holder = parent(); holder != null; holder = holder.parent()) {
            depth++;
        }
        return depth;
    }

    /** The child at the index, which must be a group of its own. */
    public final Options getElement(int index) {
        return (Options) get(index);
    }

    /** The one drawing the group wraps: its first child, or null when it is empty. */
    public final Document getContent() {
        return size() > 0 ? get(0) : null;
    }

    /** Makes the drawing the only child of the group. */
    public final void setContent(Document content) {
        clear();
        add(content);
    }

    /**
     * The mesh shading the group paints over its clip before its children (an EMF triangle
     * gradient fill), or null.
     */
    public final MeshShader getShader() {
        return shader;
    }

    public final void setShader(MeshShader shader) {
        this.shader = shader;
    }
}
