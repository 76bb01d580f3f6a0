/*
 * KeyHolder that stores EC domain parameters alongside the boolean flag it passes to the
 * superclass.
 */
package app.core;

public class ParameterHolder2 extends KeyHolder {

    EcDomainParams parameters;

    protected ParameterHolder2(boolean privateKey, EcDomainParams ecDomainParam) {
        super(privateKey);
        this.parameters = ecDomainParam;
    }

    public final EcDomainParams getParameters() {
        return this.parameters;
    }
}
