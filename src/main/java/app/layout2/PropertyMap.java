/*
 * Holds settings in an indexed collection keyed by small integers. Each map starts with a settings
 * holder that points at one of two shared default maps, chosen by the document's compatibility
 * mode. It also gets fresh state objects at fixed keys and null slots for optional values.
 * duplicate builds the copy by cloning the object and then storing copies of the mutable values in
 * it. SettingsHolder.getParent copies the holder and duplicates its owner map.
 */
package app.layout2;

final class PropertyMap implements Cloneable {

  /**
   * While defaults itself is being built this field is still null, so the holder inside that map
   * has a null owner. compatDefaults is built afterwards, so its holder points at defaults.
   */
  private static app.layout2.PropertyMap defaults = createDefaults();

  private static app.layout2.PropertyMap compatDefaults = createCompatDefaults();

  private app.layout2.IndexedCollection values = new app.layout2.AttributeMap3();

  private PropertyMap() {
    // Casting null only selects the DocumentNode2 overload; with no document, the plain defaults
    // apply.
    this(app.core.Casts.cast(null, app.layout2.DocumentNode2.class));
  }

  PropertyMap(app.layout2.Parent par) {
    // A null parent leads to the same no-document case.
    this(par == null ? null : par.getDataSourceValue());
  }

  private PropertyMap(app.layout2.DocumentNode2 doc) {
    // The settings holder is added before any keyed value is set.
    app.layout2.PropertyMap settings = usesDefaultSettings(doc) ? defaults : compatDefaults;
    values.addItem(new app.layout2.PropertyMap.SettingsHolder(settings));

    // Keys 23, 31, 12, 14 and 22 get fresh objects in every map; duplicate casts these entries and
    // calls copy on them without a null check.
    values.setAt(23, new app.layout2.FormatState2());
    values.setAt(31, new app.layout2.SectionState2());

    values.setAt(12, app.layout2.ValueState2.of(1.0));
    values.setAt(14, app.layout2.ValueState2.of(0.5));
    values.setAt(22, new app.layout2.DrawingOptions());

    // Optional slots start null, and duplicate copies each one only after a value has been set in
    // it.
    values.setAt(18, null);
    values.setAt(19, null);
    values.setAt(27, null);
    values.setAt(29, null);
    values.setAt(30, null);
    values.setAt(9, null);
    values.setAt(21, null);
  }

  /**
   * Charts of documents that target Word 2007 or later (compatibility mode 12 and up) take the
   * plain defaults; older ones the compatibility defaults. Without a document the plain ones.
   */
  private static boolean usesDefaultSettings(app.layout2.DocumentNode2 doc) {
    return doc == null || doc.requireMainDocument().getCompatibilityOptions().getCompatMode() >= 12;
  }

  private Object copy() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The target slot is left untouched when the source slot is null.
   */
  private void copyValueIfPresent(int key, app.layout2.PropertyMap c) {
    app.core.ChildList items = (app.core.ChildList) getValue(key);
    if (items != null) {
      c.setValue(key, app.layout2.ListHolder.copyItems(items));
    }
  }

  private static app.layout2.PropertyMap createCompatDefaults() {
    app.layout2.PropertyMap c = createDefaults();
    // The compatibility variant differs from the plain defaults only at keys 16 and 17, which are
    // 0 here instead of 2 and 3.
    c.setValue(16, 0);
    c.setValue(17, 0);
    return c;
  }

  private static app.layout2.PropertyMap createDefaults() {
    app.layout2.PropertyMap c = new app.layout2.PropertyMap();
    c.setValue(0, 0);
    c.setValue(1, false);
    c.setValue(2, false);
    c.setValue(3, 0);
    c.setValue(4, 0);
    c.setValue(5, 0);
    c.setValue(6, 0.0);
    c.setValue(7, 0);
    c.setValue(8, 0);
    c.setValue(10, 0);
    c.setValue(11, 100);
    c.setValue(13, 0);
    c.setValue(15, 0);
    c.setValue(16, 2);
    c.setValue(17, 3);
    c.setValue(20, false);
    c.setValue(24, 2);
    c.setValue(25, 1);
    c.setValue(26, true);
    c.setValue(28, 1);
    c.setValue(32, false);
    return c;
  }

  final void setValue(int key, Object value) {
    values.setAt(key, value);
  }

  final Object getValue(int key) {
    return values.getAt(key);
  }

  /**
   * Removes the entry at key from the collection and returns what removeAt returns.
   */
  final Object getEntry(int key) {
    return values.removeAt(key);
  }

  final app.layout2.PropertyMap duplicate() {
    app.layout2.PropertyMap c = (app.layout2.PropertyMap) copy();
    // The clone receives the collection from values.reverse() rather than this map's own
    // collection reference.
    c.values = values.reverse();
    c.setValue(23, ((app.layout2.FormatState2) getEntry(23)).copy());
    c.setValue(31, ((app.layout2.SectionState2) getEntry(31)).copy());
    c.setValue(12, ((app.layout2.ValueState2) getEntry(12)).copy());
    c.setValue(14, ((app.layout2.ValueState2) getEntry(14)).copy());
    c.setValue(22, ((app.layout2.DrawingOptions) getEntry(22)).copy());

    // Optional values at 18, 19, 9 and 21 are copied through their own copy methods, and list
    // values at 27, 29 and 30 through ListHolder.copyItems; null slots are skipped.
    app.layout2.CopyableProperties first = (app.layout2.CopyableProperties) getValue(18);
    if (first != null) {
      c.setValue(18, first.copy());
    }

    app.layout2.CopyableProperties second = (app.layout2.CopyableProperties) getValue(19);
    if (second != null) {
      c.setValue(19, second.copy());
    }

    copyValueIfPresent(27, c);
    copyValueIfPresent(29, c);
    copyValueIfPresent(30, c);

    app.layout2.SimpleRecord record = (app.layout2.SimpleRecord) getValue(9);
    if (record != null) {
      c.setValue(9, record.copy());
    }

    app.layout2.NamedValue named = (app.layout2.NamedValue) getValue(21);
    if (named != null) {
      c.setValue(21, named.copy());
    }

    return c;
  }

  /**
   * Chainable link from a property map to the map holding its fallback settings.
   */
  private static final class SettingsHolder implements app.layout2.Chainable, Cloneable {

    private app.layout2.PropertyMap owner;

    SettingsHolder(app.layout2.PropertyMap c) {
      owner = c;
    }

    private Object copy() {
      try {
        return clone();
      } catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public final app.layout2.Chainable getParent() {
      // Returns a cloned holder whose owner is a new duplicate() of the current owner rather than
      // the same map; a null owner stays null.
      app.layout2.PropertyMap.SettingsHolder holder = (app.layout2.PropertyMap.SettingsHolder) copy();
      if (owner != null) {
        holder.owner = owner.duplicate();
      }
      return holder;
    }

    @Override
    public final app.layout2.IndexedCollection getResult() {
      // Returns the owner's collection itself, not a copy, or null when there is no owner, as with
      // the holder inside defaults.
      return owner != null ? owner.values : null;
    }

  }

}
