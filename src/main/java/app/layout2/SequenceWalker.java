/*
 * Walks a position sequence and hands each item that starts at the requested key to the subclass's
 * emit method, together with the reader stored by apply. apply must run before getPosition or
 * setPosition, since both read the cursor it creates.
 */
package app.layout2;

import app.core.Sequence;

abstract class SequenceWalker
{
    private DocumentReader output;
    private PositionLookup cursor;
    
    final int getPosition() {
        return this.cursor.getValue();
    }
    
    protected abstract void emit(final DocumentReader p0, final int p1);
    
    final void apply(final DocumentReader output, final Sequence seq, final int key) {
        this.output = output;
        this.cursor = new PositionLookup(seq, key);
    }

    final void setPosition(final int key) {
        while (this.cursor.getValue() == key) {
            // The last position of a PLCF only closes the last item, so it emits nothing.
            if (this.cursor.startsItem()) {
                this.emit(this.output, this.cursor.getIndex());
            }
            final boolean hasNext = this.cursor.hasNext();
            if (hasNext) {
                break;
            }
            this.cursor.advance();
        }
    }
}
