/*
 * Stores numbered property slots in an indexed collection whose first item is a holder linking to
 * a shared defaults instance with values for slots 0 to 12. The holder exposes the linked set's
 * collection as its result and, when asked for its parent, returns a copy holding a deep copy of
 * that set. Typed getters unbox particular slots, and deepCopy duplicates the collection along
 * with the mutable values in slots 8, 11 and 12.
 */
package app.layout2;

import app.core.ChildList;
import app.core.Lists;
import java.util.ArrayList;

final class PropertySet3 implements Cloneable {

  /**
   * While the constructor runs for the defaults instance this field is still null, so that
   * instance's holder has a null owner, which the null checks in the holder handle.
   */
  static private PropertySet3 defaults;

  static {
    defaults = new PropertySet3();
    defaults.setProperty(0, 0);
    defaults.setProperty(1, 0);
    defaults.setProperty(2, null);
    defaults.setProperty(3, false);
    defaults.setProperty(4, true);
    defaults.setProperty(5, true);
    defaults.setProperty(6, true);
    defaults.setProperty(7, false);
    defaults.setProperty(8, null);
    defaults.setProperty(9, null);
    defaults.setProperty(10, 1);
    defaults.setProperty(11, null);
    defaults.setProperty(12, null);
  }

  private IndexedCollection props;

  PropertySet3() {
    this.props = new AttributeMap3();
    // Every later instance links to the same defaults instance through a holder rather than
    // copying its values.
    initFrom(defaults);
  }

  private Object cloneObject() {
    try {
      return this.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  private static final class PropertySetHolder implements Chainable, Cloneable {
    private PropertySet3 owner;

    PropertySetHolder(PropertySet3 owner) {
      this.owner = owner;
    }

    private Object cloneHolder() {
      try {
        return this.clone();
      } catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public final Chainable getParent() {
      // The clone keeps the holder type, while the deep copy gives it an owner independent of the
      // original.
      PropertySetHolder p = (PropertySetHolder) cloneHolder();
      if (owner != null)
        p.owner = owner.deepCopy();
      return p;
    }

    @Override
    public final IndexedCollection getResult() {
      return owner != null ? owner.props : null;
    }
  }

  private Object getProperty(int index) {
    return props.removeAt(index);
  }

  private void initFrom(PropertySet3 model) {
    props.addItem(new PropertySetHolder(model));
  }

  final int size() {
    return this.props.getCount();
  }

  final void setProperty(int index, Object value) {
    props.setAt(index, value);
  }

  final Object getRawProperty(int index) {
    return props.getAt(index);
  }

  /** The cx:binning settings of a histogram (slot 8), or null. */
  final PropertyMap5 getScaleSettings() {
    return (PropertyMap5) getProperty(8);
  }

  /** True when the series aggregates its values by category (cx:aggregation, slot 7). */
  final boolean isDiscrete() {
    return isFlagSeven();
  }

  /** The quartile method of a box and whisker series (cx:statistics, slot 10). */
  final int getBreakMode() {
    return getLevelValue();
  }

  final boolean isFlagSeven() {
    // Unboxing a null in this slot throws a NullPointerException.
    return (boolean) (Boolean) getProperty(7);
  }

  final int getLevelValue() {
    return (Integer) getProperty(10);
  }

  final boolean isFlagSix() {
    return (boolean) (Boolean) getProperty(6);
  }

  final boolean isFlagFive() {
    return (boolean) (Boolean) getProperty(5);
  }

  final boolean isFlagFour() {
    return (boolean) (Boolean) getProperty(4);
  }

  final PropertySet3 deepCopy() {
    PropertySet3 copy = (PropertySet3) this.cloneObject();
    copy.props = props.copy();

    // The copy keeps the current values; this instance takes fresh duplicates of them.
    PropertyMap5 cb = (PropertyMap5) getRawProperty(8);
    if (cb != null) {
      setProperty(8, cb.copy());
    }

    ArrayList<Integer> cs = (ArrayList<Integer>) getRawProperty(11);
    // The integer list is rebuilt element by element so the two objects no longer share one list;
    // slots holding null are left as they are.
    if (cs != null) {
      ArrayList<Integer> list = new ArrayList<>();
      for (int id : cs) {
        Lists.addAndGetIndex(list, id);
      }
      setProperty(11, list);
    }

    ChildList items = (ChildList) getRawProperty(12);
    if (items != null) {
      setProperty(12, ListHolder.copyItems(items));
    }

    return copy;
  }

}
