/*
 * Holds a property set, an index and the PoolingVisitor owner fixed at construction. The
 * constructor leaves writer and index at their defaults, and both are package-visible.
 */
package app.layout2;

final class StyleContext2 {

  PropertySet4 writer;
  int index;
  private PoolingVisitor owner;

  StyleContext2(PoolingVisitor owner) {
    this.owner = owner;
  }

  final PoolingVisitor getOwner() {
    return owner;
  }
}
