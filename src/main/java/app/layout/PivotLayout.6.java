package app.layout;

import app.layout.common.util.BuilderResults;
import app.layout.common.util.StringUtil;
import app.layout.common.util.collection.ListUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

class PivotLayout
{
  static boolean sharedFlag;
  ArrayList columnRefs;
  int[][] indexTable;
  ArrayList entryList;
  int[][] indexGrid;
  boolean enabled;
  int rowOffset = 0;
  int columnOffset = 0;
  private boolean[] rowFlags = null;
  private boolean[] columnFlags = null;
  private boolean prepared = false;
  int itemCount = 0;
  int rowCount = 0;
  int colDims = 0;
  private Snapshot baseSnapshot = null;
  private Snapshot colCache = null;
  PivotModel context;
  CellGrid grid;

  private class Snapshot
  {
    private HashMap map;
    private double[][] values;

    // the second map is accepted but not kept
    Snapshot(HashMap m, HashMap h, double[][] v)
    {
      map = m;
      values = v;
    }

    HashMap getMap()
    {
      return map;
    }
    double[][] getValues()
    {
      return values;
    }
  }

  /**
   * Compares positions len down to 0 inclusive, so both arrays need at least len + 1 entries.
   */
  private boolean rangesEqual(int[] r1, int[] r2, int len)
  {
    for (; len >= 0; --len)
      if (r1[len] != r2[len])
        return false;

    return true;
  }

  /**
   * Replaces the cell value with its 1-based rank among the distinct non-zero values of its peer
   * group. Zeros are skipped and equal values share one rank. A value not found in the list is
   * returned unchanged. Direction 13 reverses the sort.
   */
  private Expression2 rankOf(Expression2 formula,
    PivotField df, CellRef3 current,
    CellRef3 other, int col, int function, int direction)
  {
    if (formula.isClosed())
      return formula;

    boolean reversed = direction == 13;
    double value = asNumber(formula);
    int field = df.getBaseField();
    PivotField pf = context.getFields().get(field);

    int axis = pf.axis;
    int level = pf.getPosition();

    if (axis == 1 || axis == 2)
    {
      String key = "";
      if (axis == 1)
      {
        if (current.isGrandTotal()) return EmptyValue3.INSTANCE;
        int[] ref2 = current.itemIndexes;
        if (ref2[level] == 32767) return EmptyValue3.INSTANCE;
        String key2 = "";
        int n = ref2.length;
        int ns = -1;
        // Entries equal to 32767 are left out of the key. ns ends as the number of kept levels
        // minus one and selects the snapshot map. Example: indexes {3, 32767, 5} give key "3#5"
        // and ns 1.
        for (int i = 0; i < n; i++)
        {
          int idx = current.itemIndexes[i];
          if (idx != 32767)
          {
            key += "" + idx + "#";
            ++ns;
            if (i < level)
              key2 += idx + "#";
          }
        }
        key = key.substring(0, key.length() - 1 + 0);

        HashMap m = (HashMap)baseSnapshot.getMap().get(ns);
        ArrayList list = new ArrayList();
        Iterator ki2 = m.keySet().iterator();
        if (StringUtil.isEmpty(key2))
        {
          if (key.indexOf("#") == -1
            && colDims > 1
            && context.getDataField().axis == 1)
            key += "#v" + current.getValueIndex();

          while (ki2.hasNext())
          {
            String nkey = (String)ki2.next();
            double nd = ((double[])m.get(nkey))[function];

            if (key.indexOf("#") != -1)
            {
              String kt = key.substring(key.lastIndexOf("#"));
              if (nkey.endsWith(kt) && !list.contains(nd) && nd != 0)
                ListUtil.addValue(list, nd);
            }
            else if (!list.contains(nd) && nd != 0)
              ListUtil.addValue(list, nd);
          }

          Collections.sort(list, new Comparer(reversed, new HashMap()));
          int size = list.size();

          // Example: if the sorted list is 9, 4, 2, a value of 4 becomes rank 2.
          for (int k = 0; k < size; k++)
            if (((Double)list.get(k)).doubleValue() == value)
            {
              value = k + 1;
              break;
            }
        }
        else
        {
          key2 = key2.substring(0, key2.length() - 1 + 0);
          while (ki2.hasNext())
          {
            String nkey = (String)ki2.next();
            double nd = ((double[])m.get(nkey))[function];
            String kt = key.substring(key.lastIndexOf("#"));

            String[] keys = StringUtil.split(key, '#');
            boolean ok;

            // A peer must share the last key segment unless the key ends exactly at this level.
            if (keys.length > level + 1 && nkey.endsWith(kt))
              ok = true;
            else if (keys.length == level + 1)
              ok = true;
            else
              ok = false;

            if (nkey.startsWith(key2) && ok && !list.contains(nd)
              && nd != 0)
              ListUtil.addValue(list, nd);
          }

          Collections.sort(list, new Comparer(reversed, new HashMap()));
          int size = list.size();

          for (int k = 0; k < size; k++)
            if (((Double)list.get(k)).doubleValue() == value)
            {
              value = k + 1;
              break;
            }
        }
        return FormulaHelper.numberOf(value);
      }
      else if (axis == 2)
      {
        // Mirrors the row branch, but reads the other reference, the column cache and index col
        // instead of function.
        if (other.isGrandTotal()) return EmptyValue3.INSTANCE;
        int[] ref2 = other.itemIndexes;
        if (ref2[level] == 32767) return EmptyValue3.INSTANCE;
        String key2 = "";
        int n = ref2.length;
        int ns = -1;
        for (int i = 0; i < n; i++)
        {
          int idx = other.itemIndexes[i];
          if (idx != 32767)
          {
            key += "" + idx + "#";
            ++ns;
            if (i < level)
              key2 += idx + "#";
          }
        }
        key = key.substring(0, key.length() - 1 + 0);

        HashMap m = (HashMap)colCache.getMap().get(ns);
        ArrayList list = new ArrayList();
        Iterator ki = m.keySet().iterator();
        if (StringUtil.isEmpty(key2))
        {
          if (key.indexOf("#") == -1
            && colDims > 1
            && context.getDataField().axis == 2)
            key += "#v" + other.getValueIndex();

          while (ki.hasNext())
          {
            String nkey = (String)ki.next();
            double nd = ((double[])m.get(nkey))[col];

            if (key.indexOf("#") != -1)
            {
              String kt = key.substring(key.lastIndexOf("#"));
              if (nkey.endsWith(kt) && !list.contains(nd) && nd != 0)
                ListUtil.addValue(list, nd);
            }
            else if (!list.contains(nd) && nd != 0)
              ListUtil.addValue(list, nd);
          }

          Collections.sort(list, new Comparer(reversed, new HashMap()));
          int size = list.size();

          for (int k = 0; k < size; k++)
            if (((Double)list.get(k)).doubleValue() == value)
            {
              value = k + 1;
              break;
            }
        }
        else
        {
          key2 = key2.substring(0, key2.length() - 1 + 0);
          while (ki.hasNext())
          {
            String nkey = (String)ki.next();
            double nd = ((double[])m.get(nkey))[col];
            String kt = key.substring(key.lastIndexOf("#"));

            String[] keys = StringUtil.split(key, '#');
            boolean ok;

            if (keys.length > level + 1 && nkey.endsWith(kt))
              ok = true;
            else if (keys.length == level + 1)
              ok = true;
            else
              ok = false;

            if (nkey.startsWith(key2) && ok && !list.contains(nd)
              && nd != 0)
              ListUtil.addValue(list, nd);
          }

          Collections.sort(list, new Comparer(reversed, new HashMap()));
          int size = list.size();

          for (int k = 0; k < size; k++)
            if (((Double)list.get(k)).doubleValue() == value)
            {
              value = k + 1;
              break;
            }
        }
        return FormulaHelper.numberOf(value);
      }
    }
    return EmptyValue.INSTANCE;
  }

  /**
   * Adds v into t in place and returns t. v must be at least as long as t.
   */
  private double[] addInto(double[] t, double[] v)
  {
    int n = t.length;
    for (int i = 0; i < n; i++)
      t[i] += v[i];

    return t;
  }

  private Expression2 divideByTotal(Expression2 formula, CellRef3 ref, int col)
  {
    boolean zero = false;
    double value;

    if (!formula.isClosed())
      value = asNumber(formula);
    else
      value = 0;

    // When the data field sits on axis 1 with several data columns, the lookup key keeps its
    // trailing '#' and adds "v" and the value index. Example: indexes {2, 7} and value index 0
    // give "2#7#v0".
    if (colDims > 1 && context.getDataField().axis == 1)
    {
      int x = context.getDataField().getPosition();
      int[] r = ref.itemIndexes;
      int len = ref.depth;

      if (len <= 0)
        zero = true;
      else
      {
        // Leaves the data field's own level out of the key.
        if (len >= x) --len;
        String key = "";

        for (int i = 0; i < len; i++)
          key += "" + r[i] + "#";
        String key2 = key + "v" + ref.getValueIndex();

        HashMap forg = (HashMap)baseSnapshot.
          getMap().get(len - 1);
        double[] dresult = (double[])forg.get(key2);

        // A zero total yields an empty cell rather than a division by zero. Subtotals become 1
        // unless they are already empty.
        if (dresult[col] == 0) zero = true;
        else
          if (ref.isSubtotal())
            if (formula instanceof EmptyValue3) zero = true;
            else
              value = 1;
          else
            value /= dresult[col];
      }
    }
    else
    {
      HashMap frc;

      int[] r = ref.itemIndexes;
      int len = ref.depth;

      // For plain detail rows, len grows by the number of non-excluded row fields before end whose
      // index is not 65534.
      if (!ref.isSubtotal() && !ref.isGrandTotal())
        if (len < rowCount - 1)
        {
          int end = len == 0 ? rowCount - 1 : len;
          int cnt = 0;

          while (cnt < end)
          {
            if (!context.getRowFields().get(cnt).isExcluded())
              if (r[cnt] != 65534)
                len++;
            cnt++;
          }
        }

      // With no levels left, grand totals and empty cells stay empty and anything else becomes 1.
      if (len <= 0)
        if (formula instanceof EmptyValue3 || ref.isGrandTotal())
          zero = true;
        else
          value = 1;
      else
      {
        String key = "";
        for (int i = 0; i < len; i++)
          key += "" + r[i] + "#";
        key = key.substring(0, key.length() - 1 + 0);

        frc = (HashMap)baseSnapshot.getMap().get(len - 1);
        double[] dresult = (double[])frc.get(key);

        if (dresult[col] == 0) zero = true;
        else
          if (ref.isSubtotal())
            if (formula instanceof EmptyValue3) zero = true;
            else
              value = 1;
          else
            value /= dresult[col];
      }
    }

    if (zero)
      formula = EmptyValue3.INSTANCE;
    else
      formula = FormulaHelper.numberOf(value);
    return formula;
  }

  private Cell[] neighbourCells(CellRange gr, int col)
  {
    Cell[] base = new Cell[2];

    // c is the position within a wrap and v the wrap number. Example: wrap count 4 and col 5 give
    // c 2 and v 1. With orientation 0 that is row firstRow + 1 and column firstColumn + 3.
    int c = (col + 1) % context.getWrapCount();
    int v = (col + 1) / context.getWrapCount();

    int y = gr.firstRow;
    int x = gr.firstColumn;

    if (context.getOrientation() == 0)
    {
      if (c > 0)
        y = y + c - 1;
      else
        y = gr.lastRow;

      if (v > 0)
      {
        x = x + v * 3;
        // c 0 means the last slot of the previous wrap, so the column steps back one block of 3.
        if (c == 0)
          x = x - 3;
      }
    }
    else
    {
      if (v > 0)
      {
        y = y + v;
        if (c == 0) --y;
      }
      if (c > 0)
        x = x + (c - 1) * 3;
      else
        x = gr.lastColumn - 1;
    }

    // Returns the cell at x and the cell directly to its right.
    base[0] = grid.getCell(y, x);
    base[1] = grid.getCell(y, x + 1);
    return base;
  }

  private Expression2 normalizeBy(Expression2 formula,
    CellRef3 ref, CellRef3 f)
  {
    double value;

    if (!formula.isClosed())
      value = asNumber(formula);
    else
      value = 0;

    // Divides by the last entry of the matching values row. The column cache is used only when the
    // data field is on axis 2 with several data columns. If neither snapshot is present, the value
    // is returned undivided.
    if (colDims > 1 && context.getDataField().axis == 2 && colCache != null)
    {
      double[][] dresult = colCache.getValues();
      double[] dr = dresult[f.getValueIndex()];
      value /= dr[dr.length - 1];
    }
    else
      if (baseSnapshot != null)
      {
        double[][] dresult = baseSnapshot.getValues();
        double[] dr = dresult[ref.getValueIndex()];
        value /= dr[dr.length - 1];
      }
    return FormulaHelper.numberOf(value);
  }

  /**
   * Appends per-row totals when totals are shown and a row has more than one entry. Subtotal
   * columns are skipped so that they are not counted twice. Example: {1, 2, 3} with no subtotals
   * and len 1 become {1, 2, 3, 6}.
   */
  private double[][] fillSeries(double[][] rdresult, boolean byrow, HashMap fr)
  {
    double[] dr, tmp;
    int n = rdresult.length;

    for (int i = 0; i < n; i++)
    {
      dr = rdresult[i];
      int dl = dr.length;

      if (byrow)
      {
        if (!context.hidesTotals() && dl > 1)
        {
          int len;

          // One total per data column when the data field is on axis 1, otherwise a single total.
          if (colDims > 1 && context.getDataField().axis == 1)
            len = colDims;
          else
            len = 1;

          double[] ds = new double[dl + len];
          double[] tmp2 = new double[len];
          for (int k = 0; k < dl; k++)
          {
            double vs = dr[k];
            ds[k] = vs;
            CellRef3 o = (CellRef3)columnRefs.get(k);
            if (!o.isSubtotal())
              if (len > 1)
              {
                PivotField rf = context.getDataField();
                int colnum = rf.getPosition();
                int idx = o.itemIndexes[colnum];
                // Items at or beyond colDims are left out of the totals.
                if (idx < colDims)
                  tmp2[idx] += vs;
              }
              else
                tmp2[0] += vs;
          }
          for (int k = 0; k < len; k++)
            ds[dl + k] = tmp2[k];

          rdresult[i] = ds;
        }
      }
      else
      {
        double[] ds;
        int len = 0;

        if (!context.hidesTotals() && dl > 1)
        {
          if (colDims > 1 && context.getDataField().axis == 1)
            len = colDims;
          else
            len = 1;
        }

        ds = new double[dl + len];
        // Sums every entry of the deepest-level map. With more than one row, only keys whose
        // data-field segment equals i are summed. Each entry must fit within dl + len.
        HashMap h = (HashMap)fr.get(fr.size() - 1);

        Iterator keys = h.keySet().iterator();
        while (keys.hasNext())
        {
          String key = (String)keys.next();
          if (n > 1)
          {
            PivotField rf = context.getDataField();
            String[] keys2 = StringUtil.split(key, '#');
            int idx = rf.getPosition();
            int rel = Numbers.parseInt(keys2[idx]);
            if (rel != i)
              continue;
          }
          double[] dcl = (double[])h.get(key);

          for (int k = 0; k < dcl.length; k++)
            ds[k] += dcl[k];
        }

        if (!context.hidesTotals() && dl > 1)
        {
          tmp = new double[len];

          for (int k = 0; k < dl; k++)
          {
            CellRef3 o = (CellRef3)columnRefs.get(k);
            if (!o.isSubtotal())
            {
              double vs = ds[k];
              if (len > 1)
              {
                PivotField rf = context.getDataField();
                int colnum = rf.getPosition();
                int idx = o.itemIndexes[colnum];
                if (idx < colDims)
                  tmp[idx] += vs;
              }
              else
                tmp[0] += vs;
            }
          }
          for (int k = 0; k < len; k++)
            ds[dl + k] = tmp[k];
        }

        rdresult[i] = ds;
      }
    } // end of outer loop
    return rdresult;
  }

  private Expression2 percentOf(Expression2 formula, CellRef3 ref,
    CellRef3 f, int col)
  {
    double value;
    if (formula.isClosed())
      value = 0;
    else
      value = asNumber(formula);

    // Grand totals give 1 and empty cells give 0. Otherwise the result is the overall total
    // divided by the first-level total at col.
    if (ref != null && ref.isGrandTotal()
      || f != null && f.isGrandTotal())
      value = 1;
    else
      if (!(formula instanceof EmptyValue3))
      {
        if (colDims > 1)
        {
          double vt;

          if (colCache != null && context.getDataField().axis == 2)
          {
            double[][] dresult = colCache.getValues();
            double[] dr = dresult[f.getValueIndex()];
            vt = dr[dr.length - 1];
          }
          else
          {
            double[][] dresult = baseSnapshot.getValues();
            double[] dr = dresult[ref.getValueIndex()];
            vt = dr[dr.length - 1];
          }

          int n = ref.itemIndexes[0];
          HashMap gr = (HashMap)baseSnapshot.getMap().get(0);
          String key = n + "";
          // First-level keys carry "#v" and the value index only when the data field is on axis 1.
          if (context.getDataField().axis == 1)
            key += "#v" + ref.getValueIndex();
          double[] ds = (double[])gr.get(key);

          value = vt / ds[col];
        }
        else
          if (baseSnapshot != null)
          {
            double vt;

            double[][] dresult = baseSnapshot.getValues();
            double[] dr = dresult[0];
            vt = dr[dr.length - 1];

            int n = ref.itemIndexes[0];
            String key = n + "";

            double[] ds = (double[])((HashMap)baseSnapshot.getMap().get(0)).
              get(key);
            value = vt / ds[col];
          }
      }
      else
        value = 0;
    return FormulaHelper.numberOf(value);
  }

  private Expression2 evaluateWith(CellReferenceResolver ref, SectionList sections,
    int lastSeen, PivotField df, ArrayList ranges, EvalContext2 fr)
  {
    // The panel owner is set only for the parse and reset to null afterwards. The active part's
    // scope, pending sections, lastSeen and marks stay as set.
    grid.getPanel().setOwner(this);

    AbstractPart abp = context.activePart;
    abp.scope = df.source.scope;
    abp.pending = sections;
    abp.lastSeen = lastSeen;
    abp.marks = ranges;

    Expression2 param = parseStream(ref.data, fr);
    grid.getPanel().setOwner(null);

    return param;
  }

  /**
   * A String value is parsed as a number; any other value must be a Double.
   */
  private double asNumber(Expression2 formula)
  {
    Object o = formula.getValue();
    if (o instanceof String)
    {
      String field = (String)o;
      return Numbers.parseDouble(field);
    }
    return ((Double)o).doubleValue();
  }

  private String blankLabel = "(blank)";

  /**
   * A null value falls back to the label, or to "(blank)" when the label is null or empty.
   */
  private Object labelOf(Choice entry)
  {
    Object o;
    if (entry.getValue() == null)
    {
      if (entry.getLabel() != null
        && entry.getLabel().length() > 0)
        o = entry.getLabel();
      else
        o = blankLabel;
    }
    else
    {
      boolean date = entry.getValue() instanceof CalendarDate;
      Object temp = entry.getValue();
      o = date ? (CalendarDate)temp : temp;
    }
    return o;
  }

  private Expression2 differenceOf(Expression2 formula,
    PivotField details, CellRef3 ref, CellRef3 f, int col, int bool)
  {
    double value;

    if (!formula.isClosed())
      value = asNumber(formula);
    else
      value = 0;

    int dest = details.getBaseField();
    int orig = details.getBaseItem();

    PivotField o = context.getFields().get(dest);
    int n = o.getPosition();
    int axis = o.axis;

    if (axis != 1 && axis != 2)
      return EmptyValue.INSTANCE;
    else
    {
      String key = "";

      if (axis == 1)
      {
        if (ref.isGrandTotal()) return EmptyValue3.INSTANCE;
        int[] ref2 = ref.itemIndexes;

        // A cell on the base item itself has no difference, so it shows empty.
        if (ref2[n] == orig)
          return EmptyValue3.INSTANCE;

        if (ref2[n] == 32767)
          return EmptyValue3.INSTANCE;

        String key2 = "";

        for (int j = 0; j < n; j++)
        {
          key += ref2[j] + "#";
          key2 += ref2[j] + "#";
        }

        key += orig + "#";
        key2 += ref2[n] + "#";
        String baseKey = key.substring(0, key.length() - 1 + 0);

        if (colDims > 1 && n < context.getDataField().getPosition()
          && context.getDataField().axis == 1)
          baseKey += "#v" + ref.getValueIndex();

        HashMap fr = (HashMap)baseSnapshot.getMap().get(n);
        if (fr.get(baseKey) == null)
          return EmptyValue.INSTANCE;

        int len = ref2.length, fd;

        // fd ends at the deepest level that is in use
        fd = n;
        // Extends both keys over the levels below n until the first 32767. Example: n 1, base item
        // 4, indexes {2, 6, 3, 32767} give key "2#4#3", key2 "2#6#3" and fd 2.
        for (int j = n + 1; j < len; j++)
        {
          int idx = ref2[j];
          if (idx == 32767)
            break;

          key += idx + "#";
          key2 += idx + "#";
          ++fd;
        }

        key = key.substring(0, key.length() - 1 + 0);
        key2 = key2.substring(0, key2.length() - 1 + 0);

        if (colDims > 1 && n < context.getDataField().getPosition()
          && ref.isSubtotal()
          && context.getDataField().axis == 1)
        {
          key += "#v" + ref.getValueIndex();
          key2 += "#v" + ref.getValueIndex();
        }

        HashMap frc = (HashMap)baseSnapshot.getMap().get(fd);
        if (frc.get(key) == null)
          return EmptyValue.INSTANCE;

        double[] d1 = (double[])frc.get(key);
        double[] d2 = (double[])frc.get(key2);

        // The result is the cell's path total minus the base item's path total. The row branch
        // indexes by bool, the column branch by col.
        value = d2[bool] - d1[bool];
      }
      else
      {
        if (f.isGrandTotal()) return EmptyValue3.INSTANCE;
        int[] ref2 = f.itemIndexes;

        if (ref2[n] == orig)
          return EmptyValue3.INSTANCE;

        if (ref2[n] == 32767)
          return EmptyValue3.INSTANCE;

        String key2 = "";

        for (int j = 0; j < n; j++)
        {
          key += ref2[j] + "#";
          key2 += ref2[j] + "#";
        }

        key += orig + "#";
        key2 += ref2[n] + "#";
        String baseKey = key.substring(0, key.length() - 1 + 0);

        if (colDims > 1 && n < context.getDataField().getPosition()
          && context.getDataField().axis == 2)
          baseKey += "#v" + ref.getValueIndex();

        HashMap fr = (HashMap)colCache.getMap().get(n);
        if (fr.get(baseKey) == null)
          return EmptyValue.INSTANCE;

        int len = ref2.length, fd;

        // fd ends at the deepest level that is in use
        fd = n;
        for (int j = n + 1; j < len; j++)
        {
          int idx = ref2[j];
          if (idx == 32767)
            break;

          key += idx + "#";
          key2 += idx + "#";
          ++fd;
        }

        key = key.substring(0, key.length() - 1 + 0);
        key2 = key2.substring(0, key2.length() - 1 + 0);

        if (colDims > 1 && n < context.getDataField().getPosition()
          && f.isSubtotal()
          && context.getDataField().axis == 2)
        {
          key += "#v" + ref.getValueIndex();
          key2 += "#v" + ref.getValueIndex();
        }

        HashMap frc = (HashMap)colCache.getMap().get(fd);
        if (frc.get(key) == null)
          return EmptyValue.INSTANCE;

        double[] d1 = (double[])frc.get(key);
        double[] d2 = (double[])frc.get(key2);

        value = d2[col] - d1[col];
      }
    }
    return FormulaHelper.numberOf(value);

  }

  private Expression2 shareOf(Expression2 formula, CellRef3 ref, int col)
  {
    double value;

    if (formula.isClosed())
      value = 0;
    else
      value = asNumber(formula);

    if (baseSnapshot != null)
    {

      // With several data columns on axis 1, each value index has its own row of totals; otherwise
      // row 0 is used.
      if (colDims > 1 && context.getDataField().axis == 1)
      {
        value /= baseSnapshot.getValues()[ref.getValueIndex()][col];
      }
      else
        value /= baseSnapshot.getValues()[0][col];
    }
    return FormulaHelper.numberOf(value);
  }

  /**
   * Gives "=" sheet "!" cell, with ":" and a second cell only when multi is set and the corners
   * differ.
   */
  private String buildKey(boolean multi, String sheet,
    int x1, int y1, int x2, int y2)
  {
    StringBuilder sb = new StringBuilder();
    sb.append('=');
    sb.append(sheet);
    sb.append('!');
    CellReferences.appendCell(sb, x1, y1);
    if (multi && (x1 != x2 || y1 != y2))
    {
      sb.append(':');
      CellReferences.appendCell(sb, x2, y2);
    }
    return BuilderResults.toText(sb);
  }

  /**
   * Walks the fields from last to first and gathers the span rule of each chosen item that has
   * one.
   */
  private SectionList collectDependencies(CellRef3 ref, ElementSource df)
  {
    SectionList pending = new SectionList();

    for (int i = ref.fieldCount - 1; i >= 0; i--)
    {
      int idx = ref.itemIndexes[i];
      Choice choice = df.getField(i).getChoices().get(idx);
      if (choice.hasSpan())
      {
        CellReferenceResolver ref2 = findSpanRule(df.getField(i).getIndex(),
          choice.getSpanIndex());

        if (choice != null)
          pending.append(ref2);
      }
    }
    return pending;
  }
}
