package app.layout;


///
/// Simple height/width dimension container for sizing metrics.
///

class Dimensions
{
    // the width
    double width;

    // the height
    double height;

    ///
    /// Reads the dimensions using the given record source.
    ///
    /// @param reader
    ///            The record source.
    ///
    /// @return The read dimensions.
    ///

    static Dimensions read( TokenReader reader )
    {
        Dimensions record = new Dimensions();
        // The reader is reset before reading. The loop ends at id 0, and a width or height that is
        // absent stays 0.0.
        reader.begin();

        RecordHeader2 hr;

        while ( ( hr = reader.nextHeader() ).id != 0 )
        {
            switch ( hr.id )
            {
                case 1 : {
                    record.width = reader.readDouble();
                    break;
                }

                case 2 : {
                    record.height = reader.readDouble();
                    break;
                }

                // Unknown ids are skipped by their length so the following headers stay in step.
                default : {
                    reader.skip( hr.length );
                    break;
                }
            }
        }

        return record;
    }
}
