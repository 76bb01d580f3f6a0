package app.layout;


/**
 * The bounds message of a PropertyReader record (its field 3): a geometry message of the binary
 * (protobuf) object format, read the way ContentReader reads one -- field 1 the position (x, y),
 * field 2 the size (width, height); a field not present stays null.
 */
class BoundsData
{
    /** The reading context of the archive the bounds belong to. */
    private final ReadContext context;

    /** The origin (field 1). */
    ContentReader.Position position;

    /** The size (field 2). */
    Dimensions size;

    BoundsData(ReadContext context)
    {
        this.context = context;
    }

    /**
     * Reads the geometry message at the reader's position (length-prefixed, up to its end);
     * a new read replaces both parts.
     */
    void readFrom(TokenReader token)
    {
        ContentReader geometry = ContentReader.parse(token);

        this.position = geometry.tableStyle;
        this.size = geometry.paragraphStyle;
    }
}
