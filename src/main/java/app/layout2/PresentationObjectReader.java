package app.layout2;

import app.core.*;

/**
 * Represents a OLE PresentationObject.
 */
abstract class PresentationObjectReader 
{
    /**
     * Reads OleEmbeddedItem.presentationObject.
     */
    static PresentationObjectReader read(DataReader reader)
    {
        // Without the two leading ints (8 bytes), an empty object is returned instead of an exception.
        if (!StreamUtil.hasBytes(reader, 8))
            return new ColumnSpecWriter();

        // The first value is not used.
        reader.readInt();
        int formatId = reader.readInt();

        // Return an empty presentation object if the FormatID is 0, its value can be 0 in spec.
        if (formatId == 0)
            return new ColumnSpecWriter();

        // Only 0 and 5 are accepted, and any other value throws.
        if (formatId != 5)
        {
            throw new IllegalStateException("Unexpected FormatID value, " +
                                             "PresentationObject is corrupted.");
        }

        String name = OleObjectHelper.readSizedString(reader);

        // Only "METAFILEPICT" is read. Any other name gives an empty object and the rest of the
        // stream is not read.
        switch (METAFILE_PICT_KEY.indexOf(name))
        {
            case STR_METAFILEPICT:
                return new MetafilePictData(reader);
            default:
                // Currently we don't have an implementation for the other types genrally returned in this field.
                return new ColumnSpecWriter();
        }
    }

    /**
     * Writes an instance into OfficeArt OLE PresentationObject.
     */
    abstract void writeTo(app.core.PrimitiveWriter writer);
    
    private static final StringIndexMap2 METAFILE_PICT_KEY = new StringIndexMap2("METAFILEPICT");
    private static final int STR_METAFILEPICT = 0;
}
