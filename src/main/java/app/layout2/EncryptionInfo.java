/*
 * Holds the encryption data of one manifest entry. read fills the checksum attributes first, then
 * the child elements for the key derivation, the algorithm and start-key generation; write emits
 * them again in that order. reset sets the checksum type to the SHA-256 1K URN and puts defaults
 * on all three parts. setChecksum hashes the data with the algorithm that the current type
 * selects.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.CryptoUtils;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TokenReader;

final class EncryptionInfo {
	private String checksumType;
	private byte[] checksum;
	private EncryptionData keyDerivation;
	private KeyDerivation algorithmInfo;
	private KeyGeneration startKeyGeneration;
	/**
	 * The switches below use positions in this table: indexes 0-5 are checksum type names and 6-10
	 * are attribute and child names, so reordering the table changes every switch.
	 */
	private static final StringIndexMap2 encryptionKeywords = new StringIndexMap2("SHA1", "SHA1/1K",
			"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1-1k", "SHA256", "SHA256/1K",
			"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k", "checksum-type", "checksum", "algorithm",
			"key-derivation", "start-key-generation");

	EncryptionInfo() {
		keyDerivation = new EncryptionData();
		algorithmInfo = new KeyDerivation();
		startKeyGeneration = new KeyGeneration();
	}

	private void readEncryptionData(TokenReader reader) {
		// A child named algorithm is read into keyDerivation, one named key-derivation into
		// algorithmInfo, and one named start-key-generation into startKeyGeneration; other names
		// are skipped.
		while (reader.readChildOf("encryption-data")) {
			switch (encryptionKeywords.indexOf(reader.getLocalName())) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				break;
			case 8:
				this.keyDerivation.readFrom(reader);
				break;
			case 9:
				this.algorithmInfo.readAttributes(reader);
				break;
			case 10:
				this.startKeyGeneration.readFrom(reader);
			default:
				break;
			}
		}
	}

	private void readChecksumAttrs(TokenReader reader) {
		while (reader.moveToNextAttribute()) {
			switch (encryptionKeywords.indexOf(reader.getLocalName())) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			default:
				break;
			case 6:
				this.checksumType = reader.getValue();
				break;
			case 7:
				// The checksum is kept decoded from Base64, and write encodes it again.
				this.checksum = Base64Codec3.decode(reader.getValue());
			}
		}
	}

	private byte[] computeChecksum(byte[] data) {
		int typeIndex = encryptionKeywords.indexOf(this.checksumType);
		int algorithm;
		// Indexes 0-2 (the SHA1 names) select algorithm 1 and indexes 3-5 (the SHA256 names)
		// select 3. Any other type throws.
		if (typeIndex != 0 && typeIndex != 1 && typeIndex != 2) {
			if (typeIndex != 3 && typeIndex != 4 && typeIndex != 5) {
				throw new IllegalStateException(StringUtils2.format("Unexpected checksum type: {0}", this.checksumType));
			}

			algorithm = 3;
		} else {
			algorithm = 1;
		}

		// After reset the type is the sha256-1k URN at index 5, so algorithm 3 is used over at
		// most 1024 bytes: 3000 bytes of data hash 1024, and 500 bytes hash all 500.
		String type = this.checksumType;
		int comparisonMode = SequenceConstants.COMPARISON_MODE;
		// "1K" variants only hash the first 1024 bytes
		return CryptoUtils.processByAlgorithm(algorithm, data, StringUtils2.endsWithMode(type, "1K", comparisonMode)
				|| StringUtils2.endsWithMode(this.checksumType, "1k", comparisonMode) ? Math.min(1024, data.length) : data.length);
	}

	final void read(TokenReader reader) {
		this.readChecksumAttrs(reader);
		this.readEncryptionData(reader);
	}

	final void write(PropertyWriter writer) {
		writer.writeStartElement("manifest:encryption-data");
		writer.writeAttribute("manifest:checksum-type", this.checksumType);
		writer.writeAttribute("manifest:checksum", Base64Codec3.encode(this.checksum));
		this.keyDerivation.writeTo(writer);
		this.algorithmInfo.writeTo(writer);
		this.startKeyGeneration.writeTo(writer);
		writer.endElement();
	}

	final void setChecksum(byte[] data) {
		this.checksum = this.computeChecksum(data);
	}

	final KeyGeneration getStartKeyGeneration() {
		return this.startKeyGeneration;
	}

	final KeyDerivation getAlgorithm() {
		return this.algorithmInfo;
	}

	final EncryptionData getKeyDerivation() {
		return this.keyDerivation;
	}

	final void reset() {
		this.checksumType = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k";
		this.keyDerivation.useDefaults();
		this.algorithmInfo.setDefaults();
		this.startKeyGeneration.setDefaults();
	}
}
