package app.layout2;

import app.core.StringUtils2;
import app.core.TextEncoding;
import java.util.ArrayList;

/**
 * The NCX (table of contents) entries of a KF8 book, built from the navigation points the HTML
 * writer collected. A point targets the start of the part (XHTML file) that holds it: the points'
 * file names, in the order they first appear, are the parts in book order (a point without a file
 * name is in the first part). An entry runs to the end of its part; points deeper than the
 * heading depth are left out, and each entry is linked to its parent, the nearest earlier entry
 * of a smaller depth.
 */
final class BookmarkSet {
    private final ArrayList<MobiNavEntry> bookmarks = new ArrayList<MobiNavEntry>();

    BookmarkSet(ArrayList<LabelStyle> navPoints, ArrayList<BlockRecord> parts, ArrayList<FieldRecord> fragments,
            TextEncoding encoding, int maxDepth, int textLength) {
        if (parts.isEmpty()) {
            return;
        }
        int part = 0;
        String file = null;
        boolean first = true;
        for (LabelStyle point : navPoints) {
            if (maxDepth > 0 && point.level > maxDepth) {
                continue;
            }
            if (!first && point.fileName != null && !StringUtils2.equalsNullSafe(point.fileName, file)) {
                part = Math.min(part + 1, parts.size() - 1);
            }
            if (point.fileName != null) {
                file = point.fileName;
            }
            first = false;
            BlockRecord skeleton = parts.get(part);
            int fragment = findFragment(fragments, skeleton);
            // The target is the fragment's insert position, or the skeleton for a part without one.
            int position = fragment >= 0 ? fragments.get(fragment).getKind() : skeleton.getOffset();
            int end = fragment >= 0 ? position + fragments.get(fragment).getSize()
                    : skeleton.getOffset() + skeleton.getLength();
            int depth = Math.max(point.level - 1, 0);
            MobiNavEntry entry = new MobiNavEntry(this.bookmarks.size(), point.text, encoding, position, depth,
                    Math.max(fragment, 0));
            entry.setLength(Math.max(Math.min(end, textLength) - position, 0));
            for (int i = this.bookmarks.size() - 1; i >= 0; i--) {
                if (this.bookmarks.get(i).getDepth() < depth) {
                    entry.setParent(i);
                    this.bookmarks.get(i).addChild(this.bookmarks.size());
                    break;
                }
            }
            this.bookmarks.add(entry);
        }
    }

    /** The index of the fragment inserted into the skeleton's part, or -1 when it has none. */
    private static int findFragment(ArrayList<FieldRecord> fragments, BlockRecord skeleton) {
        int start = skeleton.getOffset();
        for (int i = 0; i < fragments.size(); i++) {
            int insert = fragments.get(i).getKind();
            if (insert >= start && insert <= start + skeleton.getLength()) {
                return i;
            }
        }
        return -1;
    }

    final ArrayList<MobiNavEntry> getBookmarkList() {
        return this.bookmarks;
    }
}
