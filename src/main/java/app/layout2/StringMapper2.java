/*
 * Maps a name to another string; implementations decide the mapping.
 */
package app.layout2;

interface StringMapper2
{
    String mapName(final String name);
}
