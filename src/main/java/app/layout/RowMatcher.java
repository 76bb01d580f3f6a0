/*
 * Tests whether the row at an offset within a page matches.
 */
package app.layout;

interface RowMatcher {
   public boolean matches(ChunkReader page, int offset);
}
