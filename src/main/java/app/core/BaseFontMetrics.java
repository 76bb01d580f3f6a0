/*
 * Abstract base for font-metrics document objects, adding only a protected constructor.
 */
package app.core;

public abstract class BaseFontMetrics extends AbstractDocumentObject {
  protected BaseFontMetrics() {}
}
