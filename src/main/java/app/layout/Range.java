package app.layout;

/**
 * Holds a start and an end value.
 */
public class Range {
    private int start;
    private int end;
    
    /** Creates a new class instance. */
    Range(FormulaCell outerBox) {
        // A new range starts at 0 and ends at -1 until set.
        this.end = -1;
    }
    
    /**
     * Copies range information from another range.
     */
    void copyFrom(Range source) {
        this.start = source.start;
        this.end = source.end;
    }
    
    /** Returns the end. */
    public int getEnd() {
        return end;
    }
    
    /** Returns the start. */
    public int getStart() {
        return start;
    }
    
    /** Sets the end. */
    public void setEnd(int end) {
        this.end = end;
    }
    /** Sets the start. */
    public void setStart(int start) {
        this.start = start;
    }
}
