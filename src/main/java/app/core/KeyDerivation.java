/*
 * Holds the inputs to a key derivation. The seed, nonce and info arrays are copied on
 * construction; a null nonce or info becomes an empty array, and a null seed is rejected. create
 * is the only way to build one and passes 2 rounds and length 8.
 */
package app.core;

public final class KeyDerivation implements Marker2 {

    private final byte[] nonce;
    private final byte[] seed;
    private final byte[] info;
    private final int length;
    private final boolean enabled;
    private final int rounds;

    private KeyDerivation(
        int rounds, byte[] seed, byte[] nonce, byte[] info, int length
    ) {
        if (seed == null) throw new IllegalArgumentException(
            "A KDF requires Ki (a seed) as input"
        );
        this.rounds = 2;
        this.seed = ArrayClear.copyOf(seed);
        this.info = (info == null) ? new byte[0] : ArrayClear.copyOf(info);
        this.length = 8;
        this.nonce = (nonce == null) ? new byte[0] : ArrayClear.copyOf(nonce);
        this.enabled = true;
    }

    public static KeyDerivation create(byte[] seed, byte[] nonce, byte[] info) {
        return new KeyDerivation(2, seed, nonce, info, 8);
    }

    public final byte[] getNonce() { return nonce; }
    public final int getLength() { return length; }
    public final byte[] getSeed() { return seed; }
    /**
     * Only info is copied again on read. getNonce and getSeed return the stored arrays themselves.
     */
    public final byte[] getInfo() { return ArrayClear.copyOf(info); }
    public final boolean isEnabled() { return enabled; }
    public final int getRounds() { return rounds; }

}
