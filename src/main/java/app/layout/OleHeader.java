/*
 * Reads and writes a fixed-layout binary file header. The reading constructor checks an 8-byte
 * signature and a major version of at most 3, then reads the remaining fields in order, discarding
 * reserved ones. The no-argument constructor sets defaults for a new header. writeTo emits the
 * same layout, writing constants where reading discards values, so both must keep the same field
 * order and widths or written headers will not read back.
 */
package app.layout;

import app.core.DataReader;
import app.core.ByteWriter;

class OleHeader {
    /**
     * A file whose first 8 bytes, read as a long, differ from this value is rejected with code 4.
     */
    private static final long SIGNATURE = -2226271756974174256L;
    int minorVersion;
    int majorVersion;
    int sectorShift;
    int miniSectorShift;
    int fatSectorCount;
    int firstDirSector;
    int difatSectorCount;
    int miniFatSectorCount;
    long transactionSignature;
    long miniStreamCutoff;
    long firstMiniFatSector;
    long firstDifatSector;

    OleHeader(DataReader input) {
        long sig = input.readLong();
        if (sig != SIGNATURE) {
            throw new FormatException(4, "This is not an Excel file.");
        }

        input.skip(16);
        this.minorVersion = input.readUnsignedShort();
        this.majorVersion = input.readUnsignedShort();
        // Versions 0 to 3 pass; 4 and above throw with code 20.
        if ((this.majorVersion & 0xffff) > 3) {
            throw new FormatException(20, "This office file is not supported.");
        }

        // Discarded on read; writeTo puts 0xfffe in this position.
        input.readUnsignedShort();
        this.sectorShift = input.readUnsignedShort();
        this.miniSectorShift = input.readUnsignedShort();
        input.readUnsignedShort();
        input.readUnsignedInt();
        this.fatSectorCount = input.readInt();
        this.firstDirSector = input.readInt();
        this.transactionSignature = input.readUnsignedInt();
        input.readUnsignedInt();
        this.miniStreamCutoff = input.readUnsignedInt();
        this.firstMiniFatSector = input.readUnsignedInt();
        this.miniFatSectorCount = input.readInt();
        this.firstDifatSector = input.readUnsignedInt();
        this.difatSectorCount = input.readInt();
    }

    /**
     * Counts and sector positions keep their zero defaults until set.
     */
    OleHeader() {
        this.minorVersion = 0x21;
        this.majorVersion = 3;
        this.sectorShift = 9;
        this.miniSectorShift = 6;
        this.miniStreamCutoff = 4096L;
    }

    /**
     * Uses 512 bytes per sector, e.g. 3 sectors give 1536 bytes.
     */
    int miniFatSizeBytes() {
        return this.miniFatSectorCount * 512;
    }

    void writeTo(OutputSink output) {
        output.writeLong(SIGNATURE);
        output.writeBytes(new byte[16]);
        output.writeUnsignedShort(this.minorVersion & 0xffff);
        output.writeUnsignedShort(this.majorVersion & 0xffff);
        output.writeUnsignedShort(0xfffe);
        output.writeUnsignedShort(this.sectorShift & 0xffff);
        output.writeUnsignedShort(this.miniSectorShift & 0xffff);
        output.writeShort((short) 0);
        output.writeInt(0);
        output.writeInt(this.fatSectorCount);
        output.writeInt(this.firstDirSector);
        output.writeLongAsInt(this.transactionSignature & 0xffffffffL);
        output.writeInt(0);
        output.writeLongAsInt(this.miniStreamCutoff & 0xffffffffL);
        output.writeLongAsInt(this.firstMiniFatSector & 0xffffffffL);
        output.writeInt(this.miniFatSectorCount);
        output.writeLongAsInt(this.firstDifatSector & 0xffffffffL);
        output.writeInt(this.difatSectorCount);
    }

    /**
     * Compares as an unsigned 32-bit value; with the default cutoff of 4096, size 4095 is small
     * and 4096 is big.
     */
    boolean isBigStream(long size) {
        return size >= (this.miniStreamCutoff & 0xffffffffL);
    }
}
