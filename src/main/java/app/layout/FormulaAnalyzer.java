package app.layout;

import java.util.HashMap;

import app.text.codec.ByteEncoder;

/**
 * Tells whether a defined name's formula can be carried into another workbook as it stands
 * (ReferenceMapper.resolveMissing): it cannot when it uses an extern-sheet entry the mapper
 * could not map (resolved gives -1 for that entry), or a name of the workbook already found
 * unmappable (seen gives true for that name index). The tokens are walked with the workbook's
 * token format; the walk stops at the first such use.
 */
class FormulaAnalyzer extends ForwardingListener {

    private final HashMap resolved;

    private final HashMap seen;

    /** Whether the walk met a use that cannot be carried over. */
    private boolean found;

    private FormulaAnalyzer(CodeCursor cursor, HashMap resolved, HashMap seen) {
        super(cursor);
        this.resolved = resolved;
        this.seen = seen;
    }

    /**
     * Whether tokens, from start (negative: 0) for length bytes (negative: to the end), use an
     * extern-sheet entry resolved maps to -1, or a name (0-based index) seen maps to true. null
     * tokens use nothing.
     */
    static boolean check(byte[] tokens, int start, int length, Workbook2 workbook, HashMap resolved, HashMap seen) {
        if (tokens == null) {
            return false;
        }
        CodeCursor cursor = workbook.getContext().getFileFormat() == 5 ? new ByteDecoder() : new StreamDecoder();
        cursor.load(tokens, start < 0 ? 0 : start, length);
        FormulaAnalyzer analyzer = new FormulaAnalyzer(cursor, resolved, seen);
        cursor.run(analyzer);
        return analyzer.found;
    }

    /** Whether the extern-sheet entry of the token at the cursor (16 bits after its id) is unmapped. */
    private boolean unmappedSheet() {
        if (this.resolved == null) {
            return false;
        }
        int entry = ByteEncoder.readUInt16(this.target.getBytes(), this.target.getPosition() + 1);
        Object mapped = this.resolved.get(Integer.valueOf(entry));
        return mapped instanceof Integer && ((Integer) mapped).intValue() == -1;
    }

    /** Stops the walk when the token uses an unmapped sheet, else steps over it. */
    private boolean sheetToken(boolean unmapped) {
        if (unmapped) {
            this.found = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean visitName() {
        // The name index (from 1) after the id: 16 bits in the older format, 32 in the newer.
        byte[] bytes = this.target.getBytes();
        int pos = this.target.getPosition() + 1;
        int index = (this.target.getRowSize() == 2 ? ByteEncoder.readUInt16(bytes, pos) : ByteEncoder.readInt(bytes, pos)) - 1;
        if (this.seen != null && Boolean.TRUE.equals(this.seen.get(Integer.valueOf(index)))) {
            this.found = true;
            return true;
        }
        this.target.visitName();
        return false;
    }

    @Override
    public boolean visitNameX() {
        boolean unmapped = this.unmappedSheet();
        if (!unmapped) {
            this.target.visitNameX();
        }
        return this.sheetToken(unmapped);
    }

    @Override
    public boolean visitRef3d() {
        boolean unmapped = this.unmappedSheet();
        if (!unmapped) {
            this.target.visitRef3d();
        }
        return this.sheetToken(unmapped);
    }

    @Override
    public boolean visitArea3d() {
        boolean unmapped = this.unmappedSheet();
        if (!unmapped) {
            this.target.visitArea3d();
        }
        return this.sheetToken(unmapped);
    }

    @Override
    public boolean visitRefError3d() {
        boolean unmapped = this.unmappedSheet();
        if (!unmapped) {
            this.target.visitRefError3d();
        }
        return this.sheetToken(unmapped);
    }

    @Override
    public boolean visitAreaError3d() {
        boolean unmapped = this.unmappedSheet();
        if (!unmapped) {
            this.target.visitAreaError3d();
        }
        return this.sheetToken(unmapped);
    }
}
