/*
 * Writes a three-int header through the renderer: a fixed number, 12, and the seed. Each checksum
 * update then writes the old sum and the new one.
 */
package app.layout2;

final class ChecksumRecord extends RenderContext6 {
    private int checksum = 0;

    ChecksumRecord(int seed) {
        getRenderer().writeInt(1178882900);
        getRenderer().writeInt(12);
        getRenderer().writeInt(seed);
    }

    final void updateChecksum(int value) {
        // Both operands are widened to unsigned longs and the sum is cast back to int, so it wraps
        // modulo 2^32.
        int sum = (int) ((this.checksum & 4294967295L) + (4294967295L & value));
        getRenderer().writeInt(this.checksum);
        getRenderer().writeInt(sum);
        this.checksum = sum;
    }
}
