/*
 * Reads two ints from a DataReader, the second taken 8 bytes after the end of the first, and
 * exposes them read-only.
 */
package app.layout2;

import app.core.DataReader;

final class Dimensions3
{
    private int first;

    private int second;

    private Dimensions3(int w, int h)
    {
        first = w;
        second = h;
    }

    static Dimensions3 read(DataReader reader)
    {
        int first = reader.readInt();
        reader.getStream().seek(reader.getStream().getPosition() + 8);
        int h = reader.readInt();
        return new Dimensions3(first, h);
    }

    final int getSecond()
    {
        return second;
    }

    final int getFirst()
    {
        return first;
    }
}
