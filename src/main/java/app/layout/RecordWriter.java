package app.layout;

/**
 * Text that content blocks write themselves into: the XML declaration goes to header, and the
 * markup is appended to text in document order.
 */
class RecordWriter {

    /** The declaration line that comes before the markup. */
    String header = "";

    /** The markup written so far. */
    String text = "";

    /** The pending value that a chained block appends after its own content. */
    String current = "";

    /**
     * Appends str to the markup; null appends nothing.
     */
    void write(String str) {
        if (str != null) {
            this.text = this.text + str;
        }
    }
}
