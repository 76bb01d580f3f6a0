/*
 * Keeps a list of ItemRow groups, each keyed by the kind of its first MatchState, and walks them
 * to find, feed or prune rows. Empty rows are dropped lazily by findByKey, updateAll and
 * renderAll, so the list can hold empty rows between calls.
 */
package app.layout;

import java.util.ArrayList;

class ChunkList extends ArrayList {
    ItemRow findByKey(int key) {
        for (int i = 0; i < size(); i++) {
            ItemRow row = (ItemRow) get(i);
            // Removing at i shifts the next row into slot i, so i is stepped back; rows after the
            // first match are left unchecked.
            if (row.size() == 0) {
                remove(i);
                i--;
            } else if (((MatchState) row.get(0)).kind == key) {
                return row;
            }
        }
        return null;
    }

    void dispatch(int start, int end, SearchState2 state) {
        for (int i = 0; i < size(); i++) {
            ItemRow row = (ItemRow) get(i);
            if (row.containsMatch(start, end, state)) {
                return;
            }
        }
    }

    void updateAll(int index, SegmentMatcher cursor) {
        for (int i = 0; i < size(); i++) {
            ItemRow row = (ItemRow) get(i);
            if (row.size() == 0) {
                remove(i);
                i--;
            } else {
                row.containsAt(cursor, index);
                // Stops once this row has left the cursor spanning exactly the single position
                // index + 1.
                if (cursor.first == index + 1 && cursor.last == cursor.first) {
                    return;
                }
            }
        }
    }

    void renderAll(SegmentMatcher cursor, SearchState2 state) {
        for (int i = 0; i < size(); i++) {
            ItemRow row = (ItemRow) get(i);
            row.removeExpired(cursor, state);
            if (row.size() == 0) {
                remove(i);
                i--;
            }
        }
    }
}
