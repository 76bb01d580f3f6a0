/*
 * Parses the initial header of a file that starts with the "ITSF" signature and keeps the
 * directory's start offset, its end offset and a text encoding. readHeader is the only way to
 * build an instance; it reads the fields strictly in stream order, skipping the unused blocks by
 * moving the base stream's position. The getters then expose the three values unchanged.
 */
package app.layout2;

import app.core.CultureInfo;
import app.core.DataReader;
import app.core.TextEncoding;

final class ChmHeader
{
    private long startOffset;
    private long endOffset;
    private TextEncoding charset;
    
    private ChmHeader(final long startOffset, final long endOffset, final TextEncoding encoding) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.charset = encoding;
    }
    
    static ChmHeader readHeader(final DataReader dr) {
        // new String(byte[]) decodes with the platform default charset, so the check relies on the
        // signature being plain ASCII.
        final String magic = new String(dr.readBytes(4));
        if (!"ITSF".equals(magic)) {
            throw new IllegalStateException("Expected initial header start signature 'ITSF' here but got something else.");
        }
        final int version = dr.readInt32();
        // Skips 12 bytes so the next read lands on the code page field.
        dr.getBaseStream().setPosition(dr.getBaseStream().getPosition() + 12L);
        final int codePage = (int) dr.readUInt32();
        final TextEncoding encoding = charsetForCodePage(codePage);
        // Skips 48 bytes to reach the directory offset and length.
        dr.getBaseStream().setPosition(dr.getBaseStream().getPosition() + 48L);
        final long dirOffset = dr.readInt64();
        final long dirLength = dr.readInt64();
        long end = dirOffset + dirLength;
        // Compares the version as unsigned, so a stored value such as -1 (0xFFFFFFFF) counts as 3
        // or more and the explicit end offset is read.
        if (((long)version & 0xFFFFFFFFL) >= 3L) {
            final long explicitEnd = dr.readInt64();
            end = explicitEnd;
        }
        return new ChmHeader(dirOffset, end, encoding);
    }
    
    private static TextEncoding charsetForCodePage(final int codePage) {
        final TextEncoding textEncoding = TextEncoding.utf8();
        try {
            final CultureInfo info = CultureInfo.getCultureById(codePage);
            return TextEncoding.forCodePage(info.getNumberFormat().getGroupSize());
        }
        catch (final IllegalArgumentException | UnsupportedOperationException illegalArgumentException) {
            return textEncoding;
        }
    }
    
    final long getEndOffset() {
        return this.endOffset;
    }
    
    final long getStartOffset() {
        return this.startOffset;
    }
    
    final TextEncoding getCharset() {
        return this.charset;
    }
}
