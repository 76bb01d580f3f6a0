/*
 * Supplies the formula entries and makes new ones from a namespace URI, a prefix and an attribute
 * flag.
 */
package app.layout2;

import java.util.ArrayList;

interface ItemSource2
{
    ArrayList<FormulaEntry> getItems();

    FormulaEntry createItem(String namespaceUri, String prefix, boolean isAttribute);
}
