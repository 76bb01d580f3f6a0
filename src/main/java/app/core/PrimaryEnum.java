package app.core;

/**
 * Block-cipher modes. Each constant carries its spec: the name that goes into the algorithm name
 * ("TripleDES/CBC") and which IVs the mode takes.
 */
enum PrimaryEnum {
	ECB(new Spec("ECB", false)),
	CBC(new Spec("CBC", true)),
	CFB8(new Spec("CFB8", true)),
	CFB64(new Spec("CFB64", true)),
	OFB64(new Spec("OFB64", true)),
	CTR(new Spec("CTR", true)),
	WRAP(new Spec("WRAP", false)),
	CMAC(new Spec("CMAC", false));

	/** The name of a mode and whether it takes an IV. */
	static final class Spec {
		private final String name;
		private final boolean usesIv;

		Spec(String name, boolean usesIv) {
			this.name = name;
			this.usesIv = usesIv;
		}

		final String getName() {
			return name;
		}

		final boolean usesIv() {
			return usesIv;
		}
	}

	private final Spec spec;

	PrimaryEnum(Spec spec) {
		this.spec = spec;
	}

	final Spec getSpec() {
		return spec;
	}

	/**
	 * Checks an IV given for this mode; null means none given yet and always passes. A mode
	 * without an IV refuses one; CTR takes from half a block to a block, the others a whole block.
	 */
	final void checkIv(byte[] iv, int blockSize) {
		if (iv == null)
			return;
		if (!spec.usesIv())
			throw new IllegalArgumentException(spec.getName() + " mode does not use an IV.");
		if (this == CTR) {
			if (iv.length < blockSize / 2 || iv.length > blockSize)
				throw new IllegalArgumentException("CTR IV must be " + blockSize / 2 + " to " + blockSize + " bytes long.");
		} else if (iv.length != blockSize) {
			throw new IllegalArgumentException("IV must be " + blockSize + " bytes long.");
		}
	}
}
