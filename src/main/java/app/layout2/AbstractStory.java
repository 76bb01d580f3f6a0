/*
 * An abstract story node in a node chain. Its static factory maps an integer story kind to a
 * concrete subclass. Each instance keeps a header and a footer entity, which double as its first
 * and last child, and a lazily resolved main span. getMainStory takes the last item of the last
 * container, validates it, caches it and attaches this story to it. releaseMainStory clears that
 * span's style and drops the cache, so the next getMainStory resolves it again. Story type and
 * node layout are delegated to the root container.
 */
package app.layout2;

abstract class AbstractStory extends NodeChain {
    private CompositeLayoutEntity headerStory;
    private CompositeLayoutEntity footerStory;
    private Span mainStory;

    /**
     * Kinds 1 to 17 are accepted, and several share a class: 6 to 11 all build an ElementResolver
     * and 12 to 17 all build a PartReader. Any other value, including 0 or a negative kind, throws
     * IllegalArgumentException.
     */
    static AbstractStory createStory(int kind){
        switch (kind) {
            case 6: return new ElementResolver();
            case 12: return new PartReader();
            case 5: return new LinkResolver();
            case 3: return new StoryVariant();
            case 1: return new TextColumnLayout();
            case 2: return new SecondaryStory();
            case 9: return new ElementResolver();
            case 4: return new ItemContainer();
            case 13: return new PartReader();
            case 10: return new ElementResolver();
            case 16: return new PartReader();
            case 7: return new ElementResolver();
            case 14: return new PartReader();
            case 11: return new ElementResolver();
            case 8: return new ElementResolver();
            case 17: return new PartReader();
            case 15: return new PartReader();
            default:
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: storyType");
        }
    }

    final int getStoryType() {
        // The root container must be a ContainerRenderer, or the cast throws ClassCastException.
        return ((ContainerRenderer)this.getRootContainer()).getLayoutKind();
    }

    @Override LayoutEntity getFooterStory() {
        return footerStory;
    }

    protected final void releaseMainStory() {
        final Span obj = mainStory; //temp var
        // The cached span's style is cleared before the reference is dropped, so a span that is no
        // longer cached carries no style from this story.
        if (obj != null) obj.applyStyle(null);
        mainStory = null;
    }

    @Override LayoutEntity getHeaderStory() {
        return headerStory;
    }

    /**
     * The story's layout entities run from its header story (the first part) to its footer story
     * (the last part): a page's header area (ElementResolver), a note's lines (BalancedTreeBase).
     */
    @Override LayoutEntity getFirstChild() {
        return headerStory;
    }

    @Override LayoutEntity getLastChild() {
        return footerStory;
    }

    protected final Span getMainStory() {
        try {
            if (((ContainerRenderer)this.getRootContainer()).getLayoutKind() != 4 && ((ContainerRenderer)this.getRootContainer()).getLayoutKind() != 2)
            {
                this.getRootContainer();
            }
            if (mainStory == null)
            {
                // The last node must be a ContainerBox whose last item is a BreakElement2;
                // otherwise the cast fails and the exception is rethrown wrapped below.
                BreakElement2 node = (BreakElement2) ((ContainerBox)this.getLast()).getLastItem();
                // validate runs before the span is cached, so if it throws, mainStory stays null
                // and the next call tries again.
                node.validate();
                mainStory = node;
                // The story is attached only on first resolution; later calls return the cached
                // span without attaching again.
                node.attachStory(this);
            }
            return mainStory;
        } catch(Exception e) {
            // Every exception, checked or unchecked, reaches the caller wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    final int getBoxType() { return 2; }

    @Override CompositeLayoutEntity layoutNode(LayoutEntity node) {
        return this.getRootContainer().layoutNode(node);
    }

    @Override void setFooterStory(LayoutEntity value) {
        // The value must be a CompositeLayoutEntity or null; anything else throws
        // ClassCastException. getLastChild returns the same field.
        footerStory = (CompositeLayoutEntity)value;
    }

    @Override void setHeaderStory(LayoutEntity value) {
        // The same cast rule applies here, and getFirstChild returns this field.
        headerStory = (CompositeLayoutEntity)value;
    }
}
