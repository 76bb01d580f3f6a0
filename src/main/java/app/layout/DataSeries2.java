/*
 * Holds the chart points of one series in the inherited items list, tied to a page view and an
 * axis node. Points are appended through addPoint or createPoint, which also make this series
 * their parent, and are read back by index, where an out-of-range index gives null instead of an
 * exception. The sum, the smallest nonzero magnitude and the two sorted copies are recomputed from
 * the list on each call.
 */
package app.layout;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DataSeries2 extends AbstractItemList implements NodeTree {
  private ElementNode2 context;
  private PageView source;

  DataSeries2(PageView view, ElementNode2 axis) {
    source = view;
    context = axis;
  }

  ElementNode2 getContext() {
    return context;
  }

  /**
   * Returns the new point's index, which is the list size minus one after the append.
   */
  int addPoint(ChartPoint point) {
    ListUtil.add(items,point);
    point.setParent(this);
    return items.size() - 1;
  }

  public SpacingKind pointAt(int index) {
    return index >= 0 && index <= getCount() - 1 ? (SpacingKind)items.get(index) : null;
  }

  PageView getSource() {
    return source;
  }

  List getPoints() {
    return items;
  }

  double sumValues() {
    double total = 0.0D;
    ChartPoint pt;

    for (Iterator points = items.iterator(); points.hasNext(); total += pt.getValue()) {
      pt = (ChartPoint)points.next();
    }

    return total;
  }

  /**
   * Insertion sort into a new list, ascending by getOrder; a point goes before the first entry
   * with a strictly greater order, so ties keep list order. Orders 3, 1, 2 give [3], then [1, 3],
   * then [1, 2, 3].
   */
  ArrayList sortedByX() {
    ArrayList sorted = new ArrayList();

    for (int i = 0; i < items.size(); i++) {
      ChartPoint pt = pointAt(i);
      boolean removed = false;

      if (i != 0) {
        for (int j = 0; j < sorted.size(); j++) {
          if (((ChartPoint)sorted.get(j)).getOrder() > pt.getOrder()) {
            sorted.add(j, pt);
            removed = true;
            break;
          }
        }

        if (removed) {
          continue;
        }
      }

      ListUtil.add(sorted,pt);
    }

    return sorted;
  }

  /**
   * The same insertion sort, but descending by value: values 2, 5, 5 give [2], then [5, 2], then
   * [5, 5, 2], with ties keeping list order.
   */
  ArrayList sortedByValue() {
    ArrayList sorted = new ArrayList();

    for (int i = 0; i < items.size(); i++) {
      ChartPoint pt = pointAt(i);
      boolean removed = false;

      if (i != 0) {
        for (int j = 0; j < sorted.size(); j++) {
          if (((ChartPoint)sorted.get(j)).getValue() < pt.getValue()) {
            sorted.add(j, pt);
            removed = true;
            break;
          }
        }

        if (removed) {
          continue;
        }
      }

      ListUtil.add(sorted,pt);
    }

    return sorted;
  }

  /**
   * Smallest nonzero absolute value, skipping null points; 0 when the list is empty or every value
   * is 0. Values -3, 0, 2 give 2.
   */
  double minAbsValue() {
    double min = 0.0D;
    boolean first = true;

    Iterator pts = items.iterator();

    while(true) {
      while(pts.hasNext()) {
        ChartPoint pt = (ChartPoint)pts.next();

        if (pt != null) {
          double val = Math.abs(pt.getValue());

          if (first && val > 0.0D) {
            min = val;
            first = false;
          }

          if (val > 0.0D && val < min) {
            min = val;
          }
        }
      }

      return min;
    }
  }

  @Override
  public Axis getAxis() {
    return context;
  }

  @Override
  public ChartPoint getPoint(int index) {
    return index >= 0 && index <= getCount() - 1 ? (ChartPoint)items.get(index) : null;
  }

  @Override
  public ChartPoint getNode(int index) {
    return pointAt(index);
  }

  @Override
  public ChartPoint get(int index) {
    return getPoint(index);
  }

  @Override
  public ChartPoint createPoint(double value) {
    ChartPoint pt = new SpacingKind(source, value);
    addPoint(pt);
    return pt;
  }

  void reset() {
    ChartPoint pt;

    for (Iterator points = items.iterator(); points.hasNext(); pt.resetAll()) {
      pt = (ChartPoint)points.next();
    }

  }
}
