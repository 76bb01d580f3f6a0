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
        if (this.version == 20480) {
            return;
        }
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
        byteWriter.writeShortLe(this.numGlyphs & 0xFFFF);
        if (this.version == 20480) {
            return;
        }
        byteWriter.writeShortLe(this.maxPoints & 0xFFFF);
        byteWriter.writeShortLe(this.maxContours & 0xFFFF);
        byteWriter.writeShortLe(this.maxCompositePoints & 0xFFFF);
        byteWriter.writeShortLe(this.maxCompositeContours & 0xFFFF);
        byteWriter.writeShortLe(this.maxZones & 0xFFFF);
        byteWriter.writeShortLe(this.maxTwilightPoints & 0xFFFF);
        byteWriter.writeShortLe(this.maxStorage & 0xFFFF);
        byteWriter.writeShortLe(this.maxFunctionDefs & 0xFFFF);
        byteWriter.writeShortLe(this.maxInstructionDefs & 0xFFFF);
        byteWriter.writeShortLe(this.maxStackElements & 0xFFFF);
        byteWriter.writeShortLe(this.maxSizeOfInstructions & 0xFFFF);
        byteWriter.writeShortLe(this.maxComponentElements & 0xFFFF);
        byteWriter.writeShortLe(this.maxComponentDepth & 0xFFFF);
    }
}
