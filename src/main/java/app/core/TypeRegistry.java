/*
 * Keeps a static list of lookup providers and searches them in registration order; the first
 * non-null answer wins.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TypeRegistry {
    private static final List<TypeRegistry> providers
            = new ArrayList(3);

    protected TypeRegistry() {
    }

    /**
     * Null when no provider knows the code.
     */
    public static TextEncoding findByCode(int code) {
        Iterator iterator = providers.iterator();

        while (iterator.hasNext()) {
            TypeRegistry provider = (TypeRegistry) iterator.next();
            TextEncoding encoding = provider.lookupCode(code);
            if (encoding != null) {
                return encoding;
            }
        }

        return null;
    }

    public abstract TextEncoding lookupCode(int code);

    /**
     * -1 when no provider knows the name; a found Integer is unboxed.
     */
    public static int findCodeByName(String name) {
        Iterator iterator = providers.iterator();

        while (iterator.hasNext()) {
            TypeRegistry provider = (TypeRegistry) iterator.next();
            Integer code = provider.lookupName(name);
            if (code != null) {
                return code;
            }
        }

        return -1;
    }

    public abstract Integer lookupName(String name);

    /**
     * Appends without checking for duplicates, so a provider registered twice is asked twice.
     */
    public static synchronized void register(TypeRegistry provider) {
        providers.add(provider);
    }
}
