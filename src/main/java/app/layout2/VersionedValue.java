/*
 * Holds a style-properties value together with a cached derived form tied to the revision of the
 * value's list. resolve turns a level-3 list into a list of text values, one per item, joining
 * each item's strings with CRLF. It caches the result with the revision it saw, and later calls
 * reuse the cache until that revision changes or the value is replaced. duplicate copies the value
 * and copies the cache only while the cache is valid.
 */
package app.layout2;

import java.util.ArrayList;

final class VersionedValue implements Cloneable {

  private app.layout2.StyleProperties3 cache;

  private app.layout2.StyleProperties3 value;

  /**
   * Revision of the value's list at the time the cache was stored; isCacheValid compares against
   * it.
   */
  private int version;

  private Object copy() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  private boolean isCacheValid() {
    return cache != null && getValue() != null && this.version == getValue().getRevision();
  }

  final void setCachedValue(app.layout2.StyleProperties3 props) {
    // Requires a value: if getValue() returns null, this line throws NullPointerException.
    this.version = getValue().getRevision();
    this.cache = props;
  }

  final void setRawValue(app.layout2.StyleProperties3 props) {
    this.value = props;
    // Replacing the value drops the cache, so the next resolve rebuilds it.
    this.cache = null;
  }

  final void setValue(app.layout2.ShapeList2 list) {
    setRawValue(list != null ? new app.layout2.StyleProperties3(list) : null);
  }

  final app.layout2.StyleProperties3 getRawValue() {
    return value;
  }

  final app.layout2.ShapeList2 getValue() {
    app.layout2.StyleProperties3 props = value;
    return props != null ? props.getList() : null;
  }

  final app.layout2.ShapeList2 resolve() {
    // A missing list, or one whose level is not 3, resolves to null and leaves the cache as it is.
    if (getValue() != null && getValue().getLevel() == 3) {
      if (isCacheValid()) {
        return cache.getList();
      }
      app.layout2.ShapeList2 list = new app.layout2.ShapeList2(1);
      for (app.layout2.NumericValue2 item : getValue()) {
        app.layout2.IndexedSequenceField field = (app.layout2.IndexedSequenceField) item;
        StringBuilder builder = new StringBuilder();
        // For example, an item with values ["a", "b"] becomes the text "a\r\nb" under its primary
        // rank, and an item with no values becomes empty text.
        for (String s : (ArrayList<String>) (ArrayList) field.getValues()) {
          if (builder.length() > 0) {
            app.core.StringBuilders.appendIfNotNull(builder, "\r\n");
          }
          app.core.StringBuilders.appendIfNotNull(builder, s);
        }
        list.addElement(new app.layout2.TextValue(field.getPrimaryRank(), builder.toString()));
      }
      // setCachedValue records the current revision, so the next resolve returns the cached list
      // until that revision changes.
      setCachedValue(new app.layout2.StyleProperties3(list));
      return list;
    }
    return null;
  }

  final app.layout2.VersionedValue duplicate() {
    app.layout2.VersionedValue c = (app.layout2.VersionedValue) copy();
    app.layout2.StyleProperties3 props = value;
    if (props != null) {
      c.value = props.copy();
    }

    // The cache is copied only while valid; the clone's setCachedValue takes the revision from the
    // clone's own copied value.
    if (isCacheValid()) {
      c.setCachedValue(cache.copy());
    } else {
      c.cache = null;
    }

    return c;
  }

}
