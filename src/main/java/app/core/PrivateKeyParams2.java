/*
 * Pairs a secret integer with domain parameters, passing true and the parameters to the superclass
 * constructor.
 */
package app.core;

import java.math.BigInteger;

public final class PrivateKeyParams2 extends SettingsHolder2 {

    private BigInteger secret;

    public PrivateKeyParams2(BigInteger secret, DsaDomainParameters parameters) {
        super(true, parameters);

        this.secret = secret;
    }

    public final BigInteger getSecret() {
        return secret;
    }
}
