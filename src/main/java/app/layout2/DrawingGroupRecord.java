/*
 * Reads and writes a drawing-group record body. The body holds a maximum shape id, a stored count,
 * a shape count and a drawing count, followed by a list of ListIdPair entries. The stored count is
 * one more than the number of entries: readBody subtracts one and writeBody adds it back, so a
 * read followed by a write keeps the value. toString prints the header fields and then each entry
 * on its own line.
 */
package app.layout2;

import app.core.DataReader;
import app.core.Lists;
import app.core.StringBuilders;

import java.util.ArrayList;

// Stores document-level drawing group information.
class DrawingGroupRecord extends Action {
    private int shapeCount;
    private int drawingCount;
    private int spidMax;
    private ArrayList<ListIdPair> fidcls = new ArrayList<ListIdPair>();

    DrawingGroupRecord() {
        super(61446, 0);
    }

    @Override protected final void readBody(DataReader source) {
        this.spidMax = source.readInt();
        // The stored count is one greater than the number of pairs that follow. A stored 3 gives
        // two ListIdPair reads, and a stored 0 or 1 gives none.
        int index = source.readInt() - 1;
        this.shapeCount = source.readInt();
        this.drawingCount = source.readInt();
        for (int i = 0; i < index; i++) {
            Lists.addAndGetIndex(this.fidcls, new ListIdPair(source));
        }
    }

    @Override protected final void writeBody(SpanWriter target) {
        target.writeInt(this.spidMax);
        // Writing size + 1 keeps the stored count in step with readBody's subtraction.
        target.writeInt(this.fidcls.size() + 1);
        target.writeInt(this.shapeCount);
        target.writeInt(this.drawingCount);
        for (int i = 0; i < fidcls.size(); i++) {
            this.fidcls.get(i).writeTo(target);
        }
    }

    final void setDrawingCount(int count) {
        this.drawingCount = count;
    }

    final void setSpidMax(int value) {
        this.spidMax = value;
    }

    final void setShapeCount(int count) {
        this.shapeCount = count;
    }

    /**
     * Returns the live list, so any entries a caller adds are written by writeBody and counted in
     * the stored count.
     */
    final ArrayList<ListIdPair> getFidcls() {
        return this.fidcls;
    }

    final int getDrawingCount() {
        return this.drawingCount;
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        StringBuilders.appendFormatted(builder, "{0}\n", super.toString());
        StringBuilders.appendFormatted(builder,
                "SpidMax:{0:X}, FidclCount:{1}, ShapeCount:{2}, DrawingCount:{3}\n",
                spidMax, fidcls.size(), shapeCount, drawingCount);
        for (int i = 0; i < this.fidcls.size(); i++) {
            StringBuilders.appendFormatted(builder, "{0}\n", this.fidcls.get(i).toString());
        }
        return builder.toString();
    }
}
