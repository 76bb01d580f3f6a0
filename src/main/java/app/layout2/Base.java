package app.layout2;

/**
 * Style property registered under the name "border-left-style".
 */
final class Base extends StyleBase {
    Base() {
        super("border-left-style");
    }
}
