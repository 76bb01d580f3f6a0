/*
 * Bundles three untyped values with the element node it was made for.
 */
package app.layout2;

final class Holder {
  Object key;
  Object value;
  Object extra;
  ElementNode context;

  Holder(ElementNode context) {
    this.context = context;
  }
}
