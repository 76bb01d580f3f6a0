package app.layout2;

import app.core.ByteList;
import app.core.TextEncoding;

/**
 * A link of a Kindle book to a position in its text ("kindle:pos:fid:...:off:..."). The rule is
 * filed under the absolute position of the target and tried on the text part that holds the
 * target (getBitIndex). There it writes an anchor named after the position, and the link itself
 * is expanded to point at that anchor.
 */
abstract class BitmapEntry extends ReplacementRule {
    /** The absolute position of the target in the book's text. */
    private final int offset;
    /** The matched link text, which the expansion replaces. */
    private final String uri;
    /** The anchor name written at the target. */
    private final String name;
    /** The position of the target inside its text part. */
    private int stickyStart;

    BitmapEntry(int offset, String uri, String name, int stickyStart) {
        this.offset = offset;
        this.uri = uri;
        this.name = name;
        this.stickyStart = stickyStart;
    }

    /** The index of the text part that holds the target. */
    abstract int getBitIndex();

    @Override
    final int getKey() {
        return this.offset;
    }

    @Override
    final int getGroup() {
        return this.getBitIndex();
    }

    @Override
    final String getName() {
        return this.uri;
    }

    @Override
    final String getValue() {
        return "href=\"#" + this.name + "\"";
    }

    @Override
    final boolean matches(ByteList source) {
        return this.stickyStart >= 0 && this.stickyStart <= source.size();
    }

    /**
     * A target that falls inside a tag is moved back to the tag's '<', so the anchor is written
     * before the tag rather than into it.
     */
    @Override
    final void prepare(ByteList source) {
        for (int i = Math.min(this.stickyStart, source.size()) - 1; i >= 0; i--) {
            byte b = source.get(i);
            if (b == '>') {
                return;
            }
            if (b == '<') {
                this.stickyStart = i;
                return;
            }
        }
    }

    @Override
    final void render(ByteList source, TextEncoding encoding) {
        source.insert(this.stickyStart, encoding.encode("<a id=\"" + this.name + "\"></a>"));
    }
}
