/*
 * Number format that passes ParenChars.UPPER_ROMAN, '.' and 1 to NumberFormatBase.
 */
package app.layout2;

final class DotSeparatorFormat extends NumberFormatBase {
    DotSeparatorFormat() {
        super(ParenChars.UPPER_ROMAN, '.', 1);
    }
}
