/*
 * Empty abstract base type whose protected constructor lets only subclasses and same-package code
 * create instances.
 */
package app.core;

public abstract class AbstractDocumentObject {
    protected AbstractDocumentObject() {
    }
}
