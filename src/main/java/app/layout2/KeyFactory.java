package app.layout2;

import java.util.ArrayList;

/**
 * The parser providers of one field, used as one: its source hands each node range to the
 * sources of all providers, in the order they were added. A provider without a source is skipped.
 */
final class KeyFactory implements ParserProvider {
    private final ArrayList<ParserProvider> providers = new ArrayList<>();

    final void add(ParserProvider provider) {
        this.providers.add(provider);
    }

    final boolean hasEntries() {
        return !this.providers.isEmpty();
    }

    @Override
    public final NodeVisitor5 getParserSource() {
        final ArrayList<NodeVisitor5> sources = new ArrayList<>();
        for (ParserProvider provider : this.providers) {
            NodeVisitor5 source = provider.getParserSource();
            if (source != null) {
                sources.add(source);
            }
        }
        return range -> {
            for (NodeVisitor5 source : sources) {
                source.visit(range);
            }
        };
    }
}
