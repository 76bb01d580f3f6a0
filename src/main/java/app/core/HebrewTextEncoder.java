/*
 * Renders integers as Hebrew letter numerals and classifies Hebrew characters for reading them
 * back. encodeNumber builds its letters by arithmetic on code points in the block starting at
 * U+05D0 (1488). advance and isHebrewLetter look each letter up in codeTable, indexed by its
 * distance from U+05D0. advance also steps an automaton, held in EncoderState, through the
 * transitions table.
 */
package app.core;

public final class HebrewTextEncoder {
  static final class TableEntry {
    int category;
    int offset;

    TableEntry(int category, int offset) {
      this.category = category;
      this.offset = offset;
    }
  }

  /** Where the encoder stands while it walks a word: the code offset and the automaton state. */
  static final class EncoderState {
    int offset;
    int state;
  }

  /**
   * Entry i belongs to character U+05D0 + i and holds the automaton category and the numeric value
   * added to the running offset; entries of -1 mark characters with no value.
   */
  private static TableEntry[] codeTable = {
    new TableEntry(4, 1), new TableEntry(4, 2), new TableEntry(4, 3),
    new TableEntry(4, 4), new TableEntry(4, 5), new TableEntry(5, 6),
    new TableEntry(5, 7), new TableEntry(4, 8), new TableEntry(7, 9),
    new TableEntry(3, 10), new TableEntry(-1, -1), new TableEntry(3, 20),
    new TableEntry(3, 30), new TableEntry(-1, -1), new TableEntry(3, 40),
    new TableEntry(-1, -1), new TableEntry(3, 50), new TableEntry(3, 60),
    new TableEntry(3, 70), new TableEntry(-1, -1), new TableEntry(3, 80),
    new TableEntry(-1, -1), new TableEntry(3, 90), new TableEntry(2, 100),
    new TableEntry(1, 200), new TableEntry(1, 300), new TableEntry(0, 400)
  };

  private static int[][] transitions = {};

  private static char maxLetter = (char)(1488 + codeTable.length - 1);

  // Writes the number in Hebrew letters, marked with geresh or gershayim.
  public static String encodeNumber(int number) {
    int hundreds;
    int thousands;
    int digits;
    int units;
    char unitOutputChar = 0;
    int tensOutputChar = 0;
    StringBuilder output = new StringBuilder();

    // Only one 5000 is removed, so 5001 is encoded like 1.
    if (number > 5000) number -= 5000;

    hundreds = number / 100;

    if (hundreds > 0) {
      number -= hundreds * 100;
      // Each full 400 becomes one U+05EA. For example, 900 gives two of them, then 1510 + 1 for
      // the remaining 100.
      thousands = hundreds / 4;

      for (int i = 0; i < thousands; i++) {
        output.append('\u05EA');
      }

      hundreds = hundreds % 4;

      if (hundreds > 0) output.append((char)(1510 + hundreds));
    }

    digits = number / 10;
    units = number % 10;

    switch (digits) {
      case 1:
        tensOutputChar = 1497;
        break;
      case 2:
        tensOutputChar = 1499;
        break;
      case 3:
        tensOutputChar = 1500;
        break;
      case 4:
        tensOutputChar = 1502;
        break;
      case 5:
        tensOutputChar = 1504;
        break;
      case 6:
        tensOutputChar = 1505;
        break;
      case 7:
        tensOutputChar = 1506;
        break;
      case 8:
        tensOutputChar = 1508;
        break;
      case 9:
        tensOutputChar = 1510;
        break;
    }

    if (units > 0) unitOutputChar = (char)(1487 + units);

    // The tens and units for 15 and 16 are rewritten as 9+6 and 9+7. After this first swap the
    // tens value is 1496, so the check below cannot also fire for 15.
    if (unitOutputChar == '\u05D4' && tensOutputChar == 1497) {
      tensOutputChar = 1496;
      unitOutputChar = '\u05D5';
    }

    if (unitOutputChar == '\u05D5' && tensOutputChar == 1497) {
      unitOutputChar = '\u05D6';
      tensOutputChar = 1496;
    }

    if (tensOutputChar != 0) output.append((char)tensOutputChar);

    if (unitOutputChar != 0) output.append(unitOutputChar);

    // A result of several letters gets a double quote before its last letter, and a single letter
    // gets a trailing apostrophe; 0 yields only the apostrophe.
    if (output.length() > 1) output.insert(output.length() - 1, '"');
    else output.append('\'');

    return output.toString();
  }

  /**
   * Returns 1 for a character outside the table or without a value, 0 when the transition leads to
   * state -1, 2 on reaching state 100, and 3 otherwise. Apostrophe and double quote use categories
   * 8 and 9 and add nothing to the offset.
   */
  static int advance(char symbol, EncoderState state) {
    int category;
    if (symbol == '\'') category = 8;
    else if (symbol == '"') category = 9;
    else {
      int position = symbol - 1488;
      if (position < 0) return 1;
      if (position >= codeTable.length) return 1;
      category = codeTable[position].category;
      if (category == -1) return 1;
      state.offset += codeTable[position].offset;
    }
    state.state = transitions[state.state][category];
    if (state.state == -1) return 0;
    if (state.state == 100) return 2;
    else return 3;
  }

  static boolean isHebrewLetter(char s) {
    if (s >= '\u05D0' && s <= maxLetter) return codeTable[s - 1488].offset >= 0;
    if (s == '\'') return true;
    return s == '"';
  }
}
