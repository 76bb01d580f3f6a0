package app.layout;

/**
 * Holds the property value as meta data to be used in the property list.
 */
class PropertyValue {

    /**
     * The type of property that is, string, number, etc.
     */
    int type;

    int code;

    int size;

    String text;

    PropertyValue(
        final int code,
        final int size,
        final String text,
        final int type
    )
    {
        this.code = code;
        this.size = size;
        this.text = text;
        this.type = type;
    }

    /**
     * Get the default value for this type.
     */
    Object defaultValue()
    {
        // Each type maps to one default. Unknown types throw error 6, so new types must be added
        // here.
        switch (type)
        {
            case 0:
                return Boolean.FALSE;

            case 1:
                return CalendarDate.EMPTY;

            case 2:
                return 0d;

            case 3:
                return 0;

            case 4:
                return "";

            // Type 5 has no default value.
            case 5:
                return null;

            default:
                throw new FormatException(6, "Unknown property type.");
        }
    }

}
