/*
 * Marks font objects as PDF elements and declares no members of its own.
 */
package app.core;

public interface FontObject extends PdfElement {
} // interface
