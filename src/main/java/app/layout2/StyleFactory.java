/*
 * Singleton factory for element-sequence holders. It makes holders by index, from a sequence or
 * empty, parses names into sequences, and counts null or a zero-length sequence as empty.
 */
package app.layout2;

import app.core.ContentBuilder;
import app.core.ItemList3;
import app.core.ValueFactory2;

final class StyleFactory implements ValueFactory2
{
    static StyleFactory INSTANCE;
    
    private StyleFactory() {
    }
    
    static boolean isEmptyStyle(final ElementSequence sequence) {
        return StyleFactory.INSTANCE.contains(sequence);
    }
    
    @Override
    public final ContentBuilder getByIndex(final int n) {
        return new ElementSequenceHolder(n);
    }
    
    @Override
    public final ItemList3 findByName(final String name) {
        return ElementSequence.parse(name);
    }
    
    @Override
    public final ContentBuilder getDefault() {
        return new ElementSequenceHolder();
    }
    
    @Override
    public final boolean contains(final ItemList3 key) {
        // The cast expects every non-null key to be an ElementSequence; any other ItemList3 throws
        // ClassCastException.
        return key == null || ((ElementSequence) key).size() == 0;
    }
    
    @Override
    public final ItemList3 getRoot() {
        return ElementSequence.EMPTY;
    }
    
    @Override
    public final ContentBuilder getFor(final ItemList3 key) {
        return new ElementSequenceHolder((ElementSequence)key);
    }
    
    static {
        StyleFactory.INSTANCE = new StyleFactory();
    }
}
