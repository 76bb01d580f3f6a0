/*
 * Chooses and caches a column layout for each story. resolveType picks a story number from the
 * table's section settings. findEntry walks up the layout parents to the first text-box cache that
 * holds an entry for that number. createEntry then builds a new layout linked to that entry and
 * bound to the table. Each cache keeps one slot per story number, starting at 6.
 */
package app.layout2;

final class StoryEntryCache {
  private ColumnLayout2[] cache = new ColumnLayout2[6];

  private int checkStoryIndex(int storyType) {
    // Story numbers start at 6, so 6 maps to slot 0 and 11 maps to slot 5.
    int result = storyType - 6;
    if (result < 0 || result > cache.length) {
      throw new IllegalArgumentException(
          "Specified argument was out of the range of valid values.\r\nParameter name: storyType");
    }
    return result;
  }

  static int resolveType(BlockBox table, boolean mainStory) {
    // The defaults are 7 for the main story and 9 otherwise. A bidi style on a table that is the
    // first child of the tail section wins first and gives 10 or 11. Failing that, even-and-odd
    // headers on a table that is not at an odd level give 6 or 8.
    int baseType = mainStory ? 7 : 9;
    TextColumnLayout tc = table.getColumnLayout();
    if (((ParagraphProperties4) tc.getStyle()).isBidi()
        && table
            == (Object)
                table.getColumnLayout().getTailSection().getFirstChild()) {
      baseType = mainStory ? 10 : 11;
    } else if (tc.getPageSettings().isEvenAndOddHeaders() && !table.isOddLevel()) {
      baseType = mainStory ? 6 : 8;
    }
    return baseType;
  }

  static ColumnLayout2 createEntry(BlockBox table, boolean mainStory) {
    int storyType = resolveType(table, mainStory);
    ColumnLayout2 existing =
        findEntry(table.getColumnLayout(), storyType, true);
    // When no parent up the chain holds an entry for this story, no new layout is made.
    if (existing == null) {
      return null;
    }
    ColumnLayout2 result = new ColumnLayout2(table.getRoot(), storyType);
    ObjectLinker.linkAll(existing, result);
    result.setTable(table);
    return result;
  }

  // Walks up the parent chain until an entry is found.
  static ColumnLayout2 findEntry(
      TextColumnLayout parent, int storyType, boolean force) {
    // Stops at the first layout whose cache returns an entry. A layout without text boxes is
    // passed over, and a null parent ends the walk.
    while (parent != null) {
      ColumnLayout2 result = null;
      if (parent.getTextBoxes() != null) {
        result =
            parent
                .getTextBoxes()
                .getOrCreate(null, storyType, force);
      }
      if (result != null) {
        return result;
      }
      parent = (TextColumnLayout) parent.getParentLayout();
    }
    return null;
  }

  final ColumnLayout2 getOrCreate(
      DocumentLayout parent, int storyType, boolean force) {
    int idx = checkStoryIndex(storyType);
    ColumnLayout2 entry = cache[idx];
    // A new entry is made only when forced and given a parent. findEntry passes a null parent, so
    // a lookup through it never fills an empty slot.
    if (entry == null && parent != null && force) {
      entry = new ColumnLayout2(parent, storyType);
      cache[idx] = entry;
    }
    return entry;
  }
}
