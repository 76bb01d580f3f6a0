/*
 * Builds a ListBlock, loading from mode through the reader when mode is set and falling back to
 * the stored entries when that leaves none.
 */
package app.layout;

import java.util.ArrayList;

class LayoutSpec {
    String name;
    String mode;
    String source;
    ArrayList entries;

    ListBlock build(Context3 context, WorkbookReader reader) {
        ListBlock block = new ListBlock(context);
        if (mode != null) {
            ChartLoader.loadInto(mode, block, reader);
        }
        if (block.getEntries() == null || block.getEntries().size() == 0) {
            block.setEntries(entries);
        }
        return block;
    }
}
