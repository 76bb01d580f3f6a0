package app.layout2;

/**
 * Registers the top border shorthand of round-trip HTML with its width and style longhands.
 */
final class BorderTopStyleProperty2 extends TwoKeyRule {
    BorderTopStyleProperty2() {
        super("-aw-border-top", "-aw-border-top-width", "-aw-border-top-style");
    }
}
