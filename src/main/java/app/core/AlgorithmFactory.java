/*
 * Base for factories that build stream ciphers outside approved mode: the constructor and both
 * public creators throw ModeException whenever KeyUtil.isApproved() is true. Each creator obtains
 * a BlockEngine from the subclass's createEngine and wraps it, giving callers an output-size query
 * plus encoders bound to an OutputStream. createCipherStream asks for an engine with the
 * encrypting flag false, createCipher for one with it true, and neither passes a SecureRandom.
 */
package app.core;

import java.io.OutputStream;
import java.security.SecureRandom;

abstract class AlgorithmFactory {
    AlgorithmFactory() {
        ModuleLoader.ensureInitialized();
        if (KeyUtil.isApproved()) {
            throw new ModeException("Attempt to create unapproved factory in approved mode");
        }
    }

    /**
     * The mode check is repeated on each call, so a factory built before approved mode was entered
     * still refuses here.
     */
    public final SerializableFormat createCipherStream(ByteSource algorithm, StyleProvider parameters) {
        if (KeyUtil.isApproved()) {
            throw new ModeException("Attempt to create unapproved algorithm in approved mode", parameters.getStyle());
        }
        // This single engine is shared by every writer the returned format creates.
        final BlockEngine engine = createEngine(false, algorithm, parameters, null);
        return new SerializableFormat() {
            // Prefers the engine's own cipher when it is a CipherTransform; otherwise the encoder
            // drives the engine itself.
            private EngineEncoder createEncoder(OutputStream outputStream) {
                if (engine.getCipher() instanceof CipherTransform) {
                    return new EngineEncoder(outputStream, (CipherTransform) engine.getCipher());
                }
                return new EngineEncoder(outputStream, engine);
            }

            @Override
            public final int mapIndex(int inputLen) {
                return engine.outputSize(inputLen);
            }

            @Override
            public final OutputEncoder createWriter(OutputStream outputStream) {
                return createEncoder(outputStream);
            }
        };
    }

    public final StreamEncoder createCipher(ByteSource algorithm, StyleProvider parameters) {
        if (KeyUtil.isApproved()) {
            throw new ModeException("Attempt to create unapproved algorithm in approved mode", parameters.getStyle());
        }
        // The null SecureRandom is passed on to createEngine unchanged.
        return new EngineCipher(algorithm, parameters, null);
    }

    /**
     * Supplied by subclasses; encrypting selects the direction, and random may be null, as both
     * callers here pass it.
     */
    protected abstract BlockEngine createEngine(boolean encrypting, ByteSource algorithm, StyleProvider parameters, SecureRandom random);

    /**
     * Holds the encrypting engine built once in the constructor; every encoder opened from this
     * instance uses that same engine.
     */
    private final class EngineCipher implements StreamEncoder {
        private final ByteSource algorithm;
        private final StyleProvider parameters;
        private final BlockEngine engine;

        public EngineCipher(ByteSource algorithm, StyleProvider parameters, SecureRandom random) {
            this.algorithm = algorithm;
            this.parameters = parameters;
            this.engine = AlgorithmFactory.this.createEngine(true, algorithm, parameters, random);
        }

        @Override
        public final int mapIndex(int inputLen) {
            return engine.outputSize(inputLen);
        }

        @Override
        public final OutputEncoder openEncoder(OutputStream outputStream) {
            // Same choice as the encoder in createCipherStream: a CipherTransform cipher is used
            // directly, otherwise the whole engine.
            if (engine.getCipher() instanceof CipherTransform) {
                return new EngineEncoder(outputStream, (CipherTransform) engine.getCipher());
            }
            return new EngineEncoder(outputStream, engine);
        }
    }
}
