/*
 * Base class whose constructor calls ModuleLoader.ensureInitialized before any subclass
 * constructor body runs.
 */
package app.core;

public abstract class BaseHelper {
  BaseHelper() {
    ModuleLoader.ensureInitialized();
  }
}
