/*
 * Holds a shape's anchor record: an id, four edge coordinates, a packed 16-bit flag word of wrap
 * and lock settings, and a textbox count. The record is filled either by reading it from a
 * DataReader or by deriving it from a ShapeBase. visit writes it back in the same field order the
 * reader consumes, and applyTo copies it onto a shape's bounds and property table.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;

final class ShapeAnchor implements Visitor2 {
    static boolean debugLog;
    int shapeId;
    int left;
    int top;
    int right;
    int bottom;
    boolean headerFlag;
    int horizontalWrap;
    int verticalWrap;
    int wrapType;
    int wrapMode;
    boolean rcaSimple;
    boolean anchorLock;
    int textboxCount;
    boolean behindDoc;

    ShapeAnchor(DataReader reader) {
        shapeId = reader.readInt();
        left = reader.readInt();
        top = reader.readInt();
        right = reader.readInt();
        bottom = reader.readInt();
        // Flag word layout: bit 0 is the header flag, bits 1-2 horizontal wrap, bits 3-4 vertical
        // wrap, bits 5-8 wrap type, bits 9-12 wrap mode, bit 13 rcaSimple, bit 14 behindDoc,
        // bit 15 anchor lock.
        int flags = reader.readShort() & 0xffff;
        // Example: flags 0x4025 gives headerFlag true, horizontalWrap 2, verticalWrap 0, wrapType
        // 1 and behindDoc true, with every other field zero.
        headerFlag = (flags & 1) != 0;
        horizontalWrap = (flags & 6) >> 1;
        verticalWrap = (flags & 0x18) >> 3;
        wrapType = (flags & 0x1e0) >> 5;
        wrapMode = (flags & 0x1e00) >> 9;
        rcaSimple = (flags & 0x2000) != 0;
        behindDoc = (flags & 0x4000) != 0;
        anchorLock = (flags & 0x8000) != 0;
        textboxCount = reader.readInt();
        String flagSummary = StringUtils2.format(
                "(fHdr:{0}, bx: {1}, by: {2}, wr: {3}, wrk: {4}, fRcaSimple: {5}, fAnchorLock: {6})",
                Boolean.valueOf(headerFlag), Integer.valueOf(horizontalWrap), Integer.valueOf(verticalWrap),
                Integer.valueOf(wrapType), Integer.valueOf(wrapMode), Boolean.valueOf(rcaSimple),
                Boolean.valueOf(anchorLock));
        // The debug summary is only formatted, never written anywhere.
        if (debugLog)
            StringUtils2.format("Fspa: spid:{0} x{0:X}, cTxbx:{1}, flags:{2}, L:{3}, T:{4}, R:{5}, B:{6}",
                    Integer.valueOf(shapeId),
                    Integer.valueOf(textboxCount),
                    flagSummary, Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom));
    }

    /**
     * Derives the record from a shape. A shape with wrap type 0 has its top-left moved to zero and
     * gets fixed defaults: both relative kinds 2, wrap type 3 and the anchor locked. Otherwise the
     * relative kinds are capped at 2 so each fits the two-bit slot that visit packs it into.
     */
    ShapeAnchor(ShapeBase shapeBase) {
        shapeId = shapeBase.getShapeId();
        headerFlag = false;
        rcaSimple = false;
        ShapeBounds bounds = ShapeBounds.readBounds(shapeBase);
        boolean anchorLockFlag;
        if (shapeBase.getWrapType() != 0) {
            horizontalWrap = shapeBase.getHorizontalRelativeKind();
            if (horizontalWrap > 2)
                horizontalWrap = 2;
            verticalWrap = shapeBase.getVerticalRelativeKind();
            if (verticalWrap > 2)
                verticalWrap = 2;
            wrapType = shapeBase.getWrapType();
            wrapMode = shapeBase.getSizeCode4098();
            behindDoc = shapeBase.isFlag954();
            anchorLockFlag = shapeBase.isGrouped();
        } else {
            bounds.left = 0.0D;
            bounds.top = 0.0D;
            horizontalWrap = 2;
            verticalWrap = 2;
            wrapType = 3;
            wrapMode = 0;
            behindDoc = false;
            anchorLockFlag = true;
        }
        anchorLock = anchorLockFlag;
        // Edges are converted from the double bounds, with right taken as left plus width and
        // bottom as top plus height.
        left = CoordinateCodec.toInt(bounds.left);
        top = CoordinateCodec.toInt(bounds.top);
        right = CoordinateCodec.toInt(bounds.left + bounds.width);
        bottom = CoordinateCodec.toInt(bounds.top + bounds.height);
        textboxCount = 0;
    }

    @Override
    public final void visit(PrimitiveWriter writer) {
        // Writes the layout the reading constructor consumes: five little-endian ints, the flag
        // word rebuilt with the same shifts, then the textbox count. A true anchorLock sets bit
        // 15, which makes the short negative; the reader's 0xffff mask brings it back.
        writer.writeLittleEndianInt(shapeId);
        writer.writeLittleEndianInt(left);
        writer.writeLittleEndianInt(top);
        writer.writeLittleEndianInt(right);
        writer.writeLittleEndianInt(bottom);
        writer.writeShort((short) ((headerFlag ? 1 : 0) | 0x0 | horizontalWrap << 1 | verticalWrap << 3 |
                wrapType << 5 | wrapMode << 9 | (rcaSimple ? 8192 : 0) | (behindDoc ? 16384 : 0) |
                (anchorLock ? 32768 : 0)));
        writer.writeLittleEndianInt(textboxCount);
    }

    /**
     * True only when all four edges are zero, whatever the id and flags hold.
     */
    final boolean isEmpty() {
        return (left == 0 && right == 0 && bottom == 0 && top == 0);
    }

    /**
     * Corners are passed as left, right, top, bottom. With omitWrap true, the two
     * relative-position properties already on the shape are left unchanged.
     */
    final void applyTo(ShapeBase shapeBase, boolean omitWrap) {
        ShapeBounds.setBoundsFromCorners(shapeBase, left, right, top, bottom);
        PropertySet4 properties = shapeBase.getPropertyTable();
        properties.setValue(4097, wrapType);
        properties.setValue(4098, wrapMode);
        properties.setValue(4099, anchorLock);
        properties.setValue(954, behindDoc);
        if (!omitWrap) {
            properties.setValue(912, horizontalWrap);
            properties.setValue(914, verticalWrap);
        }
    }
}
