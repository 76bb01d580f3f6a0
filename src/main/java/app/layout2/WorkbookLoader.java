/*
 * Decrypts a package from a container using a password. Only a single strong-encryption data space
 * is accepted, and any other layout raises UnsupportedException.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;

public class WorkbookLoader {
    static Buffer2 load(BlockContainer container, String password) throws DocumentCorruptException, UnsupportedException, CryptoException {
        EncryptionDataSpaces stream = new EncryptionDataSpaces(container);
        
        if (stream.isSingleStrongEncryptionSpace())
            return stream.decryptPackage(password);
        else
            throw new UnsupportedException("Unknown file format.");
    }
}
