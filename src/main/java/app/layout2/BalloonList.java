package app.layout2;

import java.util.ArrayList;

/**
 * The tracked changes of a document as margin balloon entries, in document order (see
 * BookmarkCollection.getItems).
 */
final class BalloonList extends ArrayList<RtfGroup> {
    private static final long serialVersionUID = 1L;

    int getCount() {
        return this.size();
    }
}
