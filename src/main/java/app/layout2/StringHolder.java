/*
 * A property holding a start offset, an end offset and a string-keyed map of names. It always
 * reports a count of zero and passes itself to the visitor in applyValue.
 */
package app.layout2;

import app.core.StringKeyedMap;

final class StringHolder extends CopyableProperty {
    private int startOffset;
    private int endOffset;
    /**
     * The map is created with the object and getNames returns this same instance, so callers
     * change it in place.
     */
    private StringKeyedMap<String> names = new StringKeyedMap<>();

    @Override
    final void applyValue(NodeVisitor7 visitor) {
        visitor.visit(this);
    }

    @Override
    final int getCount() {
        return 0;
    }

    final int getEndOffset() {
        return this.endOffset;
    }

    final int getStartOffset() {
        return this.startOffset;
    }

    final void setStartOffset(int offset) {
        this.startOffset = offset;
    }

    final void setEndOffset(int offset) {
        this.endOffset = offset;
    }

    final StringKeyedMap<String> getNames() {
        return this.names;
    }
}
