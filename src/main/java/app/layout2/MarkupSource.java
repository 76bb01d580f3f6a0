package app.layout2;

import java.util.ArrayList;

/**
 * The markup a layout shows in the balloon area beside its pages: the balloons placed on all pages
 * and the revision options' balloon setting (see {@link MarkupAreaData#getSourceData}).
 */
final class MarkupSource {
    private final DocumentLayout layout;

    MarkupSource(DocumentLayout layout) {
        this.layout = layout;
    }

    /**
     * Every balloon item the layout placed, page by page, as the leading items of their pages.
     */
    ArrayList<PositionedItem> getEntries() {
        ArrayList<PositionedItem> entries = new ArrayList<PositionedItem>();
        for (ArrayList<PositionedItem> items : this.layout.getForwardLinks().values()) {
            entries.addAll(items);
        }
        return entries;
    }

    /**
     * Which revisions get balloons, from the layout's revision options: 0 none (the balloon area
     * then has no content), 1 formatting only, 2 formatting and deletions.
     */
    int getCount() {
        SourceData options = this.layout.getDocumentTarget();
        return options == null ? 0 : options.getRevisionOptions().getCount();
    }
}
