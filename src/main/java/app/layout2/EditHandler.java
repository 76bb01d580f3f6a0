/*
 * Declares a handler that keeps a CountedSource state, attaches to PropertyDefaults, and exposes
 * reset, update and flush steps plus a result.
 */
package app.layout2;

interface EditHandler {
    
    void setState(CountedSource state);
    
    ElementReader getResult();
    
    void attach(PropertyDefaults collector2);
    
    ScoreLayoutBase getTarget();
    
    void reset();
    
    CountedSource getState();
    
    void update(PropertyDefaults collector, CountedSource endState);
    
    void flush();
}
