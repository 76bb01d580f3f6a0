/*
 * Configures LetterNumbering with the open paren characters, ')' and 3.
 */
package app.layout2;

final class ParenRule extends LetterNumbering {
   ParenRule() {
      super(ParenChars.openChars, ')', 3);
   }
}
