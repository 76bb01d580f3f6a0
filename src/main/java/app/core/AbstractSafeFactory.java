package app.core;

public abstract class AbstractSafeFactory {
    /**
     * Every subclass construction first runs ModuleLoader.ensureInitialized().
     */
    AbstractSafeFactory() {
        ModuleLoader.ensureInitialized();
    }
}
