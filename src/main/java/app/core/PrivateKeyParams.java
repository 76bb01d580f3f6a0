/*
 * Pairs a secret BigInteger with DSA domain parameters and passes false as the superclass flag;
 * the secret is fixed at construction.
 */
package app.core;

import java.math.BigInteger;

public final class PrivateKeyParams extends SettingsHolder2
{
    private BigInteger secret;

    public PrivateKeyParams(final BigInteger secret, final DsaDomainParameters dsaDomainParameters) {
        super(false, dsaDomainParameters);
        this.secret = secret;
    }

    public final BigInteger getSecret() {
        return this.secret;
    }
}
