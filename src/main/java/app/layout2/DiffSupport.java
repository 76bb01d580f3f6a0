/*
 * Turns style properties into value spans and reports each span to a BoxCallback. For one style,
 * collectFlags resolves six masks through the callback into property keys and groups equal values
 * under one OR-ed mask; diffItem reports these as zero-width spans. For a list of nodes,
 * diffCollection stores each node's mask-to-value pairs in a RunSource and finds runs of
 * consecutive nodes that agree, for every key up to the largest mask seen. reportChanges sorts the
 * spans when it is given a comparator, then calls apply once per span in list order.
 */
package app.layout2;

import app.core.IntDictionary;
import app.core.Lists;
import app.core.ObjectUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

final class DiffSupport {
  /**
   * The default sort for the two Default entry points; reportRange passes no comparator and keeps
   * discovery order.
   */
  private static Comparator<ValueSpan> ordering = new ValueKeyComparator();

  private static ArrayList<ValueSpan> collectChanges(NodeList4 collection, int key) {
    ArrayList<ValueSpan> result = new ArrayList();
    collectRuns(result, collection, key);
    return result;
  }

  /**
   * Values that are equal share one entry whose mask is the OR of every mask that produced them,
   * e.g. masks 2 and 8 resolving to the same value give that value the mask 10.
   */
  private static IntDictionary<Object> collectFlags(CellProperties style, int layoutScale, BoxCallback resolver) {
    IntDictionary<Object> flags = new IntDictionary();
    addFlag(flags, style, layoutScale, 2, resolver);
    addFlag(flags, style, layoutScale, 8, resolver);
    addFlag(flags, style, layoutScale, 1, resolver);
    addFlag(flags, style, layoutScale, 4, resolver);
    addFlag(flags, style, layoutScale, 32, resolver);
    addFlag(flags, style, layoutScale, 16, resolver);
    return flags;
  }

  static void diffItem(CellProperties style, int part, BoxCallback source, Comparator<ValueSpan> comparator) {
    IntDictionary<Object> flags = collectFlags(style, part, source);
    ArrayList<ValueSpan> changes = new ArrayList();
    IntDictionary.Enumerator entries = flags.enumerator();

    while(entries.moveNext()) {
      // Each entry becomes a span with start and end 0; the flags slot holds the combined mask and
      // the value slot holds the property value.
      Lists.addAndGetIndex(changes, new ValueSpan(0, 0, entries.currentValue(), entries.currentKey()));
    }

    reportChanges(changes, part, source, comparator);
  }

  static void diffItemDefault(CellProperties style, BoxCallback callback) {
    // The fixed part code is passed both to measure, to resolve the keys, and to apply, as the
    // reported key.
    diffItem(style, 54836, callback, ordering);
  }

  private static void addFlag(IntDictionary<Object> dict, CellProperties style, int layoutScale, int mask, BoxCallback resolver) {
    Object value = style.get(resolver.measure(layoutScale, mask));
    if (value != null) {
      // A lookup miss counts as 0, so the first hit stores the mask alone and later hits OR into
      // it. Null values are never stored.
      int key = dict.getValue(value);
      if (IntDictionary.isNotFound(key)) {
        key = 0;
      }

      dict.add(value, key | mask);
    }
  }

  static void reportRange(NodeList4 collection, int key, int start, BoxCallback showable) {
    ArrayList<ValueSpan> changes = collectChanges(collection, key);
    // The start argument ends up in the key slot of apply. Spans keep the order collectRuns found
    // them in, because no comparator is passed.
    reportChanges(changes, start, showable, null);
  }

  static void diffCollection(NodeList4 collection, int part, BoxCallback source, Comparator<ValueSpan> comparator) {
    ArrayList<PropertySet4> items = new ArrayList();
    int maxMask = 0;

    int i;
    for(i = 0; i < collection.getCount(); ++i) {
      CellProperties style = collection.getNode(i);
      IntDictionary<Object> flags = collectFlags(style, part, source);
      PropertySet4 wrapper = new RunSource();
      IntDictionary.Enumerator entries = flags.enumerator();

      while(entries.moveNext()) {
        wrapper.setValue2(entries.currentValue(), entries.currentKey());
        // maxMask collects the OR of every combined mask and bounds the run scan below, e.g. masks
        // 10 and 1 give 11, so keys 0 through 11 are scanned, including keys no node was given.
        maxMask |= entries.currentValue();
      }

      Lists.addAndGetIndex(items, wrapper);
    }

    ArrayList<ValueSpan> changes = new ArrayList();

    for(i = 0; i <= maxMask; ++i) {
      // Runs are appended key by key, so without a comparator the report order is by key, then by
      // position.
      collectRuns(changes, items, i);
    }

    reportChanges(changes, part, source, comparator);
  }

  static void diffCollectionDefault(NodeList4 collection, BoxCallback whole) {
    diffCollection(collection, 54834, whole, ordering);
  }

  private static void reportChanges(ArrayList<ValueSpan> spans, int key, BoxCallback resolver, Comparator<ValueSpan> comparator) {
    if (comparator != null) {
      // The sort happens in place on the caller's list before any span is reported.
      Collections.sort(spans, comparator);
    }

    Iterator iterator = spans.iterator();

    while(iterator.hasNext()) {
      ValueSpan span = (ValueSpan) iterator.next();
      resolver.apply(key, span.getStart(), span.getEnd(), span.getLength(), span.getValue());
    }

  }

  // Groups consecutive items sharing the same value for the given key into spans.
  private static <T extends PropertySet4> void collectRuns(ArrayList<ValueSpan> acc, Iterable<T> styles, int flags) {
    // An empty list yields no spans. Ends are exclusive and null
    // runs are skipped: A, A, null, B gives [0,2) A and [3,4) B.
    ArrayList<T> items = Lists.toList(styles);
    if (items.isEmpty()) {
      return;
    }
    int s = 0;
    Object previous = ((PropertySet4) items.get(0)).get(flags);

    for(int i = 1; i < items.size(); ++i) {
      Object current = ((PropertySet4) items.get(i)).get(flags);
      if (!ObjectUtils.equalsNullSafe(previous, current)) {
        if (previous != null) {
          ValueSpan span = new ValueSpan(s, i, flags, previous);
          acc.add(span);
        }

        previous = current;
        s = i;
      }
    }

    if (previous != null) {
      ValueSpan span = new ValueSpan(s, items.size(), flags, previous);
      acc.add(span);
    }

  }
}
