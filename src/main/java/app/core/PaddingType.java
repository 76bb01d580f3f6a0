/*
 * Enumerates padding modes, each bound to one PaddingScheme constant that getPadding returns.
 */
package app.core;

enum PaddingType {
	PKCS7(PaddingScheme.PKCS7),
	ISO10126_2(PaddingScheme.ISO10126_2),
	X923(PaddingScheme.X923),
	ISO7816_4(PaddingScheme.ISO7816_4),
	TBC(PaddingScheme.TBC),
	CS1(PaddingScheme.CS1),
	CS2(PaddingScheme.CS2),
	CS3(PaddingScheme.CS3);

	private final PaddingScheme padding;

	PaddingType(PaddingScheme padding) {
		this.padding = padding;
	}

	final PaddingScheme getPadding() {
		return this.padding;
	}
}
