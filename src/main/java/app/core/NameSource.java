/*
 * Supplies a name; FontProgram.getFileName uses it when the font's data implements this.
 */
package app.core;

public interface NameSource
{
    String getName();
}
