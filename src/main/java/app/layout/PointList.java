/*
 * List of point entries in which addPoint appends one and returns its index for later get calls.
 */
package app.layout;


public class PointList extends AbstractItemList
{
  int addPoint(int x, int y)
  {
      PointEntry point = new PointEntry(x, y);
      ListUtil.add(items, point);
      return items.size() - 1;
  }
  
  @Override
  public PointEntry get(int index)
  {
      return (PointEntry) items.get(index);
  }
}
