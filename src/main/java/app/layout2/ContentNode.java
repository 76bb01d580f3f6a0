package app.layout2;

import app.core.Lists;
import app.core.StringUtils3;

/**
 * A paragraph of the Markdown reader (block type 13): the text lines no other block takes. It is
 * the last block the reader tries. Each line's text is one text part; the parts are joined with
 * line breaks when the paragraph is emitted.
 */
final class ContentNode extends JoinedListValue {
    @Override
    final boolean matchesAt(String text, int position) {
        // Any line with text starts a paragraph; a blank line does not.
        if (!this.parseText(text, position) || StringUtils3.isBlank(this.getBodyText())) {
            return false;
        }
        Lists.addAndGetIndex(this.getTextParts(), this.getBodyText());
        return true;
    }

    @Override
    final byte getType() {
        return 13;
    }

    @Override
    final boolean canContain(ContentNode2 node) {
        switch (node.getType()) {
            case 13:
            case 23:
                // Further text lines continue the paragraph, and so do indented lines, which
                // cannot interrupt a paragraph.
                Lists.addAndGetIndex(this.getTextParts(), node.getBodyText());
                return true;
            default:
                return super.canContain(node);
        }
    }

    /** Opens the paragraph again, without its text, to take the lines that follow. */
    final void reset() {
        this.getTextParts().clear();
        this.show();
    }
}
