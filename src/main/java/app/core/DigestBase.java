package app.core;

import org.bouncycastle.crypto.CryptoServiceProperties;
import org.bouncycastle.crypto.digests.LongDigest;
import org.bouncycastle.util.Memoable;

/**
 * Base of the digests of the SHA-512 family (SHA-384, SHA-512, SHA-512/t): 128-byte blocks and
 * eight 64-bit state words, state0 to state7, that subclasses initialise in reset() and read out
 * after finish(). The block compression is bcprov's LongDigest, which works on the state words
 * pushed into it before each call and pulled back after.
 */
abstract class DigestBase implements Linkable, SizedDigest {

    protected long state0;
    protected long state1;
    protected long state2;
    protected long state3;
    protected long state4;
    protected long state5;
    protected long state6;
    protected long state7;

    private final Engine engine = new Engine();

    /**
     * A digest ready for a new message: reset() runs here (as in the subclasses' own reset), so
     * the state words start at the subclass's initial values.
     */
    protected DigestBase() {
        reset();
    }

    /**
     * A copy of source's state: buffer, byte counts and state words.
     */
    protected DigestBase(DigestBase source) {
        copyState(source);
    }

    protected final void copyState(DigestBase source) {
        this.engine.copyFrom(source.engine);
        this.state0 = source.state0;
        this.state1 = source.state1;
        this.state2 = source.state2;
        this.state3 = source.state3;
        this.state4 = source.state4;
        this.state5 = source.state5;
        this.state6 = source.state6;
        this.state7 = source.state7;
    }

    @Override
    public final void updateByte(byte in) {
        pushState();
        this.engine.update(in);
        pullState();
    }

    @Override
    public final void update(byte[] in, int inOff, int len) {
        pushState();
        this.engine.update(in, inOff, Math.max(0, len));
        pullState();
    }

    /**
     * Pads the message, appends its bit length and processes the last block(s): the state words
     * then hold the hash.
     */
    protected final void finish() {
        pushState();
        this.engine.finish();
        pullState();
    }

    /**
     * Clears the buffer and the byte counts; subclasses set the initial state words after this.
     */
    @Override
    public void reset() {
        this.engine.reset();
    }

    @Override
    public final int blockSize() {
        return 128;
    }

    private void pushState() {
        Engine e = this.engine;
        e.setState(this.state0, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7);
    }

    private void pullState() {
        long[] s = this.engine.getState();
        this.state0 = s[0];
        this.state1 = s[1];
        this.state2 = s[2];
        this.state3 = s[3];
        this.state4 = s[4];
        this.state5 = s[5];
        this.state6 = s[6];
        this.state7 = s[7];
    }

    /**
     * bcprov's SHA-512 block machinery with its state words reachable.
     */
    private static final class Engine extends LongDigest {

        void setState(long h1, long h2, long h3, long h4, long h5, long h6, long h7, long h8) {
            this.H1 = h1;
            this.H2 = h2;
            this.H3 = h3;
            this.H4 = h4;
            this.H5 = h5;
            this.H6 = h6;
            this.H7 = h7;
            this.H8 = h8;
        }

        long[] getState() {
            return new long[] {this.H1, this.H2, this.H3, this.H4, this.H5, this.H6, this.H7, this.H8};
        }

        void copyFrom(Engine other) {
            copyIn(other);
        }

        @Override
        public String getAlgorithmName() {
            return "SHA-512 block engine";
        }

        @Override
        public int getDigestSize() {
            return 64;
        }

        /**
         * Finishes and writes all eight state words.
         */
        @Override
        public int doFinal(byte[] out, int outOff) {
            finish();
            long[] s = getState();
            for (int i = 0; i < 8; i++) {
                ByteCodec.writeLongBE(s[i], out, outOff + 8 * i);
            }
            reset();
            return 64;
        }

        @Override
        public Memoable copy() {
            Engine e = new Engine();
            e.copyIn(this);
            return e;
        }

        @Override
        public void reset(Memoable other) {
            copyIn((Engine) other);
        }

        @Override
        public byte[] getEncodedState() {
            byte[] encoded = new byte[getEncodedStateSize()];
            populateState(encoded);
            return encoded;
        }

        @Override
        protected CryptoServiceProperties cryptoServiceProperties() {
            return null;
        }
    }
}
