/*
 * Keeps a growing list of string builders with a cursor that selects the current line; currentLine
 * creates any missing lines up to the cursor.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class LineBuffer {
  private ArrayList<StringBuilder> lines;
  private int cursor;

  LineBuffer() {
    this.lines = new ArrayList<>();
  }

  final void reset() {
    this.cursor = 0;
    this.lines.clear();
  }

  final int size() {
    return this.lines.size();
  }

  final int maxLength() {
    int max = 0;
    for (StringBuilder sb : lines) {
      max = Math.max(max, sb.length());
    }
    return max;
  }

  final void advance() {
    cursor++;
  }

  final int getCursor() {
    return cursor;
  }

  final StringBuilder currentLine() {
    // For cursor 3 with one line, desired is 2 and three builders are added, making index 3 valid;
    // when the cursor's line already exists nothing is added.
    int desired = cursor - this.lines.size();
    for (int i = 0; i < desired + 1; i++) {
      Lists.addAndGetIndex(this.lines, new StringBuilder());
    }

    return this.lineAt(cursor);
  }

  final StringBuilder lineAt(int ind) {
    return (StringBuilder) this.lines.get(ind);
  }

  final void setCursor(int cursor) {
    this.cursor = cursor;
  }
}
