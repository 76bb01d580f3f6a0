/*
 * Looks up a name by index and tests whether a name is present.
 */
package app.layout2;

interface NameTable2 {
    String nameAt(int index);

    boolean contains(String name);
}
