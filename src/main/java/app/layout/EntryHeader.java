/*
 * Serializes a pivot field's data info into a record with id 293, packing fixed-width integers
 * into a byte buffer followed by an optional name. The buffer is sized once from whether a name
 * exists, then each value is copied to a fixed offset.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class EntryHeader extends BaseRecord {
    EntryHeader(PivotField gvCalObj) {
        sid = 293;
        LabelNamer gvGuidesObj = gvCalObj.dataInfo;
        // Twenty-five fixed bytes, plus two per name character and four more when a name exists; a
        // 5-character name gives 25 + 10 + 4 = 39 bytes.
        int size = gvGuidesObj.baseName != null?25 + gvGuidesObj.baseName.length() * 2 + 4:25;
        this.data = new byte[size];
        // Offsets 0, 4, 8 and 12 take four bytes each: the source field index, the kind's code,
        // staff and measure.
        System.arraycopy(ByteEncoder.toBytes(gvCalObj.sourceField.getIndex()), 0, this.data, 0, 4);
        System.arraycopy(ByteEncoder.toBytes(Bytes.toCode(gvGuidesObj.kind)), 0, this.data, 4, 4);
        System.arraycopy(ByteEncoder.toBytes(gvGuidesObj.staff), 0, this.data, 8, 4);
        System.arraycopy(ByteEncoder.toBytes(gvGuidesObj.measure), 0, this.data, 12, 4);
        // Kinds 0 and 1 write fixed constants at offset 16; any other kind writes the tick value
        // there.
        if(gvCalObj.getKind() == 0) {
            System.arraycopy(ByteEncoder.toBytes(1048828), 0, this.data, 16, 4);
        } else if(gvCalObj.getKind() == 1) {
            System.arraycopy(ByteEncoder.toBytes(1048829), 0, this.data, 16, 4);
        } else {
            System.arraycopy(ByteEncoder.toBytes(gvGuidesObj.tick), 0, this.data, 16, 4);
        }

        System.arraycopy(ByteEncoder.toBytes(gvGuidesObj.slot), 0, this.data, 20, 2);
        if(gvGuidesObj.baseName != null) {
            // Flag byte for the optional name, followed by the name itself
            this.data[24] = (byte)1;
            ByteWriter.writeString(this.data, 25, gvGuidesObj.baseName);
        }

    }
}
