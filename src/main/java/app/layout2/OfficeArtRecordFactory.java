/*
 * Reads one drawing record from a stream. Its header is read, and the declared length is checked
 * against the bytes left in the source. A record object is then picked by type and reads its own
 * body. Unsupported and unknown types are not errors; they are logged and read as a plain payload
 * so parsing can go on.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.DataReader;

final class OfficeArtRecordFactory {

    static Action parse(DataReader stream, EventHandler context) {
		RecordHeader header = new RecordHeader(stream);
		ByteSink2 ow = stream.getSource();

        // A negative length or one past the end is clamped to what remains, e.g. position 100 in
        // 200 bytes with length 150 becomes 100.
        if (header.getLength() < 0 || ow.getPosition() + header.getLength() > ow.getLength()) {
            DiagnosticLog.logError(context, 10, "Invalid OfficeArt record length, corrected.");
            header.setLength((int) (ow.getLength() - ow.getPosition()));
        }

        Action record = createRecord(header, context);

        // The record gets the header with any corrected length.
        record.read(header, stream, context);

        return record;
    }

    private static Action createRecord(RecordHeader header, EventHandler context) {
        switch (header.getType()) {
            case 61440: 
                return new ShapeContainer2();
            case 61441: 
                return new StoreContainerRecord();
            case 61442: 
                return new TimelineNode();
            case 61443: 
                return new ReferenceElement();
            case 61444: 
                return new GroupRecord();
            case 61445: 
                return new ContentLayer();
            case 61446: 
                return new DrawingGroupRecord();
            case 61447: 
                return new BlipRecord();
            case 61448: 
                return new DrawingGroupRecord2();
            case 61449: 
                return new BoundsRecord();
            case 61450: 
                return new ShapeRecord();
            case 61451: 
            // Two type codes share one record class; likewise below, several codes map to the
            // metafile and image classes.
            case 61730: 
                return new ContentWriter();
            case 61453: 
                return new ValueRecord4();
            case 61455: 
                return new ShapeBoundsRecord();
            case 61456: 
                return new SignedIntProperty();
            case 61457: 
                return new IntRecord();
            case 61458: 
                return new RegionRecord();
            case 61460: 
                return new PairRecord();
            case 61463: 
                return new DualIntAtom();
            case 61466: 
            case 61467: 
            case 61468: 
                return new MetafileImage();
            case 61469: 
            case 61470: 
            case 61471: 
            case 61481: 
            case 61482: 
                return new ImageBlock(); 
            // This type reads as a plain payload with no log entry, unlike the two unsupported
            // types after it.
            case 61720: 
                return new StreamPayload();
            case 61722: 
                DiagnosticLog.logError(context, 10, "ColorMru OfficeArt record is not supported, ignored.");
                return new StreamPayload();
            case 61725: 
                DiagnosticLog.logError(context, 10, "DeletedPspl OfficeArt record is not supported, ignored.");
                return new StreamPayload();
            case 61726: 
                return new IntArrayRecord();
            // The type is logged as four hex digits through the {0:x4} placeholder.
            default:
                DiagnosticLog.logError(context, 10, "Unknown OfficeArt record 0x{0:x4} found, ignored.", header.getType());
                return new StreamPayload();
        }
    }
}
