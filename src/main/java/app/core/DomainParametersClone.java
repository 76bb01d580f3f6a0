/*
 * Copies another DomainParameters' curve, both generators, order and seed into a new instance
 * through the superclass constructor.
 */
package app.core;

public final class DomainParametersClone extends DomainParameters {
    /**
     * 根据现有的DomainParameters实例创建克隆。
     * @param base 要克隆的基础DomainParameters
     */
    public DomainParametersClone(DomainParameters base) {
        super(
                base.getCurve(),
                base.getGenerator2(),
                base.getOrder(),
                base.getGenerator(),
                base.getSeed()
        );
    }
}
