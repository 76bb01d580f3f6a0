package app.core;

/**
 * An indexed list of items.
 */
public interface ItemList3 extends Iterable<PatternChar>
{
  /**
   * Gets the text.
   *
   * @return the text
   */
  String getText();

  /**
   * Gets the size.
   *
   * @return the size
   */
  int size();

  /**
   * Copies the list.
   *
   * @return a copy of the list
   */
  ItemList3 copy();

  /**
   * Gets an item by index.
   *
   * @param n the item index
   * @return the item
   */
  PatternChar getItem(final int n);

  /**
   * Looks up the position of the given string in this list.
   */
  int indexOf(final String s);

  /**
   * Returns a list, so callers should use the returned value, not assume this list has changed.
   */
  ItemList3 replace(final String from, final String to);
}
