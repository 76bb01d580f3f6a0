package app.layout2;

/**
 * Style property registered under the name "-aw-border-top-width".
 */
final class AwBorderTopWidthProperty extends AbstractKeywordRule {
    AwBorderTopWidthProperty() {
        super("-aw-border-top-width");
    }
}
