/*
 * Turns a key and an algorithm id into a keyed-hash object. DigestBuilder.build looks up the
 * platform Mac by the id's name, keys it with the input's key bytes and wraps it in MacResult.
 * Data written to the MacResult's stream goes straight into Mac.update, and writeBytes finishes
 * the MAC into the caller's array, which also resets the Mac for reuse with the same key.
 */
package app.core;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed hashes (HMAC) on the platform's MACs, by the digest ids of {@link DigestSigner}:
 * ALGORITHM_1 HMAC-SHA1, _2 HMAC-SHA224, _3 HMAC-SHA256, _4 HMAC-SHA384, _5 HMAC-SHA512.
 */
final class DigestFactory {
	static final AlgorithmId ALGORITHM_1 = new AlgorithmId("HmacSHA1");
	static final AlgorithmId ALGORITHM_2 = new AlgorithmId("HmacSHA224");
	static final AlgorithmId ALGORITHM_3 = new AlgorithmId("HmacSHA256");
	static final AlgorithmId ALGORITHM_4 = new AlgorithmId("HmacSHA384");
	static final AlgorithmId ALGORITHM_5 = new AlgorithmId("HmacSHA512");

	private DigestFactory() {
	}

	/** One HMAC algorithm, by its platform name. */
	static final class AlgorithmId {
		private final String name;

		AlgorithmId(String name) {
			this.name = name;
		}

		String getName() {
			return this.name;
		}
	}

	/** Builds a keyed hash: data written to getParameters() is hashed, getKeyBytes() gives the MAC. */
	static final class DigestBuilder {
		KeyMaterial<AlgorithmId> build(DigestInput input, AlgorithmId algorithm) {
			try {
				Mac mac = Mac.getInstance(algorithm.getName());
				// The algorithm argument, not input.getAlgorithm(), names both the Mac and the
				// key.
				mac.init(new SecretKeySpec(input.getKey(), algorithm.getName()));
				return new MacResult(mac);
			} catch (GeneralSecurityException e) {
				// NoSuchAlgorithmException and InvalidKeyException both end up here as an
				// unchecked error.
				throw new IllegalStateException("Unsupported hash algorithm: " + algorithm.getName(), e);
			}
		}
	}

	private static final class MacResult extends BinaryObject<AlgorithmId> {
		private final Mac mac;
		private final OutputStreamBase input;

		MacResult(Mac mac) {
			this.mac = mac;
			this.input = new OutputStreamBase() {
				@Override
				public void write(int b) {
					mac.update((byte) b);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					mac.update(b, off, len);
				}
			};
		}

		@Override
		public OutputStreamBase getParameters() {
			return this.input;
		}

		@Override
		public int getLength() {
			return this.mac.getMacLength();
		}

		@Override
		public int writeBytes(byte[] data) {
			try {
				// data must have room for getLength() bytes from index 0; otherwise the
				// ShortBufferException is rethrown unchecked.
				this.mac.doFinal(data, 0);
			} catch (javax.crypto.ShortBufferException e) {
				throw new IllegalStateException(e);
			}
			return this.mac.getMacLength();
		}
	}
}
