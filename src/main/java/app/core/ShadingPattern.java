/*
 * Pattern object for a PDF axial shading. writeEntries emits the pattern dictionary with a nested
 * shading dictionary, which points at a function stream by reference. afterWrite then writes that
 * function object so the reference resolves.
 */
package app.core;

final class ShadingPattern extends PdfIndirectObject {
    private StreamBase function;
    private long startCoord = 0L;
    private long endCoord = 0L;
    private ColorSpace colorSpace;
    private FloatMatrix matrix;

    public ShadingPattern(PdfDocument doc, StreamBase function, long startCoord, long endCoord, ColorSpace colorSpace, FloatMatrix matrix) {
        super(doc);
        this.function = function;
        this.startCoord = startCoord;
        this.endCoord = endCoord;
        this.colorSpace = colorSpace;
        this.matrix = matrix;
    }

    @Override
    protected final void writeEntries(PdfWriter ps) {
        ps.writeLine("<<");
        ps.writeEntry("/Type", "/Pattern");
        ps.writeIntEntry("/PatternType", 2);
        // The Matrix entry is written only when a matrix was given.
        if (this.matrix != null) {
            ps.writeMatrixEntry("/Matrix", this.matrix);
        }
        ps.writeLine("/Shading");
        ps.writeLine("<<");
        // ShadingType 2 is an axial shading between the two Coords points; Extend true on both
        // ends continues the shading past both points.
        ps.writeIntEntry("/ShadingType", 2);
        ps.writeBooleanArrayEntry("/Extend", new boolean[]{true, true});
        ps.writeEntry("/ColorSpace", this.colorSpace.getOperator());
        // Each packed coordinate holds x as float bits in its low 32 bits, and PackedPoint.getY
        // extracts y; the order is x0, y0, x1, y1.
        ps.writeFloatArrayEntry("/Coords", new float[]{Float.intBitsToFloat((int) this.startCoord), PackedPoint.getY(this.startCoord), Float.intBitsToFloat((int) this.endCoord), PackedPoint.getY(this.endCoord)});
        ps.writeEntry("/Function", this.function.getReference());
        ps.writeLine(">>");
        ps.writeLine(">>");
    }

    @Override
    protected final void afterWrite(PageWriter writer) {
        this.function.writeObject(writer);
    }

    public final FloatMatrix getMatrix() {
        return this.matrix;
    }
}
