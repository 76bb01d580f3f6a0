/*
 * Mutable holder of a counter and a flag, starting at 0 and false.
 */
package app.layout;

class ParseState3 {
  int tally;
  boolean flagged;

  public ParseState3() {
    tally = 0;
    flagged = false;
  }
}
