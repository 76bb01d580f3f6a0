/*
 * Keyword rule whose only content is the name -aw-border-insidev-width passed to its base.
 */
package app.layout2;

final class BorderInsideVWidthProperty extends AbstractKeywordRule {

    BorderInsideVWidthProperty() {
        super("-aw-border-insidev-width");

    }
}
