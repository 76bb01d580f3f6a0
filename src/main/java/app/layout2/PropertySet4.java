package app.layout2;

import app.core.ArrayOps;
import app.core.Casts;
import app.core.ObjectUtils;
import app.core.SparseArray2;
import app.core.StringUtils2;
import java.util.Objects;

/**
 * Sparse attribute set with defaults. Every change notifies the owner, and
 * while the set only mirrors its owner's writer set, reads go to that set.
 */
abstract class PropertySet4 extends SparseArray2
{
  /**
   * The owner context. Its writer decides the mode: no owner, this set as the writer, or a mirror
   * of that writer (see getParentKind).
   */
  private StyleContext2 parentSet;
  /**
   * Stores one value into target. A Navigable with hasNext is a default marker and is skipped. A
   * Combinable is merged with the target's current value. Any other Navigable except FontRef is
   * replaced by next(). A BoolExpr is resolved against the target. With a listener, the value is
   * handed to it instead of being stored.
   */
  private static void applyValue(PropertySet4 target, int key, Object sourceValue,
      ChangeListener2 listener)
  {
    Object val = sourceValue;
    if (val instanceof Navigable) {
      Navigable navigable = ((Navigable) val);
      if (navigable.hasNext()) {
        return;
      }

      if (val instanceof Combinable)
      {
        Combinable srcAttr = (Combinable) val;
        Combinable dstAttr = ((Combinable) target.get(key));
        val = srcAttr.mergeWith(dstAttr);
      }
      else if (! (val instanceof FontRef)) {
        val = navigable.next();
      }
    }
    else if (val instanceof BoolExpr) {
      val = ((BoolExpr) val).resolveFrom(target, key);
    }

    if (listener != null)
    {
      listener.changed(target, key, val);
    }
    else {
      target.setValue(key, val);
    }
  }

  /**
   * Moves {@code a} to the first position at or after it whose key is not
   * excluded, storing that key in {@code b}.
   *
   * @param inputs The set to walk.
   * @param a Position within {@code inputs}.
   * @param b Receives the key at the resolved position.
   * @param excluded Sorted exclusion list. Pass null for no exclusions.
   * @return False once {@code a} passes the last entry.
   */
  private static boolean advanceCursor(PropertySet4 inputs, Cursor2 a, Cursor2 b, int[] excluded)
  {
    int inputSize = inputs.getCount();
    int excludedLength = excluded != null ? excluded.length : 0;

    while (a.get() < inputSize)
    {
      b.set(inputs.keyAt(a.get()));

      // Binary search, so excluded must be sorted ascending or excluded keys may be missed.
      if (excluded == null || ArrayOps.binarySearchInts(excluded, 0, excludedLength, b.get()) < 0)
      {
        return true;
      }

      a.set(a.get() + 1);
    }

    return false;
  }

  /**
   * Compares two sets entry by entry, skipping excluded keys. An entry present
   * on one side only is accepted when it is a default value.
   *
   * @param attrs     First set.
   * @param dst       Second set.
   * @param excluding Sorted keys to skip, or null.
   * @return True if the two are semantically the same.
   */
  static boolean compareSets(PropertySet4 attrs, PropertySet4 dst, int[] excluding)
  {
    // Sets whose only differing entries are defaults compare equal. For example, {5: default}
    // against {} gives true.
    boolean set = true;

    int cursorA = 0, keyA = 0, cursorB = 0, keyB = 0;

    while (true) {
      // Search through and advance to find the next items for each.
      Cursor2 a = new Cursor2(cursorA), b;
      boolean foundA = advanceCursor(attrs, a, b = new Cursor2(keyA), excluding);
      cursorA = a.get();
      keyA = b.get();
      b = new Cursor2(cursorB);
      boolean foundB = advanceCursor(dst, b, a = new Cursor2(keyB), excluding);
      int oldB = b.get();
      keyB = a.get();

      if (! foundA && ! foundB) {
        break;
      }
      else if (foundA && foundB && keyA != keyB)
      {
        // Keys differ: handle one side alone in this round.
        if (dst.containsKey(keyA)) {
          // dst holds keyA further on, so B's current entry is the unmatched one and is handled
          // alone.
          foundA = false;
        }
        else {
          // keyA is absent from dst, so A's entry is handled alone and B's cursor stays put.
          foundB = false;
        }
      }

      if (foundA && foundB) {
        set = attrs.valueAt(cursorA).equals(dst.valueAt(oldB));
        cursorB = oldB + 1;
        cursorA++;

        // Stops at the first differing value, so later entries are not examined.
        if (! set) {
          break;
        }
      }
      else if (foundA) {
        Object value = attrs.valueAt(cursorA);
        cursorA++;
        // B's cursor is not moved, so its entry is compared again in the next round.
        cursorB = oldB;

        if (! isDefaultValue(value)) {
          set = false;
          break;
        }
      }
      else {
        Object value = dst.valueAt(oldB);
        cursorB = oldB + 1;

        if (! isDefaultValue(value)) {
          set = false;
          break;
        }
      }
    }

    return set;
  }

  /**
   * Checks if an object is a "default value" that can be ignored in
   * comparisons: a {@link Navigable} whose {@code hasNext()} is true.
   *
   * @param test Value to test.
   * @return True for values that should be ignored in comparisons.
   */
  private static boolean isDefaultValue(Object test)
  {
    // Null is not a default value.
    return test instanceof Navigable && ((Navigable) test).hasNext();
  }

  /**
   * Tests whether a property ID is skipped when merging and removed by
   * {@link #removeIgnored()}.
   *
   * @param id Property to test.
   * @return True if is special.
   */
  private static boolean isIgnoredAttr(int id)
  {
    switch (id) {
    case 12:
    case 13:
    case 14:
    case 15:
    case 30:
    case 40:
    case 890:
    case 1125:
    case 1580:
    case 1610:
    case 1620:
    case 1630:
    case 1640:
    case 5103:
    case 5106:
    case 5107:
    case 9999:
    case 10010:
      return true;
    default:
      return false;
    }
  }

  private static void mergeValues(Object dst, Object src)
  {
    boolean mergeable = dst instanceof Combinable;
    if (mergeable) {
      Combinable dstAttrs = (Combinable) dst;
      Combinable srcAttrs = (Combinable) src;
      // Only Combinable destinations merge. When dst is a Combinable, src must be one too.
      dstAttrs.copyFrom(srcAttrs);
    }
  }

  final void copyTo(PropertySet4 dstAttrs, ChangeListener2 listener)
  {
    Objects.requireNonNull(dstAttrs, "dstAttrs");
    for (int i = 0; i < getCount(); i++) {
      int key = keyAt(i);
      Object value = valueAt(i);
      applyValue(dstAttrs, key, value, listener);
    }
  }

  final void copyInto(PropertySet4 dstAttrs, boolean resolveFirst)
  {
    if (resolveFirst) {
      // Defaults go in first, so this set's own values overwrite them.
      getDefaults().copyTo(dstAttrs, null);
    }

    copyTo(dstAttrs, null);
  }

  final void copyAttrs(PropertySet4 dstAttrs, int ... attrs)
  {
    for (int attr : attrs) {
      copyKey(dstAttrs, attr);
    }
  }

  /**
   * Computes a hash code over unexcluded keys and their values. Requires the
   * exclusion list to be sorted. A key with a default value adds nothing, as
   * compareSets ignores it; a null value adds only its key.
   *
   * @param excluding Sorted array of keys to skip.
   * @return The hash code over unexcluded keys and their non-default values.
   */
  final int computeHashExcluding(int[] excluding)
  {
    int hash = 0;

    for (int i = 0; i < getCount(); i++) {
      int k = keyAt(i);
      // excluding must be non-null here, unlike in compareSets. A key whose value is a default
      // is skipped, key and value, so sets that compareSets finds equal hash alike.
      if (ArrayOps.binarySearchInts(excluding, 0, excluding.length, k) < 0)
      {
        Object value = valueAt(i);
        if (isDefaultValue(value)) {
          continue;
        }

        // This parses as (hash * 397) ^ k. For example, keys 2 then 3 with null values give 2,
        // then 794 ^ 3 = 793.
        hash = hash * 397 ^ k;

        if (value != null) {
          hash = hash * 397 ^ value.hashCode();
        }
      }
    }

    return hash;
  }

  /**
   * Checks whether this set has any non-default values at keys not in the
   * given exclusion list. Requires the exclusion list to be sorted.
   *
   * @param excluding Sorted array of keys to skip.
   * @return True if there is at least one unexcluded, non-default entry.
   */
  final boolean hasUnexcluded(int[] excluding)
  {
    for (int i = 0; i < getCount(); i++) {
      int k = keyAt(i);
      if (ArrayOps.binarySearchInts(excluding, 0, excluding.length, k) < 0)
      {
        if (! isDefaultValue(valueAt(i))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Sets the value only if the key is absent.
   *
   * @param key The key to set.
   * @param value The value to apply when key is missing.
   */
  final void putIfMissing(int key, Object value)
  {
    if (! containsKey(key)) {
      setValue2(key, value);
    }
  }

  public final void setIfChanged(int key, Object local)
  {
    Object _default = getDefault(key);
    // getDefault throws for keys the defaults lack, so null here means a stored null default.
    // local must be non-null.
    if (_default == null || ! local.equals(_default)) {
      setValue2(key, local);
    }
  }

  final StyleContext2 getOwner()
  {
    return parentSet;
  }

  final void mergeFromParent()
  {
    mergeInto(getDefaults());
  }

  public final void setIfNonNull(int key, Object value)
  {
    if (value != null) {
      setValue2(key, value);
    }
  }

  final void removeIgnored()
  {
    for (int k : getAllKeys()) {
      // getAllKeys is a snapshot, so deleting while looping skips no entry.
      if (isIgnoredAttr(k)) {
        delete(k);
      }
    }
  }

  /**
   * Notifies the owner, then stores the value.
   */
  public final void setValue2(int key, Object value)
  {
    // The owner is told before the change is made, as in every mutator here.
    notifyChange();
    super.setValue(key, value);
  }

  /** A copy of this set that shares no value with it; the same as {@link #copyResolved()}. */
  PropertySet4 deepClone()
  {
    return copyResolved();
  }

  /** Creates a copy of this set with cycles resolved and without an owner. */
  PropertySet4 copyResolved()
  {
    PropertySet4 dstAttrs;
    if (getParentKind() == 2)
    {
      // A mirror takes the shape of the writer it reads from.
      dstAttrs = (PropertySet4) parentSet.writer.cloneEmpty();
    }
    else
    {
      dstAttrs = (PropertySet4) cloneEmpty();
    }
    // Detach the copy from any owner.
    dstAttrs.parentSet = null;

    // With no owner, the setValue calls below notify nobody.
    for (int i = 0; i < getCount(); i++) {
      Object value = valueAt(i);
      int key = keyAt(i);

      if (value instanceof Navigable) {
        Navigable navigable = ((Navigable) value);
        // Default markers are dropped from the copy.
        if (navigable.hasNext()) {
          continue;
        }
        else if (! (value instanceof FontRef)) {
          value = navigable.next();
        }
      }
      dstAttrs.setValue(key, value);
    }

    return dstAttrs;
  }

  final boolean isDefault(int attribute)
  {
    Object local = getLocal(attribute);
    if (local == null) {
      // An absent local value counts as default.
      return true;
    }
    else
    {
      Object parent = getDefault(attribute);
      if (parent == null) {
        return false;
      }
      else {
        return local.equals(parent);
      }
    }
  }

  protected abstract PropertySet4 getDefaults();

  final void notifyChange()
  {
    StyleContext2 parentSet = this.parentSet;
    if (parentSet != null) {
      parentSet.getOwner().dispatchEntry(this);
    }
  }

  @Override
  public void put(int key, Object value)
  {
    notifyChange();
    super.put(key, value);
  }

  public final Object getDefault(int key)
  {
    PropertySet4 items = getDefaults();
    int index = items.indexOfKey(key);

    if (index < 0) {
      throw new IllegalStateException(StringUtils2.format(
          "Requested default value for an unknown attribute {0}.", key));
    }
    else {
      return items.valueAt(index);
    }
  }

  // 0: no owner, 1: this set is the owner's writer, 2: it mirrors that writer.
  final int getParentKind()
  {
    StyleContext2 parentSet = this.parentSet;
    if (parentSet == null) {
      return 0;
    }
    else if (ObjectUtils.isSameObject(parentSet.writer, this))
    {
      return 1;
    }
    else {
      return 2;
    }
  }

  final Object getOrDefault(int key)
  {
    Object value = getLocal(key);

    if (value == null)
    {
      value = getDefault(key);
    }

    return value;
  }

  final int[] getAllKeys()
  {
    int[] keys = new int[getCount()];
    for (int i = 0; i < getCount(); i++) {
      keys[i] = keyAt(i);
    }

    return keys;
  }

  @Override
  public final void clear()
  {
    notifyChange();
    super.clear();
  }

  public final Object getLocal(int key)
  {
    // While this set mirrors the owner's writer, read from that writer.
    PropertySet4 z = this;
    // Follows chains of mirrors to the first set that is not one. Only reads are redirected;
    // writes such as setValue still go to this set's own storage.
    while (z.getParentKind() == 2) {
      z = z.parentSet.writer;
    }
    return z.superGet(key);
  }

  @Override
  public final boolean hasKey(int index)
  {
    PropertySet4 z = this;
    while (z.getParentKind() == 2) {
      z = z.parentSet.writer;
    }
    return z.superHasKey(index);
  }

  @Override
  public final Object get(int key)
  {
    PropertySet4 z = this;
    while (z.getParentKind() == 2) {
      z = z.parentSet.writer;
    }
    return z.superGet(key);
  }

  @Override
  public boolean equals(Object o) {
    if (ObjectUtils.isSameObject(null, o)) {
      return false;
    }
    else if (ObjectUtils.isSameObject(this, o)) {
      return true;
    }
    else {
      return equalsSet(Casts.cast(o, PropertySet4.class));
    }
  }

  @Override
  public final int indexOfKey(int key)
  {
    PropertySet4 z = this;
    while (z.getParentKind() == 2) {
      z = z.parentSet.writer;
    }
    return z.superIndexOfKey(key);
  }

  public final boolean equalsSet(PropertySet4 dst)
  {
    if (ObjectUtils.isSameObject(null, dst)) {
      return false;
    }
    else if (ObjectUtils.isSameObject(this, dst)) {
      return true;
    }
    else {
      return compareSets(this, dst, null);
    }
  }

  @Override
  public final int getCount()
  {
    PropertySet4 z = this;
    while (z.getParentKind() == 2) {
      z = z.parentSet.writer;
    }
    return z.superGetCount();
  }

  final void mergeInto(PropertySet4 dstAttrs)
  {
    // Drop values that are set to the same value in the new base set.
    for (int i = 0; i < dstAttrs.getCount(); i++) {
      int key = dstAttrs.keyAt(i);
      int typeDex2 = indexOfKey(key);

      if (typeDex2 >= 0) {
        Object baseValue = dstAttrs.valueAt(i);
        Object fixedValue = valueAt(typeDex2);
        // The loop runs over dstAttrs, so removing from this set shifts no index it uses.
        if (baseValue != null && baseValue.equals(fixedValue)) {
          removeAt(typeDex2);
        }
      }
    }
  }

  @Override
  public int hashCode()
  {
    int hash = 0;

    for (int i = 0; i < getCount(); i++) {
      if (isDefaultValue(valueAt(i))) {
        continue;
      }
      int k = keyAt(i);
      hash += k;
      // Mixes keys only, so sets with the same keys hash alike whatever their values.
      hash += (hash << 10);
      hash ^= (hash >> 6);
    }

    return hash;
  }

  @Override
  public final void delete(int key)
  {
    notifyChange();
    super.delete(key);
  }

  final boolean equalsExcept(PropertySet4 a, int[] excluding)
  {
    return compareSets(this, a, excluding);
  }

  @Override
  public final void removeAt(int dex)
  {
    notifyChange();
    super.removeAt(dex);
  }

  protected final void setOrRemove(int key, Object value, boolean present)
  {
    if (present) {
      setValue2(key, value);
    }
    else {
      delete(key);
    }
  }

  @Override
  public final void setValue(int key, Object value)
  {
    notifyChange();
    super.setValue(key, value);
  }

  @Override
  public final boolean containsAny(int ... keys)
  {
    PropertySet4 z = this;
    while (z.getParentKind() == 2) {
      z = z.parentSet.writer;
    }
    return z.superContainsAny(keys);
  }

  final void copyAllTo(PropertySet4 dstAttrs)
  {
    // Merges dstAttrs into this set, not the other way. Only key -1 is excluded.
    mergeFrom(dstAttrs, -1);
  }

  final void copyKey(PropertySet4 dstAttrs, int attr)
  {
    Object value = getLocal(attr);
    if (value != null) {
      dstAttrs.setValue2(attr, value);
    }
    else {
      // Absence is copied too: a missing key is deleted on the destination.
      dstAttrs.delete(attr);
    }
  }

  final void mergeFrom(PropertySet4 baseAttrs, int ... excludes)
  {
    // Removes values equal to the base, merges differing ones, and adds
    // resolved defaults for keys this set lacks.
    Objects.requireNonNull(baseAttrs, "baseAttrs");
    for (int i = 0; i < baseAttrs.getCount(); i++)
    {
      int key = baseAttrs.keyAt(i);

      if (! ArrayOps.containsInt(excludes, key) && ! isIgnoredAttr(key)) {
        int typeDex2 = indexOfKey(key);
        if (typeDex2 >= 0) {
          Object baseValue = baseAttrs.valueAt(i);
          Object fixedValue = valueAt(typeDex2);

          // Base values must be non-null here.
          if (baseValue.equals(fixedValue)) {
            removeAt(typeDex2);
          }
          else {
            mergeValues(fixedValue, baseValue);
          }
        }
        else {
          // For a key this set lacks, its own default is stored. The base value is merged in only
          // when that default is a Navigable.
          Object oldDefault = getDefault(key);

          if (oldDefault instanceof Navigable) {
            if (! (oldDefault instanceof FontRef)) {
              oldDefault = ((Navigable) oldDefault).next();
            }
            mergeValues(oldDefault, baseAttrs.valueAt(i));
          }
          setValue(key, oldDefault);
        }
      }
    }
  }

  @Override
  public final int keyAt(int dex)
  {
    PropertySet4 z = this;
    while (z.getParentKind() == 2) {
      z = z.parentSet.writer;
    }
    return z.superKeyAt(dex);
  }

  /**
   * Keeps in this set only what differs from the style's resolved set {@code styleAttrs}: the
   * values equal to the style are dropped, the style key {@code styleKey} itself is kept. Same
   * as {@code mergeFrom(styleAttrs, styleKey)}; the RTF reader calls it with 1000 (paragraph
   * style) and 50 (run style).
   */
  final void putNested(PropertySet4 styleAttrs, int styleKey)
  {
    mergeFrom(styleAttrs, styleKey);
  }

  /** Copies every value of source into this set; same as source.copyAllInto(this). */
  final void copyFrom(PropertySet4 source)
  {
    source.copyAllInto(this);
  }

  final void copyAllInto(PropertySet4 dstAttrs)
  {
    copyTo(dstAttrs, null);
  }

  final void moveTo(PropertySet4 newParent, int key)
  {
    // Remove the local value and place it on a different parent.
    Object value = getLocal(key);
    if (value != null) {
      delete(key);
      newParent.setValue2(key, value);
    }
  }

  final void copyKeys(PropertySet4 dstAttrs, int ... attrs)
  {
    Objects.requireNonNull(attrs, "keys");
    for (int attr : attrs) {
      Object value = get(attr);
      if (value != null) {
        // Goes through applyValue, so default markers are skipped and Navigables are resolved.
        applyValue(dstAttrs, attr, value, null);
      }
    }
  }

  /**
   * True when this set holds its own value for the key and that value is a nonzero number, such
   * as the list id of a paragraph that is a list item.
   */
  final boolean isFlagSet(int key)
  {
    Object value = getLocal(key);
    return value instanceof Integer && ((Integer) value).intValue() != 0;
  }

  /**
   * True when the set holds an own value for key (defaults do not count).
   */
  boolean hasProperty(int key)
  {
    return containsKey(key);
  }

  @Override
  public final boolean containsKey(int key)
  {
    PropertySet4 z = this;
    while (z.getParentKind() == 2) {
      z = z.parentSet.writer;
    }
    return z.superContainsKey(key);
  }

  @Override
  public final Object valueAt(int dex)
  {
    PropertySet4 z = this;
    while (z.getParentKind() == 2) {
      z = z.parentSet.writer;
    }
    return z.superValueAt(dex);
  }

  final void setOwner(StyleContext2 parentSet)
  {
    this.parentSet = parentSet;
  }

  /**
   * Carries this set's own values over onto replacement, the set that takes its place (for
   * example the style-resolved properties of an extracted node): a key set here wins over the
   * value the replacement resolved.
   */
  final void applyFrom(PropertySet4 replacement)
  {
    copyAllLocal(replacement);
  }

  final void copyAllLocal(PropertySet4 dstAttrs)
  {
    for (int i = 0; i < getCount(); i++) {
      int key = keyAt(i);
      dstAttrs.setValue2(key, get(key));
    }
  }

  // Direct access to the inherited storage, used on the resolved set.
  private Object superGet(int key)
  {
    return super.get(key);
  }

  private boolean superHasKey(int index)
  {
    return super.hasKey(index);
  }

  private int superIndexOfKey(int key)
  {
    return super.indexOfKey(key);
  }

  private int superGetCount()
  {
    return super.getCount();
  }

  private boolean superContainsAny(int ... keys)
  {
    return super.containsAny(keys);
  }

  private int superKeyAt(int dex)
  {
    return super.keyAt(dex);
  }

  private boolean superContainsKey(int key)
  {
    return super.containsKey(key);
  }

  private Object superValueAt(int dex)
  {
    return super.valueAt(dex);
  }
}
