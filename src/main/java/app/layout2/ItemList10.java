/*
 * Keeps an ordered list of ParagraphFormat entries whose size follows a list type: type 0 holds
 * one entry, types 1 and 2 hold nine, and any other type throws. Each entry is created with its
 * own index. resize and copyWith keep that pairing by appending at the current size, or by copying
 * each entry for a new owner.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

public class ItemList10 implements Cloneable, Iterable<ParagraphFormat>
{
  private ArrayList<ParagraphFormat> items;

  ItemList10()
  {
    this.items = new ArrayList<ParagraphFormat>();
  }

  ItemList10(DocumentNode2 _count, int _listType)
  {
    int count = countForType(_listType);
    this.items = new ArrayList<ParagraphFormat>(count);
    for (int index = 0; index < count; ++index)
      Lists.addAndGetIndex(this.items, new ParagraphFormat(_count, index));
  }

  private static int countForType(int _listType)
  {
    switch (_listType)
    {
      case 0:
        return 1;
      case 1:
      case 2:
        return 9;
    }
    throw new IllegalStateException("Unknown list type.");
  }

  public ParagraphFormat get(int _index)
  {
    return this.items.get(_index);
  }

  protected Object cloneList()
  {
    try
    {
      return clone();
    }
    catch (CloneNotSupportedException e)
    {
      // The class implements Cloneable, so Object.clone does not throw here; the wrap only
      // satisfies the checked exception.
      throw new IllegalStateException(e);
    }
  }

  final void add(ParagraphFormat _ch)
  {
    Lists.addAndGetIndex(this.items, _ch);
  }

  final void clear()
  {
    this.items.clear();
  }

  final void resize(int _baseWidth, DocumentNode2 _count)
  {
    ArrayList<ParagraphFormat> list = this.items;
    int count = countForType(_baseWidth);
    // Trims from the end and appends using the current size as the index, so entries keep indices
    // 0 to count-1. For example, resizing to type 0 keeps only entry 0.
    while (list.size() > count)
      list.remove(list.size() - 1);
    while (list.size() < count)
      add(new ParagraphFormat(_count, list.size()));
  }

  /**
   * Caps the index at the last entry only: a negative index is returned unchanged, and on an empty
   * list the result is -1.
   */
  final int clampIndex(int _index)
  {
    return Math.min(_index, getCount() - 1);
  }

  final ParagraphFormat getClamped(int _index)
  {
    // Returns null on an empty list instead of reading index -1.
    if (getCount() == 0)
      return null;
    return get(clampIndex(_index));
  }

  public int getCount()
  {
    return this.items.size();
  }

  final ItemList10 copyWith(DocumentNode2 _count)
  {
    ItemList10 copy = (ItemList10)cloneList();
    // clone() is shallow and would share this ArrayList, so the copy gets its own list of
    // per-entry copies, and later changes to one list leave the other alone.
    copy.items = new ArrayList<ParagraphFormat>(this.items.size());
    for (ParagraphFormat item : this.items)
      Lists.addAndGetIndex(copy.items, item.copyFor(_count));
    return copy;
  }

  @Override
  public Iterator<ParagraphFormat> iterator()
  {
    return this.items.iterator();
  }
}
