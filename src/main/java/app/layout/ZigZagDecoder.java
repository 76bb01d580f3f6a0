package app.layout;

class ZigZagDecoder
{
    static FormatException invalidDataError = new FormatException(6, "Invalid data in .number files.");

    // Decodes a zig-zag encoded integer
    public static int decode(int n)
    {
        // Shift binds tighter than XOR. This maps 0, 1, 2, 3 to 0, -1, 1, -2.
        return -(n & 1) ^ n >>> 1;
    }
}

;
