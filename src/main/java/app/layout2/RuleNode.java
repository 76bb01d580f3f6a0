package app.layout2;

import app.core.Rectangle;

/**
 * A horizontal rule of a laid-out line (such as a separator span): the page renderer strokes one
 * thin black line across its bounds.
 */
final class RuleNode extends TextRunBase {
    RuleNode(LayoutEntity node) {
        super(node);
    }

    /**
     * The rectangle the rule spans, in points: the bounds of the run.
     */
    final Rectangle getRuleBounds() {
        return this.getBounds();
    }

    @Override
    final void accept(NodeVisitor6 visitor) {
        visitor.visitRule(this);
    }
}
