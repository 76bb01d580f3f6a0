/*
 * Empty abstract base class; its package-private constructor means only classes in app.core can
 * extend it.
 */
package app.core;

public abstract class AbstractRenderer {

    AbstractRenderer() {
    }

}
