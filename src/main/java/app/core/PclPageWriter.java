package app.core;

import android.graphics.Bitmap;

/**
 * Writes pages to a PCL 5 printer stream as black and white raster graphics: every page is drawn
 * into a bitmap at the resolution of the settings and sent row by row as raster data (1 bit a
 * dot, dark dots printed), followed by a form feed. The stream starts with a printer reset, and
 * each page selects its paper size and orientation when the page matches a known paper size.
 * resetPrinter ends the job.
 */
public final class PclPageWriter {
    private static final byte ESC = 0x1B;

    private final ByteSink2 output;
    private final PrintSettings settings;
    private boolean started;

    public PclPageWriter(ByteSink2 output, PrintSettings settings) {
        Preconditions.requireNonNull(output, "output");
        Preconditions.requireNonNull(settings, "settings");
        this.output = output;
        this.settings = settings;
    }

    private void writeAscii(String text) {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        output.write(bytes, 0, bytes.length);
    }

    /** An escape sequence: ESC followed by the text. */
    private void command(String text) {
        output.writeByte(ESC);
        writeAscii(text);
    }

    /**
     * The PCL paper size code for a page of the given size in points, compared whatever the
     * orientation with a tolerance of 2 points; -1 when it is no known paper size.
     */
    private static int paperCode(float width, float height) {
        float shortSide = Math.min(width, height);
        float longSide = Math.max(width, height);
        float[][] sizes = {
            {522, 756}, {612, 792}, {612, 1008}, {792, 1224}, {595.3f, 841.9f}, {841.9f, 1190.6f},
            {419.5f, 595.3f}, {498.9f, 708.7f}, {279, 540}, {297, 684}, {311.8f, 623.6f}, {459.2f, 649.1f}
        };
        int[] codes = {1, 2, 3, 6, 26, 27, 25, 100, 80, 81, 90, 91};
        for (int i = 0; i < sizes.length; i++) {
            if (Math.abs(sizes[i][0] - shortSide) <= 2 && Math.abs(sizes[i][1] - longSide) <= 2) {
                return codes[i];
            }
        }
        return -1;
    }

    /**
     * Draws the page and writes it as one printed page.
     */
    public final void render(PageInfo2 page) {
        int dpi = settings.getResolution();
        if (!started) {
            // Printer reset, then the unit of measure for cursor moves in dots.
            command("E");
            command("&u" + dpi + "D");
            started = true;
        }
        int code = paperCode(page.getWidth(), page.getHeight());
        if (code >= 0) {
            command("&l" + code + "A");
        }
        command("&l" + (page.getWidth() > page.getHeight() ? 1 : 0) + "O");
        // No top margin and no perforation skip, so the raster starts at the top of the page.
        command("&l0E");
        command("&l0L");

        long pixels = CoordinateCodec.toPixelSize(page.getSize(), 1.0f, dpi, dpi);
        int width = Math.max(1, (int) pixels);
        int height = Math.max(1, (int) (pixels >>> 32));
        BitmapImage image = new BitmapImage(width, height, dpi, dpi);
        try {
            BitmapCanvas canvas = new BitmapCanvas(image);
            try {
                BitmapCanvas.prepare();
                canvas.fillBackground(Color2.WHITE, width, height);
                // The renderer draws at 96 dots per inch; the canvas scales that to the resolution.
                canvas.setScale(dpi / 96.0f);
                DocumentRenderer renderer = new DocumentRenderer(settings.getWarningCallback(), settings.getFontSource());
                try {
                    renderer.renderNodeTo(page, canvas);
                } finally {
                    renderer.release();
                }
            } finally {
                canvas.close();
            }
            writeRaster(image.getBitmap(), width, height, dpi);
        } finally {
            image.dispose();
        }
        output.writeByte((byte) '\f');
    }

    /**
     * The raster at the top left of the page: each row packed 8 dots a byte, the leftmost dot in
     * the highest bit, with the white bytes at its end left out (the printer fills them).
     */
    private void writeRaster(Bitmap bitmap, int width, int height, int dpi) {
        command("*p0x0Y");
        command("*t" + dpi + "R");
        command("*r" + width + "S");
        command("*b0M");
        command("*r1A");
        int[] argb = new int[width];
        byte[] row = new byte[(width + 7) / 8];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(argb, 0, width, 0, y, width, 1);
            java.util.Arrays.fill(row, (byte) 0);
            int used = 0;
            for (int x = 0; x < width; x++) {
                if (isDark(argb[x])) {
                    row[x >> 3] |= (byte) (0x80 >>> (x & 7));
                    used = (x >> 3) + 1;
                }
            }
            command("*b" + used + "W");
            output.write(row, 0, used);
        }
        command("*rC");
    }

    /**
     * A dot is printed when the pixel, laid over white by its alpha, is darker than middle grey.
     */
    private static boolean isDark(int argb) {
        int alpha = (argb >>> 24) & 0xFF;
        int red = (argb >>> 16) & 0xFF;
        int green = (argb >>> 8) & 0xFF;
        int blue = argb & 0xFF;
        int luminance = (red * 299 + green * 587 + blue * 114) / 1000;
        int over = (luminance * alpha + 255 * (255 - alpha)) / 255;
        return over < 128;
    }

    /**
     * Ends the job: the printer is reset so nothing set for these pages stays in force, and the
     * universal exit language command hands the printer back.
     */
    public final void resetPrinter() {
        command("E");
        command("%-12345X");
    }
}
