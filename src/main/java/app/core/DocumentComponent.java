/*
 * Interface that declares nothing of its own beyond the FontMetrics members it inherits.
 */
package app.core;

public interface DocumentComponent extends FontMetrics {}
