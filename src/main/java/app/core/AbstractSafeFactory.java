/*
 * Base class whose constructor makes sure ModuleLoader is initialized first.
 */
package app.core;

public abstract class AbstractSafeFactory<T> {
    AbstractSafeFactory() {
        ModuleLoader.ensureInitialized();
    }
}
