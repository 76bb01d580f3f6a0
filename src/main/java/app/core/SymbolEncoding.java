package app.core;

final class SymbolEncoding extends WidthTable
{

    public SymbolEncoding()
    {
        super(charMap);
    }

    /**
     * Shared by all instances and filled once when the class loads.
     */
    private static IntIntHashMap charMap;

    static
    {
        charMap = new IntIntHashMap();
        charMap.add(61623, 8226);
        charMap.add(0, 32);
        charMap.add(8899, 8746);
        charMap.add(8901, 8729);
    }
}
