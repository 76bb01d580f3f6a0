/*
 * Combines two Diffie-Hellman agreements into one byte block; init must supply the private key
 * pair before encryptBlock is called.
 */
package app.core;

import java.math.BigInteger;

final class RsaCipher2 {
    PrivateKeyPair key;

    private int keySizeBytes() {
        // The prime's bit length is rounded up to whole bytes, e.g. 1023 or 1024 bits give 128.
        return (key.getStaticKey().getSettings().getPrime().bitLength() + 7) / 8;
    }

    public final byte[] encryptBlock(PublicKey ephemeral) {
        KeyAgreementPair keyEx = (KeyAgreementPair) ephemeral;
        DhAgreement agreement = new DhAgreement();
        DhAgreement agreement2 = new DhAgreement();
        agreement.init(this.key.getStaticKey());

        BigInteger agreedValue = agreement.calculateAgreement(keyEx.getStaticKey());
        agreement2.init(this.key.getEphemeralKey());

        BigInteger agreedValue2 = agreement2.calculateAgreement(keyEx.getEphemeralKey());
        // The ephemeral result comes first and the static one second, each padded to that byte
        // size.
        return ArrayClear.concatenate(BigIntegerPadding.toFixedLengthBytes(keySizeBytes(), agreedValue2),
                BigIntegerPadding.toFixedLengthBytes(keySizeBytes(), agreedValue));
    }

    public final void init(PublicKey key) {
        this.key = (PrivateKeyPair) key;
    }
}
