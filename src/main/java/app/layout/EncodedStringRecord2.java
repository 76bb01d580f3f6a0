/*
 * Writes an OleObjectLink into the byte body of a record with id 0x027F. The body is a fixed
 * header holding display, update and link flags and the shape id, then the program id text from
 * offset 14, then either the raw link bytes or a nullable relationship string.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class EncodedStringRecord2 extends BaseRecord {
    EncodedStringRecord2(OleObjectLink resource) {
        sid = 0x027F;
        int arraySize = 18;
        byte[] sourceBytes = null;

        if (resource.linked) {
            sourceBytes = resource.linkData;
        }

        if (resource.progId != null && resource.progId.length() > 0) {
            // Example: a two-character progId gives 4 + 14 + 4 = 22 bytes, and an unlinked object
            // with a null relId then adds 4, for 26.
            arraySize = 4 + 14 + resource.progId.length() * 2;
        }

        arraySize += resource.linked ? (sourceBytes == null ? 0 : sourceBytes.length) : 4 + (resource.relId == null ? 0 : resource.relId.length() * 2);

        data = new byte[arraySize];

        data[0] = (byte) (resource.showAsIcon ? 0x4 : 0x1);

        if (resource.autoUpdate) {
            data[4] = 1;
        }

        System.arraycopy(ByteEncoder.toBytes(resource.shapeId), 0, data, 8, 4);

        byte b = (byte) (resource.linked ? 1 : 0);

        if (resource.autoLoad) {
            b |= 0x02;
        }

        data[12] = b;
        int offset = ByteWriter.writeText(data, 14, resource.progId);

        if (resource.linked) {
            if (sourceBytes != null) {
                System.arraycopy(sourceBytes, 0, data, offset, sourceBytes.length);
            }
        } else {
            ByteWriter.writeNullableString(data, offset, resource.relId);
        }
    }
}
