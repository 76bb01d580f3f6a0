/*
 * List of typed cell entries whose default type comes from the owning view's pane, or 3 when there
 * is no pane. Lookups scan from the end, so the last entry of a type wins. getDisplayName formats
 * that entry's cell, or returns "A1" when none exists, and setFromString writes a parsed cell
 * reference back into the entries of the default type.
 */
package app.layout;


class SeriesList2
  extends AbstractItemList
{
  private SheetView3 owner;
  public SeriesList2(SheetView3 view) {
      owner = view;
  }
  
  byte getDefaultType()
  {
      FieldInfo paneMetrics = owner.pane;
      // Callers mask with 0xFF again, so types compare as unsigned bytes.
      return (byte) (paneMetrics != null ? paneMetrics.getType() & 0xFF : 3);
  }
  
  public int addItem(CellEntry entry)
  {
      ListUtil.add(items, entry);
      return getCount() - 1;
  }
  
  CellEntry findItemByType(int type)
  {
      for (int i = getCount() - 1; i > -1; i--)
      {
          CellEntry entry = (CellEntry) items.get(i);
          if ((entry.getType() & 0xFF) == type)
          {
              return entry;
          }
      }
      return null;
  }
  
  public CellEntry getItem(int index)
  {
      return (CellEntry) items.get(index);
  }
  
  String getDisplayName()
  {
      if (getCount() < 1)
      {
          return "A1";
      }
      int i = getDefaultType() & 0xFF;
      for (int j = getCount() - 1; j > -1; j--)
      {
          CellEntry entry = (CellEntry) items.get(j);
          if ((entry.getType() & 0xFF) == i)
          {
              return CellReferences.format(entry.getRow(), entry.getColumn());
          }
      }
      return "A1";
  }
  
  @Override
  public Object get(int index) {
      return getItem(index);
  }
  
  void setFromString(String text)
  {
      // One-element arrays receive the row and column from CellReferences.parse and are read back
      // after it; each stays 0 if parse leaves it unset.
      int[] rows = { 0 };
      int[] columns = { 0 };
      CellReferences.parse(text, rows, columns);
      int j = rows[0];
      int k = columns[0];
      int i = getDefaultType() & 0xFF;
      CellEntry entry;
      if (getCount() == 0)
      {
          entry = new CellEntry(i);
          entry.setPosition(j, k);
          ListUtil.add(items, entry);
      }
      else
      {
          // Every entry of the default type is replaced, not only the last one; when none matches,
          // nothing is added.
          for (int m = getCount() - 1; m > -1; m--)
          {
              if ((((CellEntry) items.get(m)).getType() & 0xFF) != i)
                  continue;
              entry = new CellEntry(i);
              entry.setPosition(j, k);
              items.set(m, entry);
          }
      }
  }
}
