/*
 * Letter numbering built from ParenChars.DEFAULT with a ')' symbol and 4.
 */
package app.layout2;

final class ParenthesisSymbol
extends LetterNumbering {
    ParenthesisSymbol() {
        super(ParenChars.DEFAULT, ')', 4);
    }
}
