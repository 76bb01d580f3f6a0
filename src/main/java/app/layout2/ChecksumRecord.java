package app.layout2;

final class ChecksumRecord extends RenderContext6 {
    private int checksum = 0;

    ChecksumRecord(int seed) {
        getRenderer().writeInt(1178882900);
        getRenderer().writeInt(12);
        getRenderer().writeInt(seed);
    }

    final void updateChecksum(int i) {
        // Adds as unsigned 32-bit values and wraps. For example, 0xFFFFFFFF plus 2 gives 1.
        int i2 = (int) ((this.checksum & 4294967295L) + (4294967295L & i));
        getRenderer().writeInt(this.checksum);
        getRenderer().writeInt(i2);
        this.checksum = i2;
    }
}
