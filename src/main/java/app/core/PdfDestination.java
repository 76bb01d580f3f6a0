/*
 * Writes a destination array through PdfWriter in two steps that write must keep in order:
 * writeHeader opens "[" with the name and the fit type's name, then writeParameters appends
 * numbers chosen by fitType and closes with "]". create builds a fit type 0 destination, and the
 * package-private constructor sets a fit type and stores its third argument in bottom.
 */
package app.core;

final class PdfDestination  {

    private float zoom;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private String name;
    private int fitType;

    private PdfDestination(String name) {
        this.name = name;
        fitType = 0;
    }

    PdfDestination(String name, int fitType, float zoomFactor) {
        this.name = name;
        this.fitType = fitType;
        bottom = zoomFactor;
    }

    /**
     * left, top, right and bottom are cut to int before formatting, while zoom goes through
     * PdfWriter.formatFloat. Fit type 0 writes left, bottom and zoom; 1 and 5 write nothing; 2 and
     * 6 write bottom; 3 and 7 write left; 4 writes left, top, right and bottom. Example for type 0
     * with left 72.9, bottom 500 and zoom 1.5: " 72 500 " followed by the formatted 1.5, then "]".
     */
    private void writeParameters(PdfWriter writer) {
        String left2 = IntFormat.intToString((int) left);
        String top2 = IntFormat.intToString((int) top);
        String right2 = IntFormat.intToString((int) right);
        String zoom2 = IntFormat.intToString((int) bottom);
        String zoomFactor = PdfWriter.formatFloat(zoom);
        switch (fitType) {
            case 0:
                writer.writeFormatted(" {0} {1} {2}", left2, zoom2, zoomFactor);
                break;
            case 1:
                break;
            case 2:
            case 6:
                writer.writeFormattedOne(" {0}", zoom2);
                break;
            case 3:
            case 7:
                writer.writeFormattedOne(" {0}", left2);
                break;
            case 4:
                writer.writeFormattedPair(" {0} {1}", left2, top2);
                writer.writeFormattedPair(" {0} {1}", right2, zoom2);
                break;
            case 5:
                break;
            default:
                // Any other fit type throws here, after the header has already been written.
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: FitType");
        }
        writer.writeRaw("]");
    }

    private void writeHeader(PdfWriter writer) {
        writer.writeFormattedPair("[{0} {1}", name, FitTypeNames.nameOf(fitType));
    }

    /**
     * Rejects a negative zoom and allows zero. The top argument is stored in bottom, which type 0
     * writes as its second number.
     */
    static PdfDestination create(String name, float left, float top, float zoom) {
        if (zoom < 0.0f) {
            throw new IllegalArgumentException("ZoomFactor");
        }
        PdfDestination destination = new PdfDestination(name);
        destination.left = left;
        destination.bottom = top;
        destination.zoom = zoom;
        return destination;
    }

    static PdfDestination fromBits(String name, long position) {
        // The low 32 bits of position are reinterpreted as float bits for left, PackedPoint.getY
        // supplies top, and zoom is 0.
        return create(name, Float.intBitsToFloat((int) position), PackedPoint.getY(position), 0.0f);
    }

    final void write(PdfWriter writer) {
        writeHeader(writer);
        writeParameters(writer);
    }
}
