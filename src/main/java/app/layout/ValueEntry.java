/*
 * Pairs a CursorState value with an integer index; it has no behaviour.
 */
package app.layout;

class ValueEntry {
  CursorState value;
  int index;
}
