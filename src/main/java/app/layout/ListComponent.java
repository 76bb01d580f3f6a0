/*
 * Keeps the state of a list control: scroll and focus positions, a step, a visible row count, a
 * selection mode and the selected indices. The item count comes from the rows of the source range.
 * setSelectedIndex both updates a linked cell and replaces the selection. copyFrom copies another
 * instance's state into this one.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

public class ListComponent extends SheetContext {

  private int topIndex;
  private int anchor;
  private int focusIndex;
  private int increment;
  private int visibleRowCount;
  private int selectionMode;
  /**
   * Boxed Integer indices. Null and an empty list both mean nothing is selected.
   */
  private ArrayList selectedIndices;

  int flags;

  ListComponent(Container context) {
    super(context, 18, context);
    anchor           = 0;
    focusIndex       = 0;
    increment        = 1;
    visibleRowCount  = 8;
    flags            = 15;
  }

  void setTopIndex(int value) {
    topIndex = value;
  }

  int getTopIndex() {
    return topIndex;
  }

  void setAnchor(int value) {
    anchor = value;
  }

  int getAnchor() {
    return anchor;
  }

   void selectSingle(int value) {
    // Unlike setSelectedIndex, this applies no range check and touches no linked cell.
    if (value == -1) {
      selectedIndices = null;
    }
    else {
      selectedIndices = new ArrayList();
      ListUtil.add(selectedIndices, value);
    }
  }

  void setFocusIndex(int value) {
    focusIndex = value;
  }

  int getFocusIndex() {
    return focusIndex;
  }

  void setIncrement(int increment) {
    this.increment = increment;
  }

  int getIncrement() {
    return increment;
  }

  public int getItemCount() {
    // With no labels or no source range there are no items, so the count is 0.
    if (labels == null) {
      return 0;
    }

    ObjectData list = getSourceRange();
    if (list == null) {
      return 0;
    }
    return list.getRowCount();
  }

  public int getVisibleRowCount() {
    return visibleRowCount;
  }

  public int getFirstSelectedIndex() {
    if (selectedIndices == null || selectedIndices.size() == 0) {
      return -1;
    }
    else {
      return ((Integer) selectedIndices.get(0)).intValue();
    }
  }

  /** The selected entries' indices (Integer); null when nothing is selected. */
  ArrayList getSelection() {
    return selectedIndices;
  }

  public int getSelectionMode() {
    return selectionMode;
  }

  public boolean hasSelection() {
    return selectedIndices != null && selectedIndices.size() > 0;
  }

  public void setVisibleRowCount(int size) {
    visibleRowCount = size;
  }

  public void setSelectedIndex(int number) {
    // The linked cell stores a one-based index clamped to the item count. With 5 items, number 2
    // stores 3, number 9 stores 5, and a negative number clears the cell.
    Cell cell = findCell(true);
    if (cell != null) {
      int val = 0;
      // In mode 1 the passed number is ignored for the cell. The cell keeps its own int value
      // clamped to the count, or gets 0 when it holds no type-4 value.
      if (selectionMode == 1) {
        if (cell.getType() != 4) {
          val = 0;
        }
        else {
          val = cell.getIntValue();
          int c = getItemCount();
          if (val > c) {
            val = c;
          }
        }
        cell.setValue(val);
      }
      else if (number < 0) {
        cell.setValue(null);
      }
      else {
        val = number + 1;
        int c = getItemCount();
        if (val > c) {
          val = c;
        }
        cell.setValue(val);
      }
    }

    // The range check runs after the cell update, so -2 clears the cell before the exception is
    // thrown.
    if (number == -1) {
      selectedIndices = null;
    }
    else if (number < 0 || number > 65535) {
      throw new IllegalArgumentException("Invalid selected index.");
    }
    else {
      // The existing list is reused when present, so anyone holding it sees the single new index.
      if (selectedIndices == null) {
        selectedIndices = new ArrayList();
      }
      else {
        selectedIndices.clear();
      }
      ListUtil.add(selectedIndices, number);
    }
  }

  public void setSelectionMode(int mode) {
    selectionMode = mode;
  }

  public void setRepaintOnChange(boolean isRepaintOnChange) {
    applyRepaintOnChange(isRepaintOnChange);
  }

  ArrayList getSelectedIndices() {
    return selectedIndices;
  }

  void copyFrom(ListComponent dest, ReferenceMapper mapper) {
    // Copies state from dest into this. The index list is rebuilt element by element so the two
    // instances never share it, while labels is shared.
    super.copyBaseFrom(dest, mapper);
    topIndex         = dest.topIndex;
    anchor           = dest.anchor;
    focusIndex       = dest.focusIndex;
    increment        = dest.increment;
    visibleRowCount  = dest.visibleRowCount;
    selectionMode    = dest.selectionMode;
    labels = dest.labels;
    if (dest.selectedIndices != null) {
      selectedIndices = new ArrayList();
      Iterator it = dest.selectedIndices.iterator();
      while (it.hasNext()) {
        int value = ((Integer) it.next()).intValue();
        ListUtil.add(selectedIndices, value);
      }
    }
    else {
      selectedIndices = null;
    }
  }

  void setSelectedIndices(ArrayList vList) {
    // Keeps the given list itself, so later changes made by the caller show in the selection.
    selectedIndices = vList;
  }
}
