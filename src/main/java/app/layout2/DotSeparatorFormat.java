package app.layout2;

/**
 * Uses default paren characters, '.' as the separator, and 1 as the third argument.
 */
final class DotSeparatorFormat extends SeparatorFormat {
    DotSeparatorFormat() {
        super(ParenChars.DEFAULT, '.', 1);
    }
}
