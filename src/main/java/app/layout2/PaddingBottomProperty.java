package app.layout2;

/**
 * Style property registered under the name "padding-bottom".
 */
final class PaddingBottomProperty extends NumericProperty {
    PaddingBottomProperty() {
        super("padding-bottom");
    }
}
