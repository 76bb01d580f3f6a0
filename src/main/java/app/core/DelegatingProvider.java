/*
 * Wraps a NamedObject, passing it to the DelegatingReader base and answering getName from it.
 */
package app.core;

public class DelegatingProvider extends DelegatingReader implements NamedObject {
    protected NamedObject delegate3;

    public DelegatingProvider(NamedObject delegate3) {
        super(delegate3);
        this.delegate3 = delegate3;
    }

    @Override // app.core.NamedObject
    public final String getName() {
        return delegate3.getName();
    }
}
