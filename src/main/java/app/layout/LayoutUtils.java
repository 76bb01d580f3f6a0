/*
 * Static helpers for chart layout: clamping and summing stacked point values across series,
 * keeping gradient stops sorted alongside a parallel list of slot numbers, rescaling point values
 * and limits by a zoom, colour adjustments, and rebuilding connector paths into the first entry of
 * a piece list. The gradient helpers and removeMatchingEntries keep the points list and the order
 * list index-aligned: each insertion into one is made at the same index in the other, and removal
 * nulls a point instead of shrinking the list.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.List;

import app.font.cff.FillStyle;

class LayoutUtils {

    /**
     * Adds the absolute value of the point at index level in each axis, skipping nulls; values 3,
     * -4 and a null give 7.
     */
    static double sumAbsoluteValues(List items, int level)
    {
       double result = 0.0D;

       for(int i = 0; i < items.size(); ++i)
       {
          ChartPoint item = ((Axis)items.get(i)).getPoints().get(level);
          if(item != null)
          {
             result += Math.abs(item.getValue());
          }
       }

       return result;
    }

    /**
     * Starts at 250 and subtracts the percentage by which the chosen side exceeds 480 wide or 288
     * high, never below 100. Example: width 720 is 240 over, 50%, giving 200; width 1200 or more
     * gives 100; a side at or below the reference keeps 250.
     */
    static float computeFitScale(PageView builder, boolean horizontal)
    {
       Size size = new Size(480.0F, 288.0F);
       float result = 250.0F;
       if(horizontal)
       {
          if(builder.getWidth() > size.getWidth())
          {
             float width = builder.getWidth() - size.getWidth();
             result = 250.0F - width / size.getWidth() * 100.0F;
          }
       }
       else if(builder.getHeight() > size.getHeight())
       {
          float height = builder.getHeight() - size.getHeight();
          result = 250.0F - height / size.getHeight() * 100.0F;
       }

       if(result < 100.0F)
       {
          result = 100.0F;
       }

       return result;
    }

    static Color2 applyColorTransform(ChartModel model, Color2 base, ColorSpec adjustment)
    {
       // The adjustment's entries are appended in order onto a new ColorSpec holding base's RGB,
       // then resolved against the workbook context.
       ColorSpec work = new ColorSpec(true);
       work.setMode(2, base.getArgb() & 0xFFFFFF); // mode 2 = RGB, 24 bits (setMode keeps its own top byte)
       FilterList list = adjustment.ensureProperties();

       for(int i = 0; i < list.getCount(); ++i)
       {
          work.ensureProperties().appendEntry(list.getEntry(i));
       }

       Color2 result = work.resolveWith(model.getWorkbook().getContext(), model);
       return result;
    }

    static Color2 toGrayscale(Color2 color)
    {
       // The weighted sum is truncated by the int cast, so pure red gives 76.245 and a gray of 76;
       // alpha is carried over.
       float value = (float)(color.getRed() & 255) * 0.299F + (float)(color.getGreen() & 255) * 0.587F + (float)(color.getBlue() & 255) * 0.114F;
       int grayscale = (byte)((int)value) & 255;
       return Color2.argb(color.getAlpha() & 255, grayscale, grayscale, grayscale);
    }

    /**
     * Keeps points in rising position order and puts slot into order at the same index; a null
     * entry counts as an insertion point. The flag picks scan direction and so tie placement: with
     * 0.2, 0.5, 0.8 and a new 0.5, true inserts at index 1 and false at index 2. If nothing
     * qualifies, true appends and false inserts at the front.
     */
    static void insertSortedByPosition(GradientStop point, ArrayList points, IntStack order, int slot, boolean ascending)
    {
       GradientStop temp;
       int i;
       if(points.size() == 0)
       {
          ListUtil.add(points, point);
          order.push(slot);
       }
       else
       {
          boolean inserted = false;
          if(ascending)
          {
             for(i = 0; i <= points.size() - 1; ++i)
             {
                if(points.get(i) != null)
                {
                   temp = (GradientStop)points.get(i);
                   if(!(point.getPosition() <= temp.getPosition()))
                   {
                      continue;
                   }
                }

                points.add(i, point);
                order.insert(i, slot);
                inserted = true;
                break;
             }

             if(!inserted)
             {
                ListUtil.add(points, point);
                order.push(slot);
             }
          }
          else
          {
             for(i = points.size() - 1; i >= 0; --i)
             {
                if(points.get(i) != null)
                {
                   temp = (GradientStop)points.get(i);
                   if(!(point.getPosition() >= temp.getPosition()))
                   {
                      continue;
                   }
                }

                if(i == points.size() - 1)
                {
                   ListUtil.add(points, point);
                   order.push(slot);
                }
                else
                {
                   points.add(i + 1, point);
                   order.insert(i + 1, slot);
                }

                inserted = true;
                break;
             }

             if(!inserted)
             {
                points.add(0, point);
                order.insert(0, slot);
             }
          }

       }
    }

    /**
     * Inserts before the first non-null stop with a strictly greater position, so equal positions
     * land after existing ones and nulls are stepped over; 0.5 into 0.2, 0.5, 0.8 goes to index 2,
     * and slotId goes to the same index of order.
     */
    static void insertAscending(GradientStop point, List points, List order, int slotId)
    {
       if(points.size() == 0)
       {
          points.add(point);
          order.add(slotId);
       }
       else
       {
          int i;
          for(i = 0; i < points.size() && (points.get(i) == null || !(point.getPosition() < ((GradientStop)points.get(i)).getPosition())); ++i)
          {
          }

          if(i == points.size())
          {
             points.add(point);
             order.add(slotId);
          }
          else
          {
             points.add(i, point);
             order.add(i, slotId);
          }

       }
    }

    /**
     * Rescales in place with PowerMath.applyZoom, so a second call applies the zoom again; nothing
     * happens for ids in the isBoundaryType set.
     */
    static void applyStretch(CanvasBase base, CanvasBase context, TreeHost holder, Axis axis)
    {
       if(!isBoundaryType(axis.getType()))
       {
          // For isRestType axes on a polar base, positive limits of every child's points take
          // base's zoom; a stacked series also rescales its own positive limits and values.
          if(base.isPolar() && isRestType(axis.getType()))
          {
             for(int i = 0; i < holder.getCount(); ++i)
             {
                for(int j = 0; j < holder.getChild(i).getPoints().getCount(); ++j)
                {
                   ChartPoint point = holder.getChild(i).getPoints().get(j);
                   if(point != null)
                   {
                      if(point.getLimit() > 0.0D)
                      {
                         point.setLimit(PowerMath.applyZoom(point.getLimit(), base.getZoom()));
                      }
                      else if(point.isHidden())
                      {
                         point.setHidden(true);
                      }
                   }
                }
             }

             if(holder instanceof StackedSeries)
             {
                StackedSeries series = (StackedSeries)holder;
                if(series.isStacked())
                {
                   for(int i = 0; i < series.getPoints().size(); ++i)
                   {
                      ChartPoint value = (ChartPoint)series.getPoints().get(i);
                      if(value != null)
                      {
                         if(value.getLimit() > 0.0D)
                         {
                            value.setLimit(PowerMath.applyZoom(value.getLimit(), base.getZoom()));
                         }

                         if(value.getValue() > 0.0D)
                         {
                            value.setValue(PowerMath.applyZoom(value.getValue(), base.getZoom()));
                         }
                      }
                   }
                }
             }
          }

          // Independently of the step above, a polar context rescales positive values with its own
          // zoom and hides points whose value is zero or negative.
          if(context.isPolar())
          {
             for(int i = 0; i < holder.getCount(); ++i)
             {
                for(int j = 0; j < holder.getChild(i).getPoints().getCount(); ++j)
                {
                   ChartPoint point = holder.getChild(i).getPoints().get(j);
                   if(point != null)
                   {
                      if(point.getValue() > 0.0D)
                      {
                         point.setValue(PowerMath.applyZoom(point.getValue(), context.getZoom()));
                      }
                      else
                      {
                         point.setHidden(true);
                      }
                   }
                }
             }
          }
       }
    }

    /**
     * For each reference slot, nulls the points entry whose order slot matches, searching forward
     * from the same index first, then backward; only the first match is cleared. Example: order 4,
     * 7, 9 and reference 9 finds index 2 on the forward pass.
     */
    static void removeMatchingEntries(ArrayList points, IntStack order, IntStack reference)
    {
       for(int i = 0; i < reference.size(); ++i)
       {
          int value = reference.get(i);
          boolean found = false;

          int j;
          for(j = i; j < order.size(); ++j)
          {
             if(value == order.get(j))
             {
                points.set(j, null);
                found = true;
                break;
             }
          }

          if(!found)
          {
             for(j = Math.min(i, order.size() - 1); j >= 0; --j)
             {
                if(value == order.get(j))
                {
                   points.set(j, null);
                   break;
                }
             }
          }
       }

    }

    /**
     * Fixed id set; isBoundaryKind accepts the same ids.
     */
    static boolean isBoundaryType(int id)
    {
       switch(id)
       {
       case 2:
       case 5:
       case 8:
       case 11:
       case 16:
       case 20:
       case 23:
       case 26:
       case 30:
       case 33:
       case 39:
       case 42:
       case 52:
       case 55:
          return true;
       default:
          return false;
       }
    }

    /**
     * Needs at least two points. Segment 0 to 1 is always added, plus 1 to 2 for three points or 2
     * to 3 for four. The paint goes into pieces[0], appended when pieces is empty and replaced
     * otherwise; later pieces are untouched, and the result is always true.
     */
    static boolean buildBezierCurve(Canvas2 canvas, ArrayList points, ConnectorShape widget, ArrayList segments, ArrayList pieces)
    {
       Path2 path = new Path2();
       path.addLine((Point)points.get(0), (Point)points.get(1));
       Point pointData;
       Object nextPoint;
       if(points.size() == 3)
       {
          pointData = (Point)points.get(1);
          nextPoint = points.get(2);
          path.addLine(pointData, (Point)nextPoint);
       }
       else if(points.size() == 4)
       {
          pointData = (Point)points.get(2);
          nextPoint = points.get(3);
          path.addLine(pointData, (Point)nextPoint);
       }

       int size = pieces.size();
       FillStyle shape = widget.buildPaint(path);
       if(size == 0)
       {
          ListUtil.add(pieces, shape);
       }
       else
       {
          pieces.set(0, shape);
       }

       return true;
    }

    /**
     * Needs three points and joins 0, 1 and 2; stores the paint in pieces[0] as buildBezierCurve
     * does.
     */
    static boolean buildBezierLine(Canvas2 canvas, ArrayList points, ConnectorShape widget, PieSlice[] items, ArrayList pieces)
    {
       Path2 path = new Path2();
       path.addLine((Point)points.get(0), (Point)points.get(1));
       path.addLine((Point)points.get(1), (Point)points.get(2));
       int size = pieces.size();
       FillStyle shape = widget.buildPaint(path);
       if(size == 0)
       {
          ListUtil.add(pieces, shape);
       }
       else
       {
          pieces.set(0, shape);
       }

       return true;
    }

    /**
     * Same path and pieces[0] handling as buildBezierCurve, with style building the paint.
     */
    static boolean buildArcCurve(Canvas2 canvas, ArrayList points, ConnectorShape style, ArrayList segments, ArrayList pieces)
    {
       Path2 path = new Path2();
       path.addLine((Point)points.get(0), (Point)points.get(1));
       Point pointData;
       Object nextPoint;
       if(points.size() == 3)
       {
          pointData = (Point)points.get(1);
          nextPoint = points.get(2);
          path.addLine(pointData, (Point)nextPoint);
       }
       else if(points.size() == 4)
       {
          pointData = (Point)points.get(2);
          nextPoint = points.get(3);
          path.addLine(pointData, (Point)nextPoint);
       }

       if(pieces.size() == 0)
       {
          ListUtil.add(pieces, style.buildPaint(path));
       }
       else
       {
          pieces.set(0, style.buildPaint(path));
       }

       return true;
    }

    /**
     * Same as buildBezierLine, with style building the paint.
     */
    static boolean buildArcLine(Canvas2 canvas, ArrayList points, ConnectorShape style, PieSlice[] slices, ArrayList pieces)
    {
       Path2 path = new Path2();
       path.addLine((Point)points.get(0), (Point)points.get(1));
       path.addLine((Point)points.get(1), (Point)points.get(2));
       if(pieces.size() == 0)
       {
          ListUtil.add(pieces, style.buildPaint(path));
       }
       else
       {
          pieces.set(0, style.buildPaint(path));
       }

       return true;
    }

    /**
     * delta[0] and total[0] are in/out: total becomes the sum, over the first size groups at
     * level, of values sharing delta's sign, plus delta, bounded by max for non-negative delta or
     * min otherwise; delta is trimmed to what fits. Example: max 10, values 3 and 4, delta 5:
     * total 7, 12 exceeds 10, so delta becomes 3, total 10, true.
     */
    static boolean clampStackedValues(double[] delta, double[] total, List groups, int size, int level, double max, double min)
    {
       total[0] = 0.0D;
       double amount;

       if(delta[0] >= 0.0D)
       {
          // A positive delta needs max above 0 and a zero delta needs max at or above 0; otherwise
          // both outputs are zero and the result is false.
          if((delta[0] > 0.0D && max <= 0.0D) || (delta[0] == 0.0D && max < 0.0D))
          {
             delta[0] = 0.0D;
             total[0] = 0.0D;
             return false;
          }

          for(int index = 0; index < size; ++index)
          {
             ChartPoint value = ((Axis)groups.get(index)).getPoints().get(level);
             if(value != null)
             {
                amount = value.getValue();
                if(amount >= 0.0D)
                {
                   // Existing values alone pass the bound: total is pinned to it, delta zeroed,
                   // and false returned.
                   if(!(total[0] + amount <= max))
                   {
                      total[0] = max;
                      delta[0] = 0.0D;
                      return false;
                   }

                   total[0] += amount;
                }
             }
          }

          if(delta[0] + total[0] <= max)
          {
             total[0] += delta[0];
          }
          else
          {
             delta[0] = max - total[0];
             total[0] = max;
          }
       }
       else
       {
          // Mirror of the positive branch with min; e.g. min -6, values -2 and -3, delta -4 gives
          // delta -1 and total -6.
          if((delta[0] < 0.0D && min >= 0.0D) || (delta[0] == 0.0D && min > 0.0D))
          {
             delta[0] = 0.0D;
             total[0] = 0.0D;
             return false;
          }

          for(int index = 0; index < size; ++index)
          {
             ChartPoint value = ((Axis)groups.get(index)).getPoints().get(level);
             if(value != null)
             {
                amount = value.getValue();
                if(amount < 0.0D)
                {
                   if(!(total[0] + amount >= min))
                   {
                      total[0] = min;
                      delta[0] = 0.0D;
                      return false;
                   }

                   total[0] += amount;
                }
             }
          }

          if(delta[0] + total[0] >= min)
          {
             total[0] += delta[0];
          }
          else
          {
             delta[0] = min - total[0];
             total[0] = min;
          }
       }

       return true;
    }

    /**
     * Bounds are the parent's primary length and base value, each multiplied by scale; length 100,
     * base -20 and scale 0.5 give max 50 and min -10.
     */
    static boolean clampWithScale(double[] delta, double[] total, List axes, int size, int index, CanvasBase parent, double scale)
    {
       return clampStackedValues(delta, total, axes, size, index, parent.getPrimaryLength() * scale, parent.getBaseValue() * scale);
    }

    /**
     * Ids for which applyStretch rescales limits on a polar base.
     */
    static boolean isRestType(int id)
    {
       switch(id)
       {
       case 12:
       case 13:
       case 60:
       case 61:
       case 62:
       case 63:
       case 64:
          return true;
       default:
          return false;
       }
    }

    static boolean isBoundaryKind(int kind)
    {
       switch(kind)
       {
       case 2:
       case 5:
       case 8:
       case 11:
       case 16:
       case 20:
       case 23:
       case 26:
       case 30:
       case 33:
       case 39:
       case 42:
       case 52:
       case 55:
          return true;
       default:
          return false;
       }
    }

}
