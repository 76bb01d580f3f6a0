/*
 * Groups shapes into lists keyed by an integer and returns them as one flat list. flatten visits
 * keys in the sparse array's index order and keeps insertion order within each key's list.
 */
package app.layout2;

import app.core.Lists;
import app.core.SparseArray;

import java.util.ArrayList;

final class BucketedList
{
  private SparseArray<ArrayList<DmlShape>> itemsByIndex;

  BucketedList()
  {
    this.itemsByIndex = new SparseArray<ArrayList<DmlShape>>();
  }

  public final void add(final DmlShape dmlShape, final int n)
  {
    // The list for a key is created only on its first use, so later shapes with the same key join
    // that list.
    if (!this.itemsByIndex.containsKey(n))
      this.itemsByIndex.add(n, new ArrayList<DmlShape>());
    Lists.addAndGetIndex(this.itemsByIndex.get(n), dmlShape);
  }

  public final Iterable<DmlShape> flatten()
  {
    final ArrayList<DmlShape> list = new ArrayList<DmlShape>();
    for (int i = 0; i < this.itemsByIndex.size(); ++i)
    {
      final int key = this.itemsByIndex.keyAt(i);
      for (final DmlShape dmlShape : this.itemsByIndex.get(key))
      {
        Lists.addAndGetIndex(list, dmlShape);
      }
    }
    return list;
  }
}
