package app.layout;

/**
 * Password hashing and byte-wise XOR obfuscation keyed by a password.
 */
class PasswordCipher {
	/**
	 * Fills the key after the password characters. At most 15 of these bytes are ever copied.
	 */
	static final private byte[] PASSWORD_PAD =
		new byte[] {
			(byte) 0xbb,
			(byte) 0xff,
			(byte) 0xff,
			(byte) 0xba,
			(byte) 0xff,
			(byte) 0xff,
			(byte) 0xb9,
			(byte) 0x80,
			(byte) 0x00,
			(byte) 0xbe,
			(byte) 0x0f,
			(byte) 0x00,
			(byte) 0xbf,
			(byte) 0x0f,
			(byte) 0x00 };

	/**
	 * The 16-byte key derived from the password.
	 */
	private byte[] keyBytes;

	/**
	 * <p>Initializes the <tt>PasswordCipher</tt> object with a string, from
	 * which the key for encryption/decryption is derived.</p>
	 *
	 * @param password The password, 1 to 15 characters long.
	 *
	 * @exception IllegalArgumentException if the password is null, empty or
	 * longer than 15 characters.
	 */
	public PasswordCipher(String password) {
		if(password == null || password.length() == 0)
			throw new IllegalArgumentException(
				"The password cannot be null or empty.");
		if(password.length() > 15)
			throw new IllegalArgumentException(
				"The password cannot be more " + "than 15 characters.");
		// The key takes only the low byte of each character, while the verifier uses the low 7
		// bits.
		char[] passwordBytes = password.toCharArray();
		keyBytes = buildKeyBytes(passwordBytes, computeVerifierKey(passwordBytes));
	}


	/**
	 * <p>Hash a password, returning the password checksum.</p>
	 *
	 * @param pwd A password string.
	 *
	 * @return The password checksum.
	 */
	static public int hashPassword(String pwd) {
		return hashPassword(pwd.toCharArray());
	}

	/**
	 * <p>Hash a password, returning the password checksum.</p>
	 *
	 * @param clearPassword The password characters.
	 *
	 * @return The password checksum.
	 */
	static public int hashPassword(char[] clearPassword) {

		char password = 0x0000;
		for (int i = 0; i < clearPassword.length; i++) {
			char ch = clearPassword[i];
			// The shift runs 1 to 14, then 0 at the fifteenth character, and repeats.
			int shift = (i + 1) % 15;
			char low = (char) (ch & 0x7fff);
			// rotate the low 15 bits left by the shift, keeping the high bit.
			password ^= (char) ((char) ((char) ((char) (low << shift) | low >> 15 - shift) & 0x7fff) | 0x8000 & ch);
		}

		// The length is folded in with a fixed constant, so an empty array gives 0xCE4B.
		return clearPassword.length ^ password ^ 0xCE4B;

	}
	/**
	 * <p>Validate a password against a password verifier key and a
	 * password key.</p>
	 *
	 * @param pwd   The password to validate as a clear string.
	 * @param hashedPwd The hashed password to validate. To obtain the
	 *                  this value use the {@link #hashPassword(String)} or {@link #hashPassword(char[])} method.
	 * @param verifierHashedPwd The password's verifier hash
	 * @return <code>true</code> if the password matches the
	 * <code>hashedPwd</code> and the verifier key, else <code>false</code>.
	 */
	public static boolean verify(String pwd, int hashedPwd, int verifierHashedPwd) {
		char [] passwordChars = pwd.toCharArray();
		int tmpHashedPwd = hashPassword(passwordChars);
		if (tmpHashedPwd != hashedPwd)
			return false;
		// Both values must match. The verifier is computed only when the first hash matches.
		int tmpVerifierHashedPwd = computeVerifierKey(passwordChars);
		if (tmpVerifierHashedPwd != verifierHashedPwd) {
			return false;
		}
		return true;
	}
	
	/**
	 * <p>Create the key used for encryption.</p>
	 *
	 * @param passwordBytes The password characters (max. 15).
	 * @param verifierHash The password's verifier hash.
	 */
	private static byte[] buildKeyBytes(char[] passwordBytes, int verifierHash) {
		int pwdLen = passwordBytes.length;
		byte[] keyBytes = new byte[16];
		for (int i = 0; i < pwdLen; i++)
			keyBytes[i] = (byte) passwordBytes[i];
		// The constructor limits passwords to 1–15 characters, so 1 to 15 pad bytes are copied and
		// all 16 key bytes are filled.
		if (pwdLen < 16)
			System.arraycopy(
				PASSWORD_PAD, 0, keyBytes, pwdLen, 16 - pwdLen);

		// The 16-bit verifier repeated over 16 bytes, low byte first.
		byte[] obscuredKey =
				new byte[] {
					(byte) (verifierHash & 0xff),
					(byte) ((verifierHash >> 8) & 0xff),
					(byte) (verifierHash & 0xff),
					(byte) ((verifierHash >> 8) & 0xff),
					(byte) (verifierHash & 0xff),
					(byte) ((verifierHash >> 8) & 0xff),
					(byte) (verifierHash & 0xff),
					(byte) ((verifierHash >> 8) & 0xff),
					(byte) (verifierHash & 0xff),
					(byte) ((verifierHash >> 8) & 0xff),
					(byte) (verifierHash & 0xff),
					(byte) ((verifierHash >> 8) & 0xff),
					(byte) (verifierHash & 0xff),
					(byte) ((verifierHash >> 8) & 0xff),
					(byte) (verifierHash & 0xff),
					(byte) ((verifierHash >> 8) & 0xff) };

		// XOR the padded password with the verifier bytes.
		for (int i = 0; i < 16; ++i)
			keyBytes[i] ^= obscuredKey[i];

		// Rotate each byte left by two bits.
		for (int i = 0; i < 16; i++)
			keyBytes[i] = (byte) ((keyBytes[i] << 2) | ((keyBytes[i] >>> 6) & 3));
		return keyBytes;
	}

	public static int computeVerifierKey(String pwd) {
		return computeVerifierKey(pwd.toCharArray());
	}

	/**
	 * Processes characters last to first, using the low 7 bits of each. hi and lo are 16-bit
	 * registers rotated left once per bit and XORed with 0x1020 when the top bit wraps. Each set
	 * input bit XORs hi into value. lo steps regardless of input, so it depends only on the
	 * length. An empty array gives 0xFFFF.
	 */
	public static int computeVerifierKey(char [] pwd) {
		int pwdLen = pwd.length;

		char hi = 0x8000;
		char lo = 0xffff;

		char value=0;
		for (int i = 0; i < pwdLen; ++i) {
			int x = pwd[pwdLen - 1 - i] & 0x7F;
			for (int j = 0; j < 8; j++) {
				int b = hi >> 15;
				hi= (char) (hi<<1);
				hi |= b;
				if (b != 0) // the top bit was carried out.
				{
					hi ^= 0x1020;
				}

				b = lo >> 15;
				lo= (char) (lo<<1);
				lo |= b;
				if (b != 0) // the top bit was carried out.
				{
					lo ^= 0x1020;
				}

				if ((x & (1 << j)) != 0) {
					value ^= hi;
				}
			}
		}

		// return the transformed hash code.
		return (int)((value ^lo));
	}

	public byte[] encodeBytes(byte[] buf, int offset, short count) {
		// The key index starts at (offset + count) mod 16 and wraps. buf is read from index 0, so
		// offset only moves the key position, and decoding needs the same offset and count.
		int keyOffset = (byte)((offset + count) & (byte)0xf);
		byte[] result = new byte[count];
		// count must not exceed buf.length, and a negative count throws when the array is created.
		for (int bufOffset = 0; bufOffset < count; bufOffset++)
		{
			result[bufOffset] = (byte) ((buf[bufOffset] ^ keyBytes[keyOffset]));
			// XOR with the key, then rotate right three bits.
			result[bufOffset] = (byte) ((((result[bufOffset] >>>3) & 0x1f) | (result[bufOffset] << 5)));
			keyOffset++;
	    	keyOffset &= 0xf;
		}
		return result;
	}

	public byte[] decodeBytes(byte[] buf, int offset, short count) {
		int keyOffset =(byte) ((offset + count)  & (byte)0xf);
		byte[] result = new byte[count];
		for (int bufOffset = 0; bufOffset < count; bufOffset++)
		{
			result[bufOffset] = buf[bufOffset];
			// Rotates left three bits, then XORs with the key, which exactly inverts encodeBytes.
			result[bufOffset] =(byte)(((result[bufOffset] <<3)) | ((result[bufOffset] >>> 5) & 0x07));
			result[bufOffset] = (byte) (result[bufOffset] ^ keyBytes[keyOffset]);
			keyOffset++;
	    	keyOffset &= 0xf;
		}
		return result;
	}
}
