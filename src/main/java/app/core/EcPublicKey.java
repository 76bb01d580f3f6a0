package app.core;

/**
 * EC public key
 */
public final class EcPublicKey
    extends ParameterHolder2
{
    EcPoint point;

    public EcPublicKey(EcPoint point, EcDomainParams params)
    {
        super(false, params);

        this.point = EcDomainParams.validatePoint(params.getCurve(), point);
    }

    public final EcPoint getPoint()
    {
        return point;
    }
}
