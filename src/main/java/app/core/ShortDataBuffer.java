/*
 * Stores 16-bit samples in one or more short arrays, reading them back as unsigned values from 0
 * to 65535 and writing only the low 16 bits of each value.
 */
package app.core;

public final class ShortDataBuffer extends DataBuffer {

    short[] bank;
    short[][] banks;

    public ShortDataBuffer(int size) {
        super(1, size);
        bank = new short[size];
        banks = new short[1][];
        banks[0] = bank;
    }

    public ShortDataBuffer(int size, int numBanks) {
        super(1, size, numBanks);
        banks = new short[numBanks][];
        for (int i = 0; i < numBanks; i++) {
            banks[i] = new short[size];
        }
        bank = banks[0];
    }

    @Override
    public final int getElem(int index) {
        // Uses bank 0 with the single offset; the bank-indexed methods use the per-bank offsets in
        // data.
        return 65535 & bank[index + offset];
    }

    @Override
    public final int getElemOffset(int bank, int index) {
        return 65535 & banks[bank][index + data[bank]];
    }

    @Override
    public final void setElem(int bank, int index, int value) {
        // 70000 is stored as 4464, and a stored -1 reads back as 65535.
        banks[bank][index + data[bank]] = (short) (65535 & value);
    }

    public final short[] getBank() {
        return bank;
    }
}
