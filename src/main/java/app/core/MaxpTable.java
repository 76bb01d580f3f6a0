/*
 * Reads and writes a maximum-profile table, using the same field order in both directions. Version
 * 20480 carries only the glyph count. Version 65536 adds thirteen more 16-bit limits. Any other
 * version is rejected while reading. Fields are package-visible, so callers may change them
 * between reading and writeTo. A change to the version decides how many fields get written.
 */
package app.core;

final class MaxpTable extends RecordSerializer
{
    int version;
    short numGlyphs;
    short maxPoints;
    short maxContours;
    short maxCompositePoints;
    short maxCompositeContours;
    short maxZones;
    short maxTwilightPoints;
    short maxStorage;
    short maxFunctionDefs;
    short maxInstructionDefs;
    short maxStackElements;
    short maxSizeOfInstructions;
    short maxComponentElements;
    short maxComponentDepth;

    MaxpTable(final DataReader2 dataReader2) {
        this.version = dataReader2.readInt();
        this.numGlyphs = dataReader2.readShort();
        // Short form: reading stops after the glyph count, and the other fields stay 0.
        if (this.version == 20480) {
            return;
        }
        // Only the version and the glyph count, 6 bytes, have been consumed when this throws.
        if (this.version != 65536) {
            throw new UnsupportedOperationException(
                    "Unsupported maximum profile version.");
        }
        this.maxPoints = dataReader2.readShort();
        this.maxContours = dataReader2.readShort();
        this.maxCompositePoints = dataReader2.readShort();
        this.maxCompositeContours = dataReader2.readShort();
        this.maxZones = dataReader2.readShort();
        this.maxTwilightPoints = dataReader2.readShort();
        this.maxStorage = dataReader2.readShort();
        this.maxFunctionDefs = dataReader2.readShort();
        this.maxInstructionDefs = dataReader2.readShort();
        this.maxStackElements = dataReader2.readShort();
        this.maxSizeOfInstructions = dataReader2.readShort();
        this.maxComponentElements = dataReader2.readShort();
        this.maxComponentDepth = dataReader2.readShort();
    }

    @Override
    final void writeTo(final ByteWriter byteWriter) {
        byteWriter.writeInt(this.version);
        byteWriter.writeShort(this.numGlyphs & 0xFFFF);
        // Version 20480 writes only its first 6 bytes, matching what the constructor read.
        if (this.version == 20480) {
            return;
        }
        // Masking with 0xFFFF passes each signed short as its unsigned 16-bit pattern, so stored
        // values above 32767 are written back unchanged.
        byteWriter.writeShort(this.maxPoints & 0xFFFF);
        byteWriter.writeShort(this.maxContours & 0xFFFF);
        byteWriter.writeShort(this.maxCompositePoints & 0xFFFF);
        byteWriter.writeShort(this.maxCompositeContours & 0xFFFF);
        byteWriter.writeShort(this.maxZones & 0xFFFF);
        byteWriter.writeShort(this.maxTwilightPoints & 0xFFFF);
        byteWriter.writeShort(this.maxStorage & 0xFFFF);
        byteWriter.writeShort(this.maxFunctionDefs & 0xFFFF);
        byteWriter.writeShort(this.maxInstructionDefs & 0xFFFF);
        byteWriter.writeShort(this.maxStackElements & 0xFFFF);
        byteWriter.writeShort(this.maxSizeOfInstructions & 0xFFFF);
        byteWriter.writeShort(this.maxComponentElements & 0xFFFF);
        byteWriter.writeShort(this.maxComponentDepth & 0xFFFF);
    }
}
