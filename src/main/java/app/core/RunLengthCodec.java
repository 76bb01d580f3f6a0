/*
 * Two byte codecs sharing one format. encodeLzLike writes the least frequent byte value as a
 * marker, then the data. It writes runs of four or more as marker, length, value, and a literal
 * marker byte as marker, 0. encodeRle feeds bytes through the step state machine, which reads that
 * format back.
 */
package app.core;

final class RunLengthCodec {


    /**
     * 0 before the marker is known, 1 reading literals, 2 after a marker, 3 waiting for the byte
     * to repeat.
     */
    private int state = 0;
    private byte runValue;

    private int runCount;

    /**
     * Example: with marker M, the input M, A, M, 5, B gives A, B, B, B, B, B. Empty input gives an
     * empty array.
     */
    static byte[] encodeRle(byte[] input) {
        Buffer2 buffer = new Buffer2();

        try {
            RunLengthCodec codec = new RunLengthCodec();
            byte[] chunk = null;
            for (int index = 0; index < input.length; ++index) {
                chunk = codec.step(input[index]);
                if (chunk.length > 0) {
                    buffer.write(chunk, 0, chunk.length);
                }
            }
            byte[] result = buffer.toByteArray();
            return result;
        } finally {
            buffer.close();
        }
    }

    static byte[] encodeLzLike(byte[] input) {
        int[] counts = new int[256];

        for (int index = 0; index < input.length; ++index) {
            int value = input[index] & 255;
            ++counts[value];
        }

        // the least frequent byte value serves as the run marker
        byte marker = (byte) RunLengthCodec.minIndex(counts);
        Buffer2 buffer = new Buffer2();

        byte runLength;
        try {
            buffer.writeByte(marker);
            runLength = 0;
            // Runs are capped at 255 so the length fits one byte. A run of 2 or 3 is not coded:
            // one byte is written and the loop moves on by one. Example: A A A A A B gives M 5 A
            // B.
            for (int position = 0; position < input.length; position += runLength & 255) {
                runLength = 1;
                while ((runLength & 255) + position < input.length && input[(runLength & 255) + position] == input[position] && (runLength & 255) < 255) {
                    ++runLength;
                }

                if ((runLength & 255) > 3) {
                    buffer.writeByte(marker);
                    buffer.writeByte(runLength);
                    buffer.writeByte(input[position]);
                    continue;
                }

                buffer.writeByte(input[position]);
                // The 0 after a literal marker cannot be mistaken for a run, since a run length is
                // always above 3.
                if (input[position] == marker) {
                    buffer.writeByte((byte) 0);
                }

                runLength = 1;
            }

            byte[] result = buffer.toByteArray();
            return result;
        } finally {
            buffer.close();
        }
    }

    private byte[] step(byte value) {
        switch (this.state) {
            case 0:
                this.runValue = value;
                this.state = 1;
                return ArrayOps.EMPTY_BYTES;
            case 1:
                if (value == this.runValue) {
                    this.state = 2;
                    return ArrayOps.EMPTY_BYTES;
                } else {
                    return repeat(value, 1);
                }
            case 2:
                if (value == 0) {
                    this.state = 1;
                    return repeat(this.runValue, 1);
                } else {
                    this.runCount = value & 255;
                    this.state = 3;
                    return ArrayOps.EMPTY_BYTES;
                }
            case 3:
                this.state = 1;
                return repeat(value, this.runCount);
            default:
                return ArrayOps.EMPTY_BYTES;
        }
    }

    /**
     * Returns the first zero-count value once reached, otherwise the lowest value with the
     * smallest count. Example: for empty input all counts are 0, so the marker is 0.
     */
    private static int minIndex(int[] counts) {
        int minIndex = 0;
        int minCount = counts[0];

        for (int index = 1; index < 256; ++index) {
            if (minCount == 0) {
                return minIndex;
            }

            if (counts[index] < minCount) {
                minCount = counts[index];
                minIndex = index;
            }
        }

        return minIndex;
    }

    private static byte[] repeat(byte value, int count) {
        byte[] result = new byte[count];

        for (int index = 0; index < count; ++index) {
            result[index] = value;
        }

        return result;
    }
}
