/*
 * Declares stepwise traversal in which next returns another Navigable and hasNext is its paired
 * check.
 */
package app.layout2;

interface Navigable
{
    boolean hasNext();

    Navigable next();
}
