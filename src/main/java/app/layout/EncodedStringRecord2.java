package app.layout;

import app.text.codec.ByteEncoder;

class EncodedStringRecord2 extends BaseRecord {
    EncodedStringRecord2(ResourceRef2 resource) {
        sid = 0x027F;
        // The header is 18 bytes, and a label adds two bytes per character, so a 3-character label
        // gives 24. The payload follows: binary bytes, or 4 plus two bytes per fontFamily
        // character.
        int arraySize = 18;
        byte[] sourceBytes = null;

        if (resource.sourceTarget.isBinary()) {
            sourceBytes = resource.sourceTarget.getBinaryData();
        }

        if (resource.sourceTarget.getLabel() != null && resource.sourceTarget.getLabel().length() > 0) {
            arraySize = 4 + 14 + resource.sourceTarget.getLabel().length() * 2;
        }

        arraySize += resource.sourceTarget.isBinary() ? (sourceBytes == null ? 0 : sourceBytes.length) : 4 + resource.fontFamily.length() * 2;

        data = new byte[arraySize];

        data[0] = (byte) (resource.sourceTarget.isExtended() ? 0x4 : 0x1);

        if (resource.sourceTarget.isMarked()) {
            data[4] = 1;
        }

        System.arraycopy(ByteEncoder.toBytes(ColorFormat.encode(resource.fontName)), 0, data, 8, 4);

        byte b = (byte) (resource.sourceTarget.isBinary() ? 1 : 0);

        if (resource.sourceTarget.isFlagged()) {
            b |= 0x02;
        }

        // Bit 0 marks a binary payload, and bit 1 marks flagged.
        data[12] = b;
        // The label starts at byte 14, and the returned offset is where the payload goes.
        int offset = ByteWriter.writeString(data, 14, resource.sourceTarget.getLabel());

        if (resource.sourceTarget.isBinary()) {
            if (sourceBytes != null) {
                System.arraycopy(sourceBytes, 0, data, offset, sourceBytes.length);
            }
        } else {
            ByteWriter.writeText(data, offset, resource.fontFamily);
        }
    }
}
