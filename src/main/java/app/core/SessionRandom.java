package app.core;

import java.security.SecureRandom;

/**
 * Random bytes for one encryption session: {@link #doFinal(byte[])} fills the array with fresh
 * random bytes, {@link #update(byte[])} mixes extra seed material in.
 */
final class SessionRandom implements ByteProcessor {
    private final SecureRandom random;

    SessionRandom(SecureRandom random) {
        this.random = random;
    }

    @Override
    public final void update(final byte[] input) {
        random.setSeed(input);
    }

    @Override
    public final void doFinal(final byte[] output) {
        random.nextBytes(output);
    }
}
