/*
 * Wraps a java.security MD5 MessageDigest: data goes in through update, and digest or digestOf
 * finish the hash and reset it for the next message.
 */
package app.text.codec;

import java.security.MessageDigest;

public class Md5Digest {
    MessageDigest digest;

    public Md5Digest() {
        try {
            // Every Java platform must provide MD5, so this lookup is expected to succeed.
            this.digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
        }
    }

    public void reset() {
        this.digest.reset();
    }

    public void update(byte[] bytes, int offset, int length) {
        try {
            this.digest.update(bytes, offset, length);
        } catch (Exception e) {
            ExceptionFormatter.ignore(e);
        }
    }

    public void updateBlock(byte[] bytes, int offset, int length, byte[] output, int outputOffset) {
        this.digest.update(bytes, offset, length);
    }

    public byte[] digestOf(byte[] bytes) {
        return this.digest.digest(bytes);
    }

    public byte[] digest() {
        return this.digest.digest();
    }
}
