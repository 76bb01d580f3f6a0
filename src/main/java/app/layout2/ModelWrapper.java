/*
 * Wraps an optional FontResource and exposes its resolved value, returning null when no resource
 * was supplied.
 */
package app.layout2;

import app.core.CertificateSubject;
import app.core.FontResource;

public class ModelWrapper
{
    private FontResource model;
    
    ModelWrapper(final FontResource model) {
        this.model = model;
    }
    
    final CertificateSubject getLayoutModel() {
        return (this.model != null) ? this.model.getResolved() : null;
    }
}
