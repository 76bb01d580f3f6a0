package app.layout;

/**
 * One name / value pair of a NamedValueList (a structured value: a JSON object's members, the
 * named parts GridLayoutBuilder lays out): the name, compared with StringUtils.isSameReference,
 * and its value.
 */
class NamedEntry
{
    /** The entry's name. */
    String name;

    /** The entry's value; NamedValueList stores EmptyValue2.EMPTY for a missing one. */
    IndexedValue2 value;

    NamedEntry(String name, IndexedValue2 value)
    {
        this.name = name;
        this.value = value;
    }
}
