/*
 * Computes a pending flag and a row count for a table context once, in the constructor; the
 * getters only report them.
 */
package app.layout2;

import app.core.Casts;

final class ParagraphCounter {
    private boolean pending = false;
    private int total;
    private int position;

    ParagraphCounter(Document document, DocumentContext3 context) {
        // Only load formats 10 and 11 can leave pending false; every other format sets it.
        switch (document.getLoadFormat()) {
            case 10:
            case 11:
                // This assumes at least one row exists.
                ParseContext parseContext = context.getFirstRow().getData();
                TableStyleNode styleNode = (TableStyleNode) Casts.cast(
                        document.getStyleCollection().findStyleByStyleId(parseContext.getStyleIndex(), false), TableStyleNode.class);

                if (styleNode != null) {
                    this.pending = (this.pending | FontTable3.hasUnresolvedFont(styleNode));
                }

                int flags = parseContext.getLookFlags();
                // Pending is set when either look flag 0x200 or 0x400 is clear. For example, 0x600
                // with no unresolved font gives false, and 0x200 alone gives true.
                this.pending = (this.pending |
                        (((flags & 0x200) == 0) ||
                                ((flags & 0x400) == 0)));
                break;
            default:
                this.pending = true;
        }

        this.total = context.getRows().getCount();
        this.position = 0;
    }

    final boolean isPending() {
        return this.pending;
    }

    final int getIndex() {
        return this.position;
    }

    final int getCount() {
        return this.total;
    }
}
