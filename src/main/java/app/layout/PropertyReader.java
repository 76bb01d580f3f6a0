/*
 * Reads records from a TokenReader into size, width, height and bounds, stopping at id 0. Id 3
 * builds a BoundsData that reads its own nested records from the same reader before the loop
 * resumes. Fields without a record keep their previous values, and unknown ids are skipped by
 * their length.
 */
package app.layout;


class PropertyReader
{
    BoundsData bounds;

    int        size;

    double     width, height;

    private ReadContext factory;

    PropertyReader(ReadContext factory)
    {
        this.factory = factory;
    }

    void readFrom(TokenReader token)
    {
        token.begin();

        while (true)
        {
            RecordHeader2 record = token.nextHeader();

            switch (record.id)
            {
                case 0:

                    return;
                case 1:
                    size = token.readInt();

                    break;
                case 2:
                    width = token.readDouble();

                    break;
                case 3:
                    bounds = new BoundsData(factory);

                    bounds.readFrom(token);

                    break;
                case 4:
                    // Height uses readDouble, like width.
                    height = token.readDouble();

                    break;
                default:
                    token.skip(record.length);
            } // switch
        } // while
    } // readFrom
} // PropertyReader
