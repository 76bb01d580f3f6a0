package app.layout2;

/**
 * The comment text positions of a binary Word document (the PLCF of annotation texts): one
 * position per comment story, each item empty, so items take no bytes.
 */
final class DateList extends PlcfStructure {

    DateList()
    {
        super(0);
    }

    /**
     * Sets the (empty) item of comment i, adding slots up to it.
     */
    final void put(int i, Object item)
    {
        setItem(i, item);
    }

    /**
     * Gets the start position of comment text i; i equal to the count gives the end of the last.
     */
    final int startOf(int i)
    {
        return getFixedValue(i);
    }
}
