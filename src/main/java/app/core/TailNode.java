package app.core;

import android.graphics.Bitmap;

/**
 * The blur of a picture's blur effect: three box blurs of the given radius in pixels, first
 * along the rows and then along the columns, which together come close to a Gaussian blur.
 * Alpha and the colour channels are blurred alike, weighted by alpha so transparent pixels do
 * not darken their neighbours.
 */
final class TailNode {
    private final int radius;

    TailNode(int radius) {
        this.radius = radius;
    }

    /** Blurs the bitmap in place; a radius below 1 leaves it as it is. */
    void drawTo(BitmapImage image) {
        if (radius < 1) {
            return;
        }
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Channels premultiplied by alpha: a, r*a, g*a, b*a (0..255*255).
        int n = pixels.length;
        int[][] ch = new int[4][n];
        for (int i = 0; i < n; i++) {
            int p = pixels[i];
            int a = p >>> 24;
            ch[0][i] = a * 255;
            ch[1][i] = ((p >> 16) & 0xFF) * a;
            ch[2][i] = ((p >> 8) & 0xFF) * a;
            ch[3][i] = (p & 0xFF) * a;
        }
        int[] tmp = new int[n];
        for (int c = 0; c < 4; c++) {
            for (int pass = 0; pass < 3; pass++) {
                boxRows(ch[c], tmp, width, height);
                boxColumns(tmp, ch[c], width, height);
            }
        }
        for (int i = 0; i < n; i++) {
            int a = clamp(ch[0][i] / 255);
            if (a == 0) {
                pixels[i] = 0;
                continue;
            }
            pixels[i] = (a << 24) | (clamp(ch[1][i] / a) << 16) | (clamp(ch[2][i] / a) << 8) | clamp(ch[3][i] / a);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Each row's running mean over 2 radius + 1 pixels; pixels outside the row count as 0. */
    private void boxRows(int[] src, int[] dst, int width, int height) {
        int span = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            long sum = 0;
            for (int x = 0; x <= radius && x < width; x++) {
                sum += src[row + x];
            }
            for (int x = 0; x < width; x++) {
                dst[row + x] = (int) (sum / span);
                int add = x + radius + 1;
                int drop = x - radius;
                if (add < width) {
                    sum += src[row + add];
                }
                if (drop >= 0) {
                    sum -= src[row + drop];
                }
            }
        }
    }

    /** Each column's running mean over 2 radius + 1 pixels; pixels outside count as 0. */
    private void boxColumns(int[] src, int[] dst, int width, int height) {
        int span = 2 * radius + 1;
        for (int x = 0; x < width; x++) {
            long sum = 0;
            for (int y = 0; y <= radius && y < height; y++) {
                sum += src[y * width + x];
            }
            for (int y = 0; y < height; y++) {
                dst[y * width + x] = (int) (sum / span);
                int add = y + radius + 1;
                int drop = y - radius;
                if (add < height) {
                    sum += src[add * width + x];
                }
                if (drop >= 0) {
                    sum -= src[drop * width + x];
                }
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
