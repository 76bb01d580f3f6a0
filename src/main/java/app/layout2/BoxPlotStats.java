/*
 * Computes chart summary figures from ShapeList2 collections: labels per value position, a count
 * of distinct values, a numeric min/max range, and per-group box-plot summaries. Each entry method
 * first asks its own cache whether the same list object at the same getRevision() value was seen
 * last time, and otherwise recomputes and replaces that cache. The label and box methods copy
 * cached arrays into a fresh ArrayList, so callers never get the cached array itself. boxStats
 * joins two lists on primary rank: text from one names a group, doubles from the other fill it,
 * and computeBoxSummary reduces each group.
 */
package app.layout2;

import app.core.ChildList;
import app.core.DoubleList;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.StringIndexSet;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

final class BoxPlotStats {

  private LabelCache labelCache;
  private CountCache countCache;
  private RangeCache rangeCache;
  private BoxCache boxCache;

  /**
   * Walks the nodes in ascending rank and, within each node, the value positions from last to
   * first, skipping empty values. A LabelEntry is emitted the first time a position has a value,
   * and afterwards whenever StringUtils3.startsWith(prev, value) is false for that position's last
   * emitted value.
   */
  final ArrayList<LabelEntry> labels(ShapeList2 shapes) {
    var result = new ArrayList<LabelEntry>();
    var cache = labelCache;
    if (cache != null && cache.isCurrentFor(shapes)) {
      Lists.addAllArray(result, cache.getLabels());
      return result;
    }

    var values = new ArrayList<ValueListNode>();
    for (NumericValue2 entry : shapes) {
      Lists.addAndGetIndex(values, (ValueListNode) entry);
    }
    Collections.sort(values, new IndexComparator());

    // Last emitted value per position; it is compared against each later value at the same
    // position.
    var maxByIndex = new IntKeyDictionary<String>();
    for (var node : values) {
      for (var off = node.getValues().size() - 1; off >= 0; off--) {
        var value = (String) node.getValues().get(off);
        if (StringUtils2.isEmpty(value)) continue;
        var prev = maxByIndex.get(off);
        if (prev != null) {
          if (!StringUtils3.startsWith(prev, value)) {
            Lists.addAndGetIndex(result, new LabelEntry(value, off));
            maxByIndex.set(off, value);
          }
        } else {
          Lists.addAndGetIndex(result, new LabelEntry(value, off));
          maxByIndex.add(off, value);
        }
      }
    }
    labelCache = new LabelCache(result.toArray(new LabelEntry[0]), shapes);
    return result;
  }

  /**
   * Keeps one set per value position, so identical text at two positions counts twice. The result
   * is the sum of all set sizes, cached together with the countvoid flag.
   */
  final int countDistinct(ShapeList2 shapes, boolean countvoid) {
    var cache = countCache;
    if (cache != null && cache.isCurrentWith(shapes, countvoid))
      return cache.getCount();

    var myMap = new IntKeyDictionary<StringIndexSet>(); // value index -> set of upper-cased values
    // Starting at -1 means a first rank of 0 is not a gap, while a first rank of 1 already is.
    int lastIndex = -1;
    boolean addBlanks = false;
    for (var entry : shapes) {
      // when counting empty values, a gap in the ranks adds a blank to every set
      addBlanks |= countvoid && entry.getPrimaryRank() != lastIndex + 1;

      lastIndex = entry.getPrimaryRank();
      for (int j = 0; j < ((ValueListNode) entry).getValues().size(); j++) {
        // Null values become "", so with countvoid set they are counted as the blank value.
        var value = orEmpty((String) ((ValueListNode) entry).getValues().get(j));
        if (StringUtils2.isEmpty(value) && !countvoid)
          continue;
        var set = myMap.get(j);
        if (set == null) {
          set = new StringIndexSet();
          myMap.add(j, set);
        }
        // Upper-casing makes "a" and "A" one distinct value.
        addIfAbsent(set, value.toUpperCase());
      }
    }
    if (addBlanks) {
      var values = myMap.getValues();
      for (var set : values)
        addIfAbsent(set, "");
    }
    var result = totalCount(myMap);
    countCache = new CountCache(result, shapes, countvoid);
    return result;
  }

  /**
   * Returns null for an empty list before consulting the cache. If every value is skipped as null,
   * the result keeps min at Double.MAX_VALUE and max at -Double.MAX_VALUE.
   */
  final Range computeRange(ShapeList2 shapes) {
    if (!shapes.hasElements())
      return null;

    var cache = rangeCache;
    if (cache != null && cache.isCurrentFor(shapes))
      return cache.getRange();

    double vmax = -Double.MAX_VALUE;
    double vmin = Double.MAX_VALUE;
    for (var entry : shapes) {
      if (shapes.getRevision() == 4) {
        for (var value : ((ValueListNode) entry).getValues()) {
          if (value == null) continue;
          double v = (Double) value;
          if (v < vmin)
            vmin = v;
          if (v > vmax)
            vmax = v;
        }
      } else {
        double v = entry.asDouble();
        if (v < vmin)
          vmin = v;
        if (v > vmax)
          vmax = v;
      }
    }
    var result = new Range(vmin, vmax);
    rangeCache = new RangeCache(result, shapes);
    return result;
  }

  /**
   * Each group node is filed under the text of the value node with the same primary rank, and each
   * group's doubles are then summarised. The cache also compares boxType, since it changes the
   * quartiles.
   */
  final ArrayList<RepeatSpan> boxStats(ShapeList2 values, ShapeList2 groups, int boxType) {
    var result = new ArrayList<RepeatSpan>();
    var cache = boxCache;
    if (cache != null && cache.matches(values, groups, boxType)) {
      Lists.addAllArray(result, cache.getStats());
      return result;
    }

    var valueMap = new HashMap<Integer, String>(); // rank -> text
    for (var entry : values) {
      ((ValueListNode) entry).getValues().size();
      MapUtil.add(valueMap, entry.getPrimaryRank(), ((ValueListNode) entry).toText());
    }
    var groupMap = new ChildList<DoubleList>(); // key -> list of doubles
    for (var node : groups) {
      ((ValueListNode) node).getValues().size();
      // A group node whose rank has no matching value node falls into the "" group.
      var key0 = orEmpty((String) MapUtils.mapGetOrNull(valueMap, node.getPrimaryRank()));
      var dl = groupMap.get(key0);
      if (dl == null) {
        dl = new DoubleList();
        groupMap.put(key0, dl);
      }
      dl.add(node.asDouble());
    }
    // The groups in the order they were first met.
    for (String key : groupMap.keySet()) {
      var dl = groupMap.get(key);
      Lists.addAndGetIndex(result, computeBoxSummary(key, dl, boxType));
    }
    boxCache = new BoxCache(result.toArray(new RepeatSpan[0]), values, groups, boxType);
    return result;
  }

  private static int totalCount(IntKeyDictionary<StringIndexSet> dictionary) {
    int sum = 0;
    var values = dictionary.getValues();
    for (var v : values)
      sum += v.size();
    return sum;
  }

  /**
   * Sorts the data in place, then fills mag as listed below. A single value yields that value for
   * every statistic and zero outliers.
   */
  private static RepeatSpan computeBoxSummary(String key, DoubleList data, int boxType) {
    if (data.size() == 1) {
      double v = data.get(0);
      return new RepeatSpan(key, v, v, v, v, v, v, 0, 0, data.toArray());
    }

    // mag[0] = min; mag[1] = 1st quartile; mag[2] = median; mag[3] = 3rd quartile; mag[4] = max; mag[5] = average; mag[6] = min outliers; mag[7] = max outliers
    int sjorder = boxType == 0 ? 1 : 0;  // 1 for box type 0; shifts the quartile cut points
    data.sort();
    int mpair = data.size() / 2;
    int modu = data.size() % 2;
    double[] mag = new double[8];
    // Size 4 gives mpair 2 and modu 0, so the median is the mean of data[1] and data[2]; size 5
    // gives data[2].
    mag[2] = modu == 0 ? (data.get(mpair) + data.get(mpair - 1)) / 2 : data.get(mpair);
    double counter = 0;
    for (int i = 0; i < data.size(); i++)
      counter += data.get(i);
    mag[5] = counter / data.size();
    // no quartiles required
    if (data.size() <= 3) {
      mag[0] = data.get(0);
      // Box type 0 puts each quartile midway between an extreme and the median; for [1,2,3] that
      // gives 1.5 and 2.5. Other types use the extremes themselves.
      mag[1] = sjorder != 0 ? (data.get(0) + mag[2]) / 2 : data.get(0);
      mag[3] = sjorder != 0 ? (data.get(data.size() - 1) + mag[2]) / 2 : data.get(data.size() - 1);
      mag[4] = data.get(data.size() - 1);
      mag[6] = 0;
      mag[7] = 0;
      return new RepeatSpan(key, mag[0], mag[1], mag[2], mag[3], mag[4], mag[5], (int) mag[6], (int) mag[7], data.toArray());
    }
    // quartiles required
    int lowerCutIndex = (mpair + sjorder) / 2, upperCutIndex = data.size() - 1 - lowerCutIndex;
    int quartileMethod = (data.size() + (sjorder != 0 ? 2 : 0)) % 4;
    switch (quartileMethod) {
      case 0:
        mag[1] = (data.get(lowerCutIndex) + data.get(lowerCutIndex - 1) * 3) / 4;
        mag[3] = (data.get(upperCutIndex) + data.get(upperCutIndex + 1) * 3) / 4;
        break;
      case 1:
        mag[1] = (data.get(lowerCutIndex) + data.get(lowerCutIndex - 1)) / 2;
        mag[3] = (data.get(upperCutIndex) + data.get(upperCutIndex + 1)) / 2;
        break;
      case 2:
        mag[1] = (data.get(lowerCutIndex) * 3 + data.get(lowerCutIndex - 1)) / 4;
        mag[3] = (data.get(upperCutIndex) * 3 + data.get(upperCutIndex + 1)) / 4;
        break;
      default:
        mag[1] = data.get(lowerCutIndex);
        mag[3] = data.get(upperCutIndex);
    }
    // Fences lie 1.5 interquartile ranges outside the quartiles. Each quartile is a weighted mean
    // of two neighbours, so data[lowerCutIndex] is at least q1 and data[upperCutIndex] at most q3,
    // which stops both outlier loops inside the array.
    var outlierRange = (mag[3] - mag[1]) * 1.5;
    var minRange = mag[1] - outlierRange;
    // count lower outliers
    while (data.get((int) mag[6]) < minRange)
      mag[6]++;
    // The lower whisker is the smallest value inside the fence, not the raw minimum.
    mag[0] = data.get((int) mag[6]);
    var maxRange = mag[3] + outlierRange;
    // count upper outliers
    mag[7] = data.size() - 1;
    while (data.get((int) mag[7]) > maxRange)
      mag[7]--;
    // Turns the last in-fence index into a count; with size 5 and a stop at index 3, one upper
    // outlier is recorded.
    mag[7] = data.size() - 1 - mag[7];
    mag[4] = data.get(data.size() - 1 - (int) mag[7]);
    return new RepeatSpan(key, mag[0], mag[1], mag[2], mag[3], mag[4], mag[5], (int) mag[6], (int) mag[7], data.toArray());
  }

  private static String orEmpty(String s) {
    String result;
    if (s != null) {
      result = s;
    } else {
      result = "";
    }
    return result;
  }

  /**
   * A negative indexOf result is read as the complement of the insertion point, so ~index inserts
   * the missing value at that position.
   */
  private static void addIfAbsent(StringIndexSet set, String value) {
    int index;
    index = set.indexOf(value);
    if (index < 0)
      set.insertAt(~index, value);
  }

  /**
   * Also keyed on countvoid, because counting blanks changes the result for the same list.
   */
  private static final class CountCache extends SourceCache {
    CountCache(int result, ShapeList2 source, boolean countvoid) {
      super(source);
      this.count = result;
      this.includeEmpty = countvoid;
    }

    final int getCount() {
      return count;
    }

    private int count;

    final boolean isCurrentWith(ShapeList2 shapes, boolean countvoid) {
      return super.isCurrentFor(shapes) && this.includeEmpty == countvoid;
    }

    private boolean includeEmpty;

  }

  private static final class LabelCache extends SourceCache {
    LabelCache(LabelEntry[] result, ShapeList2 shapes) {
      super(shapes);
      labels = result;
    }

    final LabelEntry[] getLabels() {
      return labels;
    }

    private LabelEntry[] labels;
  }

  private static final class RangeCache extends SourceCache {

    RangeCache(Range result, ShapeList2 shapes) {
      super(shapes);
      range = result;
    }

    final Range getRange() {
      return range;
    }

    private Range range;
  }

  /**
   * Holds the revisions of both lists, not their sizes, plus the box type. A hit needs the same
   * two list objects at the same revisions.
   */
  private static final class BoxCache {

    BoxCache(RepeatSpan[] result, ShapeList2 values, ShapeList2 groups, int boxType) {
      stats = result;
      source = values;
      sourceSize = values.getRevision();
      groupTypeSource = groups;
      groupTypeSize = groups.getRevision();
      this.group = boxType;
    }

    final boolean matches(ShapeList2 l1, ShapeList2 l2, int boxType) {
      return source == l1 && sourceSize == l1.getRevision() && groupTypeSource == l2 && groupTypeSize == l2.getRevision() && group == boxType;
    }

    final RepeatSpan[] getStats() {
      return stats;
    }

    private RepeatSpan[] stats;
    private ShapeList2 source;
    private int sourceSize;
    private ShapeList2 groupTypeSource;
    private int groupTypeSize;
    private int group;
  }

  /**
   * A snapshot of one list's identity and revision. Staleness is detected only through
   * getRevision(), so a list whose revision does not change is treated as unchanged.
   */
  private static class SourceCache {

    SourceCache(ShapeList2 source) {
      this.source = source;
      this.version = source.getRevision();
    }

    final boolean isCurrentFor(ShapeList2 shapes) {
      return source == shapes && version == shapes.getRevision();
    }

    private ShapeList2 source;
    private int version;
  }

  /**
   * Orders nodes by ascending primary rank, found by subtracting the two ranks.
   */
  private static final class IndexComparator implements Comparator {

    private static int compareKey(ValueListNode node1, ValueListNode node2) {
      int x = node1.getPrimaryRank();
      int y = node2.getPrimaryRank();
      return x - y;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      return compareKey((ValueListNode) o1, (ValueListNode) o2);
    }

  }

  /**
   * Holds the min and max found by computeRange; both are set once in the constructor.
   */
  static final class Range {

    Range(double vmin, double vmax) {
      min = vmin;
      max = vmax;
    }

    final double getMax() {
      return max;
    }

    final double getMin() {
      return min;
    }

    private double min;
    private double max;
  }

  /**
   * Records the value position that a label was found at.
   */
  static final class LabelEntry {

    LabelEntry(String label, int index) {
      this.index = index;
    }

    final int getIndex() {
      return index;
    }

    private int index;
  }
}
