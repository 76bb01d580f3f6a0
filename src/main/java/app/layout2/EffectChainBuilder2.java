package app.layout2;

import app.core.Options;

/**
 * The effect chain for a text run's shadow, glow and inner shadow (ShadowRenderer2): the same
 * chain as EffectChainBuilder, with the text context level.
 */
final class EffectChainBuilder2 {
    private EffectChainBuilder2() {
    }

    /**
     * With finished set, the renderers treat the layout as done (ImageRenderer2.isDone), so the
     * effect bounds follow the content.
     */
    static Options applyWithFlag(StyleCollection2 effects, Options content, ElementContext4 owner, boolean finished) {
        return EffectChainBuilder.applyEffects(effects, content, owner, null, 3, finished);
    }
}
