/*
 * Holds the inputs of a key derivation: a seed (Ki), an IV and fixed info, with a counter size
 * fixed at 8. A null seed is rejected, while a null IV or null fixed info becomes an empty array.
 */
package app.core;

public final class KdfParameters implements Marker2 {

    private byte[] seed;
    private int counterSize;
    private byte[] iv;
    private byte[] fixedInfo;

    public KdfParameters(byte[] ki, byte[] iv, byte[] fixedInfo) {
        if (ki == null)
            throw new IllegalArgumentException("A KDF requires Ki (a seed) as input");

        seed = ArrayClear.copyOf(ki);

        if (iv == null)
            this.iv = new byte[0];
        else
            this.iv = ArrayClear.copyOf(iv);

        if (fixedInfo == null)
            this.fixedInfo = new byte[0];
        else
            this.fixedInfo = ArrayClear.copyOf(fixedInfo);

        counterSize = 8;
    }

    public final int getCounterSize() {
        return counterSize;
    }

    public final byte[] getFixedInfo() {
        return ArrayClear.copyOf(fixedInfo);
    }

    public final byte[] getIv() {
        return ArrayClear.copyOf(iv);
    }

    /**
     * Unlike getIv and getFixedInfo, returns the stored seed array itself, not a result of
     * ArrayClear.copyOf.
     */
    public final byte[] getSeed() {
        return seed;
    }

}
