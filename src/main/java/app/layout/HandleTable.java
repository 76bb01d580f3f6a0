/*
 * Keeps a list of Pair2 id/count entries and a HandleHeader whose size, used and modified fields
 * change as entries are allocated, grown, shrunk or freed. allocate takes a new id from a counter
 * masked to 16 bits. Capacities are derived from the number of entries in steps of 1024. Lookups
 * by id scan from the end, so each operation affects only the latest entry with that id.
 */
package app.layout;

import java.util.ArrayList;

class HandleTable
{
  private int counter;
  private ArrayList blocks = new ArrayList();

  private HandleHeader header = new HandleHeader();

  HandleTable(PartBuilder props)
  {
  }

  // Capacity in 1024-entry blocks, plus one.
  private int computeCapacity()
  {
    // Example: with 2 entries the capacity is 2049; if the header size is 5000, then
    // ceil(4999/1024)=5 is greater than 2, so the result becomes (4+1)*1024+1=5121 and is never
    // below the header's current block.
    int capacity = blocks.size() * 1024 + 1;

    if ((capacity < getHeader().size) && 
      ((int)Math.ceil((getHeader().size - 1) / 1024.0D) > blocks.size()))
    {
      capacity = (getHeader().size / 1024 + 1) * 1024 + 1;
    }

    return capacity;
  }

  int getSize() {
    // The result is a 16-unit base plus 8 for each entry.
    return 16 + blocks.size() * 8;
  }

  RowReader allocate(Container node, PartBuilder props) {
    // The counter is pre-incremented, so the first id is 1; the ids then wrap to 0 at 65536
    // because of the mask.
    int n = ++counter;

    Pair2 pair = new Pair2();
    pair.id = (n & 0xFFFF);
    pair.count = 1;

    ListUtil.add(getEntries(), pair);

    getHeader().size = computeCapacity();
    getHeader().modified = 1;
    getHeader().used = 1;

    // The row given to the reader is the new header size minus one; for example, the first
    // allocation with a header size of at most 1025 gives 1024.
    return new RowReader(node, props, counter & 0xFFFF, getHeader().size - 1);
  }

  void setCounter(int value) {
    counter = value;
  }

  void addRepeated(int value, int count) {
    // A negative count changes nothing, while a zero count still recomputes the header size.
    if (count < 0) return;

    for (int i = 0; i < count; i++) {
      Pair2 header = new Pair2();
      header.id = value;
      header.count = 0;
      ListUtil.add(getEntries(), header);
    }

    getHeader().size = computeCapacity();
  }

  /**
   * Entries are deep-copied, so later edits never affect other.
   */
  void copyFrom(HandleTable other)
  {
    header.copyFrom(other.header);
    counter = other.counter;
    blocks.clear();
    for (int i = 0; i < other.blocks.size(); i++) {
      Pair2 header = (Pair2)other.blocks.get(i);
      Pair2 copy = new Pair2();
      copy.copyFrom(header);
      ListUtil.add(blocks, copy);
    }
  }

  HandleHeader getHeader() {
    return header;
  }

  void shrinkEntry(int id, int cnt)
  {
    int c = cnt;
    getHeader().used -= c;

    // Only the last entry with a matching id is reduced, but used is lowered even when no entry
    // matches.
    for (int i = blocks.size() - 1; i >= 0; i--) {
      Pair2 header = (Pair2)blocks.get(i);
      if (header.id != id) {
        continue;
      }
      header.count -= c;
      break;
    }
  }

  ArrayList getEntries() {
    return blocks;
  }

  void markFree(int id, int cnt)
  {
    for (int i = blocks.size() - 1; i >= 0; i--) {
      Pair2 header = (Pair2)blocks.get(i);
      if (header.id != id) {
        continue;
      }
      // The count is reset to 1 rather than reduced by cnt.
      header.count = 1;
      break;
    }

    getHeader().used -= cnt;
  }

  int getCounter() {
    return counter;
  }

  int reserveBlock(int id, int size)
  {
    for (int i = blocks.size() - 1; i >= 0; i--) {
      Pair2 header = (Pair2)blocks.get(i);
      if (header.id != id) continue;
      // This proceeds only when count plus size lands in 1024 to 2047; for example, 1000 + 30 adds
      // an entry, and any other case returns -1.
      if ((header.count + size) / 1024 != 1) break;

      Pair2 entry = new Pair2();
      entry.id = id;
      entry.count = 1;
      ListUtil.add(blocks, entry);

      int capacity = blocks.size() * 1024 + 1;

      if ((capacity < getHeader().size) && 
        ((int)Math.ceil((getHeader().size - 1) / 1024.0D) > blocks.size()))
      {
        capacity = (getHeader().size / 1024 + 1) * 1024 + 1;
      }

      // Unlike appendToEntry, this stores the capacity minus one.
      getHeader().size = (capacity - 1);

      return getHeader().size;
    }

    return -1;
  }

  int appendToEntry(int id, int cnt)
  {
    getHeader().used += cnt;

    for (int i = blocks.size() - 1; i >= 0; i--) {
      Pair2 header = (Pair2)blocks.get(i);
      if (header.id != id) continue;
      // When the match is the last entry and the size covers no more blocks than there are
      // entries, the size grows by one block before the count changes.
      if ((i == blocks.size() - 1) && 
        (getHeader().size / 1024 <= blocks.size())) {
        getHeader().size = ((blocks.size() + 1) * 1024 + 1);
      }

      header.count += cnt;

      // A single-step append that reaches 1025, 2049 and so on moves that extra 1 into a new
      // entry; for example, 1024+1 becomes 1024 plus a new entry with count 1. Other paths return
      // -1 even though count and used have changed.
      if ((cnt == 1) && (header.count != 1) && (header.count % 1024 == 1))
      {
        header.count -= 1;

        Pair2 entry = new Pair2();
        entry.id = id;
        entry.count = 1;
        ListUtil.add(blocks, entry);

        int capacity = blocks.size() * 1024 + 1;

        if ((capacity < getHeader().size) && 
          ((int)Math.ceil((getHeader().size - 1) / 1024.0D) > blocks.size()))
        {
          capacity = (getHeader().size / 1024 + 1) * 1024 + 1;
        }

        getHeader().size = capacity;

        return getHeader().size;
      }

      break;
    }

    return -1;
  }
}
