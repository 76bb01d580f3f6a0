package app.core;

/**
 * Base of the asymmetric key parameters: remembers whether the key is the private half.
 */
public class KeyHolder implements PublicKey {

    private final boolean privateKey;

    protected KeyHolder(boolean privateKey) {
        this.privateKey = privateKey;
    }

    public final boolean isPrivate() {
        return this.privateKey;
    }
}
