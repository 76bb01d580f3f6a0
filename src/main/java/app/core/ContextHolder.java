/*
 * Keeps the DocumentContent given at construction and exposes it, and its getSource result, to
 * subclasses.
 */
package app.core;

public abstract class ContextHolder {
  private DocumentContent context;

  protected final DocumentContent getContext() {
    return this.context;
  }

  protected final TokenReader getSettings() {
    return this.context.getSource();
  }

  protected ContextHolder(final DocumentContent context) {
    this.context = context;
  }
}
