/*
 * Lets an element's name be read and replaced.
 */
package app.layout2;

interface NamedElement
{
    void setName(String name);

    String getName();
}
