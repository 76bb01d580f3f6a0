/*
 * An EC public key whose point is stored as EcDomainParams.validatePoint returns it for the
 * parameters' curve.
 */
package app.core;

import org.bouncycastle.math.ec.ECPoint;

/**
 * EC public key
 */
public final class EcPublicKey
    extends ParameterHolder2
{
    ECPoint point;

    public EcPublicKey(ECPoint point, EcDomainParams params)
    {
        super(false, params);

        this.point = EcDomainParams.validatePoint(params.getCurve(), point);
    }

    public final ECPoint getPoint()
    {
        return point;
    }
}
