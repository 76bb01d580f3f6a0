package app.layout2;

/**
 * Exposes a link's result collection and its parent link in a chain.
 */
interface Chainable
{
    public IndexedCollection getResult();
    
    public Chainable getParent();
}
