package app.layout;

/**
 * One entry of an ItemList9: a color (target, null for none) kept for the item at offset.
 */
final class IndexedTarget {
  /** the offset the entry is looked up by (ItemList9.getByIndex) */
  int offset;

  /** the color of the entry, or null */
  ColorSpec target;
}
