/*
 * Fills a ZeroIndexSlot from a table of file-position ranges. attach stores the target and hands
 * this object to PlcfReader as the visitor, and each visit call adds one range with the blob its
 * entry points to.
 */
package app.layout2;

import app.core.DataReader;

final class SectionReader extends StreamHeader implements ItemVisitor {
    private ZeroIndexSlot mapping;

    SectionReader(DataReader reader) {
        super(reader);
    }

    @Override
    public final void visit(DataReader reader, int fc, int offset) {
        // Count 0 stores an empty blob; otherwise the blob sits count*2 bytes past getStartPos,
        // e.g. count 3 reads at start+6.
        int count = reader.readByte() & 255;
        long refPos = reader.getStream().getPosition();
        try {
            BinaryBlob2 blob = null;
            if (count != 0) {
                long streamPos = this.getStartPos() + count * 2;
                reader.getStream().seek(streamPos, 0);
                blob = BinaryBlob2.read(reader, true);
            } else blob = new BinaryBlob2();
            this.mapping.addRange(fc, offset - fc, blob);
        }
        finally {
            // The position saved before the seek is restored even if reading throws, so the
            // caller's table walk resumes where it was.
            reader.getStream().seek(refPos, 0);
        }
    }

    final void attach(ZeroIndexSlot mapping) {
        // Type bytes outside 1 to 101 leave mapping unset and read nothing.
        if (this.getTypeByte() <= 0 || this.getTypeByte() > 101) return;
        this.mapping = mapping;
        PlcfReader.readFcTable(this.getSource(), this.getTypeByte(), this);
    }
}
