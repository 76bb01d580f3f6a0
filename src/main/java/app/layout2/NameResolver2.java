/*
 * Maps a name to an integer index through lookupIndex.
 */
package app.layout2;

interface NameResolver2 {
  int lookupIndex(String name);
}
