package app.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The self-tested engine sources of the block ciphers, by algorithm, registered when the
 * algorithm's class has passed its known-answer tests.
 */
final class ProviderRegistry {
    private static final ConcurrentHashMap<String, AbstractSource<CipherEngine>> SOURCES =
            new ConcurrentHashMap<String, AbstractSource<CipherEngine>>();

    private ProviderRegistry() {
    }

    static void register(KeyParameters algorithm, AbstractSource<CipherEngine> source) {
        SOURCES.put(algorithm.getName(), source);
    }

    /** The engine source registered for the algorithm, or null. */
    static AbstractSource<CipherEngine> get(KeyParameters algorithm) {
        return SOURCES.get(algorithm.getName());
    }
}
