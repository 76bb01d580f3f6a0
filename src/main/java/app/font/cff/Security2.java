package app.font.cff;

/**
 * An image part of the document: its part name, MIME type and bytes.
 */
public class Security2 {
	private final String name;
	private final String mimeType;
	private final byte[] data;

	public Security2(String name, String mimeType, byte[] data) {
		this.name = name;
		this.mimeType = mimeType;
		this.data = data;
	}

	public String getName() {
		return this.name;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public byte[] getData() {
		return this.data;
	}
}
