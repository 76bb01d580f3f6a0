/*
 * Walks indices downward from highIndex to lowIndex in steps of delta, whatever its name says. The
 * cursor is kept one step ahead, so next subtracts first and then returns.
 */
package app.layout;

class ForwardRangeCursor extends BoundedCursor {
    private final int delta;
    private int cursor;

    ForwardRangeCursor(IndexSource source, int lowerBound, int upperBound,
                       int lowIndex, int highIndex, int delta) {
        super(source, lowerBound, upperBound, lowIndex, highIndex);
        this.delta = delta;
        this.cursor = highIndex + delta;
    }

    @Override
    public int next() {
        this.cursor -= this.delta;
        // With low 2, high 10 and delta 4, next returns 10, 6 and 2, then -3 once the cursor falls
        // below lowIndex. A negative value encodes lowIndex as -lowIndex-1.
        return this.cursor < this.lowIndex ? -this.lowIndex - 1 : this.cursor;
    }

    @Override
    public void reset() {
        this.cursor = this.highIndex + this.delta;
    }

    @Override
    protected void accept(int x) {
        // Accepts either a plain index or the negative -i-1 encoding and stores the plain index.
        this.cursor = x < 0 ? -x - 1 : x;
    }

    @Override
    public void seek(int key){
        // Below lowerBound, the next call goes past lowIndex and ends. At lowerBound, the next
        // call returns lowIndex. At or above upperBound (when upperBound is not -1), the walk
        // restarts from the top.
        if (key < this.lowerBound) 
            this.cursor = this.lowIndex;
        else if(key == this.lowerBound)
            this.cursor = this.lowIndex + this.delta;
        else if(this.upperBound > -1 && key >= this.upperBound)
            this.cursor = this.highIndex + this.delta;
        else { 
            int x = this.source.findInRange(key,
                    this.lowIndex, this.highIndex);
            this.cursor = x;
            
            // A miss gives -insertionPoint-1, so next returns the insertion point minus delta. A
            // hit is advanced by delta, so next returns the found index itself.
            if (x < 0)
                this.cursor = -x - 1;
            else
                this.cursor += this.delta;
        }
    }
}
