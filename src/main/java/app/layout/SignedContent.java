package app.layout;

import java.security.MessageDigest;

/**
 * Bytes a digital signature covers, with the hash its reference names for them (the JCA name of
 * the reference's DigestMethod, null when none is needed): a part of the document a Manifest
 * reference points at (of(bytes, hash), checked by SignatureVerifierBase.verifyDigest), or the
 * signer's certificate as the KeyInfo gives it (getData is the DER certificate).
 */
final class SignedContent {

    private final byte[] data;

    private final String hashName;

    private SignedContent(byte[] data, String hashName) {
        this.data = data;
        this.hashName = hashName;
    }

    static SignedContent of(byte[] data, String hashName) {
        return new SignedContent(data, hashName);
    }

    byte[] getData() {
        return this.data;
    }

    String getHashName() {
        return this.hashName;
    }

    /** The hash of the bytes; null without a hash name or for an unknown one. */
    byte[] digest() {
        if (this.hashName == null || this.data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance(this.hashName).digest(this.data);
        } catch (java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }
}
