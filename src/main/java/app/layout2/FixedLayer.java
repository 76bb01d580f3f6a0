/*
 * A cloneable value that always reports type id 1.
 */
package app.layout2;

final class FixedLayer extends CloneableValue {
  @Override
  final int typeId() {
    return 1;
  }
}
