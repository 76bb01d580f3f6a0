/*
 * Maps namespaces to StyleResource entries; putEntry replaces any entry for the same namespace.
 * lookup returns null for an unknown namespace and otherwise a pair. Slot 0 holds the string that
 * resolve returns when given the whole map. Slot 1 holds 14 when the entry's kind is "language"
 * and dateFormat.indexOf of that string is 0, and is null otherwise.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

class ResourceTable
{
    private HashMap entries;

    private static final AttributeIndex dateFormat = new AttributeIndex("d/m/yy");

    ResourceTable()
    {
        entries = new HashMap();
    }

    void putEntry(String namespace, String locale, String mode, ArrayList data)
    {
        entries.put(namespace, new StyleResource(locale, mode, data));
    } // putEntry

    Object[] lookup(String namespace, Context2 context)
    {
        StyleResource entry = (StyleResource) entries.get(namespace);

        if (entry == null)
            return null;

        String strVal;

        Object[] result = new Object[2];

        result[0] = strVal = entry.resolve(entries);

        if (strVal != null && "language".equals(entry.kind) && dateFormat.indexOf(strVal) == 0)
            result[1] = 14;

        return result;
    } // lookup
} // ResourceTable
