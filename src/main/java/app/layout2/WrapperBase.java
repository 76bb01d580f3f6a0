package app.layout2;

import app.core.Options;

/**
 * An effect layer that adds nothing to the drawing: the content passes through unchanged. Effects
 * the renderer does not draw (such as a fill overlay) are wrapped in it, so the effect chain keeps
 * one layer per effect.
 */
abstract class WrapperBase extends ImageRenderer2 {
    protected WrapperBase(LayoutContext3 context) {
        super(context);
    }

    @Override
    public final Options apply(Options content) {
        return content;
    }
}
