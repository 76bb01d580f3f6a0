package app.layout2;

import app.core.IntComparator;
import app.core.ObjectUtils;
import app.core.Pair;
import app.core.UniqueSet;

/**
 * A formatting entry with its own list items; its state is resolved
 * lazily from the owning document.
 */
public class Element implements Cloneable, Comparable<Element> {

  private DocumentNode2 owner;
  private int position;
  private StyleNode3 cachedState;
  private int rank;
  private NodeList3 itemSet = new NodeList3();
  private int index;

  /**
   * rank stays 0 here, so the state is later looked up at index 0.
   */
  Element(DocumentNode2 master, int index) {
    owner = master;
    position = index;
  }

  Element(StyleNode3 formatting, int position) {
    cachedState = formatting;
    owner = formatting.getDocument();
    rank = formatting.getPosition();
    this.position = position;
  }

  private ListFormat2 findOwnedItem(int numberingLevel) {
    for (ListFormat2 item : itemSet) {
      // This matches on hasBold, while findItem matches on hasNumberingOverride.
      if (item.getListLevel().getNumberingLevel() == numberingLevel && item.hasBold) {
        return item;
      }
    }
    return null;
  }

  /**
   * Gets the position of this entry.
   */
  public int getPosition() {
    return position;
  }

  /**
   * Gets the index used to resolve the state from the owner.
   */
  final int getRank() {
    return rank;
  }

  /**
   * Gets the levels of the resolved state's master.
   */
  public ItemList10 getOwnerScope() {
    return resolveState().findMaster().getChildren();
  }

  /**
   * Clears the resolved state so that it is looked up again.
   */
  final void clearState() {
    cachedState = null;
  }

  /**
   * Returns the definition of the resolved state, or null if its kind is 12.
   */
  public ElementNode getDefinition() {
    // The second resolveState call returns the cached state.
    return resolveState().getKind() != 12 ? resolveState().findNeighbor() : null;
  }

  /**
   * Returns the state, looking it up from the owner on first use.
   */
  final StyleNode3 resolveState() {
    if (cachedState == null) {
      // The first lookup is kept until clearState; setRank alone does not redo it.
      cachedState = owner.getNodeMap().findFormat(rank);
    }
    return cachedState;
  }

  /**
   * Gets the item set of this entry.
   */
  final NodeList3 getItemSet() {
    return itemSet;
  }

  /**
   * Compares this entry with another one, using a set of already
   * compared pairs.
   */
  final boolean matchesWith(Element otherEntry, UniqueSet<Pair> compared) {
    // A null entry never matches. The compared set is handed on to the nested comparisons.
    if (otherEntry == null) {
      return false;
    }
    return resolveState().isEquivalent(otherEntry.resolveState(), compared)
        && itemSet.compareItems(otherEntry.itemSet, compared);
  }

  public boolean isConstant() {
    return resolveState().isLeadingEdge();
  }

  public boolean isTrailingEdge() {
    return resolveState().isTrailingEdge();
  }

  final void setPosition(int value) {
    position = value;
  }

  /**
   * Gets the level at the specified index, checking the item set first.
   *
   * @param idx level index
   */
  final ParagraphFormat getItemValue(int idx) {
    ListFormat2 owned = findItem(idx);
    if (owned != null) {
      return owned.getListLevel();
    }
    // The index is clamped into the master's levels.
    return getOwnerScope().getClamped(idx);
  }

  /**
   * Gets the value for the given level from an owned item, else from the
   * levels of the resolved state.
   *
   * @param idx level index
   */
  final int getItemRank(int idx) {
    ListFormat2 owned = findOwnedItem(idx);
    if (owned != null) {
      return owned.getStartValue();
    }
    ItemList10 nl = resolveState().getEffectiveChildren();
    // An empty effective list falls back to the master's levels.
    if (nl.getCount() == 0) {
      nl = resolveState().findMaster().getChildren();
    }
    return nl.getClamped(idx).getLineSpacing();
  }

  final boolean hasItem(int numberingLevel) {
    return findOwnedItem(numberingLevel) != null;
  }

  /**
   * Gets the item for the given level; uses level 0 when this entry has
   * no own items.
   *
   * @param level level index
   * @return the item at {@code level}, or {@code null}
   */
  final ListFormat2 findItem(int level) {
    // With depth 0, every level lookup uses level 0.
    if (!hasOwnItems()) {
      level = 0;
    }
    for (ListFormat2 item : itemSet) {
      if (item.getListLevel().getNumberingLevel() == level && item.hasNumberingOverride) {
        return item;
      }
    }
    return null;
  }

  @Override
  public int compareTo(Element other) {
    // Orders by position only. Two entries at the same position compare as 0 even when equals is
    // false.
    return IntComparator.compare(getPosition(), other.getPosition());
  }

  final void setRank(int value) {
    rank = value;
  }

  public boolean matches(Element otherEntry) {
    return matchesWith(otherEntry, new UniqueSet<>());
  }

  @Override
  public boolean equals(Object obj) {
    // The class must be exactly Element, so a subclass instance never equals an Element.
    return ObjectUtils.isSameObject((Object) null, obj) ? false : (ObjectUtils.isSameObject(this, obj) ? true : (!Element.class.equals(obj.getClass()) ? false : matches((Element) obj)));
  }

  @Override
  public int hashCode() {
    // Hashes the same parts matches compares, and resolves the state if needed.
    return resolveState().hashCode() * 397 ^ itemSet.hashCode();
  }

  public boolean hasOwnItems() {
    return resolveState().getDepth() != 0;
  }

  /**
   * Returns a shallow copy of this instance.
   */
  protected Object cloneObject() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  final int getIndex() {
    return index;
  }

  /**
   * Gets the document that owns this entry.
   */
  public DocumentNode2 getOwner() {
    return owner;
  }

  final void setIndex(int value) {
    index = value;
  }

  /**
   * Creates a copy of this entry with a different owner and position.
   * The items are copied for the new owner as well.
   *
   * @param container the owner of the copy
   * @param pos       the position to assign to the copy
   */
  final Element copyFor(DocumentNode2 container, int pos) {
    // The clone keeps rank and index. The state is cleared so it is looked up again in the new
    // owner, and each item is copied for that owner.
    Element copy = (Element) cloneObject();
    copy.owner = container;
    copy.position = pos;
    copy.cachedState = null;
    copy.itemSet = new NodeList3();
    for (ListFormat2 item : itemSet) {
      copy.itemSet.add(item.copyWithDocument(container));
    }
    return copy;
  }
}
