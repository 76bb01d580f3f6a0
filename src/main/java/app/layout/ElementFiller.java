package app.layout;

/**
 * Reads and fills one line of cells of a result matrix: a row of MatrixFiller's cells (its child),
 * one cell of a GridCursor's column, or the single row or column SpanFactory and the lookups
 * build. It is GridCursor's counterpart along the other dimension. Positions are relative to
 * offset; positions outside first..end read as the fill value. A vertical line takes the row
 * coordinate of the two-coordinate calls, a horizontal one the column coordinate.
 */
class ElementFiller implements SchemaBuilder {
    private final Grid source;
    private final Operand[] line;
    private final ElementBuffer buffer;
    private final int length;
    private final boolean vertical;
    private final boolean dynamic;
    private final int base;
    private Operand fillValue;
    private Operand current;
    private boolean needsDefault = true;
    private int offset;
    private int shift;
    private int first;
    private int end;
    private int pos;

    /**
     * The line cells (shared with its maker) read from position offset over length positions, fill
     * the value of the cells nobody sets (null: the source's snapshot, taken when first needed),
     * base the scroll position a dynamic line moves from.
     */
    ElementFiller(Operand[] line, Grid source, Operand fill, int offset, int length, int base,
            boolean vertical, boolean dynamic, ElementBuffer buffer) {
        this.line = line;
        this.source = source;
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
        this.base = base;
        this.vertical = vertical;
        this.dynamic = dynamic;
        if (fill != null) {
            this.setFill(fill);
        }
        this.first = Math.max(0, offset);
        this.end = Math.min(line.length, offset + length);
    }

    /**
     * A new line over the extent of source: its row when source is one row high, else its first
     * column; fill as above.
     */
    ElementFiller(Grid source, Operand fill) {
        this(new Operand[lineLength(source)], source, fill, lineOffset(source), lineWindow(source), 0,
                source.depth() != 1, false, new ElementBuffer(lineLength(source)));
    }

    private static int lineOffset(Grid source) {
        return source.depth() == 1 ? -source.offset() : -source.maxValue();
    }

    private static int lineLength(Grid source) {
        return source.depth() == 1 ? Math.max(0, source.width() - source.offset() + 1)
                : Math.max(0, source.endValue() - source.maxValue() + 1);
    }

    private static int lineWindow(Grid source) {
        return source.depth() == 1 ? source.length2() : source.depth();
    }

    private void setFill(Operand fill) {
        this.needsDefault = false;
        this.fillValue = this.buffer.canonical(fill);
    }

    private void ensureFill() {
        if (this.needsDefault) {
            this.setFill(this.source.snapshot());
        }
    }

    /** The line position of a (row, column) pair. */
    private int along(int row, int column) {
        return this.vertical ? row : column;
    }

    @Override
    public Operand getValueAt(int i) {
        int n = i + this.offset;
        if (n < this.first || n >= this.end) {
            this.ensureFill();
            return this.fillValue;
        }
        return this.line[n];
    }

    @Override
    public void setValueAt(int row, int column, Operand result) {
        this.line[this.along(row, column) + this.offset] = this.buffer.intern(result);
    }

    @Override
    public SchemaBuilder select(Grid target) {
        return new ElementFiller(this.line, target, this.fillValue, this.offset, this.length, this.base + this.shift,
                this.vertical, this.dynamic, this.buffer);
    }

    @Override
    public void clear() {
        this.pos = this.first - 1;
    }

    /**
     * Moves to the next cell that is unset or holds something other than the fill value (every
     * cell counts while the fill value is not known); false at the end. current() holds its value.
     */
    @Override
    public boolean isEmpty() {
        while (++this.pos < this.end) {
            this.current = this.line[this.pos];
            if (this.current == null || this.needsDefault || this.current != this.fillValue) {
                return true;
            }
        }
        this.pos = this.end;
        return false;
    }

    @Override
    public boolean hasChild(int n) {
        n += this.offset;
        if (n >= this.end) {
            this.pos = this.end;
            return false;
        } else if (n < this.first) {
            this.pos = this.first - 1;
        } else if (n == this.pos) {
            return true;
        } else {
            this.pos = n - 1;
        }
        return this.isEmpty();
    }

    /** Row p of the line: the line itself for a row (p 0), one cell of a column. */
    @Override
    public SchemaBuilder child(int p) {
        return this.vertical ? this.cell(p) : (p == 0 ? this : new EmptyLayout(this.fillValue, 1, this.length));
    }

    /** Column n of the line: one cell of a row, the line itself for a column (n 0). */
    @Override
    public SchemaBuilder step(int n) {
        return this.vertical ? (n == 0 ? this : new EmptyLayout(this.fillValue, this.length, 1)) : this.cell(n);
    }

    private SchemaBuilder cell(int p) {
        int n = p + this.offset;
        if (n < this.first || n >= this.end) {
            return new EmptyLayout(this.fillValue, 1, 1);
        }
        return new ElementFiller(this.line, this.source, this.fillValue, n, 1, this.base + this.shift, this.vertical,
                this.dynamic, this.buffer);
    }

    @Override
    public Operand current() {
        return this.current;
    }

    /** The row of the position: the position along a column, 0 on a row. */
    @Override
    public int size() {
        return this.vertical ? this.pos - this.offset : 0;
    }

    /** The column of the position: the position along a row, 0 on a column. */
    @Override
    public int depth() {
        return this.vertical ? 0 : this.pos - this.offset;
    }

    @Override
    public int count() {
        return this.pos - this.offset;
    }

    @Override
    public boolean containsRange(int row, int column) {
        return this.hasChild(this.along(row, column));
    }

    @Override
    public void setRange(int row, int column) {
        this.pop(this.along(row, column));
    }

    /** Gives the fill value to the cell at the position and to every unset cell after it. */
    @Override
    public void finish() {
        if (this.pos < this.first) {
            this.pos = this.first;
        }
        if (this.pos >= this.end) {
            return;
        }
        this.ensureFill();
        this.line[this.pos] = this.fillValue;
        this.buffer.recordFill();
        while (++this.pos < this.end) {
            if (this.line[this.pos] == null) {
                this.line[this.pos] = this.fillValue;
                this.buffer.recordFill();
            }
        }
    }

    @Override
    public Operand valueAt(int row, int column) {
        return this.getValueAt(this.along(row, column));
    }

    @Override
    public void push(Operand result) {
        this.current = this.buffer.intern(result);
        this.line[this.pos] = this.current;
    }

    /** As finish, up to position top, which then becomes the position. */
    @Override
    public void pop(int top) {
        top += this.offset;
        if (top <= this.pos) {
            return;
        }
        this.ensureFill();
        if (this.pos >= this.first && this.pos < this.end) {
            this.line[this.pos] = this.fillValue;
            this.buffer.recordFill();
        }
        while (++this.pos < top) {
            if (this.pos >= this.first && this.pos < this.end && this.line[this.pos] == null) {
                this.line[this.pos] = this.fillValue;
                this.buffer.recordFill();
            }
        }
        this.current = this.pos < this.line.length ? this.line[this.pos] : null;
    }

    @Override
    public void insert(int position, Operand result) {
        this.line[position + this.offset] = this.buffer.intern(result);
    }

    /** A dynamic line moves with the evaluated cell's row (column) from base. */
    @Override
    public void filter(EvalContext context) {
        if (!this.dynamic) {
            return;
        }
        int now = this.vertical ? context.currentRow : context.currentColumn;
        int shift = now - this.base;
        if (shift != this.shift) {
            this.offset += shift - this.shift;
            this.shift = shift;
            this.first = Math.max(0, this.offset);
            this.end = Math.min(this.line.length, this.offset + this.length);
        }
    }

    /**
     * The line as a grid: one value when every cell holds the fill value, else a view over the
     * cells from the first to the last one that differ; null while a cell is unset.
     */
    @Override
    public Grid resolve(EvalContext context, int tag) {
        int rows = this.vertical ? this.length : 1;
        int columns = this.vertical ? 1 : this.length;
        for (int n = this.first; n < this.end; n++) {
            if (this.line[n] == null) {
                return null;
            }
        }
        this.ensureFill();
        int from = this.first;
        while (from < this.end && this.line[from] == this.fillValue) {
            from++;
        }
        if (from >= this.end) {
            return new ConstNode(this.fillValue, tag, rows, columns);
        }
        int to = this.end - 1;
        while (to > from && this.line[to] == this.fillValue) {
            to--;
        }
        int count = to - from + 1;
        Operand[] values = new Operand[count];
        System.arraycopy(this.line, from, values, 0, count);
        int type = values[0].size();
        // the series is typed by its first value; whole numbers only when every value is one
        boolean allIntegers = type == 1;
        for (Operand value : values) {
            if (value.size() != type) {
                allIntegers = false;
                break;
            }
            if (allIntegers && ((NumberValue2) value).doubleValue() != ((NumberValue2) value).truncate()) {
                allIntegers = false;
            }
        }
        return new MatrixView(ArgumentHelper.buildTypedSeries(values, 0, count, null, type, allIntegers),
                this.vertical, this.offset - from, this.length, tag, this.fillValue, this.base + this.shift, this.dynamic, false);
    }
}
