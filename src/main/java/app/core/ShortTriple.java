/*
 * Holds three mutable shorts. The int constructor narrows both values by cast and zeroes the
 * third.
 */
package app.core;

final class ShortTriple
{
    public short first;
    public short second;
    public short third;
    
    public ShortTriple(final int first1, final int second1) {
        this((short)first1, (short)second1, (short)0);
    }
    
    private ShortTriple(short first1, short second1, short third1) {
        this.first = first1;
        this.second = second1;
        this.third = third1;
    }
    
    public static ShortTriple fromArray(final short[] values, final int startIndex) {
        // Triple n sits at values[3n] to values[3n+2], so startIndex 2 reads indices 6, 7 and 8.
        return new ShortTriple(values[startIndex * 3], values[startIndex * 3 + 1], values[startIndex * 3 + 2]);
    }
}
