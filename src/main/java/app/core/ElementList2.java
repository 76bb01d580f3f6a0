/*
 * An ObjectList of ItemList2 elements that adds no members of its own.
 */
package app.core;

final class ElementList2 extends ObjectList<ItemList2>
{
}
