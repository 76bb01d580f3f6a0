/*
 * Reads, checks and writes a header. read consumes a 32-bit version, a 16-bit flags value and
 * three more shorts, which it skips. write emits the version, flags and three 16-bit fields that
 * it recomputes from flags.
 */
package app.core;

final class HeaderRecord
{
    private int version;
    private short flags;

    public static HeaderRecord read(final DataReader2 dataReader2)
    {
        final HeaderRecord infoRecord = new HeaderRecord();
        // Field order here must match write.
        infoRecord.version = dataReader2.readUnsignedInt();
        infoRecord.flags = dataReader2.readShort();
        dataReader2.readShort();
        dataReader2.readShort();
        dataReader2.readShort();
        return infoRecord;
    }

    public final int getVersion() {
        return this.version;
    }

    public final boolean isValid() {
        // The version must be one of the two accepted values, and flags, read as unsigned, must be
        // non-zero; a stored 0x8000 is negative as a short but counts as 32768.
        return (this.version == 65536 || this.version == 1330926671)
                && (this.flags & 0xFFFF) > 0;
    }

    public final void setVersion(final int version) {
        this.version = version;
    }

    public final void setFlags(final short flags) {
        this.flags = flags;
    }

    public final void write(final ByteWriter byteWriter) {
        byteWriter.writeIntLe(this.version);
        byteWriter.writeShort(this.flags & 0xFFFF);
        // For flags 10, floor(log2 10) is 3. The values written are 8*16 = 128, then 3, then 160 -
        // 128 = 32, in that order.
        final int n = (int) Math.floor(DecimalMath.logBase(this.flags, 2.0));
        final int n2 = (int) Math.pow(2.0, n) * 16;
        final int n3 = (0xFFFF & this.flags) * 16 - n2;
        byteWriter.writeShort(n2);
        byteWriter.writeShort(n);
        byteWriter.writeShort(n3);
    }

    public final short getFlags() {
        return this.flags;
    }
}
