/*
 * Holds an embedded object entry of object type 2. It is built either from header properties plus
 * optional binary data, or by reading a record and then the stream. It is written back as a
 * summary record followed by the title, two ints and the payload.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class ContentEntry extends OleObject {
    private String label;
    private String mediaType;
    private boolean compressedFlag;
    private PresentationObjectReader payload;
    private String title;

    ContentEntry(DocumentPropertyAccessor header, byte[] binData) {
        this.name = header.getValue();
        this.label = header.getText();
        this.mediaType = header.getTag();
        this.compressedFlag = header.isEnabled();
        // With no binary data a ColumnSpecWriter payload is used instead of a MetafilePictData.
        this.payload = binData != null ? new MetafilePictData(binData) : new ColumnSpecWriter();
    }

    ContentEntry(DataRecord fold, DataReader reader) {
        this.name = fold.getFirst();
        this.label = fold.getSecond();
        this.mediaType = fold.getThird();
        this.title = OleObjectHelper.readSizedString(reader);
        // This int is read and discarded; writeTo writes 0 in its place.
        reader.readInt();
        // A stored 0 means compressed; any other value reads as false and is written back as 2.
        this.compressedFlag = reader.readInt() == 0;
        this.payload = PresentationObjectReader.read(reader);
    }

    @Override
    final int getObjectType() {
        return 2;
    }

    @Override
    final void writeTo(PrimitiveWriter writer) {
        DataRecord summary = new DataRecord(getObjectType(), this.name, this.label, this.mediaType);
        summary.write(writer);
        OleObjectHelper.writeOptionalString(writer, this.title);
        writer.writeLittleEndianInt(0);
        writer.writeLittleEndianInt(this.compressedFlag ? 0 : 2);
        this.payload.writeTo(writer);
    }

    final String getMediaType() {
        return this.mediaType;
    }

    final String getLabel() {
        return this.label;
    }
}
