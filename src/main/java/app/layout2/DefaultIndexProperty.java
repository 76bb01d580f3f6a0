/*
 * IndexProperty whose getDefaultIndex always returns the fixed value 5.
 */
package app.layout2;

final class DefaultIndexProperty extends IndexProperty {
  DefaultIndexProperty() { }

  @Override
  final int getDefaultIndex() { return 5; }
}
