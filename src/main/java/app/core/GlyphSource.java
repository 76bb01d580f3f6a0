/*
 * Adds no members to MarkerType; createSigner takes instances of it as keys and casts them to
 * Matrix2.
 */
package app.core;

public interface GlyphSource
    extends MarkerType
{
}
