/*
 * Interface that looks up ContentBuilder objects by index, by parent or as a default, and finds
 * ItemList3 items by name.
 */
package app.core;

public interface ObjectTable
{
	ContentBuilder getByIndex(final int index);
	ItemList3 findByName(final String name);
	ContentBuilder getDefault();
	boolean contains(final ItemList3 item);
	ItemList3 getRoot();
	ContentBuilder getFor(final ItemList3 parent);
}
