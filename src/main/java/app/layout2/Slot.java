/*
 * Pairs a list level format and a document builder, both fixed at construction, with a state that
 * is either a RangeMarker or a boolean flag. Both mark methods clear the marker, so after either
 * one hasValue is false until setValue is called again.
 */
package app.layout2;

final class Slot {
  private RangeMarker value;
  private boolean flag;
  private ListLevelFormat parent;
  private DocumentBuilder context;

  final void setValue(RangeMarker value) {
    this.value = value;
  }

  final boolean isFlag() {
    return flag;
  }

  final boolean hasValue() {
    return value != null;
  }

  final RangeMarker getValue() {
    return value;
  }

  final void markFlagSet() {
    value = null;
    flag = true;
  }

  final void markFlagClear() {
    value = null;
    flag = false;
  }

  final ListLevelFormat getParent() {
    return parent;
  }

  final DocumentBuilder getContext() {
    return context;
  }

  Slot(ListLevelFormat parent, DocumentBuilder context) {
    this.parent = parent;
    this.context = context;
  }
}
