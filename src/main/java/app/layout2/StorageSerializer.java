package app.layout2;

import app.core.Buffer2;
import app.core.StorageDirectory;
import java.io.ByteArrayOutputStream;

/**
 * The bytes a CryptoAPI digital signature of a compound file (the _signatures stream) covers,
 * collected the way [MS-OFFCRYPTO] 2.5.1.5 builds the signature hash: the data of every stream of
 * a storage, then each child storage the same way, then the storage's class id. The signature
 * streams and the rights-management storages are left out. The signing time is not part of it;
 * SignatureVerifier appends it when hashing.
 */
final class StorageSerializer {
    private static final String[] EXCLUDED_STREAMS = { "_signatures", "\u0009DRMContent" };
    private static final String[] EXCLUDED_STORAGES = { "\u0006DataSpaces", "\u0005Bagaaqy23kudbhchAaq5u2chNd",
            "_xmlsignatures" };

    private final StorageDirectory root;

    StorageSerializer(StorageDirectory root) {
        this.root = root;
    }

    final byte[] getBytes() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        append(root, output);
        return output.toByteArray();
    }

    private static void append(StorageDirectory storage, ByteArrayOutputStream output) {
        // Streams first, in the order the storage lists them.
        for (String name : storage.getEntryNames()) {
            Object entry = storage.getEntry(name);
            if (entry instanceof Buffer2 && !isListed(name, EXCLUDED_STREAMS)) {
                byte[] data = storage.getStream(name).toArray();
                output.write(data, 0, data.length);
            }
        }
        for (String name : storage.getEntryNames()) {
            Object entry = storage.getEntry(name);
            if (entry instanceof StorageDirectory && !isListed(name, EXCLUDED_STORAGES)) {
                append((StorageDirectory) entry, output);
            }
        }
        if (storage.getClassId() != null) {
            byte[] classId = storage.getClassId().toByteArray();
            output.write(classId, 0, classId.length);
        }
    }

    private static boolean isListed(String name, String[] names) {
        for (String listed : names) {
            if (listed.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
