/*
 * Multiplies 16-byte GCM blocks by a hash key using 32 tables of 16 four-int entries, one table
 * for each nibble of the block. init builds the tables from the key and must run before multiplyH.
 * A repeated init with an equal key returns without rebuilding.
 */
package app.core;

public final class GcmMultiplier implements GcmMultiplierSpec {

    private byte[] hashKey;
    private int[][][] table;

    @Override
    public final void multiplyH(byte[] block) {
        int[] v = new int[4];
        int i = 15;
        do {
            // Byte i uses table 2i for its low nibble and table 2i+1 for its high nibble. The XOR
            // of all picks overwrites block in place, big-endian.
            int[] t0 = this.table[i + i][block[i] & 0xf];
            v[0] ^= t0[0];
            v[1] ^= t0[1];
            v[2] ^= t0[2];
            v[3] ^= t0[3];
            int[] t1 = this.table[i + i + 1][(block[i] & 0xf0) >>> 4];
            v[0] ^= t1[0];
            v[1] ^= t1[1];
            v[2] ^= t1[2];
            v[3] ^= t1[3];
            --i;
        } while (i >= 0);
        ByteCodec.writeIntArrayBE(v, block, 0);
    }

    @Override
    public final void init(byte[] hashKey)
    {
        if (this.table == null) {
            // The arrays are allocated once; later calls reuse them and compare the new key with
            // the stored one first.
            this.table = new int[32][16][4];
        } else if (ArrayClear.areEqual(this.hashKey, hashKey)) {
            return;
        }

        this.hashKey = ArrayClear.copyOf(hashKey);

        // Entry 8 of table 1 holds the key itself. The halving loops fill entries 4, 2 and 1 by
        // repeated multiplyX. Table 0 then continues from table 1 entry 1, shifted once more.
        GcmUtil.fromBytes(hashKey, this.table[1][8]);

        for (int n = 4; n > 0; n >>= 1) {
            GcmUtil.multiplyX(this.table[1][n + n], this.table[1][n]);
        }

        GcmUtil.multiplyX(this.table[1][1], this.table[0][8]);

        for (int n = 4; n > 0; n >>= 1) {
            GcmUtil.multiplyX(this.table[0][n + n], this.table[0][n]);
        }

        int idx = 0;
        while (true) {
            // Each remaining entry is the XOR of single-bit entries: m = 2 gives entry 3, m = 4
            // gives entries 5 to 7, and m = 8 gives entries 9 to 15.
            for (int m = 2; m < 16; m += m) {
                for (int j = 1; j < m; ++j) {
                    GcmUtil.xor(this.table[idx][m], this.table[idx][j], this.table[idx][m + j]);
                }
            }
            if (++idx == 32) {
                return;
            }

            // Tables 2 to 31 take their single-bit entries from the table two places back through
            // multiplyX8Reduce, because each byte spans two nibble tables.
            if (idx > 1) {
                for (int n = 8; n > 0; n >>= 1) {
                    GcmUtil.multiplyX8Reduce(this.table[idx - 2][n], this.table[idx][n]);
                }
            }
        }
    }
}
