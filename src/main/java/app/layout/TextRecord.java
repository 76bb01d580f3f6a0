/*
 * Builds a record of type 0x0418 from a KeyedText: a 7-byte header, the key at one byte per char,
 * then the text at two bytes per char. write sends bodies of 8224 bytes or more as a series of
 * chunks.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class TextRecord extends BiffRecord {

    private int payloadLength = 0;

    TextRecord(final KeyedText cond) {

        this.setType(0x0418);

        final String key = cond.getKey();
        final String text = cond.getText();

        // For example, a 3-char key and a 5-char text give 7 + 3 + 10 = 20 bytes.
        payloadLength = 7 + (key.length() + (text.length() * 2));

        data = new byte[payloadLength];

        data[1] = 0x10;

        // Bytes 2-5 hold the text's byte length. Byte 6 holds the key length cast to a byte, so
        // only keys of up to 255 chars keep their length intact there.
        System.arraycopy(ByteEncoder.toBytes(2 * text.length()), 0, data,
                2, 4);

        data[6] = (byte) key.length();

        // The copy lengths assume one byte per key char and two per text char. An encoding that
        // returns fewer bytes would make arraycopy throw.
        System.arraycopy(TextDecoder.latin1().encode(key), 0, data, 7, key.length());

        System.arraycopy(TextDecoder.unicode().encode(text), 0, data, 7 + key.length(),
                2 * text.length());

    }

    static int instanceCount = 0;

    @Override
    void write(final OutputSink s) {

        // Large bodies are split into 8224-byte chunks, the later ones under id 1084
        if (payloadLength >= 8224) {

            // Each chunk header is two bytes of type followed by two bytes of length.
            final byte[] header = new byte[4];

            System.arraycopy(ByteEncoder.toBytes(getType()), 0, header, 0, 2);
            System.arraycopy(ByteEncoder.toBytes((short) 8224), 0, header, 2, 2);
            s.writeBytes(header);

            s.writeBytesRange(data, 0,
                    8224);

            // For example, a 20000-byte body goes out as 8224 bytes under the record type, 8224
            // under 1084, then 3552 under 1084.
            int offset = 8224;
            int remainingBytes = data.length - offset;

            // Because the test is > rather than >=, a remainder of exactly 8224 is written by the
            // final chunk after the loop.
            while (remainingBytes > 8224) {

                System.arraycopy(ByteEncoder.toBytes(1084), 0,
                        header, 0, 2);
                System.arraycopy(ByteEncoder.toBytes((short) 8224), 0,
                        header, 2, 2);
                s.writeBytes(header);

                s.writeBytesRange(data, offset,
                        8224);
                offset += 8224;
                remainingBytes = data.length - offset;
            }

            System.arraycopy(ByteEncoder.toBytes(1084), 0,
                    header, 0, 2);
            System.arraycopy(ByteEncoder.toBytes(remainingBytes), 0, header, 2,
                    2);
            s.writeBytes(header);

            s.writeBytesRange(data, offset, remainingBytes);

        } else {
            // Smaller bodies fit in one record: the length is set and the base class writes it.
            setLength((short) payloadLength);
            super.write(s);
        }
    }

}
