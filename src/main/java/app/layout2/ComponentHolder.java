/*
 * Keeps ResultConverter handlers in a HandlerChain2 and adds lookups over it. getOrAdd matches
 * handlers by exact runtime class, so repeated getOrAdd calls with one class keep a single
 * handler. resolveStyle asks the LayoutRoot's fallback resolver first and uses the store only when
 * that yields null.
 */
package app.layout2;

final class ComponentHolder
{
    private HandlerChain2 store;
    private LayoutRoot source;
    
    ComponentHolder(final LayoutRoot source, final HandlerChain2 store) {
        this.source = source;
        this.store = store;
    }
    
    final Object lookup(final FieldBase key) {
        return this.store.lookupValue(key);
    }
    
    final void remove(final ResultConverter handler) {
        this.store.removeHandler(handler);
    }
    
    /**
     * If a handler of the same exact class is already stored, it is returned and the candidate is
     * dropped; otherwise the candidate is added and returned.
     */
    final <T extends ResultConverter> T getOrAdd(final T candidate) {
        final ResultConverter existing = this.findByClass(candidate.getClass());
        if (existing != null) {
            return (T)existing;
        }
        this.store.addHandler(candidate);
        return candidate;
    }
    
    final void add(final ResultConverter handler) {
        this.store.addHandler(handler);
    }
    
    final ResultConverter findByClass(final Class clazz) {
        ResultConverter match = null;
        for (final ResultConverter handler : this.store) {
            // This compares exact classes, so a subclass instance does not match; when several
            // handlers match, the loop keeps the last one.
            if (handler.getClass() == clazz) {
                match = handler;
            }
        }
        return match;
    }
    
    final AbstractEncoding resolveStyle(final FieldBase key) {
        final AbstractEncoding external = (this.source.getFallbackResolver() != null) ? this.source.getFallbackResolver().resolve(key) : null;
        return (external != null) ? external : this.store.findHandler(key);
    }
}
