/*
 * Holds three strings where only the third can change after construction; copy returns a shallow
 * clone, so setThird on the copy leaves the original's third as it was.
 */
package app.layout2;

/**
 * Holds three strings; the third one can be replaced.
 */
final class Token implements Cloneable {
  private String first;
  private String second;
  private String third;

  Token(String input, String normalized, String transformed) {
    first = input;
    second = normalized;
    third = transformed;
  }

  private Object cloneObject() {
    try {
      return clone();
    } catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }

  final String getFirst() {
    return first;
  }

  final String getSecond() {
    return second;
  }

  final String getThird() {
    return third;
  }

  final void setThird(String tertiary) {
    third = tertiary;
  }

  final Token copy() {
    return (Token) cloneObject();
  }
}
