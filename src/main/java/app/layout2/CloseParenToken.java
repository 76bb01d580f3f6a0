package app.layout2;

/** Token for a closing parenthesis. */
final class CloseParenToken extends NumberFormatBase {

  CloseParenToken() {
    // Every instance is built with the same arguments, so all closing tokens are alike.
    super(ParenChars.CLOSING, ')', 2);
  }
}
