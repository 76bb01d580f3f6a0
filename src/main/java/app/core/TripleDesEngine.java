package app.core;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Triple DES (DESede, 64-bit blocks, 16- or 24-byte keys) as a {@link CipherEngine}, computed by
 * BouncyCastle's DESede engine. The key is a {@link CipherKey}.
 */
final class TripleDesEngine implements CipherEngine {
    private final DESedeEngine engine = new DESedeEngine();

    TripleDesEngine() {
    }

    @Override
    public final String getAlgorithmName() {
        return "DESede";
    }

    @Override
    public final int getBlockSize() {
        return engine.getBlockSize();
    }

    @Override
    public final void init(boolean forEncryption, ConfigMarker parameters) {
        if (!(parameters instanceof CipherKey)) {
            throw new IllegalArgumentException("invalid parameter passed to DESede init");
        }
        engine.init(forEncryption, new KeyParameter(((CipherKey) parameters).getKey()));
    }

    @Override
    public final int processBlock(byte[] inputBuffer, int inputOffset, byte[] outputBuffer, int outputOffset) {
        return engine.processBlock(inputBuffer, inputOffset, outputBuffer, outputOffset);
    }

    @Override
    public final void reset() {
        engine.reset();
    }
}
