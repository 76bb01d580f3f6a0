/*
 * Walks and fills one column of a shared, row-indexed cell table over a window of rows, with a
 * fill value standing in for rows that lie outside the window or are left unset. Callers reset
 * with clear, step through rows with isEmpty or hasChild, write with push, and close gaps with pop
 * or finish; pos and current hold the walk's state between these calls. filter slides the window
 * as the evaluation position moves. resolve turns the column into a constant, a single-value range
 * or a typed series view.
 */
package app.layout;

class GridCursor implements SchemaBuilder {
    private final Grid source;
    /**
     * Unless the constructor gets a first argument, fillValue is taken from source.snapshot() the
     * first time it is needed, and needsDefault stays true until then.
     */
    private Operand fillValue, current;
    private boolean needsDefault=true;
    private final Operand[][] cells;
    private int rowOffset, columnOffset;
    private final int rowSpan, columns;
    private final ElementBuffer buffer;
    /**
     * pos is the row cursor in table coordinates (caller index plus rowOffset), and
     * firstRow..endRow is the half-open window clamped to the table.
     */
    private int column, firstRow, endRow, pos;
    private final boolean dynamicRows, dynamicColumns;
    private int baseColumn, baseRow;
    
    public GridCursor(Operand[][] args, Grid source, Operand firstArg,
            int rowOffset, int columnOffset, int rows, int columns,
            int baseRow, int baseColumn,
            boolean dynamicRows, boolean dynamicColumns, ElementBuffer bm) {
        this.cells=args;
        this.source = source;
        this.buffer=bm;
        if (firstArg==null){
            needsDefault=true;
        }else{
            setFirstCell(firstArg);
        }
        this.rowOffset=rowOffset;this.columnOffset=columnOffset;
        this.column=columnOffset;
        this.rowSpan=rows; this.columns=columns;
        this.baseRow=baseRow;this.baseColumn=baseColumn;
        this.dynamicRows=dynamicRows; this.dynamicColumns=dynamicColumns;
        // Clamps the window to the table: rowOffset -2, rows 5 and a table of length 10 give
        // firstRow 0 and endRow 3.
        firstRow = Math.max(0, rowOffset);
        endRow = Math.min(args.length, this.rowOffset+rows);
        // A column offset outside 0..columns-1 empties the window by making endRow equal to
        // firstRow.
        if (this.columnOffset< 0 || this.columnOffset>=columns)
            this.endRow=this.firstRow;
    }
    private void setFirstCell(Operand firstArg){
        needsDefault=false;
        fillValue = buffer.acquire(firstArg);
    }
    /**
     * Maps the caller index to a table row. Outside the window it returns the fill value, fetching
     * that value first if it is still pending.
     */
    @Override
    public Operand getValueAt(int i){
        int n = i+rowOffset;
        if (n<firstRow || n>=endRow){
            if (needsDefault){
                setFirstCell(source.snapshot());
            }
            return fillValue;
        }
        // A row that is not yet allocated is created on first read and reported as null, meaning
        // it has no value yet.
        if (cells[n]==null) {
            cells[n] = new Operand[columns];
            return null;
        } else {
            return cells[n][column];
        }
        
    }
    @Override
    public void setValueAt(int rowSpan, int columnSpan, Operand expr){
        cells[rowSpan + rowOffset][column] = buffer.store(expr);
    }
    @Override
    public SchemaBuilder select(Grid target){     
        return new GridCursor(cells, target, fillValue, 
                rowOffset, columnOffset, rowSpan, columns, 
                baseRow, baseColumn, 
                dynamicRows, dynamicColumns, buffer);
    }
    
    /**
     * Puts the cursor one row before the window, so the next isEmpty lands on firstRow.
     */
    @Override
    public void clear(){
        pos=firstRow-1;
    }
    
    /**
     * Advances pos to the next row that still needs a value and returns true there, or returns
     * false once pos reaches endRow. A row needs a value when its array was unallocated (it is
     * then allocated and current becomes null), when no fill value exists yet, or when its cell
     * differs from the fill value. Rows that already hold the fill value are skipped.
     */
    @Override
    public boolean isEmpty(){
        ++pos;
        if (pos>=endRow)
            return false;
        
        if (cells[pos]!=null){
            current = cells[pos][column];
            if (needsDefault || current!=fillValue)
                return true;
            ++pos;
            if (pos<endRow){
                do {
                    if (cells[pos]==null){
                        cells[pos]=new Operand[columns];
                        current=null;
                        return true;
                    }
                    current = cells[pos][column];
                    if (needsDefault || current!=fillValue)
                        return true;
                } while ( ++pos != endRow);
                return false;
            }
            return false;
        }
        cells[pos]=new Operand[columns];
        current=null;
        return true;
        
    }
    /**
     * Moves the cursor to caller row n and reports whether a row needing a value is found from
     * there, using isEmpty. A target past endRow parks pos at endRow. A target before firstRow
     * restarts from the window start. The row already under the cursor is answered without moving.
     */
    @Override
    public boolean hasChild(int n){
        n+=rowOffset;
        if (n>endRow){
            pos=endRow;
            return false;
        }else if (n<firstRow){
            pos=firstRow-1;
        }else if (n==pos){
            return pos<endRow;
        } else {
            pos=n-1;
        }
        return isEmpty();
    }
    
    /**
     * A row outside the window yields a 1x1 layout of the fill value; a row inside gets an element
     * filler over that row's array.
     */
    @Override
    public SchemaBuilder child(int p){
        p+=rowOffset;
        if (p<firstRow || p>=endRow){
            return new EmptyLayout(fillValue,1,1);
        }else{
            return new ElementFiller(cells[p], source, fillValue, columnOffset, 1, baseColumn, false, dynamicColumns, buffer);
        }
    }
    @Override
    public Operand current(){
        return current;
    }
    /**
     * Gives the cursor position in caller coordinates; count returns the same value.
     */
    @Override
    public int size(){
        return pos-rowOffset;
    }
    @Override
    public boolean containsRange(int min, int max){
        return hasChild(min); //1 row, any number of columns
    }
    @Override
    public void setRange(int min, int max){
        pop(min); //1 row, any number of columns
    }
    @Override
    public int depth() {
        return 0;
    }
    @Override
    public int count(){
        return pos-rowOffset;
    }
    @Override
    public SchemaBuilder step(int n){
        return this;
    }
    /**
     * Fills every remaining window row. The current row's cell is overwritten with the fill value,
     * and later rows are filled only where their cell is still null; each fill is counted in the
     * buffer.
     */
    @Override
    public void finish(){
        if (pos>=endRow){
            return;
        }
        if (needsDefault){
            setFirstCell(source.snapshot());
        }
        cells[pos][column] = fillValue;
        buffer.countFill();
        ++pos;
        if (pos<endRow){
            do {
                if (cells[pos][column]==null){
                    cells[pos][column]=fillValue;
                    buffer.countFill();
                }
            } while(++pos!=endRow);
        }   
    }
    @Override
    public Operand valueAt(int row, int col){
        return getValueAt(row);
    }
    @Override
    public void push(Operand p){
        current = buffer.store(p);
        cells[pos][column] = current;
    }
    /**
     * Fills rows from pos up to caller row top, exclusive, the same way finish does, then leaves
     * pos at top with current read from that row. Example: with rowOffset 0, pos 3 and top 6, row
     * 3 gets the fill value, rows 4 and 5 get it if null, and pos ends at 6.
     */
    @Override
    public void pop(int top){
        top += rowOffset;
        if (top<=pos){
            return;
        }
        if (needsDefault){
            setFirstCell(source.snapshot());
        }
        cells[pos][column] = fillValue;
        buffer.countFill();
        ++pos;
        if (pos<top){
            do {
                if (cells[pos][column]==null){
                    cells[pos][column]=fillValue;
                    buffer.countFill();
                }
            } while(++pos!=top);
        }   
        current = cells[pos][column];
    }
    /**
     * The parameter pos shadows the cursor field, so this writes at any caller row without moving
     * the cursor.
     */
    @Override
    public void insert(int pos, Operand p){
        cells[pos+rowOffset][column] = buffer.store(p);
    }
    @Override
    public void filter(EvalContext f){
        // The window moves by the change since the last call; the base then follows it.
        if (dynamicRows){
            // Example: baseRow 5, rowOffset 2 and currentRow 7 shift rowOffset to 4, rebase
            // baseRow to 7, then clamp the window again.
            if (f.currentRow!=baseRow){
                rowOffset += (f.currentRow-baseRow);
                baseRow = f.currentRow;
                firstRow = Math.max(0, rowOffset);
                endRow = Math.min(cells.length, this.rowOffset+rowSpan);
            }
        }
        if (dynamicColumns){
            if (f.currentColumn!=baseColumn){
                columnOffset += (f.currentColumn - baseColumn);
                baseColumn = f.currentColumn;
                if (columnOffset<0 || columnOffset>=columns){//here, column becomes "empty"
                    endRow=firstRow;
                }
            }
        }
    }
    
    @Override
    public Grid resolve(EvalContext f, int tag){
        if (buffer.isBuffered()){//try to build an argument from our cell table
            return MatrixFiller.buildSlice(
                tag, cells, columns, fillValue, rowOffset, columnOffset, 
                rowSpan, 1, baseRow, baseColumn, dynamicRows, dynamicColumns);
        }
        // Any unallocated row or null cell in the window makes this return null.
        for (int row=firstRow; row<endRow; ++row){
            if (cells[row]==null || cells[row][column]==null){
                return null; //cannot build an argument using known expressions
            }
        }
        int first = firstRow;
        // An empty window resolves to a constant of the fill value sized rowSpan by 1. A window
        // whose cells all equal the fill value reaches the same result after the scan below.
        if (first>=endRow){
            return new ConstNode(fillValue, tag, rowSpan, 1);
        }
        do {
            // first row holding something other than the fill value
            if (cells[first][column]!=fillValue){
                int last = endRow-1;
                // When the first non-fill row is also the window's last row, the result is a
                // single-value range at that row's caller offset.
                if (first==last){
                    return new RangeResultNode(cells[first][column], fillValue, tag, rowSpan, 1, first-rowOffset, 0,
                            baseRow, baseColumn, dynamicRows, dynamicColumns, false);
                }
                // last row holding something other than the fill value
                do {
                    if (cells[last][column]!=fillValue){
                        // Rows first..last inclusive become the series. The fill value covers
                        // every other row, located through the offset rowOffset-first.
                        int lastIndex = last-first;
                        int length = lastIndex+1;
                        Operand[] values = new Operand[length];
                        Operand head = cells[first][column];
                        values[0] = head;
                        // head.size() is the type code that picks the checks: size 1 is read as a
                        // number, size 3 only needs matching sizes, and any other size never
                        // counts as one shared type.
                        int type = head.size();
                        boolean sameType;
                        boolean allIntegers;
                        if (type==1){
                            double firstValue = ((NumberValue2)head).doubleValue();
                            Operand tail = cells[last][column];
                            values[lastIndex] = tail;
                            // allIntegers starts from the head and tail alone, and the loop below
                            // checks the rows between them. Example: 2, 5, 7 stays all-integer,
                            // while 2, 5.5, 7 loses allIntegers at 5.5 but keeps sameType.
                            if (tail.isFinite()){
                                sameType = true;
                                allIntegers = firstValue==(int)firstValue
                                        && ((NumberValue2)tail).doubleValue()==((NumberValue2)tail).truncate();
                            } else {
                                sameType = false;
                                allIntegers = false;
                            }
                        } else if (type==3){
                            values[lastIndex] = cells[last][column];
                            sameType = values[lastIndex].size()==3;
                            allIntegers = false;
                        } else {
                            values[lastIndex] = cells[last][column];
                            sameType = false;
                            allIntegers = false;
                        }
                        // Walks the interior rows from last-1 down to first+1, storing each value
                        // and narrowing the flags. While allIntegers holds, a value whose size is
                        // not 1 clears both flags; otherwise a size that differs from the type
                        // clears sameType.
                        for (int row=last-1; row>first; --row){
                            Operand value = cells[row][column];
                            values[row-first] = value;
                            if (allIntegers){
                                if (value.size()!=1){
                                    sameType = false;
                                    allIntegers = false;
                                } else if (((NumberValue2)value).doubleValue()!=((NumberValue2)value).truncate()){
                                    allIntegers = false;
                                }
                            } else if (sameType && value.size()!=type){
                                sameType = false;
                            }
                        }
                        return new MatrixView(ArgumentHelper.buildTypedSeries(values, 0, length, null, type, allIntegers),
                                true,
                                rowOffset-first, rowSpan, tag, fillValue,
                                baseRow, dynamicRows, false);
                    }
                } while (--last!=first);
                // Reaching here means only the first row differs from the fill value, so that row
                // becomes a single-value range.
                return new RangeResultNode(cells[first][column], fillValue, tag, rowSpan, 1, first-rowOffset, 0,
                        baseRow, baseColumn, dynamicRows, dynamicColumns, false);
            }
        } while (++first!=endRow);
        return new ConstNode(fillValue, tag, rowSpan, 1);
    }   
}
