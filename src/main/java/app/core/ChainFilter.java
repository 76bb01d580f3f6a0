package app.core;

/**
 * The predictor applied to image rows before they are compressed (the /Predictor of PDF's LZW
 * and Flate filters): 2 is TIFF horizontal differencing, 10 to 15 the PNG filters, each row then
 * starting with its filter type byte (10 None, 11 Sub, 12 Up, 13 Average, 14 Paeth, 15 Paeth
 * as the chosen "optimum").
 */
final class ChainFilter {
    private final int predictor;
    private final int rowLength;
    private final int pixelBytes;

    ChainFilter(int predictor, int width, int height, int bitsPerPixel) {
        this.predictor = predictor;
        this.rowLength = (width * bitsPerPixel + 7) / 8;
        this.pixelBytes = Math.max(1, bitsPerPixel / 8);
    }

    private static int paeth(int a, int b, int c) {
        int p = a + b - c;
        int pa = Math.abs(p - a);
        int pb = Math.abs(p - b);
        int pc = Math.abs(p - c);
        return pa <= pb && pa <= pc ? a : (pb <= pc ? b : c);
    }

    /** The rows of data (whole rows; a short last row is taken as it is) with the predictor applied. */
    final Buffer2 apply(Buffer2 data) {
        byte[] input = data.toByteArray();
        Buffer2 output = new Buffer2();
        byte[] previous = new byte[rowLength];
        for (int start = 0; start < input.length; start += rowLength) {
            int length = Math.min(rowLength, input.length - start);
            byte[] row = new byte[rowLength];
            System.arraycopy(input, start, row, 0, length);
            byte[] encoded = new byte[length];
            int type = predictor >= 10 ? Math.min(predictor - 10, 4) : 0;
            for (int i = 0; i < length; i++) {
                int x = row[i] & 0xFF;
                int a = i >= pixelBytes ? row[i - pixelBytes] & 0xFF : 0;
                int b = previous[i] & 0xFF;
                int c = i >= pixelBytes ? previous[i - pixelBytes] & 0xFF : 0;
                int value;
                if (predictor == 2 || type == 1) {
                    value = x - a;
                } else if (type == 2) {
                    value = x - b;
                } else if (type == 3) {
                    value = x - ((a + b) >> 1);
                } else if (type == 4) {
                    value = x - paeth(a, b, c);
                } else {
                    value = x;
                }
                encoded[i] = (byte) value;
            }
            if (predictor >= 10) {
                output.writeByte((byte) type);
            }
            output.write(encoded, 0, length);
            previous = row;
        }
        return output;
    }
}
