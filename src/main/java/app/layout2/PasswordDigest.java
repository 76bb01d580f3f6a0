/*
 * Derives a password key by salted, iterated hashing and keeps the algorithm id, iteration count,
 * salt and result. initFromString hashes the salt followed by the UTF-16LE password, and initFrom
 * hashes the salt followed by a padded text form of a 32-bit value. Both take algorithm,
 * iterations and salt from a source digest, with fallbacks of id 4 and 50000 rounds, then call
 * deriveKey. Names map to ids through a registry filled in the static block, and copy makes a
 * shallow Object.clone.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.CryptoUtil;
import app.core.CryptoUtils;
import app.core.FlagMerger;
import app.core.FontNameRegistry;
import app.layout2.NumberFormatHelper;
import app.core.Signer;
import app.core.TextEncoding;

final class PasswordDigest implements Cloneable {
	// placeholder for the 16-byte default salt
	static byte[] defaultSalt = new byte[16];
	/**
	 * Taken by reference from the source digest, so digests initialised from the same source share
	 * one salt array.
	 */
	byte[] salt;
	int algorithm;
	int iterations;
	/**
	 * Null until one of the init methods runs; isUninitialized reports exactly that.
	 */
	byte[] derivedKey;
	private static FontNameRegistry algorithmIds = new FontNameRegistry();

	private Object cloneObject() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	static int getAlgorithmId(String name) {
		// Passes 15, the id also registered for WHIRLPOOL, as the second argument of the registry
		// lookup.
		return algorithmIds.idOf(name, 15);
	}

	// hashes the input once, then rehashes it with the round counter appended
	private static byte[] deriveKey(int algorithm, byte[] input, int iterations) {
		// Only the SHA-512 id selects signer kind 5. Every other id, including SHA-256 and
		// WHIRLPOOL, selects kind 1.
		Signer digest = CryptoUtil.newSigner(algorithm == getAlgorithmId("SHA-512") ? 5 : 1);
		int length = digest.getOutputLength();
		byte[] hash = CryptoUtils.processAll(digest, input);
		// Each round hashes the previous hash followed by the round number, written as four
		// little-endian bytes at offset length. With zero iterations, the result is the single
		// initial hash.
		byte[] buffer = new byte[length + 4];

		for(int round = 0; round < iterations; ++round) {
			System.arraycopy(hash, 0, buffer, 0, hash.length);
			ArrayOps.writeIntLe(round, buffer, length);
			hash = CryptoUtils.processAll(digest, buffer);
		}

		return hash;
	}

	static {
		algorithmIds.register("MD2", 1);
		algorithmIds.register("MD4", 2);
		algorithmIds.register("MD5", 3);
		algorithmIds.register("RIPEMD-128", 6);
		algorithmIds.register("RIPEMD-160", 7);
		algorithmIds.register("SHA-1", 4);
		algorithmIds.register("SHA-256", 12);
		algorithmIds.register("SHA-384", 13);
		algorithmIds.register("SHA-512", 14);
		algorithmIds.register("WHIRLPOOL", 15);
	}

	static String getAlgorithmName(int id) {
		return algorithmIds.nameOf(id);
	}

	final boolean isUninitialized() {
		return this.derivedKey == null;
	}

	final PasswordDigest copy() {
		return (PasswordDigest) this.cloneObject();
	}

	final void initFrom(int value, PasswordDigest source) {
		// Algorithm falls back to 4, the id registered for SHA-1, when the source's id is zero or
		// negative. Iterations come from the source only when the source already has a derived
		// key; otherwise they are 50000.
		this.algorithm = source.algorithm <= 0 ? 4 : source.algorithm;
		this.iterations = source.isUninitialized() ? 50000 : source.iterations;
		this.salt = source.salt;
		if (this.salt == null) {
			this.salt = defaultSalt;
		}

		// The fixed 32-byte buffer holds the salt from offset 0 and the encoded text from offset
		// 16. It fits only a salt of at most 16 bytes and text whose UTF-16LE form is at most 16
		// bytes; anything longer makes arraycopy throw.
		byte[] input = new byte[32];
		System.arraycopy(this.salt, 0, input, 0, this.salt.length);
		// The legacy 32-bit hash enters as hex of its bytes in reverse order.
		String text = NumberFormatHelper.formatIntPad8(Integer.reverseBytes(value));
		byte[] encoded = TextEncoding.utf16Le().encode(text);
		System.arraycopy(encoded, 0, input, 16, encoded.length);
		this.derivedKey = deriveKey(this.algorithm, input, this.iterations);
	}

	final void initFromString(String password, PasswordDigest source) {
		this.algorithm = source.algorithm <= 0 ? 4 : source.algorithm;
		// Here iterations fall back to 50000 only when the source's count is zero or negative, not
		// based on whether the source has a key.
		this.iterations = source.iterations <= 0 ? 50000 : source.iterations;
		this.salt = source.salt;
		if (this.salt == null) {
			this.salt = defaultSalt;
		}

		byte[] encoded = TextEncoding.utf16Le().encode(password);
		// The buffer is sized to the encoded password, so any password length fits. The salt still
		// starts at 0 and the password at 16, so a salt longer than 16 bytes would be overwritten.
		byte[] input = new byte[encoded.length + 16];
		System.arraycopy(this.salt, 0, input, 0, this.salt.length);
		System.arraycopy(encoded, 0, input, 16, encoded.length);
		this.derivedKey = deriveKey(this.algorithm, input, this.iterations);
	}
}
