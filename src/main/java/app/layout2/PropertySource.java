package app.layout2;

/**
 * A source of mail merge records read one after another: the base of PropertyHost, the data a
 * merge region takes its field values from.
 */
interface PropertySource
{
    /**
     * Moves to the next record; false when no record is left.
     */
    boolean moveNext();
}
