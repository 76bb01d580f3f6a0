package app.core;

/**
 * Block-cipher padding schemes, by the names that cipher specifications carry ("AES/CBC/PKCS7Padding").
 */
enum PaddingScheme {
	PKCS7("PKCS7Padding"),
	ISO10126_2("ISO10126-2Padding"),
	X923("X9.23Padding"),
	ISO7816_4("ISO7816-4Padding"),
	TBC("TBCPadding"),
	CS1("CS1Padding"),
	CS2("CS2Padding"),
	CS3("CS3Padding");

	private final String name;

	PaddingScheme(String name) {
		this.name = name;
	}

	final String getName() {
		return this.name;
	}
}
