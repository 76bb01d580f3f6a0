package app.core;

import java.math.BigInteger;

/**
 * Unified-model cofactor Diffie-Hellman (SP 800-56A C(2e, 2s)): two cofactor agreements, one
 * between the ephemeral keys and one between the static keys; the secret is the ephemeral
 * result followed by the static one, each as many bytes as the field.
 */
final class EcCdhuAgreement {
    private KeyAgreementPair3 staticKeys;

    public final void setStaticKeys(KeyAgreementPair3 keys) {
        this.staticKeys = keys;
    }

    public final byte[] computeSecret(EphemeralKeyPair2 publicKeys) {
        EcCdhKeyAgreement agreement = new EcCdhKeyAgreement();
        agreement.setKeyPair(staticKeys.getEphemeralKey());
        BigInteger ephemeral = agreement.computeSharedSecret(publicKeys.getEphemeralKey());
        agreement.setKeyPair(staticKeys.getStaticKey());
        BigInteger stat = agreement.computeSharedSecret(publicKeys.getStaticKey());
        int size = (staticKeys.getStaticKey().getParameters().getCurve().getFieldSize() + 7) / 8;
        byte[] result = new byte[size * 2];
        toFixed(ephemeral, result, 0, size);
        toFixed(stat, result, size, size);
        return result;
    }

    private static void toFixed(BigInteger value, byte[] out, int offset, int size) {
        byte[] bytes = value.toByteArray();
        int start = bytes.length > size ? bytes.length - size : 0;
        int count = bytes.length - start;
        System.arraycopy(bytes, start, out, offset + size - count, count);
    }
}
