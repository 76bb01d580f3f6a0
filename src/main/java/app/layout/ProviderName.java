package app.layout;

/**
 * The name of the JCE provider the document cryptography asks for its algorithms (Pbkdf2's
 * HmacSHA1, for example); null, the default, takes the first installed provider that has the
 * algorithm.
 */
final class ProviderName {

    /** The provider name, or null for the default provider lookup. */
    static volatile String name;

    private ProviderName() {
    }
}
