/*
 * A content rule that matches at a query position when parseText succeeds there, the position is
 * not the end of a non-empty query, and the body text is blank. It accepts no children and treats
 * no character as a space.
 */
package app.layout2;

import app.core.StringUtils3;

final class WordEndRule extends ContentNode2 {

  @Override
  final boolean matchesAt(String query,
      int position) {
    boolean first = parseText(query,position);
    if(!first) {
      return false;
    }
    //No match at the end of a non-empty query
    boolean last = position > 0
      && position == query.length();
    if(last) {
      return false;
    }
    boolean blank = StringUtils3.
        isBlank(getBodyText());
    return blank;
  }

  @Override
  protected final boolean isSpace(char bi) {
    return false;
  }

  @Override
  final int getKind() {
    return 0;
  }

  @Override
  final byte getType() {
    return 11;
  }

  @Override
  final boolean canContain(ContentNode2 expression) {
    return false;
  }

}
