package app.core;

public final class GcmMultiplier implements GcmMultiplierSpec {

    private byte[] hashKey;
    /**
     * 32 tables of 16 four-int entries: one table per nibble of the 16-byte block.
     */
    private int[][][] table;

    @Override
    public final void multiplyH(byte[] z) {
        int[] v = new int[4];
        int i = 15;
        do {
            // Byte i uses table 2i for its low nibble and table 2i+1 for its high nibble. The XOR
            // of all picks overwrites z in place, big-endian.
            int[] t0 = this.table[i + i][z[i] & 0xf];
            v[0] ^= t0[0];
            v[1] ^= t0[1];
            v[2] ^= t0[2];
            v[3] ^= t0[3];
            int[] t1 = this.table[i + i + 1][(z[i] & 0xf0) >>> 4];
            v[0] ^= t1[0];
            v[1] ^= t1[1];
            v[2] ^= t1[2];
            v[3] ^= t1[3];
            --i;
        } while (i >= 0);
        ByteCodec.writeIntArrayBE(v, z, 0);
    }

    @Override
    public final void init(byte[] hashKey)
    {
        // Tables are allocated once and kept while the key is unchanged, so init with the same key
        // is cheap.
        if (this.table == null) {
            this.table = new int[32][16][4];
        } else if (ArrayClear.areEqual(this.hashKey, hashKey)) {
            return;
        }

        // The key is copied, so later changes to the caller's array do not skip a needed rebuild.
        this.hashKey = ArrayClear.copyOf(hashKey);

        GcmUtil.fromBytes(hashKey, this.table[1][8]);

        for (int n = 4; n > 0; n >>= 1) {
            GcmUtil.multiplyX(this.table[1][n + n], this.table[1][n]);
        }

        GcmUtil.multiplyX(this.table[1][1], this.table[0][8]);

        for (int i2 = 4; i2 > 0; i2 >>= 1) {
            GcmUtil.multiplyX(this.table[0][i2 + i2], this.table[0][i2]);
        }

        int idx = 0;
        while (true) {
            for (int m = 2; m < 16; m += m) {
                for (int i5 = 1; i5 < m; ++i5) {
                    // Composite entries are XORs of single-bit entries. Example: entry 5 = entry 4
                    // XOR entry 1.
                    GcmUtil.xor(this.table[idx][m], this.table[idx][i5], this.table[idx][m + i5]);
                }
            }
            if (++idx == 32) {
                return;
            }

            if (idx > 1) {
                for (int i6 = 8; i6 > 0; i6 >>= 1) {
                    // From table 2 on, single-bit entries come from the table two slots back via
                    // multiplyX8Reduce.
                    GcmUtil.multiplyX8Reduce(this.table[idx - 2][i6], this.table[idx][i6]);
                }
            }
        }
    }
}
