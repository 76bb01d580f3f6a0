package app.layout2;

/**
 * Style property registered under the name "-aw-border-right-width".
 */
final class RightBorderWidthProperty extends AbstractKeywordRule {
    RightBorderWidthProperty() {
        super("-aw-border-right-width");
    }
}
