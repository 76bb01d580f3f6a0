/*
 * Adapts a name and a key provider into a node. It matches nodes whose tag equals the name and
 * whose label the provider accepts. Selector text is the escaped name qualified by the provider,
 * and every instance shares one static sort key.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

class KeyNameRecord extends BaseNodeAdapter {

    private static SortKey DEFAULT_OPTIONS = new SortKey(0, 0, 1);

    private KeyProvider provider;
    private String name;

    KeyNameRecord(KeyProvider provider, String name) {
        StringUtils3.isNotEmpty(name);
        StringUtils3.hasNoUpperCase(name);
        this.provider = provider;
        this.name = name;
    }

    @Override
    protected final String getName() {
        return name;
    }

    @Override
    final SortKey getSortKey() {
        return DEFAULT_OPTIONS;
    }

    @Override
    final String toSelectorText() {
        // The name is escaped before the provider qualifies it, so the provider sees only the
        // escaped form.
        String name = RtfEscaper.escapeName(this.name);
        return provider.qualify(name);
    }

    @Override
    final boolean matches(NamedNode node, int expectedOpts) {
        return StringUtils2.equalsNullSafe(node.getTag(), name)
            && provider.accepts(node.getLabel());
    }

    /**
     * Pairs this record with the filter PathFactory2 returns for the group name.
     */
    final CompositeName createNode(String groupName) {
        ExtensionFilter fontProvider = PathFactory2.forClass(groupName);
        return new CompositeName(this, fontProvider);
    }

    final String getRawName() {
        return name;
    }
}
