package app.layout;

import app.text.codec.ByteEncoder;

/**
 * The 14-byte revision record header (RRD) at the start of a revision header record (BrtRRHeader,
 * the shared-workbook revision headers part): the header of a set of revisions is no revision
 * itself, so its revision id is 0, its revision type is the header type (0x0020) and its
 * in-memory size is 0xFFFFFFFF, as MS-XLS gives them for RRDHead.
 */
class SharedRevisionHeader extends HeaderWriter5 {
    /** The revision type of a revision header. */
    static final int HEADER_TYPE = 0x0020;

    SharedRevisionHeader(ResourceHolder header) {
        this.id = 0;
        this.type = HEADER_TYPE;
        this.count = 0;
    }

    /**
     * Writes the header at the start of data with the in-memory size 0xFFFFFFFF and gives the
     * offset just past it (14).
     */
    @Override
    int write(byte[] data) {
        int offset = super.write(data);
        ByteEncoder.writeInt(data, 0, -1);
        return offset;
    }
}
