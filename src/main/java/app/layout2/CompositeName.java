package app.layout2;

/**
 * Joins two sources. The key is "a" and "b" as "a_b", and text is concatenated. It matches only
 * when both match, while being a pseudo-element comes from the second alone.
 */
class CompositeName extends FrameSource {
    private BaseNodeAdapter first;
    private FrameSource second;

    CompositeName(BaseNodeAdapter first, FrameSource second) {
        this.first = first;
        this.second = second;
    }

    @Override
    protected final String getName() {
        return this.first.getName() + "_" + this.second.getName();
    }

    @Override
    final SortKey getSortKey() {
        return this.first.getSortKey().plus(this.second.getSortKey());
    }

    @Override
    final String toSelectorText() {
        return this.first.toSelectorText() + this.second.toSelectorText();
    }

    @Override
    final boolean matches(NamedNode node, int index) {
        return this.first.matches(node, index) && this.second.matches(node, index);
    }

    @Override
    final boolean isPseudoElement() {
        return this.second.isPseudoElement();
    }

    final FrameSource getSecond() {
        return this.second;
    }

    final BaseNodeAdapter getFirst() {
        return this.first;
    }
}
