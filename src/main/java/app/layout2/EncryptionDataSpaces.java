package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.ByteReader;
import app.core.ByteSink2;
import app.core.DataReader;
import app.core.Lists;
import app.core.StorageDirectory;
import app.core.StreamUtil;
import app.core.TextEncoding;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

// Reads and writes the "\u0006DataSpaces" storage of an encrypted document and decrypts or encrypts its package.
final class EncryptionDataSpaces {
	private static byte[] versionStreamData = new byte[] {
		0x3c, 0x00, 0x00, 0x00, 0x4d, 0x00, 0x69, 0x00, 0x63, 0x00, 0x72, 0x00, 0x6f, 0x00, 0x73, 0x00, 
		0x6f, 0x00, 0x66, 0x00, 0x74, 0x00, 0x2e, 0x00, 0x43, 0x00, 0x6f, 0x00, 0x6e, 0x00, 0x74, 0x00, 
		0x61, 0x00, 0x69, 0x00, 0x6e, 0x00, 0x65, 0x00, 0x72, 0x00, 0x2e, 0x00, 0x44, 0x00, 0x61, 0x00, 
		0x74, 0x00, 0x61, 0x00, 0x53, 0x00, 0x70, 0x00, 0x61, 0x00, 0x63, 0x00, 0x65, 0x00, 0x73, 0x00, 
		0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00
	};
	private static byte[] dataSpaceMapData = new byte[] {
		0x08, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x68, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 
		0x00, 0x00, 0x00, 0x00, 0x20, 0x00, 0x00, 0x00, 0x45, 0x00, 0x6e, 0x00, 0x63, 0x00, 0x72, 0x00, 
		0x79, 0x00, 0x70, 0x00, 0x74, 0x00, 0x65, 0x00, 0x64, 0x00, 0x50, 0x00, 0x61, 0x00, 0x63, 0x00, 
		0x6b, 0x00, 0x61, 0x00, 0x67, 0x00, 0x65, 0x00, 0x32, 0x00, 0x00, 0x00, 0x53, 0x00, 0x74, 0x00, 
		0x72, 0x00, 0x6f, 0x00, 0x6e, 0x00, 0x67, 0x00, 0x45, 0x00, 0x6e, 0x00, 0x63, 0x00, 0x72, 0x00, 
		0x79, 0x00, 0x70, 0x00, 0x74, 0x00, 0x69, 0x00, 0x6f, 0x00, 0x6e, 0x00, 0x44, 0x00, 0x61, 0x00, 
		0x74, 0x00, 0x61, 0x00, 0x53, 0x00, 0x70, 0x00, 0x61, 0x00, 0x63, 0x00, 0x65, 0x00, 0x00, 0x00
	};
	private static byte[] strongEncryptionSpaceData = new byte[] {
		0x08, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x32, 0x00, 0x00, 0x00, 0x53, 0x00, 0x74, 0x00, 
		0x72, 0x00, 0x6f, 0x00, 0x6e, 0x00, 0x67, 0x00, 0x45, 0x00, 0x6e, 0x00, 0x63, 0x00, 0x72, 0x00, 
		0x79, 0x00, 0x70, 0x00, 0x74, 0x00, 0x69, 0x00, 0x6f, 0x00, 0x6e, 0x00, 0x54, 0x00, 0x72, 0x00, 
		0x61, 0x00, 0x6e, 0x00, 0x73, 0x00, 0x66, 0x00, 0x6f, 0x00, 0x72, 0x00, 0x6d, 0x00, 0x00, 0x00
	};
	private static byte[] primaryTransformData = new byte[] {
		0x58, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x4c, 0x00, 0x00, 0x00, 0x7b, 0x00, 0x46, 0x00, 
		0x46, 0x00, 0x39, 0x00, 0x41, 0x00, 0x33, 0x00, 0x46, 0x00, 0x30, 0x00, 0x33, 0x00, 0x2d, 0x00, 
		0x35, 0x00, 0x36, 0x00, 0x45, 0x00, 0x46, 0x00, 0x2d, 0x00, 0x34, 0x00, 0x36, 0x00, 0x31, 0x00, 
		0x33, 0x00, 0x2d, 0x00, 0x42, 0x00, 0x44, 0x00, 0x44, 0x00, 0x35, 0x00, 0x2d, 0x00, 0x35, 0x00, 
		0x41, 0x00, 0x34, 0x00, 0x31, 0x00, 0x43, 0x00, 0x31, 0x00, 0x44, 0x00, 0x30, 0x00, 0x37, 0x00, 
		0x32, 0x00, 0x34, 0x00, 0x36, 0x00, 0x7d, 0x00, 0x4e, 0x00, 0x00, 0x00, 0x4d, 0x00, 0x69, 0x00, 
		0x63, 0x00, 0x72, 0x00, 0x6f, 0x00, 0x73, 0x00, 0x6f, 0x00, 0x66, 0x00, 0x74, 0x00, 0x2e, 0x00, 
		0x43, 0x00, 0x6f, 0x00, 0x6e, 0x00, 0x74, 0x00, 0x61, 0x00, 0x69, 0x00, 0x6e, 0x00, 0x65, 0x00, 
		0x72, 0x00, 0x2e, 0x00, 0x45, 0x00, 0x6e, 0x00, 0x63, 0x00, 0x72, 0x00, 0x79, 0x00, 0x70, 0x00, 
		0x74, 0x00, 0x69, 0x00, 0x6f, 0x00, 0x6e, 0x00, 0x54, 0x00, 0x72, 0x00, 0x61, 0x00, 0x6e, 0x00, 
		0x73, 0x00, 0x66, 0x00, 0x6f, 0x00, 0x72, 0x00, 0x6d, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 
		0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		0x00, 0x00, 0x00, 0x00, 0x04, 0x00, 0x00, 0x00
	};
	private ArrayList<NamedList> dataSpaceMaps;
	private BlockContainer document;
	private StorageDirectory dataSpacesDirectory;

	EncryptionDataSpaces(BlockContainer document) {
		this.document = document;
		dataSpacesDirectory = this.document.getRootStorage().getStorageOrNull("\u0006DataSpaces");
		if (dataSpacesDirectory != null) {
			verifyFeatureIdentifier();
			readDataSpaceMap();
		}
	}

	private static NamedList readDataSpaceMapEntry(DataReader reader) {
		NamedList entry = new NamedList();
		reader.readInt();
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			reader.readInt();
			String value = readLengthPrefixedString(reader);
			entry.values.add(value);
		}
		entry.name = readLengthPrefixedString(reader);
		return entry;
	}

	// Reads a byte-length-prefixed string padded to a 4-byte boundary.
	private static String readLengthPrefixedString(DataReader reader) {
		int len = reader.readInt();
		if (len < 0) throw new IllegalStateException("Unexpected string length.");
		byte[] lengthPrefixedText = readBytesInChunks(reader, len);
		long aligned = StreamUtil.alignTo(reader.position(), 4);
		int padding = (int) (aligned - reader.position());
		if (padding > 0) reader.readBytes(padding);
		return TextEncoding.utf16Le().decodeBytes(lengthPrefixedText);
	}

	// Reads len bytes piece by piece so that memory grows only with the bytes actually present.
	private static byte[] readBytesInChunks(DataReader reader, int len) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 4096));
		int remaining = len;
		while (remaining > 0) {
			int chunk = Math.min(remaining, 4096);
			byte[] part = reader.readBytes(chunk);
			if (part == null || part.length != chunk) throw new IllegalStateException("Unexpected end of stream.");
			out.write(part, 0, chunk);
			remaining -= chunk;
		}
		return out.toByteArray();
	}

	private static void validateVersions(DataReader reader) {
		if (reader.readInt() != 1) throw new IllegalStateException("Unexpected reader version.");
		if (reader.readInt() != 1) throw new IllegalStateException("Unexpected updated version.");
		if (reader.readInt() != 1) throw new IllegalStateException("Unexpected writer version.");
	}

	private String[] readDataSpaceInfo(String streamName) {
		StorageDirectory dataSpaceInfo = dataSpacesDirectory.getRequiredStorage("DataSpaceInfo");
		DataReader reader = new DataReader(dataSpaceInfo.getRequiredStream(streamName));
		if (reader.readInt() != 8) throw new IllegalStateException("Unexpected header length.");
		int count = reader.readInt();
		if (count < 0) throw new IllegalStateException("Unexpected entry count.");
		ArrayList<String> values = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			values.add(readLengthPrefixedString(reader));
		}
		return values.toArray(new String[0]);
	}

	static BlockContainer encryptDocument(ByteSink2 stream, String password) {
		BlockContainer encryptedContainer = new BlockContainer(new ByteReader("00000000-0000-0000-0000-000000000000"));
		addDataSpaceDefinitions(encryptedContainer);
		ThreeWayHandler handler = new DocumentEncryption2();
		Buffer2 encryptionInfo = new Buffer2();
		Buffer2 encryptedPackage = new Buffer2();
		handler.validate(encryptionInfo, stream, encryptedPackage, password);
		encryptedContainer.getRootStorage().addStream("EncryptionInfo", encryptionInfo);
		encryptedContainer.getRootStorage().addStream("EncryptedPackage", encryptedPackage);
		return encryptedContainer;
	}

	private static void addDataSpaceDefinitions(BlockContainer container) {
		StorageDirectory transformInfo;
		StorageDirectory dataSpaceInfo;
		StorageDirectory primaryTransform;
		StorageDirectory dataSpacesRoot;
		dataSpaceInfo = new StorageDirectory();
		dataSpaceInfo.addStream("StrongEncryptionDataSpace", new Buffer2(strongEncryptionSpaceData));
		primaryTransform = new StorageDirectory();
		primaryTransform.addStream("\u0006Primary", new Buffer2(primaryTransformData));
		transformInfo = new StorageDirectory();
		transformInfo.addStorage("StrongEncryptionTransform", primaryTransform);
		dataSpacesRoot = new StorageDirectory();
		dataSpacesRoot.addStorage("DataSpaceInfo", dataSpaceInfo);
		dataSpacesRoot.addStream("DataSpaceMap", new Buffer2(dataSpaceMapData));
		dataSpacesRoot.addStream("Version", new Buffer2(versionStreamData));
		dataSpacesRoot.addStorage("TransformInfo", transformInfo);
		container.getRootStorage().addStorage("\u0006DataSpaces", dataSpacesRoot);
	}

	// Picks the handler by the version at the start of the EncryptionInfo stream, then rewinds it.
	private static ThreeWayHandler createEncryptionInfo(ByteSink2 s) throws UnsupportedException {
		DataReader reader = new DataReader(s);
		ThreeWayHandler encryptionInfo;
		switch (reader.readInt()) {
			case 0x00020003:
			case 0x00020004:
				encryptionInfo = new DocumentEncryption2();
				break;
			case 0x00030003:
			case 0x00030004:
				throw new UnsupportedException("The document is encrypted using the Extensible Encryption and this is not currently supported.");
			case 0x00040004:
				encryptionInfo = new AgileDocumentEncryption();
				break;
			default:
				throw new IllegalStateException("Unexpected encryption version.");
		}
		s.seek(0);
		return encryptionInfo;
	}

	private void readDataSpaceMap() {
		DataReader reader = new DataReader(dataSpacesDirectory.getRequiredStream("DataSpaceMap"));
		if (reader.readInt() != 8) throw new IllegalStateException("Unexpected header length.");
		dataSpaceMaps = new ArrayList<>();
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			NamedList entry = readDataSpaceMapEntry(reader);
			Lists.addAndGetIndex(dataSpaceMaps, entry);
		}
	}

	private void verifyFeatureIdentifier() {
		if (dataSpacesDirectory.hasEntry("Version")) {
			DataReader reader = new DataReader(dataSpacesDirectory.getRequiredStream("Version"));
			if (!"Microsoft.Container.DataSpaces".equals(readLengthPrefixedString(reader))) throw new IllegalStateException("Unexpected FeatureIdentifier.");
			validateVersions(reader);
		}
	}

	private void validateTransformInfo() {
		String[] transformInfoReferences = readDataSpaceInfo("StrongEncryptionDataSpace");
		if (transformInfoReferences.length == 1 && "StrongEncryptionTransform".equals(transformInfoReferences[0])) {
			Buffer2 primary;
			Buffer2 primaryData;
			StorageDirectory transformInfo = dataSpacesDirectory.getRequiredStorage("TransformInfo");
			transformInfo = transformInfo.getRequiredStorage(transformInfoReferences[0]);
			primary = transformInfo.openStream("\u0006Primary");
			// falls back to a stream named "Primary" when "\u0006Primary" is missing
			primaryData = primary == null ? transformInfo.getRequiredStream("Primary") : primary;
			DataReader reader = new DataReader(primaryData);
			reader.readInt();
			if (reader.readInt() != 1) throw new IllegalStateException("Unexpected transform type.");
			// transform id and transform name
			readLengthPrefixedString(reader);
			readLengthPrefixedString(reader);
			if (StreamUtil.isFlagSet(reader, 0xC)) {
				validateVersions(reader);
			}
		} else throw new IllegalStateException("Unexpected transform references.");
	}

	final Buffer2 decryptPackage(String password) throws DocumentCorruptException, UnsupportedException, CryptoException {
		if (dataSpacesDirectory != null) validateTransformInfo();
		Buffer2 encInfo = document.getRootStorage().getRequiredStream("EncryptionInfo");
		Buffer2 encPackage = document.getRootStorage().getRequiredStream("EncryptedPackage");
		ThreeWayHandler encryptionInfo = createEncryptionInfo(encInfo);
		Buffer2 package2;
		package2 = new Buffer2();
		encryptionInfo.process(encInfo, encPackage, package2, password);
		return package2;
	}

	final boolean isSingleStrongEncryptionSpace() {
		if (dataSpacesDirectory == null) return document.containsStream("EncryptedPackage") && document.containsStream("EncryptionInfo");
		if (dataSpaceMaps.size() != 1) return false;
		NamedList entry = dataSpaceMaps.get(0);
		if (!"StrongEncryptionDataSpace".equals(entry.name)) return false;
		if (entry.values.size() != 1) return false;
		if (!"EncryptedPackage".equals(entry.values.get(0))) return false;
		return true;
	}
}
