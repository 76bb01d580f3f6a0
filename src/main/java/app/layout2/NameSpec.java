/*
 * Pairs one canonical name with the alias names that map to it. The aliases are given either as a
 * single name or as a whole array.
 */
package app.layout2;

import app.core.StringUtils3;

final class NameSpec {
    private String[] names;
    private String name;

    NameSpec(String aliasName, String canonicalName) {
        StringUtils3.isNotEmpty(aliasName);
        StringUtils3.isNotEmpty(canonicalName);
        this.names = new String[1];
        this.names[0] = aliasName;
        this.name = canonicalName;
    }

    NameSpec(String[] aliasNames, String canonicalName) {
        StringUtils3.isNotEmpty(canonicalName);
        this.names = aliasNames;
        this.name = canonicalName;
    }

    final String getName() {
        return this.name;
    }

    /**
     * Returns the stored array itself, so changes made by a caller are seen by every holder.
     */
    final String[] getNames() {
        return this.names;
    }
}
