/*
 * Checks and takes apart span text made of a token, either in angle brackets or bare with balanced
 * parentheses, optionally followed by a group in double quotes, single quotes or parentheses.
 * isWellFormedUrl validates such a range. extractBracketedText pulls out the token, getDecodedText
 * unescapes and encodes it, and extractTextAfterKey returns the trimmed, unescaped group after it.
 * The node reports kind 1 and type 9, adopts any child, writes nothing itself, and reads as empty
 * text under a parent of type 7.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.UriUtils;

class SpanMatcher extends ContainerNode2 {

  /**
   * True for a range at least two characters long that starts with '<' and ends in an unescaped
   * '>'. For example "<a>" passes, while "<a\>" fails because of the backslash before the close.
   */
  private static boolean isAngleBracketed(String text, int open, int close) {
    if (close - open + 1 < 2)
      return false;
    if (text.charAt(close - 1) == '\\')
      return false;
    return text.charAt(open) == '<' && text.charAt(close) == '>';
  }

  /**
   * After trailing whitespace is trimmed, an empty range passes and a single character fails.
   * Otherwise the ends must pair, '(' with ')' or a quote with the same quote, with neither end
   * character unescaped inside; e.g. "a' fails because ' does not match ".
   */
  private static boolean isParenthesizedGroup(String text, int open, int close) {
    // skip trailing whitespace
    while (close >= 0 && EscapeUtil.isWhitespace(text.charAt(close)))
      --close;
    int count = close - open + 1;
    if (count <= 0)
      return true;
    if (count < 2)
      return false;
    char first = text.charAt(open);
    if (!isOpeningQuote(first))
      return false;
    if (text.charAt(close - 1) == '\\')
      return false;
    char last = text.charAt(close);
    if (!isClosingQuote(last))
      return false;
    char expected = first;
    if (first == '(')
      expected = ')';
    if (last != expected)
      return false;
    return !EscapeUtil.containsUnescapedChar(text, open + 1, close - 1, first, last);
  }

  /**
   * A bracketed token needs no unescaped brackets inside and no character of code 11 before its
   * close. A token starting with an unclosed '<' fails, and any other token needs balanced
   * parentheses.
   */
  private static boolean isValidToken(String text, int open, int close) {
    if (isAngleBracketed(text, open, close))
      return !EscapeUtil.containsUnescapedChar(text, open + 1, close - 1, '<', '>') && text.substring(open, open - open + close).indexOf(11) < 0;
    if (text.charAt(open) == '<')
      return false;
    return EscapeUtil.hasBalancedParens(text, open, close);
  }

  /**
   * Splits [begin, end] into a token and a trailing group; a blank range counts as well formed. If
   * an unescaped '<' comes at or before the first non-space and has a '>' after it, the token
   * spans them. Otherwise it runs from the first non-space to the next whitespace or to end.
   */
  static boolean isWellFormedUrl(String text, int begin, int end) {
    int lt = EscapeUtil.indexOfUnescaped(text, '<', begin, end);
    int gt = -1;
    if (lt != -1)
      gt = EscapeUtil.indexOfUnescaped(text, '>', lt, end);
    int first = EscapeUtil.indexOfNonWhitespace(text, begin, end);
    int tokenStart = -1;
    if (lt >= 0 && gt >= 0 && lt <= first)
      tokenStart = lt;
    else
      tokenStart = first;
    if (tokenStart == -1)
      return true;
    int tokenEnd = gt;
    if (lt < 0 || gt < 0 || lt > first)
      tokenEnd = EscapeUtil.indexOfWhitespace(text, tokenStart, end);
    if (tokenEnd == -1)
      tokenEnd = end;
    if (!isValidToken(text, tokenStart, tokenEnd))
      return false;
    int afterToken = tokenEnd + 1;
    int afterGap = EscapeUtil.indexOfNonWhitespace(text, afterToken, end);
    // A group starting right after the token is refused only when the range holds no whitespace at
    // all; whatever remains must pass isParenthesizedGroup.
    if (afterGap == afterToken && EscapeUtil.indexOfWhitespace(text, begin, end) < 0)
      return false;
    if (afterGap == -1)
      return true;
    if (!isParenthesizedGroup(text, afterGap, end))
      return false;
    return true;
  }

  private static boolean isClosingQuote(char c) {
    return c == '"' || c == '\'' || c == ')';
  }

  private static boolean isOpeningQuote(char c) {
    return c == '"' || c == '\'' || c == '(';
  }

  /**
   * Returns the content between a leading '<' and its '>', or else the first whitespace-delimited
   * token with one pair of angle brackets stripped. For example "  foo bar" gives first 2 and
   * whitespace at 5, so "foo"; blank text gives "".
   */
  private String extractBracketedText() {
    String text = super.getText();
    int end = text.length() - 1;
    int lt = EscapeUtil.indexOfUnescaped(text, '<', 0, end);
    int gt = -1;
    if (lt != -1)
      gt = EscapeUtil.indexOfUnescaped(text, '>', lt, end);
    int first = EscapeUtil.indexOfNonWhitespace(text, 0, end);
    if (lt >= 0 && gt >= 0 && lt <= first)
      return text.substring(lt + 1, gt - lt - 1 + lt + 1);
    if (first == -1)
      return "";
    int wsPos = EscapeUtil.indexOfWhitespace(text, first, end);
    int last = wsPos - 1;
    // With no whitespace after the token, wsPos is -1, so last would be -2 and falls back to the
    // final index.
    if (last < 0)
      last = end;
    int start = first;
    int stop = last;
    if (isAngleBracketed(text, start, stop)) {
      ++start;
      --stop;
    }
    return text.substring(start, stop - start + 1 + start);
  }

  static boolean isWellFormedBetween(EdgeNode open, EdgeNode close) {
    // Checks the text strictly between open's end and close's start, taking both offsets in open's
    // text.
    return isWellFormedUrl(open.getText(), open.getEnd() + 1, close.getStart() - 1);
  }

  @Override
  final int getKind() {
    return 1;
  }

  @Override
  final boolean matchesAt(String line, int pos) {
    return false;
  }

  @Override
  final byte getType() {
    return 9;
  }

  @Override
  final String getText() {
    // The text is hidden only through this override; the extract methods read super.getText and
    // still see it.
    if (findParentOfType((byte) 7) != null)
      return "";
    return super.getText();
  }

  /**
   * Finds the extracted token in the full text, skips to the whitespace after it, and takes the
   * run from the next non-space to the last non-space. It drops one character at each end, then
   * unescapes and trims. Any step that finds nothing returns "".
   */
  final String extractTextAfterKey() {
    String full = super.getText();
    String key = extractBracketedText();
    if (key.length() == 0)
      return "";
    int idx = StringUtils2.indexOfMode(full, key, SequenceConstants.INDEX_OF_MODE);
    if (idx < 0)
      return "";
    String after = full.substring(idx + key.length() - 1);
    int tokenEnd = after.length() - 1;
    int start = EscapeUtil.indexOfNonWhitespace(after, 0, tokenEnd);
    if (start == -1)
      return "";
    int spaceAt = EscapeUtil.indexOfWhitespace(after, start, tokenEnd);
    if (spaceAt <= 0)
      return "";
    int memberStart = spaceAt + 1;
    memberStart = EscapeUtil.indexOfNonWhitespace(after, memberStart, tokenEnd);
    if (memberStart == -1)
      return "";
    int memberEnd = tokenEnd;
    while (EscapeUtil.isWhitespace(after.charAt(memberEnd)))
      --memberEnd;
    String raw = after.substring(memberStart + 1, memberEnd - memberStart - 1 + memberStart + 1);
    String unescaped = EscapeUtil.unescapeSingleQuoteAndParen(raw);
    return StringUtils2.trim(unescaped);
  }

  final String getDecodedText() {
    // The token is unescaped first and only then passed to UriUtils.encodeIfNeeded.
    String unescaped = EscapeUtil.unescapeChars(extractBracketedText());
    return UriUtils.encodeIfNeeded(unescaped);
  }

  @Override
  final void writeTo(DocumentRenderer writer) {}

  /**
   * Adopts every offered child and always reports success.
   */
  @Override
  final boolean canContain(ContentNode2 child) {
    addChild(child);
    return true;
  }
}
