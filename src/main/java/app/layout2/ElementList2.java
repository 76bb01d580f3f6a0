/*
 * Stores entries in a plain array with a separate size count. add grows the array through
 * ensureCapacity, get checks the index against size, and toString joins entries with single
 * spaces.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Preconditions;
import app.core.StringBuilders;

/**
 * Growable array list of ElementEntry (the tokens of TextRunWriter) with an initial capacity of 16.
 */
final class ElementList2 {
  private static ElementEntry[] EMPTY = new ElementEntry[0];
  private int size;
  private ElementEntry[] items;

  /**
   * The byte argument is not read; every list starts with room for 16 entries.
   */
  private ElementList2(byte ignored) {
    Preconditions.requireNonNegative(16, "capacity");
    this.items = new ElementEntry[16];
  }

  /**
   * Doubles the capacity, or starts at 4 from an empty array, and takes min if doubling still
   * falls short. For example, a full 16-slot list grows to 32 on its next add.
   */
  private void ensureCapacity(int min) {
    if (this.items.length < min) {
      int newCapacity = this.items.length == 0 ? 4 : this.items.length * 2;
      if (newCapacity < min) newCapacity = min;

      this.resize(newCapacity);
    }
  }

  /**
   * Replaces the array only when the length changes and copies only the first size entries. A new
   * size of zero switches to the shared empty array, and a size below the current count throws.
   */
  private void resize(int newSize) {
    if (newSize != this.items.length) {
      Preconditions.requireNonNegative(newSize, "value");
      if (newSize < this.size) throw new IllegalArgumentException(
          "The specified capacity is less than the current size.\r\nParameter name: value");

      if (newSize > 0) {
        ElementEntry[] array = new ElementEntry[newSize];
        if (this.size > 0) ArrayUtils.arrayCopyConverting(this.items, 0, array, 0, this.size);

        this.items = array;
      } else {
        this.items = EMPTY;
      }
    }
  }

  public static ElementList2 create() {
    return new ElementList2((byte) 0);
  }

  /**
   * Valid indices run from 0 to size - 1, so an empty list rejects every index.
   */
  private void checkIndex(int idx) {
    Preconditions.requireInRange(idx, 0, this.size - 1, "index");
  }

  public final int size() {
    return this.size;
  }

  public final void add(ElementEntry arg) {
    this.ensureCapacity(this.size + 1);
    this.items[this.size++] = arg;
  }

  public final ElementEntry get(int idx) {
    this.checkIndex(idx);
    return this.items[idx];
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();

    // Entries a, b and c print as "a b c".
    for (int i = 0; i < size; ++i) {
      if (i != 0) StringBuilders.appendIfNotNull(sb, " ");

      StringBuilders.appendObject(sb, this.items[i]);
    }

    return sb.toString();
  }

}
