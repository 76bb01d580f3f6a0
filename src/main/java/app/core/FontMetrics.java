/*
 * Read-only access to a font's names and its ascent, descent and cap height.
 */
package app.core;

public interface FontMetrics {
  String getFontName();

  String getFamilyName();

  int getAscent();

  int getDescent();

  int getCapHeight();
}
