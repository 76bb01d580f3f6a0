package app.core;

/**
 * EC domain parameters of a named curve: the domain together with the curve's object
 * identifier.
 */
public final class EcCurveDomainParams extends EcDomainParams {
    private final ObjectIdentifier curveOid;

    public EcCurveDomainParams(EcDomainParameters domain) {
        super(domain);
        this.curveOid = domain.getCurve2();
    }

    /** The object identifier naming the curve. */
    public final ObjectIdentifier getCurveOid() {
        return curveOid;
    }
}
