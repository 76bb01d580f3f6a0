/*
 * Reads one stored entry by path from a TableSource and converts it. encryptBytes deflates the raw
 * bytes and then encrypts them with the CryptoProvider and a password, and decryptBytes decrypts
 * and then inflates. Encrypting needs both a password and a provider. With no provider set,
 * decryptBytes returns the raw bytes without asking for a password.
 */
package app.layout;

import app.text.codec.DeflateCodec;
import app.layout.TableSource;
import app.text.codec.DeflateCodec;

class EncryptedStream
{
    private String path;
    private CryptoProvider crypto;
    private TableSource source;
    
    EncryptedStream(String path, CryptoProvider crypto, TableSource source)
    {
        this.path = path;
        this.crypto = crypto;
        this.source = source;
    }
    
    void setCrypto(CryptoProvider crypto)
    {
        this.crypto = crypto;
    }
    
    byte[] readBytes()
    {
        return this.source.readBytes(this.path, false);
    }
    
    byte[] encryptBytes(String password)
    {
        if (null == password)
        {
            // Error code 8 is used for a missing password in both directions; code 7 is used for a
            // missing crypto provider.
            throw new FormatException(8, "Need a password to encrypt the file.");
        }
        if (null == this.crypto)
        {
            throw new FormatException(7, "Please set crypto first.");
        }
        // The entry is read from the source again on each call; nothing is cached here.
        byte[] bt = this.source.readBytes(this.path, false);
        
        // an empty accelerator configuration is stored as a fixed two-byte block instead of being deflated
        byte[] org = "Configurations2/accelerator/current.xml".equals(this.path) && bt.length == 0
                ? new byte[]{3, 0}
                : DeflateCodec.deflate( bt );
        return this.crypto.encrypt(org, password);
    }
    
    byte[] decryptBytes(String password, boolean flag)
    {
        byte[] bt = this.source.readBytes(this.path, false);
        if (null == this.crypto)
        {
            return bt;
        }
        if (null == password)
        {
            throw new FormatException(8, "Please provide password for the Workbook file.");
        }
        // This mirrors encryptBytes in reverse order: decrypt first, then inflate. flag is passed
        // through to decrypt unchanged.
        return DeflateCodec.inflate( this.crypto.decrypt(bt, password, flag) );
    }
}
