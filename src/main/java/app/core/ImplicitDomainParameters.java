package app.core;

/**
 * EC domain parameters given implicitly ("implicitlyCA"): the key carries none, and the domain
 * set as the process default is used.
 */
final class ImplicitDomainParameters extends DomainParameters {

    ImplicitDomainParameters(DomainParameters implicit) {
        super(checked(implicit).getCurve(), implicit.getGenerator2(), implicit.getOrder(),
                implicit.getGenerator(), implicit.getSeed());
    }

    private static DomainParameters checked(DomainParameters implicit) {
        if (implicit == null) {
            throw new IllegalStateException("implicitlyCA domain parameters are not set");
        }
        return implicit;
    }
}
