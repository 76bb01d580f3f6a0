package app.layout;

/**
 * A link of a chart document from an object's identifier (tag) to the archived object it names
 * (record): ChartDocument.colorIndexFor finds the object of an identifier through its series
 * links.
 */
class ByteKeyMap {

    /** The identifier the link is found by. */
    TagSkipper tag;

    /** The reference to the archived object. */
    FormulaRecord record;

    ByteKeyMap(TagSkipper tag, FormulaRecord record) {
        this.tag = tag;
        this.record = record;
    }
}
