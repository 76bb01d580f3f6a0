/*
 * Builds the binary body of a record of type 2204 holding the header and footer texts for odd and
 * even pages. serialize reads the four texts, treats empty ones as absent, and sizes the buffer as
 * a 38-byte fixed part plus the present texts. It then fills the fixed part and calls writeString
 * for each present text, passing the write position along in a one-element array.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderFooterRecord extends BiffRecord {
    HeaderFooterRecord() {
        setType(2204);
    }

    void serialize(HeaderFooterInfo footer, byte[] guid) {
        String oddHeader = footer.getText(true, 0);
        if ("".equals(oddHeader)) {
            oddHeader = null;
        }
        String oddFooter = footer.getText(false, 0);
        if ("".equals(oddFooter)) {
            oddFooter = null;
        }
        String evenHeader = footer.getText(true, 2);
        if ("".equals(evenHeader)) {
            evenHeader = null;
        }
        String evenFooter = footer.getText(false, 2);
        if ("".equals(evenFooter)) {
            evenFooter = null;
        }
        // Each present text adds 2*length+3 bytes: a 2-byte count, a flag byte and two bytes per
        // char. For example, an odd header "Page" alone gives 38 + 11 = 49.
        setLength(38);
        if (oddHeader != null) {
            setLength(getLength() + ((short) ((oddHeader.length() * 2) + 3)));
        }
        if (oddFooter != null) {
            setLength(getLength() + ((short) ((oddFooter.length() * 2) + 3)));
        }
        if (evenHeader != null) {
            setLength(getLength() + ((short) ((evenHeader.length() * 2) + 3)));
        }
        if (evenFooter != null) {
            setLength(getLength() + ((short) ((evenFooter.length() * 2) + 3)));
        }
        this.data = new byte[getLength()];
        // These bytes are 0x9C and 0x08, which hold the record type 2204 (8*256 + 156) low byte
        // first.
        this.data[0] = (byte) -100;
        this.data[1] = (byte) 8;
        if (guid != null) {
            // A null guid leaves bytes 12 to 27 zero.
            System.arraycopy(guid, 0, this.data, 12, 16);
        }
        this.data[28] = footer.getFlags();
        if (oddHeader != null) {
            // Offsets 30, 32, 34 and 36 hold the char counts of the odd header, odd footer, even
            // header and even footer; an absent text leaves its count zero.
            System.arraycopy(ByteEncoder.toBytes(oddHeader.length()), 0, this.data, 30, 2);
        }
        if (oddFooter != null) {
            System.arraycopy(ByteEncoder.toBytes(oddFooter.length()), 0, this.data, 32, 2);
        }
        if (evenHeader != null) {
            System.arraycopy(ByteEncoder.toBytes(evenHeader.length()), 0, this.data, 34, 2);
        }
        if (evenFooter != null) {
            System.arraycopy(ByteEncoder.toBytes(evenFooter.length()), 0, this.data, 36, 2);
        }
        // Texts follow from offset 38 in that same order, each one starting where the previous
        // present one ended, so the 49-byte example fills 38 to 48.
        int index = 38;
        int[] indexSpan;
        if (oddHeader != null) {
            indexSpan = new int[1];
            indexSpan[0] = 38;
            writeString(indexSpan, oddHeader);
            index = indexSpan[0];
        }
        if (oddFooter != null) {
            indexSpan = new int[1];
            indexSpan[0] = index;
            writeString(indexSpan, oddFooter);
            index = indexSpan[0];
        }
        if (evenHeader != null) {
            indexSpan = new int[1];
            indexSpan[0] = index;
            writeString(indexSpan, evenHeader);
            index = indexSpan[0];
        }
        if (evenFooter != null) {
            indexSpan = new int[1];
            indexSpan[0] = index;
            writeString(indexSpan, evenFooter);
            index = indexSpan[0];
        }
    }

    /**
     * Copies exactly two bytes per char of str and leaves index[0] just past them, so the caller
     * can chain the next text.
     */
    void writeString(int[] index, String str) {
        System.arraycopy(ByteEncoder.toBytes(str.length()), 0, this.data, index[0], 2);
        index[0] = index[0] + 2;
        this.data[index[0]++] = (byte) 1;
        System.arraycopy(TextDecoder.unicode().encode(str), 0, this.data, index[0], str.length() * 2);
        index[0] = index[0] + (str.length() * 2);
    }
}
