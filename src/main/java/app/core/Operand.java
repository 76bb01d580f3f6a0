/*
 * Abstract character-input queries: length, emptiness, the current character, and matching against
 * one character or a range.
 */
package app.core;

public abstract class Operand {
    
    public abstract int length ();
    
    public abstract boolean isEmpty ();
    
    public abstract char current ();
    
    public abstract boolean matchesRange (char from, char to);
    
    public abstract boolean matches (char c);
}
