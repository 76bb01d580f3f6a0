/*
 * SHA-384 digest built on DigestBase's eight 64-bit state words. doFinal writes only the first six
 * words, big-endian, which makes 48 bytes, and then resets the digest for reuse. getNext and
 * linkTo copy running state from one instance to another.
 */
package app.core;

final class Sha384Digest extends DigestBase {
	public Sha384Digest() {
	}

	public Sha384Digest(final Sha384Digest source) {
		super(source);
	}

	@Override
	public final Linkable getNext() {
		return new Sha384Digest(this);
	}

	@Override
	public final void linkTo(final Linkable other) {
		// The cast throws ClassCastException for any Linkable that is not a Sha384Digest.
		super.copyState((Sha384Digest) other);
	}

	@Override
	public final String getAlgorithmName() {
		return "SHA-384";
	}

	@Override
	public final int doFinal(final byte[] out, final int ptOffset) {
		finish();
		ByteCodec.writeLongBE(state0, out, ptOffset);
		ByteCodec.writeLongBE(state1, out, ptOffset + 8);
		ByteCodec.writeLongBE(state2, out, ptOffset + 16);
		ByteCodec.writeLongBE(state3, out, ptOffset + 24);
		ByteCodec.writeLongBE(state4, out, ptOffset + 32);
		ByteCodec.writeLongBE(state5, out, ptOffset + 40);
		reset();
		return 48;
	}

	@Override
	public final int getDigestSize() {
		return 48;
	}

	@Override
	public final void reset() {
		super.reset();
		state0 = -3766243637369397544L;
		state1 = 7105036623409894663L;
		state2 = -7973340178411365097L;
		state3 = 1526699215303891257L;
		state4 = 7436329637833083697L;
		state5 = -8163818279084223215L;
		state6 = -2662702644619276377L;
		state7 = 5167115440072839076L;
	}
}
