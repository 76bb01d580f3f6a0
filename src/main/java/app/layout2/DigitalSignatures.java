/*
 * Verifies a document's digital signatures from two places under the root storage and adds a
 * result for each to the given list. XML signatures in the _xmlsignatures storage are checked
 * first, one per stream entry. Then the binary _signatures stream is read as a sequence of
 * records. Each record is verified against the serialized bytes of the root storage. When a
 * handler is supplied, each invalid binary signature is also reported to it.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.DataReader;
import app.core.StorageDirectory;
import app.core.TextEncoding;

final class DigitalSignatures {
    // Skips the header block when it is present.
    private static void skipSignatureHeader(DataReader dataReader, int i) {
        // The leading int read by the caller is the presence flag. When it is positive, the header
        // holds two ints, then a zero-terminated list of entries, then 8 trailing bytes. Each
        // entry is an int followed by a length-prefixed block that is skipped.
        if (i > 0) {
            dataReader.readInt();
            dataReader.readInt();
            while (dataReader.readInt() != 0) {
                dataReader.readInt();
                dataReader.skip(dataReader.readInt());
            }
            dataReader.skip(8);
        }
    }

    private static void readSignatures(BlockContainer blockContainer, ItemListHolder signatures, EventHandler eventHandler) {
        Buffer2 stream = blockContainer.getRootStorage().getStream("_signatures");
        if (stream != null) {
            DataReader dataReader = new DataReader(stream, TextEncoding.utf16Le());
            skipSignatureHeader(dataReader, dataReader.readInt());
            // One more int between the header and the records is read and discarded.
            dataReader.readInt();
            verifyAll(dataReader, signatures, new StorageSerializer(blockContainer.getRootStorage()).getBytes(), eventHandler);
        }
    }

    private static void readXmlSignatures(BlockContainer blockContainer, ItemListHolder signatures, EventHandler eventHandler) {
        StorageDirectory storage = blockContainer.getRootStorage().getStorage("_xmlsignatures");
        if (storage != null) {
            for (String name : storage.getEntryNames()) {
                SignatureParser.verify(storage.getStream(name), new PackagePathResolver(blockContainer), signatures, eventHandler);
            }
        }
    }

    static void verifySignatures(BlockContainer blockContainer, ItemListHolder signatures, EventHandler eventHandler) {
        // Because XML signatures are read first, their results come before the binary ones in the
        // list.
        readXmlSignatures(blockContainer, signatures, eventHandler);
        readSignatures(blockContainer, signatures, eventHandler);
    }

    private static void verifyAll(DataReader dataReader, ItemListHolder signatures, byte[] storageBytes, EventHandler eventHandler) {
        // Each record is preceded by a nonzero int, and a zero ends the sequence.
        while (dataReader.readInt() != 0) {
            Environment2 verifySignature = SignatureVerifier.verifySignature(dataReader, storageBytes);
            signatures.add(verifySignature);
            if (!verifySignature.isValid() && eventHandler != null) {
                eventHandler.handle(new FormatMapper(16777216, 10, "Digital signature is invalid, document content was tampered."));
            }
        }
    }
}
