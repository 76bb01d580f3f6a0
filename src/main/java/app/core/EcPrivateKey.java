package app.core;

import java.math.BigInteger;

/**
 * EC private key: the secret scalar d together with its domain parameters.
 */
public final class EcPrivateKey
    extends ParameterHolder2
{
    BigInteger value;

    public EcPrivateKey(BigInteger value, EcDomainParams params)
    {
        super(true, params);

        this.value = params.validateScalar(value);
    }

    public final BigInteger getValue()
    {
        return value;
    }
}
