package app.layout2;

/**
 * A compound selector: one simple selector (type, class, id, attribute, pseudo-element) or two
 * joined (CompositeName). It is keyed and shown by its selector text and matches one element at a
 * time.
 */
abstract class FrameSource extends PathFactory2 {

    /**
     * The bare name the selector tests: element or class name, attribute name, id.
     */
    @Override
    protected abstract String getName();

    /**
     * The selector as CSS writes it, e.g. "p", ".note", "[lang=en]", "#top" or "::before".
     */
    abstract String toSelectorText();

    /**
     * True when the element matches; mode 2 compares names as prefixes.
     */
    abstract boolean matches(NamedNode node, int mode);

    /**
     * True for a pseudo-element, which may only end a selector.
     */
    boolean isPseudoElement() {
        return false;
    }

    @Override
    protected final String getKeyText() {
        return toSelectorText();
    }

    @Override
    final String getValueText() {
        return toSelectorText();
    }

    @Override
    final AbstractOperation createMatcher(int childChar) {
        return new ClipSegment(this, childChar);
    }

    /**
     * A compound selector is one link of a chain.
     */
    @Override
    final int getLength() {
        return 1;
    }
}
