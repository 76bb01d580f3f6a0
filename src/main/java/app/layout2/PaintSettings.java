/*
 * Typed accessors for three marker properties, stored under keys 15280, 15290 and 15300 in a
 * kind-15 defaults set. Each setter keeps an entry only when the value differs from a base value.
 */
package app.layout2;

final class PaintSettings extends PropertyDefaults {
  @Override
  final int getKind() {
    return 15;
  }

  final char getMarkerChar() {
    Character value = (Character) this.getOrDefault(15280);
    return value;
  }

  final int getMarkerWidth() {
    Integer value = (Integer) this.getOrDefault(15290);
    return value;
  }

  final void setMarkerChar(char value) {
    // Passing '⏟' removes the entry instead of storing it.
    this.setOrRemove(15280, value, value != '⏟');
  }

  final void setMarkerWidth(int value) {
    this.setOrRemove(15290, value, value != 1);
  }

  final int getMarkerOffset() {
    Integer value = (Integer) this.getOrDefault(15300);
    return value;
  }

  final void setMarkerOffset(int value) {
    this.setOrRemove(15300, value, value != 0);
  }
}
