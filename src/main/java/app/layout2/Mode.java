/*
 * Integer kind code with tests for 12 and 24; TWELVE_MODE holds 24.
 */
package app.layout2;

/** Holds an integer kind code. */
class Mode {
  static Mode TWELVE_MODE = new Mode(24);
  private int value;

  Mode(int tokenType) {
    value = tokenType;
  }

  final int getValue() {
    return value;
  }

  final boolean isTwelve() {
    return value == 12;
  }

  final boolean isTwentyFour() {
    return value == 24;
  }

  /**
   * Value 8 must belong to a CharToken, since this is cast to one.
   */
  final boolean matches(char v) {
    return value == 8 && ((CharToken)this).getValue3() == v;
  }
}
